/*
 * Wraps a code-search response with status fields around one SearchData payload.
 */
package com.ixdevo.mydocpro.models

data class SearchCodes(
	val code: String,
	val success: Boolean,
	val message: String,
	val timestamp: String,
	val data: SearchData
)
