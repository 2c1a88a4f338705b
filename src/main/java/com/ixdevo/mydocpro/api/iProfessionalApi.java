/*
 * Lists professionals in one of two ways. One puts a caller-chosen path segment under an account.
 * The other posts a group id, type filters and a page as form fields.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.DoctorsListResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface iProfessionalApi {


    /**
     * Retrofit rejects a null account_id or peers because path values must not be null, while a
     * null page only drops the query parameter.
     */
    @GET("/api/v2/accounts/{account_id}/{peers}")
    Call<DoctorsListResponse>professionalList(@Path("account_id") Integer account_id, @Path("peers") String peers, @Query("page") Integer page_id);


    // groupID, doctor type, page num
    @FormUrlEncoded
    @POST("/api/v2/groups/accounts/")
    Call<DoctorsListResponse>professionalListInGroup(@Field("group_id") Integer group_id, @Field("type[]") String[] types, @Field("page") Integer page);
}
