/*
 * Bundles the data for one consult session and its appointment into strings: identifiers, a token,
 * avatar URL, times, day, patient details and location. It has no logic or validation, so each
 * field holds whatever the caller last set, including null.
 */
package com.ixdevo.mydocpro.models;

public class Consult {
    /**
     * All four identifiers are Strings, so compare them with equals rather than ==.
     */
    private String consultID;
    private String slotID;
    private String sessionID;
    private String episodeID;
    /**
     * Kept as plain text with no expiry or format check.
     */
    private  String token;
    private String appAvatharURL;
    /**
     * Start, end and day are separate strings with no parsing. Nothing ensures that the end comes
     * after the start or that the day matches them.
     */
    private String appApptStart;
    /**
     * Two distinct patient identifiers are held side by side, appPatientAccID and appPatientID.
     * Passing one where the other is expected would link the wrong record.
     */
    private String appPatientAccID;
    private String appPatientID;
    private String appApptDay;
    private String appPatientName;
    private String appApptEnd;
    private String appLocation;

    public String getAppApptDay() {
        return appApptDay;
    }

    public String getAppApptEnd() {
        return appApptEnd;
    }

    public String getAppApptStart() {
        return appApptStart;
    }

    public String getAppAvatharURL() {
        return appAvatharURL;
    }

    public String getAppLocation() {
        return appLocation;
    }

    public String getAppPatientAccID() {
        return appPatientAccID;
    }

    public String getAppPatientID() {
        return appPatientID;
    }

    public String getAppPatientName() {
        return appPatientName;
    }

    public String getConsultID() {
        return consultID;
    }

    public String getEpisodeID() {
        return episodeID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getSlotID() {
        return slotID;
    }

    public String getToken() {
        return token;
    }

    public void setAppApptDay(String appApptDay) {
        this.appApptDay = appApptDay;
    }

    public void setAppApptEnd(String appApptEnd) {
        this.appApptEnd = appApptEnd;
    }

    public void setAppApptStart(String appApptStart) {
        this.appApptStart = appApptStart;
    }

    public void setAppAvatharURL(String appAvatharURL) {
        this.appAvatharURL = appAvatharURL;
    }

    public void setAppLocation(String appLocation) {
        this.appLocation = appLocation;
    }

    public void setAppPatientAccID(String appPatientAccID) {
        this.appPatientAccID = appPatientAccID;
    }

    public void setAppPatientID(String appPatientID) {
        this.appPatientID = appPatientID;
    }

    public void setAppPatientName(String appPatientName) {
        this.appPatientName = appPatientName;
    }

    public void setConsultID(String consultID) {
        this.consultID = consultID;
    }

    public void setEpisodeID(String episodeID) {
        this.episodeID = episodeID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setSlotID(String slotID) {
        this.slotID = slotID;
    }

    /**
     * Replaces the token as given, with no check for null or empty text.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
