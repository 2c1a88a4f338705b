/*
 * Pairs a list of ICDCodeData with the status fields code, success, message and timestamp.
 */
package com.ixdevo.mydocpro.models

data class ICDCodes(
    val code: String,
    val success: Boolean,
    val message: String,
    val timestamp: String,
    val data: List<ICDCodeData>
)
