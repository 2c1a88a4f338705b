/*
 * User group object combining an object id and timestamp with a PEPPayload of display details,
 * plus an id, a creation time and a Users list. getObjectTime converts the object_time string into
 * a Date in the same way as the other PEP types.
 */
package com.ixdevo.mydocpro.models;

import com.ixdevo.mydocpro.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PEPUserGroup extends PEPObject {

    private String object_id;
    private String object_time;
    private PEPPayload payload;
    private int id;
    /**
     * created_at stays a raw string; unlike object_time it has no Date conversion here.
     */
    private String created_at;
    List<Users> users;

    /**
     * Sets only object_id, object_time and payload. object_type, created_at and users stay null,
     * and id stays 0, until their setters run.
     */
    public PEPUserGroup(String object_id, String object_time, PEPPayload payload) {
        this.object_id = object_id;
        this.object_time = object_time;
        this.payload = payload;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getId() {
        return id;
    }

    public Date getObjectTime() {
        SimpleDateFormat source;
        Date messageObjectTime = null;
        try {

            //Convert the time into a date
            source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

            // A ParseException is printed and swallowed, leaving the result null.
            messageObjectTime = source.parse(DateUtils.toMillis(object_time));


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return messageObjectTime;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getObject_time() {
        return object_time;
    }

    public PEPPayload getPayload() {
        return payload;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<Users> getUsers() {
        return users;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public void setObject_time(String object_time) {
        this.object_time = object_time;
    }

    public void setPayload(PEPPayload payload) {
        this.payload = payload;
    }

    public void setUsers(List<Users> users) {
        this.users = users;
    }
}
