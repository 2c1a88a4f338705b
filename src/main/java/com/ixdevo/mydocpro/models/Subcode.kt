/*
 * Holds one subcode record linked by code_id, with its code, name, untyped description and
 * timestamps.
 */
package com.ixdevo.mydocpro.models

data class Subcode(
    val id: Int,
    val code_id: Int,
    val code: String,
    val name: String,
    val description: Any,
    val created_at: String,
    val updated_at: String,
    val deleted_at: Any
)
