/*
 * Response envelope with status fields, a timestamp, a CaseNoteData payload and a Request.
 */
package com.ixdevo.mydocpro.models

data class CaseNoteResponse(
    val code: String,
    val success: Boolean,
    val message: String,
    val timestamp: String,
    val data: CaseNoteData,
    val _request: Request
)
