/*
 * Links episode, patient and pro ids to an ordered list of Revision entries; deleted_at is typed
 * Any.
 */
package com.ixdevo.mydocpro.models

data class Issued(
    val id: Int,
    val episode_id: Int,
    val patient_id: Int,
    val pro_id: Int,
    val created_at: String,
    val updated_at: String,
    val deleted_at: Any,
    val revisions: List<Revision>
)
