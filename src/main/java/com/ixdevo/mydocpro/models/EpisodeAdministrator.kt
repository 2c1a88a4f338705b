/*
 * Holds one administrator profile with names, a list of type strings, two image URLs and a chat
 * username; title is typed Any.
 */
package com.ixdevo.mydocpro.models

data class EpisodeAdministrator(
    val id: Int,
    val title: Any,
    val first_name: String,
    val last_name: String,
    val type: List<String>,
    val avatar_url: String,
    val image_url: String,
    val chat_id_username: String,
    val updated_at: String
)
