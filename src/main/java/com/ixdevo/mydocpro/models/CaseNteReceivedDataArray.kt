/*
 * Wraps a single CaseNoteReceived value, not a list, under received.
 */
package com.ixdevo.mydocpro.models

data class CaseNteReceivedDataArray(
    val received: CaseNoteReceived
)
