/*
 * Response envelope with a code, a success flag, a message, a timestamp and a data payload.
 */
package com.ixdevo.mydocpro.models

data class CaseNoteListResponse(
    val code: String,
    val success: Boolean,
    val message: String,
    val timestamp: String,
    val data: CaseNteData
)
