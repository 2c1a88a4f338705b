/*
 * State update for one object id: an unread count, archive and removal flags, and a status with
 * who set it. The constructor stamps object_time with the current time and sets object_type to
 * "state". getObjectTime reads that string back as a Date by passing it through DateUtils.toMillis
 * and a millisecond pattern. Setters can change every field afterward, including replacing the
 * constructor's timestamp.
 */
package com.ixdevo.mydocpro.models;

import com.ixdevo.mydocpro.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PEPState extends PEPObject {

    String from;
    String object_id;
    String object_time;
    /**
     * unread_count is an int with no range check, so negative values are stored as given.
     */
    int unread_count;
    /**
     * archived and removed are primitives, so they always hold true or false, never null.
     */
    boolean archived;
    String status;
    boolean removed;
    String status_by;

    /**
     * The caller supplies no time: object_time is taken from the moment of construction.
     */
    public PEPState(String from, String object_id, int unread_count, boolean archived, String status, boolean removed, String status_by) {
        this.from = from;
        this.object_id = object_id;
        this.object_type = "state";
        // Formats in the device default zone. The fraction is written in microseconds, so 45 ms is
        // written as 045000, and the offset appears in a form such as +0800.
        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z", Locale.ENGLISH);
        Date currentTimeAsDateObj = new Date();
        this.object_time = dateTimeFormatter.format(currentTimeAsDateObj);
        this.unread_count = unread_count;
        this.archived = archived;
        this.status = status;
        this.removed = removed;
        this.status_by = status_by;
    }

    public String getFrom() {
        return from;
    }

    public Date getObjectTime() {
        SimpleDateFormat source;
        Date messageObjectTime = null;
        try {

            //Convert the time into a date
            source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

            // Returns null, after printing the stack trace, when the converted string does not
            // match the pattern.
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

    public String getStatus() {
        return status;
    }

    public String getStatus_by() {
        return status_by;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    /**
     * Replaces the constructor's timestamp; getObjectTime then parses the new string.
     */
    public void setObject_time(String object_time) {
        this.object_time = object_time;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus_by(String status_by) {
        this.status_by = status_by;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }
}
