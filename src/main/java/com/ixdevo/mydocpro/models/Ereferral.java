/*
 * Holds referral settings mapped from the JSON keys enabled, servicing_account and
 * instruction_sets.
 */
package com.ixdevo.mydocpro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ereferral {

    /**
     * Boxed types keep an absent key apart from false or zero: getEnabled and getServicingAccount
     * return null when the key was missing, so unboxing them directly can throw
     * NullPointerException.
     */
    @SerializedName("enabled")
    @Expose
    private Boolean enabled;
    @SerializedName("servicing_account")
    @Expose
    private Integer servicingAccount;
    @SerializedName("instruction_sets")
    @Expose
    private List<Object> instructionSets = null;

    public Boolean getEnabled() {
        return enabled;
    }

    public List<Object> getInstructionSets() {
        return instructionSets;
    }

    public Integer getServicingAccount() {
        return servicingAccount;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setInstructionSets(List<Object> instructionSets) {
        this.instructionSets = instructionSets;
    }

    public void setServicingAccount(Integer servicingAccount) {
        this.servicingAccount = servicingAccount;
    }

}
