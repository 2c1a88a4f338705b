/*
 * Read state of a message as a status flag and timestamp; Message holds one in its read field.
 */
package com.ixdevo.mydocpro.models

data class Read(
    val status: Boolean,
    val timestamp: String
)
