/*
 * Chat message object in the PEP family, carrying its payload, addressing and timestamp. The
 * timestamp is held as the string object_time. getObjectTime parses it into a fresh Date on each
 * call, while parseLocaleDate parses it once into the LocaleDate field. getDisplayDate,
 * getDisplayTime and getLocaleDateString all format that stored LocaleDate, so they depend on a
 * successful parseLocaleDate after object_time is set.
 */
package com.ixdevo.mydocpro.models;

import android.os.Build;
import android.text.format.DateFormat;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A chat message whose constructor fixes object_type to "message". LocaleDate is assigned only by
 * parseLocaleDate.
 */
public class PEPMessage extends PEPObject {

    /**
     * Cached parsed form of object_time; null until parseLocaleDate succeeds.
     */
    private Date LocaleDate;
    private String object_id;
    private String object_time;
    private String from;
    private String to;
    private String payload_type;
    private String sub_type;
    private Object payload;


    /**
     * from, object_time and sub_type are left null here, so getObjectTime and parseLocaleDate have
     * no timestamp to work from until setObject_time runs.
     */
    public PEPMessage(String to, Object payload, String payload_type, String object_id) {
        this.to = to;
        this.payload = payload;
        this.payload_type = payload_type;
        this.object_id = object_id;
        this.object_type = "message";
    }

    /**
     * Formats LocaleDate with the device's date format, so parseLocaleDate must run first.
     */
    public String getDisplayDate() {

        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(MyDocProApplication.getAppContext());
        return dateFormat.format(LocaleDate);
    }

    /**
     * Uses the device's time format; LocaleDate is shown as parsed.
     */
    public String getDisplayTime() {

        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(MyDocProApplication.getAppContext());
        String localeTime;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            localeTime = timeFormat.format(LocaleDate);
        } else {
            // The Calendar round trip returns a Date with the same millisecond value, so this
            // branch prints the same moment as the other branch.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(LocaleDate);
            Date modifiedTime = calendar.getTime();
            localeTime = timeFormat.format(modifiedTime);
        }

        return localeTime;
    }

    public String getFrom() {
        return from;
    }

    public Date getLocaleDate() {
        return this.LocaleDate;
    }

    public String getLocaleDateString() {

        // Writes the same layout as PEPState's object_time: three millisecond digits, a literal
        // 000, then an offset such as +0800. No zone is set here, so the offset is the device's
        // default zone.
        SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z", Locale.ENGLISH);

        return source.format(LocaleDate);
    }

    /**
     * The text must carry six fractional digits (microseconds) and a numeric offset. Returns null on
     * ParseException.
     */
    public Date getObjectTime() {
        // Builds a new Date on each call and does not touch LocaleDate; a ParseException is
        // printed and swallowed, so a null result means failure.
        SimpleDateFormat source;
        Date messageObjectTime = null;


        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //Convert the time into a date
                source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
                messageObjectTime = source.parse(DateUtils.toMillis(object_time));
            } else {
                source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
                messageObjectTime = source.parse(DateUtils.toMillis(object_time));

            }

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

    public Object getPayload() {
        return payload;
    }

    public String getPayload_type() {
        return payload_type;
    }

    public String getSub_type() {
        return sub_type;
    }

    public String getTo() {
        return to;
    }

    /**
     * Unlike getObjectTime, this lets ParseException reach the caller. LocaleDate keeps its
     * previous value when parsing fails, because the assignment never runs.
     */
    public void parseLocaleDate() throws ParseException {

        SimpleDateFormat formatter;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
            // Because the pattern ends in Z, the offset in the text fixes the instant, so the
            // parsed moment is the same whatever zone is set here.
            formatter.setTimeZone(TimeZone.getDefault());
            LocaleDate = formatter.parse(DateUtils.toMillis(object_time));
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getDefault());
            LocaleDate = formatter.parse(DateUtils.toMillis(object_time));
        }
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

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setPayload_type(String payload_type) {
        this.payload_type = payload_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public void setTo(String to) {
        this.to = to;
    }


}
