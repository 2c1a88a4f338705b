/*
 * Immutable record of one member: id, title, names, two image URLs, a list of types, chat username
 * and update time.
 */
package com.ixdevo.mydocpro.models

data class Member(
    val id: Int,
    val title: String,
    val first_name: String,
    val last_name: String,
    val avatar_url: String,
    val image_url: String,
    val type: List<String>,
    val chat_id_username: String,
    val updated_at: String
)
