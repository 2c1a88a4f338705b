/*
 * Edits an episode: its subject, attached or detached members, leaving, archiving, closing with a
 * reason and deleting, plus listing its files. Most calls send form fields, while getAllFiles and
 * leaveGroup take a complete URL from the caller.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.AllFilesResponse;
import com.ixdevo.mydocpro.models.GeneralResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface iEditChatApi {



    /**
     * Without a leading slash, this path resolves under the base URL's own path.
     */
    @FormUrlEncoded
    @PUT("api/v2/accounts/episodes/{episode_id}")
    Call<GeneralResponse> updateEpisodeSubject(@Path("episode_id") String episodeId, @Field("subject") String subject);

    /**
     * Each id becomes its own accounts[] field, so {12, 40} is sent as
     * accounts[]=12&accounts[]=40.
     */
    @FormUrlEncoded
    @POST("/api/v2/accounts/episodes/{episode_id}/members/attach")
    Call<GeneralResponse> updateEpisode(@Path("episode_id") String episodeId, @Field("accounts[]") int[] accountId);

    @GET
    Call<AllFilesResponse> getAllFiles(@Url String url);


    /**
     * The caller supplies the whole endpoint URL; only account_id is added, as a form field.
     */
    @FormUrlEncoded
    @POST
    Call<GeneralResponse> leaveGroup(@Url String url,  @Field("account_id") int uid);

    /**
     * Picks the episode by its chat JID string instead of an episode id in the path.
     */
    @FormUrlEncoded
    @POST("api/v2/accounts/episodes/archive")
    Call<GeneralResponse> archiveEpisode(@Field("chatJid") String chatJid);

    @FormUrlEncoded
    @POST("/api/v2/accounts/episodes/{episode_id}/members/detach")
    Call<GeneralResponse> removeMember(@Path("episode_id") String episode_id, @Field("account_id") int account_id);


    @FormUrlEncoded
    @PUT("/api/v2/accounts/episodes/{episode_id}/close")
    Call<GeneralResponse> closeConsult(@Path("episode_id") String episodeId, @Field("reason") String reason);


    /**
     * hasBody is true but no body parameter is declared, so Retrofit sends this DELETE with an
     * empty body.
     */
    @HTTP(method = "DELETE", path = "api/v2/accounts/episodes/{episode_id}", hasBody = true)
    Call<GeneralResponse> deleteGroup(@Path("episode_id") String episodeId);


}
