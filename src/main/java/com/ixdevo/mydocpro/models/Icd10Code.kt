/*
 * Holds one named code entry with its Pivot; description and deleted_at are typed Any.
 */
package com.ixdevo.mydocpro.models

data class Icd10Code(
    val id: Int,
    val code_id: Int,
    val code: String,
    val name: String,
    val description: Any,
    val created_at: String,
    val updated_at: String,
    val deleted_at: Any,
    val pivot: Pivot
)
