/*
 * Wraps one EpisodeData with a code, success flag, message and timestamp.
 */
package com.ixdevo.mydocpro.models

/**
 * Here message is a String, unlike EpisodeData's Message-typed field.
 */
data class EpisodeDetails(
    val code: String,
    val success: Boolean,
    val message: String,
    val timestamp: String,
    val data: EpisodeData
)
