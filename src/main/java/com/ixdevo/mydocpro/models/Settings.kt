/*
 * Holds one settings record as immutable values, including follow-up options, a nested Parameters
 * object and an untyped requirements value.
 */
package com.ixdevo.mydocpro.models

data class Settings(
    val Bots: List<Int>,
    val label: String,
    val onboardSubject: String,
    val parameters: Parameters,
    val url: String,
    val sendWelcome: Boolean,
    val followUpSMS: List<Int>,
    val followUpRoster: Int,
    val followUpSubject: String,
    val ask_emergency_question: Boolean,
    val requirements: Any
)
