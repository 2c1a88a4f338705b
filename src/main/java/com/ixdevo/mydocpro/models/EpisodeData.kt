/*
 * Holds one episode's record as immutable values: scalar status and timestamp fields beside nested
 * case notes, a feature, administrator and member lists and a message, all non-null.
 */
package com.ixdevo.mydocpro.models

import java.util.Date

/**
 * Only consultation_date is a java.util.Date; the other timestamps stay as plain String values.
 */
data class EpisodeData(
    val id: Int,
    val type: String,
    val group_id: Int,
    val subject: String,
    val password: String,
    val avatar_url: Any,
    val image_url: Any,
    val chat_id_username: String,
    val created_at: String,
    val updated_at: String,
    val deleted_at: Any,
    val status: String,
    val status_reason: String,
    val status_by: String,
    val status_at: String,
    val case_notes: CaseNotes,
    val feature: Feature,
    val administrators: List<EpisodeAdministrator>,
    val members: List<Member>,
    val message: Message,
    val medical_certificate: Boolean,
    val prescription: Boolean,
    val consultation_date: Date
)
