/*
 * Session logout object holding an object id, its timestamp string and a token; getObjectTime
 * converts the timestamp into a Date.
 */
package com.ixdevo.mydocpro.models;

import com.ixdevo.mydocpro.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PEPSessionLogout extends PEPObject {

    private String object_id;
    private String object_time;
    private String token;


    /**
     * Sets nothing, so object_type and every field start null until their setters run.
     */
    public PEPSessionLogout() {
    }

    public Date getObjectTime() {
        SimpleDateFormat source;
        Date messageObjectTime = null;
        try {

            //Convert the time into a date
            source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

            // On a ParseException the stack trace is printed and null is returned, so callers must
            // check the result before using it.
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

    public String getToken() {
        return token;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public void setObject_time(String object_time) {
        this.object_time = object_time;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
