/*
 * Maps a JSON object with eight fixed keys onto String fields through SerializedName. The Java
 * field names differ from the snake_case keys, so the annotations, not the field names, decide the
 * mapping. Any key not listed here is ignored by Gson when parsing, and any of these keys that is
 * missing leaves its field null. Every value is kept as a String, so a JSON number or boolean at
 * one of these keys arrives as its text form.
 */
package com.ixdevo.mydocpro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CloseConsultResponseData {
    /**
     * The key is spelled exactly as written here, and the field name repeats that spelling.
     * Changing the annotation string would stop this field from being filled.
     */
    @Expose
    @SerializedName("no_clinical_interatcion")
    private String noClinicalInteratcion;
    @Expose
    @SerializedName("other")
    private String other;
    @Expose
    @SerializedName("pat_cancelled")
    private String patCancelled;
    @Expose
    @SerializedName("pat_missed")
    private String patMissed;
    /**
     * Each key maps to a single String, so a JSON array or object at that key cannot fit this
     * field.
     */
    @Expose
    @SerializedName("pro_cancelled")
    private String proCancelled;
    @Expose
    @SerializedName("pro_missed")
    private String proMissed;
    @Expose
    @SerializedName("reassigned")
    private String reassigned;
    /**
     * As with the other fields, it is null when the key is absent.
     */
    @Expose
    @SerializedName("rescheduled")
    private String rescheduled;

    public String getNoClinicalInteratcion() {
        return noClinicalInteratcion;
    }

    public String getOther() {
        return other;
    }

    public String getPatCancelled() {
        return patCancelled;
    }

    public String getPatMissed() {
        return patMissed;
    }

    public String getProCancelled() {
        return proCancelled;
    }

    public String getProMissed() {
        return proMissed;
    }

    public String getReassigned() {
        return reassigned;
    }

    public String getRescheduled() {
        return rescheduled;
    }

    public void setNoClinicalInteratcion(String noClinicalInteratcion) {
        this.noClinicalInteratcion = noClinicalInteratcion;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setPatCancelled(String patCancelled) {
        this.patCancelled = patCancelled;
    }

    public void setPatMissed(String patMissed) {
        this.patMissed = patMissed;
    }

    public void setProCancelled(String proCancelled) {
        this.proCancelled = proCancelled;
    }

    public void setProMissed(String proMissed) {
        this.proMissed = proMissed;
    }

    public void setReassigned(String reassigned) {
        this.reassigned = reassigned;
    }

    public void setRescheduled(String rescheduled) {
        this.rescheduled = rescheduled;
    }
}
