/*
 * Downloads from any caller-given URL; @Streaming leaves the body unbuffered, so the caller must
 * read and close it.
 */
package com.ixdevo.mydocpro.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface iDownloadApi {

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
