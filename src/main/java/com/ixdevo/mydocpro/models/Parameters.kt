/*
 * Wraps a single onboard_type string in an immutable data class.
 */
package com.ixdevo.mydocpro.models

data class Parameters(
    val onboard_type: String
)
