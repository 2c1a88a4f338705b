/*
 * Groups search results into subcode, code, subcategory and untyped category lists.
 */
package com.ixdevo.mydocpro.models

data class SearchData(
	val subcodes: List<ICDCodeData>,
	val codes: List<Code>,
	val subcategories: List<Subcategory>,
	val categories: List<Any>
)
