/*
 * Holds the list of Issued entries returned as response data.
 */
package com.ixdevo.mydocpro.models

data class CaseNoteData(
    val issued: List<Issued>
)
