/*
 * Pairs a list of ICData with the same four status fields as ICDCodes.
 */
package com.ixdevo.mydocpro.models

data class ICDData(
    val code: String,
    val success: Boolean,
    val message: String,
    val timestamp: String,
    val data: List<ICData>
)
