/*
 * Verifies one identity record of a patient: both ids fill the path in order, and the JSON map
 * body carries the data sent.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.PatIDVerifyResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface iIdentitiesApi {

    @POST("/api/v2/accounts/{patient_id}/identities/{id}/verify")
    Call<PatIDVerifyResponse> verifyPatID(@Path("patient_id") int patient_id, @Path("id") int id,  @Body Map<String, Object> requestBody);
}
