/*
 * Creates episodes, loads their details and messages, opens consults, marks episodes read,
 * registers devices and uploads message, avatar and episode files. The upload calls take a
 * prebuilt OkHttp RequestBody that Retrofit passes through unconverted, so its content type and
 * encoding are the caller's. The map bodies go through the Gson converter.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.EpisodeDetails;
import com.ixdevo.mydocpro.models.GeneralResponse;
import com.ixdevo.mydocpro.models.UploadResponse;
import com.ixdevo.mydocpro.models.reponses.EpisodeMessageResponse;

import okhttp3.RequestBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface iEpisodeApi {


    /**
     * participants are sent as repeated participants[] fields, one per id.
     */
    @FormUrlEncoded
    @POST("/api/v2/accounts/episodes")
    Call<GeneralResponse> createEpisode(@Field("subject") String subject, @Field("type") String type, @Field("participants[]") int[] participants);

    /**
     * Details and messages come from caller-built URLs, so any ids or query parameters must
     * already be in the string.
     */
    @GET
    Call<EpisodeDetails> getEpisodeDetails(@Url String url);

    @GET
    Call<EpisodeMessageResponse> getEpisodeMessages(@Url String url);

    @POST("api/v2/upload/message")
    Call<UploadResponse> performUploadData(@Body RequestBody requestBody);

    /**
     * Unlike the string episode ids elsewhere, episodeId is an int here, and the reply parses as
     * full episode details.
     */
    @PUT("/api/v2/accounts/episodes/{episode_id}/open")
    Call<EpisodeDetails> openConsult(@Path("episode_id") int episodeId);


    @PUT("api/v2/accounts/episodes/read")
    Call<GeneralResponse> perfromReadForEpisode(@Body Map<String, String> requestBody);

    @POST("api/v2/upload/avatar")
    Call<UploadResponse> performImageUploadData(@Body RequestBody fileRequestBody);

    @POST("api/v2/upload/episode")
    Call<UploadResponse> performEpisodeUploadData(@Body RequestBody requestBody);


    @POST("api/v2/accounts/devices")
    Call<GeneralResponse> registerDevice(@Body Map<String, String> requestBody);

}
