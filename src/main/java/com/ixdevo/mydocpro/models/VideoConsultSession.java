/*
 * Records one session of a video consultation: the id of the consultation it belongs to, a token,
 * and its created, ready, started, ended and updated times. All fields are public and also have
 * getters and setters that store values unchanged.
 */
package com.ixdevo.mydocpro.models;

public class VideoConsultSession {
    public int consultation_id;
    public String created_at;
    /**
     * ended_at is typed as Object, unlike the other timestamps, which are strings. Readers must
     * check it for null and check its type before using it.
     */
    public Object ended_at;
    public int id;
    public String ready_at;
    public String started_at;
    public String token;
    public String updated_at;

    public int getConsultation_id() {
        return consultation_id;
    }

    public void setConsultation_id(int consultation_id) {
        this.consultation_id = consultation_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public Object getEnded_at() {
        return ended_at;
    }

    public void setEnded_at(Object ended_at) {
        this.ended_at = ended_at;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReady_at() {
        return ready_at;
    }

    public void setReady_at(String ready_at) {
        this.ready_at = ready_at;
    }

    public String getStarted_at() {
        return started_at;
    }

    public void setStarted_at(String started_at) {
        this.started_at = started_at;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
