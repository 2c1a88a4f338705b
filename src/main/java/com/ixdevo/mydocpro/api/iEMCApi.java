/*
 * Lists, creates and sends EMC records. It offers a paged list with no account in the path and a
 * per-patient list. The create and send POSTs carry JSON map bodies written by Gson.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.CreateEMCResponse;
import com.ixdevo.mydocpro.models.GetEMCListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface iEMCApi {

    @GET("/api/v2/accounts/emc")
    Call<GetEMCListResponse> getEMCList(@Query("page") int pageID);

    @GET("/api/v2/accounts/{patient_id}/files/emc")
    Call<GetEMCListResponse> getPatEMCList(@Path("patient_id") int patAccID);


    @POST("/api/v2/accounts/emc")
    Call<CreateEMCResponse> createEMC(@Body Map<String, Object> requestBody);


    /**
     * emcID fills the path, so the record to send is picked by id, while the caller builds the map
     * body.
     */
    @POST("/api/v2/accounts/emc/{emc}/send")
    Call<CreateEMCResponse> sendEMC(@Path("emc")int emcID, @Body Map<String, Object> requestBody);
}
