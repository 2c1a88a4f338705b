/*
 * Holds one message's content, its Read state and publish times.
 */
package com.ixdevo.mydocpro.models

/**
 * Referral, attachment, radiology and laboratory are typed Any, so data-class equality compares
 * them through their own equals.
 */
data class Message(
    val id: Int,
    val object_id: String,
    val type: String,
    val content: String,
    val read: Read,
    val referral: Any,
    val attachment: Any,
    val radiology: Any,
    val laboratory: Any,
    val updated_at: String,
    val published_at: String
)
