/*
 * Holds one code record tied to a sub-category id; deleted_at is typed Any.
 */
package com.ixdevo.mydocpro.models

data class Code(
    val id: Int,
    val sub_category_id: Int,
    val name: String,
    val code: String,
    val created_at: String,
    val updated_at: String,
    val deleted_at: Any
)
