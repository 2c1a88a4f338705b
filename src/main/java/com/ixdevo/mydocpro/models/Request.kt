/*
 * Immutable triple of url, method and uuid strings describing one request.
 */
package com.ixdevo.mydocpro.models

data class Request(
    val url: String,
    val method: String,
    val uuid: String
)
