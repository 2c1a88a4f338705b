/*
 * Sends a referral for another doctor's account as form fields, with uploads sent as repeated
 * uploads[] ids; null String or Integer arguments are left out of the body.
 */
package com.ixdevo.mydocpro.api;

import com.ixdevo.mydocpro.models.GeneralResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface iReferralApi {


    @FormUrlEncoded
    @POST("/api/v2/accounts/doctors/referrals/create")
    Call<GeneralResponse> sendRefferal(@Field("contact") String contact, @Field("notes") String notes, @Field("dob") String dob, @Field("patient_consented") String patient_consented, @Field("patient_id") String patient_id, @Field("patient_name") String patient_name, @Field("referee_account_id") Integer referee_account_id,  @Field("uploads[]") Integer[] uploads);
}
