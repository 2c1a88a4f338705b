/*
 * Creates or updates a case note by sending the same fifteen form fields to one path, with POST to
 * create and PUT to update.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.ResponseData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface iCaseNoteApi {


    /**
     * Retrofit writes the array as one field per element, so ids {3, 7} go out as
     * icd10_code_ids[]=3&icd10_code_ids[]=7, and an empty array adds no field. Null String
     * arguments are left out of the body rather than sent empty, while the int fields are always
     * present.
     */
    @POST("/api/v2/casenotes")
    @FormUrlEncoded
    Call<ResponseData> createCaseNote(
            @Field("episode_id") int episode_id,
            @Field("consult_for") String consult_for,
            @Field("patient_id") int patient_id,
            @Field("icd10_code_ids[]") int[] icd10_code_ids,
    @Field("pro_note") String pro_note,
    @Field("patient_note") String patient_note,
    @Field("gp_visit") int  gp_visit,
    @Field("ae_visit") int ae_visit,
    @Field("specialist_referred") String specialist_referred,
    @Field("mydoc_referred") String mydoc_referred,
    @Field("allied_health") String allied_health,
    @Field("prescription") int prescription,
    @Field("followup_date") String followup_date,
            @Field("presenting_complaint") String presenting_complaint,
            @Field("diagnosis") String diagnosis
);

    /**
     * The path carries no note id, so this request differs from createCaseNote only in its HTTP
     * method; the argument order matches that method.
     */
    @PUT("/api/v2/casenotes")
    @FormUrlEncoded
    Call<ResponseData> updateCaseNote(
            @Field("episode_id") int episode_id,
            @Field("consult_for") String consult_for,
            @Field("patient_id") int patient_id,
            @Field("icd10_code_ids[]") int[] icd10_code_ids,
            @Field("pro_note") String pro_note,
            @Field("patient_note") String patient_note,
            @Field("gp_visit") int  gp_visit,
            @Field("ae_visit") int ae_visit,
            @Field("specialist_referred") String specialist_referred,
            @Field("mydoc_referred") String mydoc_referred,
            @Field("allied_health") String allied_health,
            @Field("prescription") int prescription,
            @Field("followup_date") String followup_date,
            @Field("presenting_complaint") String presenting_complaint,
            @Field("diagnosis") String diagnosis
    );

}
