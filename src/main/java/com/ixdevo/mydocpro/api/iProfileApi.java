/*
 * Fetches identity requirements at group, patient and country level, reads a patient's profile and
 * record, updates account data, uploads avatars and loads country data. The calls that take a
 * caller-built URL leave the host and query to the caller, and the rest fill ids into fixed paths.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.CountriesResponse;
import com.ixdevo.mydocpro.models.CountryRequirementsResponse;
import com.ixdevo.mydocpro.models.PatProfileResponse;
import com.ixdevo.mydocpro.models.PatientRecordResponse;
import com.ixdevo.mydocpro.models.Requirements;
import com.ixdevo.mydocpro.models.UpdateProfileResponse;
import com.ixdevo.mydocpro.models.UploadResponse;

import okhttp3.RequestBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface iProfileApi {
    /**
     * A relative URL value is resolved against the base URL, while an absolute one is used as
     * given.
     */
    @GET
    Call<Requirements> getAllIdentitiesData(@Url String identities_url);

    @GET("/api/v2/groups/{group_id}/requirements")
    Call<Requirements> getRequirements(@Path("group_id") int group_id);


    /**
     * Both ids fill the path in order, patient first, then group.
     */
    @GET("/api/v2/accounts/{patient_id}/groups/{group_id}/requirements")
    Call<Requirements> getPatIDRequirements(@Path("patient_id") int patient_id, @Path("group_id") int group_id);

    @GET("api/v2/accounts/{patient_id}/profile")
    Call<PatProfileResponse> getProfileData(@Path("patient_id") int patient_id);

    /**
     * Same PUT path and map body as updateData in the professional profile interface.
     */
    @PUT("api/v2/accounts/{account_id}")
    Call<UpdateProfileResponse> updateData(@Path("account_id") int account_id, @Body Map<String, Object> requestBody);


    @POST("api/v2/upload/avatar")
    Call<UploadResponse> performAvatarImageData(@Body RequestBody fileRequestBody);


    @GET("/api/v2/accounts/{account_id}/patientRecord")
    Call<PatientRecordResponse> getPatientRecord(@Path("account_id") int account_id);

    /**
     * Parses the reply as Requirements, like getAllIdentitiesData, from a caller-given URL.
     */
    @GET
    Call<Requirements> getCountrieDeatils(@Url String patient_profile_url);

    /**
     * Takes the full URL from the caller, whereas getCountryRequirements builds its path from a
     * country id.
     */
    @GET
    Call<CountriesResponse> getCountryDetails(@Url String countries_url);

    @GET("/api/v2/countries/{country_id}/requirements")
    Call<CountryRequirementsResponse> getCountryRequirements(@Path("country_id") int country_id);

}
