/*
 * Holds one immutable case-note revision: consult notes, visit counts, referrals typed Any,
 * prescription flag, follow-up date and its ICD-10 codes.
 */
package com.ixdevo.mydocpro.models

import java.util.Date

/**
 * Only diagnosis may be null, and followup is a Date while created_at and updated_at stay strings.
 */
data class Revision(
	val id: Int,
	val case_note_id: Int,
	val consult_for: String,
	val patient_note: String,
	val pro_note: String,
	val gp_visit: Int,
	val ae_visit: Int,
	val specialist_referred: Any,
	val mydoc_referred: Any,
	val allied_health_referred: Any,
	val prescription: Boolean,
	val followup: Date,
	val created_at: String,
	val updated_at: String,
	val deleted_at: Any,
	val icd10Codes: List<Icd10Code>,
	val presenting_complaint: String,
	val diagnosis: String?
)
