/*
 * Ties one appointment to doctor and patient account ids through a string session_id, with row
 * timestamps.
 */
package com.ixdevo.mydocpro.models

data class ConsultationSession(
    val appointment_id: Int,
    val created_at: String,
    val doctor_account_id: Int,
    val id: Int,
    val patient_account_id: Int,
    val session_id: String,
    val updated_at: String
)
