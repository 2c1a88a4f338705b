/*
 * Lists appointments from a caller-built URL and starts a one-click video consult for an episode
 * and group. It also records a connection id against an appointment and joins that appointment's
 * consultation.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.GeneralResponse;
import com.ixdevo.mydocpro.models.JoinVideoConsultResponse;
import com.ixdevo.mydocpro.models.VideoConsultListResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface iVideoConsultationApi {



    @GET
    Call<VideoConsultListResponse> getAllAppointments(@Url String url);

    @FormUrlEncoded
    @POST("/api/v2/oneClickVideoConsult")
    Call<GeneralResponse> oneClickVideoConsult(@Field("episode_id") String episode_id, @Field("group_id") String group_id);

    /**
     * appointmentId fills the path, and connectionID goes in the form body.
     */
    @FormUrlEncoded
    @POST("/api/v2/appointments/{appointment}/consultations/setConnectionId")
    Call<GeneralResponse> setConnectionId(@Path("appointment") int appointmentId, @Field("connection_id") String connectionID);

    /**
     * Declares no body or fields, so Retrofit sends this POST with an empty body.
     */
    @POST("api/v2/appointments/{appointment}/consultations/join")
    Call<JoinVideoConsultResponse> joinVideoConsult(@Path("appointment") int appointment_id);

}
