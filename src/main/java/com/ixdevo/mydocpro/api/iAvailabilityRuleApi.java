/*
 * Reads and replaces one account's schedule availability rules at a single path; the update's
 * string map is written as a JSON object and its reply parsed into a different model than the
 * read.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.AvailabilityRuleResponse;
import com.ixdevo.mydocpro.models.ConsultRuleUpdateResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface iAvailabilityRuleApi {

    @GET("/api/v2/accounts/{account}/schedules/rules")
    Call<AvailabilityRuleResponse> getAvailabilityrule(@Path("account") int accountId);

    @PUT("/api/v2/accounts/{account}/schedules/rules")
    Call<ConsultRuleUpdateResponse> updateAvailabilityrule(@Path("account") int accountId, @Body Map<String,String> requestBody);
}
