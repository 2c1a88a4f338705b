/*
 * Retrofit endpoint that fetches a patient's profile by ID; CaseNoteFragment reads the received
 * case notes from its response.
 */
package com.ixdevo.mydocpro.api

import com.ixdevo.mydocpro.models.PatProfileResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

@JvmSuppressWildcards
interface iAllCaseNoteApi {

    @GET("api/v2/accounts/{patient_id}/profile")
    fun getProfileData(@Path("patient_id") patient_id: Int?) : Call<PatProfileResponse>

}
