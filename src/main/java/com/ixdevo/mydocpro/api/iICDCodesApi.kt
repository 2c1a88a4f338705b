/*
 * Retrofit GET calls whose full or relative URL comes from the caller through @Url, each parsed
 * into its own model: code lists, code search results and categories.
 */
package com.ixdevo.mydocpro.api

import com.ixdevo.mydocpro.models.ICDCodes
import com.ixdevo.mydocpro.models.ICDData
import com.ixdevo.mydocpro.models.SearchCodes

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

@JvmSuppressWildcards
interface iICDCodesApi {

    @GET
    fun getICDCodes(@Url url: String):Call<ICDCodes>

    @GET
    fun searchICD10Codes(@Url url: String):Call<SearchCodes>

    @GET
    fun getICDCategories(@Url url: String):Call<ICDData>
}
