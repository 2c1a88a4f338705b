/*
 * Holds an account's profile fields as private state, with one getter and one setter per field and
 * no other logic, so every value stays as set. Unset references stay null, and id and email_error
 * read 0 and false. Field names keep their snake_case form and the accessors are built from them,
 * for example getFirst_name and isEmail_error.
 */
package com.ixdevo.mydocpro.models;

import java.util.Date;
import java.util.List;

public class UpdateProfileAccount {
    private String chat_id_username;
    private String email;
    /**
     * email_error is a primitive boolean, so it reads false until set, and its getter is
     * isEmail_error rather than getEmail_error.
     */
    private boolean email_error;
    private String first_name;
    /**
     * groups here is a list of strings, unlike the ProGroup list in UpdateProfileData. The getter
     * returns the stored list reference itself, so changes made through it show in this object.
     */
    private List<String> groups;
    private int id;
    private String image_url;
    private String last_name;
    private String status;
    private String title;
    private List<String> type;
    private Date updated_at;

    public String getChat_id_username() {
        return chat_id_username;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public List<String> getGroups() {
        return groups;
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

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getType() {
        return type;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public boolean isEmail_error() {
        return email_error;
    }

    public void setChat_id_username(String chat_id_username) {
        this.chat_id_username = chat_id_username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmail_error(boolean email_error) {
        this.email_error = email_error;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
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

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }
}
