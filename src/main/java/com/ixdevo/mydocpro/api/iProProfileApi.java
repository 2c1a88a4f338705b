/*
 * Updates a professional's account and avatar, and fetches the language and specialty lists. Three
 * methods PUT a JSON map to the same account path and differ only in the response model Gson
 * parses, so a caller picks the one whose fields it needs.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.BasicResponse;
import com.ixdevo.mydocpro.models.ProfileResponse;
import com.ixdevo.mydocpro.models.SplandLangResponse;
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

public interface iProProfileApi {

    @PUT("api/v2/accounts/{account_id}")
    Call<ProfileResponse> updateProfile(@Path("account_id") int account_id, @Body Map<String, Object> requestBody);

    /**
     * Uses the same avatar path as the episode and profile interfaces; the body is sent unchanged.
     */
    @POST("api/v2/upload/avatar")
    Call<UploadResponse> performAvatarImageData(@Body RequestBody fileRequestBody);

    @PUT("api/v2/accounts/{account_id}")
    Call<BasicResponse> updateSpecialitiesandLang(@Path("account_id") int account_id, @Body Map<String, Object> requestBody);

    @PUT("api/v2/accounts/{account_id}")
    Call<UpdateProfileResponse> updateData(@Path("account_id") int account_id, @Body Map<String, Object> requestBody);

    @GET("api/v2/lists/language")
    Call<SplandLangResponse> getLanguagesList();

    /**
     * Starts with a slash while the language list does not, so the two resolve differently when
     * the base URL has a path.
     */
    @GET("/api/v2/lists/specialty")
    Call<SplandLangResponse> getSpecialitiesList();
}
