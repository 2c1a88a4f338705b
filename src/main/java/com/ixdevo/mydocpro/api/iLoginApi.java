/*
 * Covers the token request and logout, account lookups for re-login, the forgot-password request,
 * password change and paged group lists.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.GeneralResponse;
import com.ixdevo.mydocpro.models.LoginResponse;
import com.ixdevo.mydocpro.models.MyGroupResponse;
import com.ixdevo.mydocpro.models.ProAccountInfoResponse;
import com.ixdevo.mydocpro.models.ProReLoginResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * This is interface to hold the retrofit GET, POST etc.. requests
 */
public interface iLoginApi {

    /**
     * Runs before any access token exists. The interceptor still adds an Authorization header
     * unless MyDocProApplication.skipNextAuthorization is set.
     */
    @POST("oauth/access_token")
    Call<LoginResponse> performLogin(@Body Map<String, String> requestBody);

    /**
     * Retrofit allows a form-encoded DELETE only because hasBody is true; global is sent as a form
     * field.
     */
    @HTTP(method = "DELETE", path = "oauth/logout", hasBody = true)
    @FormUrlEncoded
    Call<GeneralResponse> logout(@Field("global")int status);

    @GET("api/v2/accounts")
    Call<ProReLoginResponse> getAccountDetailsRelogin();

    /**
     * Same path as getPatientCountryInfo; the two differ only in which model Gson fills from the
     * reply.
     */
    @GET("api/v2/accounts/{account_id}")
    Call<LoginResponse> getProAccountRelogin(@Path("account_id") int account_id);

    @POST("api/v2/passwords")
    Call<GeneralResponse> getEmailForgotPassword(@Body Map<String, String> requestBody);

    /**
     * page is an Integer, so passing null leaves the page query parameter out entirely.
     */
    @GET("/api/v2/accounts/{account_id}/groups")
    Call<MyGroupResponse> getGroupDetails(@Path("account_id")int account_id, @Query("page") Integer page);

    @GET("api/v2/accounts/{account_id}")
    Call<ProAccountInfoResponse> getPatientCountryInfo(@Path("account_id") int account_id);

    /**
     * account_id is a String here, unlike the int ids elsewhere in this interface, and it is
     * URL-encoded into the path.
     */
    @PUT("api/v2/accounts/{account_id}/passwords")
    Call<GeneralResponse> changePassword(@Path("account_id") String account_id, @Body Map<String, String> requestBody);


}
