/*
 * Represents a booked video consultation between a patient and a doctor, with its sessions, type,
 * status, episode id, duration and timestamps kept as raw strings. Besides plain accessors, it
 * derives display values. getstartAt and its sibling parsers turn the stored strings into Date
 * objects, and getStartTime, getEndTime and getStartDate format the parsed start for display, so
 * all three depend on start_at parsing. getPatName and getStatus build text from the patient and
 * status fields.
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
import java.util.List;
import java.util.Locale;

public class VideoConsults {


    public List<ConsultationSession> getConsultation_session() {
        return consultation_session;
    }

    public void setConsultation_session(List<ConsultationSession> consultation_session) {
        this.consultation_session = consultation_session;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    private List<ConsultationSession> consultation_session;
    private String updated_at;
    private String created_at;
    /**
     * duration is a number of minutes, which getEndTime adds to the start time.
     */
    private int duration;


    private String chat_id_username;
    private String reserved_at;
    private String start_at;

    private String type;
    private int episode_id;
    private int id;
    private AccountPro patient;
    private AccountPro doctor;

    /**
     * Joins title, first name and last name with single spaces. A null title or last name becomes
     * an empty string but its space stays, so title "Dr", first name "A" and no last name give "Dr
     * A ". The patient must be set, because each part is read through getPatient().
     */
    public String getPatName() {
        return (getPatient().getTitle() == null ? "" : getPatient().getTitle()) + " " + getPatient().getFirst_name() + " " + (getPatient().getLast_name() != null ? getPatient().getLast_name() : "");
    }

    private String cancellation_reason;

    public String getStartTime() {
        // Uses the Android time format, which follows the device's 12-hour or 24-hour setting.
        return DateFormat.getTimeFormat(MyDocProApplication.getAppContext()).format(getstartAt());
    }

    public String getEndTime() {
        // The end time is the start plus duration minutes: a start of 10:30 with a duration of 45
        // gives 11:15, and Calendar rolls past midnight into the next day when needed. start_at
        // must parse, because getstartAt returns null otherwise.
        Date startAt = getstartAt();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startAt);
        calendar.add(Calendar.MINUTE, getDuration());
        return DateFormat.getTimeFormat(MyDocProApplication.getAppContext()).format(calendar.getTime());
    }

    public String getStartDate() {
        SimpleDateFormat df;
        Date startAt = getstartAt();
        // No locale is passed, so weekday and month abbreviations and the time zone follow the
        // device defaults.
        df = new SimpleDateFormat("EEE, dd MMM yyyy");
        return df.format(startAt);
    }

    public Date getstartAt(){
        SimpleDateFormat sdf;
        // Both branches use the same pattern, which needs fractional milliseconds and a numeric
        // zone offset such as +0000. start_at first goes through DateUtils.toMillis, and that
        // result must match this pattern; otherwise the ParseException is printed and null is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

            try {
                return sdf.parse(DateUtils.toMillis(getStart_at()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
            try {
                // This branch goes through a Calendar but returns the same instant that the other
                // branch parses.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime( sdf.parse(DateUtils.toMillis(getStart_at())));
                return calendar.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Same patterns as getstartAt; null when parsing fails.
     */
    public Date getcreatedAt(){
        SimpleDateFormat sdf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

        }
        try {
            return sdf.parse(DateUtils.toMillis(getCreated_at()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses updated_at with the same pattern and the same DateUtils.toMillis step as
     * getcreatedAt, and returns null when it does not match.
     */
    public Date getupdatedAt(){
        SimpleDateFormat sdf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

        }
        try {
            return sdf.parse(DateUtils.toMillis(getUpdated_at()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same parsing as getcreatedAt.
     */
    public Date getreservedAt(){
        SimpleDateFormat sdf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

        }
        try {
            return sdf.parse(DateUtils.toMillis(getReserved_at()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String status;
    /**
     * VideoConsultLink is typed as Object and starts with a capital letter, unlike the other
     * fields; its getter and setter keep that name.
     */
    private Object VideoConsultLink;


    public String getChat_id_username() {
        return chat_id_username;
    }

    public void setChat_id_username(String chat_id_username) {
        this.chat_id_username = chat_id_username;
    }

    public String getCancellation_reason() {
        return cancellation_reason;
    }

    public void setCancellation_reason(String cancellation_reason) {
        this.cancellation_reason = cancellation_reason;
    }

    public String getReserved_at() {
        return reserved_at;
    }

    public void setReserved_at(String reserved_at) {
        this.reserved_at = reserved_at;
    }

    public AccountPro getPatient() {
        return patient;
    }

    public void setPatient(AccountPro patient) {
        this.patient = patient;
    }

    public AccountPro getDoctor() {
        return doctor;
    }

    public void setDoctor(AccountPro doctor) {
        this.doctor = doctor;
    }



    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public String getStatus() {
        // Capitalises only the first letter, so "abc" becomes "Abc". status must be non-null and
        // non-empty, since substring(0, 1) reads its first character.
        return status.substring(0, 1).toUpperCase() + status.substring(1);
    }

    public void setStatus(String status) {
        this.status = status;
    }



    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getEpisode_id() {
        return episode_id;
    }

    public void setEpisode_id(int episode_id) {
        this.episode_id = episode_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getVideoConsultLink() {
        return VideoConsultLink;
    }

    public void setVideoConsultLink(Object videoConsultLink) {
        VideoConsultLink = videoConsultLink;
    }
}
