/*
 * A case note record where only received is mutable and reassignable, and updated_at is a String
 * rather than the Date used in CaseNoteReceived.
 */
package com.ixdevo.mydocpro.models

import java.util.Date

data class CaseNotes(
    var received: MutableList<CaseNoteReceived>,
    val id: Int,
    val episode_id: Int,
    val patient_id: Int,
    val pro_id: Int,
    val created_at: Date,
    val updated_at: String,
    val deleted_at: Any,
    val revisions: List<Revision>,
    val pro_name: String
)
