/*
 * @SerializedName binds each field to its JSON key, and @Expose includes it under Gson's
 * exposed-only mode; the boxed Boolean status may be null.
 */
package com.ixdevo.mydocpro.models.reponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Read state of a message, the same shape as models.Read.
 */
public class EpisodeMessageRead {
    @Expose
    @SerializedName("status")
    private Boolean status;
    @Expose
    @SerializedName("timestamp")
    private String timestamp;

    public Boolean getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
