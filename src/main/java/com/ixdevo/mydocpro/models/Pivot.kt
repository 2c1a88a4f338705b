/*
 * Pairs a case_note_revision_id with an icd_10_sub_code_id, plus created and updated timestamp
 * strings.
 */
package com.ixdevo.mydocpro.models

data class Pivot(
    val case_note_revision_id: Int,
    val icd_10_sub_code_id: Int,
    val created_at: String,
    val updated_at: String
)
