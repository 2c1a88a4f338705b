package com.ixdevo.mydocpro.models.reponses;

import c.a.c.x.a_2;
import c.a.c.x.c_2;

public class EpisodeMessageUnread {
    @a_2
    @c_2("count")
    private Integer count;
    @a_2
    @c_2("timestamp")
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
