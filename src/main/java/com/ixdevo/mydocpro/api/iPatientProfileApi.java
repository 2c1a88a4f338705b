/*
 * Reads a patient's profile and paged conversations, and lists an account's patients. All four
 * patient listings use the same path and differ only in the query parameters they add. The group
 * variants add group_id, and the search variants add search.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.ConversationDataResponse;
import com.ixdevo.mydocpro.models.PatientDataResponse;
import com.ixdevo.mydocpro.models.PatientProfileResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface iPatientProfileApi {


    @GET("api/v2/accounts/{account}/profile")
    Call<PatientProfileResponse> getPatientProfile(@Path("account") int accountId);
    @GET("api/v2/accounts/{account}/conversations")
    Call<ConversationDataResponse> getPatientConversations(@Path("account")int accountId, @Query("page") int page);


    @GET("api/v2/accounts/{account}/patients")
    Call<PatientDataResponse> getPatients(@Path("account") int accountId, @Query("page") int page);


    @GET("api/v2/accounts/{account}/patients")
    Call<PatientDataResponse> getGroupPatients(@Path("account") int accountId, @Query("group_id") int groupId, @Query("page") int page);

    /**
     * A null search is dropped from the query, which makes the request the same as getPatients.
     */
    @GET("api/v2/accounts/{account}/patients")
    Call<PatientDataResponse> getSearchAllPatients(@Path("account") int accountId, @Query("page") int page, @Query("search") String search);


    /**
     * Query parameters are added in declaration order: group_id, page, then search.
     */
    @GET("api/v2/accounts/{account}/patients")
    Call<PatientDataResponse> getSearchGroupPatients(@Path("account") int accountId, @Query("group_id") int groupId, @Query("page") int page, @Query("search") String search);


}
