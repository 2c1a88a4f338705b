/*
 * A received case note with its ids, timestamps, revisions, author name and a prescription flag.
 */
package com.ixdevo.mydocpro.models

import java.util.Date

data class CaseNoteReceived(
    val id: Int,
    val episode_id: Int,
    val patient_id: Int,
    val pro_id: Int,
    val created_at: Date,
    val updated_at: Date,
    val deleted_at: Any,
    val revisions: List<Revision>,
    val pro_name: String,
    val prescription:Boolean
)
