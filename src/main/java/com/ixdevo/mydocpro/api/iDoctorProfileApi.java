/*
 * Fetches one account's profile from a v4 path resolved relative to the base URL.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.v4.DoctorProfileResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface iDoctorProfileApi {

    @GET("v4/accounts/{account}")
    Call<DoctorProfileResponse> getDoctorProfile(@Path("account") int accountId);
}
