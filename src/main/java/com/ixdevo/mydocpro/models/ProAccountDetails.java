/*
 * Describes an account's contact fields and group memberships, each field public and mirrored by a
 * getter and setter with no checks. It overlaps PatientProfileData but differs in types: title is
 * Object rather than String and updated_at is a String rather than a Date, so values cannot be
 * copied between the two without conversion.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class ProAccountDetails {

    public String first_name;

    public String last_name ;

    /**
     * The Object type accepts whatever shape the source supplies, so callers must test its type
     * before use; getTitle does not convert it.
     */
    public Object title ;

    public List<String> type ;

    public String updated_at ;

    public String contact ;

    public String email ;

    public String image_url;

    public List<String> roles ;
    /**
     * Group list typed ProGroup, the same element type PatientProfileData uses.
     */
    public List<ProGroup> groups ;

    public String chat_id_username ;


    /**
     * Primitive flag, false unless set; its getter is isEmail_error, following the boolean getter
     * naming.
     */
    public boolean email_error;
    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public Object getTitle() {
        return title;
    }

    public void setTitle(Object title) {
        this.title = title;
    }

    public List<String> getType() {
        return type;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public List<ProGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<ProGroup> groups) {
        this.groups = groups;
    }

    public String getChat_id_username() {
        return chat_id_username;
    }

    public void setChat_id_username(String chat_id_username) {
        this.chat_id_username = chat_id_username;
    }

    public boolean isEmail_error() {
        return email_error;
    }

    public void setEmail_error(boolean email_error) {
        this.email_error = email_error;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * status and id are declared after their accessors, which Java allows for instance fields; id
     * is a primitive int, so an unset id reads 0.
     */
    public String status;
    public int id ;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
