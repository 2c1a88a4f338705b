/*
 * Groups the referral and prescription settings read from the JSON keys "referrals" and
 * "prescriptions". Each getter returns null when its key was absent and no setter has run.
 */
package com.ixdevo.mydocpro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Edocs {

    @SerializedName("referrals")
    @Expose
    private Ereferral referrals;
    @SerializedName("prescriptions")
    @Expose
    private Prescriptions prescriptions;

    public Prescriptions getPrescriptions() {
        return prescriptions;
    }

    public Ereferral getReferrals() {
        return referrals;
    }

    public void setPrescriptions(Prescriptions prescriptions) {
        this.prescriptions = prescriptions;
    }

    public void setReferrals(Ereferral referrals) {
        this.referrals = referrals;
    }
}
