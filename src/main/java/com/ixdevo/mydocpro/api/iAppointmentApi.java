package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.GeneralResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface iAppointmentApi {


    /**
     * The caller passes the whole URL. An absolute URL replaces the base URL.
     */
    @PUT
    Call<GeneralResponse> putAppointment(@Url String appointmentUrl, @Body Map<String,Object> requestBody);

    /**
     * The caller passes the whole URL with its query, as putAppointment.
     */
    @GET
    Call<GeneralResponse> getAppointment(@Url String appointmentUrl);
}
