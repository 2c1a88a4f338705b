/*
 * Holds a list of CaseNoteReceived entries under the field issued.
 */
package com.ixdevo.mydocpro.models

data class CaseNteData(
    val issued: List<CaseNoteReceived>
)
