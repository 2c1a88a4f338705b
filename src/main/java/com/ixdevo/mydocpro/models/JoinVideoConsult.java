/*
 * Describes a video consult between a doctor account and a patient account: ids, a session id, a
 * list of VideoConsultSession entries and string timestamps. Fields are public and also have
 * accessors, so direct writes and setter calls change the same state.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class JoinVideoConsult {
    public String created_at;
    public int doctor_account_id;
    public int id;
    public int patient_account_id;
    public String session_id;
    /**
     * The list reference is stored and returned as is, so it is null until assigned, and edits
     * made through getSessions change this object.
     */
    public List<VideoConsultSession> sessions;
    public String updated_at;

    public String getCreated_at() {
        return created_at;
    }

    public int getDoctor_account_id() {
        return doctor_account_id;
    }

    public int getId() {
        return id;
    }

    public int getPatient_account_id() {
        return patient_account_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public List<VideoConsultSession> getSessions(){
        return sessions;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDoctor_account_id(int doctor_account_id) {
        this.doctor_account_id = doctor_account_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPatient_account_id(int patient_account_id) {
        this.patient_account_id = patient_account_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setSessions(List<VideoConsultSession> sessions) {
        this.sessions = sessions;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
    
}
