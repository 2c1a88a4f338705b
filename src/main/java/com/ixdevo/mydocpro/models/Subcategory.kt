/*
 * Holds one subcategory record: its category id, a start and end code, a name and timestamps.
 */
package com.ixdevo.mydocpro.models

data class Subcategory(
    val id: Int,
    val category_id: Int,
    val start_code: String,
    val end_code: String,
    val name: String,
    val created_at: String,
    val updated_at: String,
    val deleted_at: Any
)
