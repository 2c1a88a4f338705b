/*
 * Holds one ICD code entry with its sub-category id and timestamps, plus a mutable isChecked flag.
 */
package com.ixdevo.mydocpro.models

/**
 * Since isChecked is in the primary constructor, toggling it changes equals and hashCode;
 * deleted_at may be null.
 */
data class ICDCodeData(
    val id: Int,
    val sub_category_id: Int,
    val name: String,
    val code: String,
    val created_at: String,
    val updated_at: String,
    val deleted_at: Any?,
    var isChecked : Boolean = false
)
