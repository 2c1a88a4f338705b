/*
 * Holds one named entry spanning start_code to end_code, with an isSelected flag; deleted_at is
 * typed Any.
 */
package com.ixdevo.mydocpro.models

data class ICData(
    val id: Int,
    val start_code: String,
    val end_code: String,
    val name: String,
    val created_at: String,
    val updated_at: String,
    val deleted_at: Any,
    val isSelected: Boolean
)
