/*
 * Holds an unread counter and its timestamp string, which Gson fills from the unread object nested
 * in EpisodeDetailsOfSingleMessage; count is null rather than zero when the key is missing.
 */
package com.ixdevo.mydocpro.models.reponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EpisodeMessageUnread {
    @Expose
    @SerializedName("count")
    private Integer count;
    @Expose
    @SerializedName("timestamp")
    private String timestamp;

    public Integer getCount() {
        return count;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
