/*
 * Patient account data with a nested PatientInfo for further details. Its fields are public and
 * also have getters and setters, so code may read or write them either way, and both reach the
 * same state.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class PatientDataInfo {
    /**
     * addresses is a List of Object, so its items carry no declared type and readers must cast
     * them.
     */
    public List<Object> addresses;
    public String chat_id_username;
    public String email;
    /**
     * email_error is a String here, unlike the boolean of the same name in PatProfileAccount.
     */
    public String email_error;
    public String first_name;
    public String gender;
    /**
     * id is an int and reads as 0 until set.
     */
    public int id;
    public String image_url;
    public String last_name;
    /**
     * patient links to PatientInfo, which holds birthdate, gender, height, waist, weight and
     * passport fields.
     */
    public PatientInfo patient;
    public String status;
    public String title;

    public List<String> type;
    /**
     * updated_at stays a raw string; no Date conversion happens here.
     */
    public String updated_at;

    /**
     * All reference fields start null.
     */
    public PatientDataInfo() {
    }

    public List<Object> getAddresses() {
        return addresses;
    }

    public String getChat_id_username() {
        return chat_id_username;
    }

    public String getEmail() {
        return email;
    }

    public String getEmail_error() {
        return email_error;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getLast_name() {
        return last_name;
    }

    public PatientInfo getPatient() {
        return patient;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getType() {
        return type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * Setters store the reference passed in, so the list is shared with the caller.
     */
    public void setAddresses(List<Object> addresses) {
        this.addresses = addresses;
    }

    public void setChat_id_username(String chat_id_username) {
        this.chat_id_username = chat_id_username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmail_error(String email_error) {
        this.email_error = email_error;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setPatient(PatientInfo patient) {
        this.patient = patient;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
