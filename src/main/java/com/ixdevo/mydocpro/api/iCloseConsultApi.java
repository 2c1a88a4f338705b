/*
 * Fetches an episode's close reasons; with no leading slash, the path resolves under the base
 * URL's own path.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.CloseConsultResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface iCloseConsultApi {
    @GET("v4/episodes/{episode_id}/closeReasons")
    Call<CloseConsultResponse> getCloseConsult(@Path("episode_id") String episodeId);
}
