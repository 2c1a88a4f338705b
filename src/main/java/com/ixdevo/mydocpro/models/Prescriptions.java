/*
 * Binds three JSON keys to camelCase fields through Gson's @SerializedName, with accessors that
 * store and return values unchanged. @Expose matters only when the Gson instance excludes fields
 * that lack it.
 */
package com.ixdevo.mydocpro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Prescriptions {

    /**
     * Boxed Boolean and Integer fields stay null when the key is absent; unboxing them into
     * boolean or int then throws NullPointerException.
     */
    @SerializedName("enabled")
    @Expose
    private Boolean enabled;
    @SerializedName("instruction_sets")
    @Expose
    private List<Object> instructionSets = null;
    @SerializedName("servicing_account")
    @Expose
    private Integer servicingAccount;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public List<Object> getInstructionSets() {
        return instructionSets;
    }

    public void setInstructionSets(List<Object> instructionSets) {
        this.instructionSets = instructionSets;
    }

    public Integer getServicingAccount() {
        return servicingAccount;
    }

    public void setServicingAccount(Integer servicingAccount) {
        this.servicingAccount = servicingAccount;
    }

}
