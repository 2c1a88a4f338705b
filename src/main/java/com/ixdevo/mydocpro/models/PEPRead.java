/*
 * Holds from, object_id, object_time and object_type as plain strings with accessors.
 */
package com.ixdevo.mydocpro.models;

/**
 * Does not extend PEPObject, so it declares its own object_type, which no constructor sets, and it
 * offers no Date parsing of object_time.
 */
public class PEPRead {

    private String from;
    private String object_id;
    private String object_time;
    private String object_type;

    public PEPRead() {
    }

    public String getFrom() {
        return from;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getObject_time() {
        return object_time;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public void setObject_time(String object_time) {
        this.object_time = object_time;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }
}
