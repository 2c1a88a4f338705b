/*
 * Holds one profile as a flat bag of state: every field is public and also reachable through a
 * plain getter and setter, so reads and writes through either path hit the same storage. Nothing
 * is validated, parsed or copied. Getters return the stored references, so a list taken from
 * getAddresses or getRoles and then changed is changed here too. Unset fields stay at Java
 * defaults: null for objects and lists, false for email_error and 0 for id.
 */
package com.ixdevo.mydocpro.models;

import java.util.Date;
import java.util.List;

public class PatientProfileData {
    public List<AddressesObj> addresses;
    public List<ExtrasObj> extras;
    /**
     * Birthdate stays a raw String; no date parsing happens here, unlike updated_at below.
     */
    public String birthdate;
    public String status;

    public String last_name ;

    public String title ;

    public String first_name;
    /**
     * List of Identity entries that stays null until set, so callers iterating it need a null
     * check.
     */
    public List<Identity> identities ;

    public List<String> type ;

    /**
     * Held as java.util.Date, while ProAccountDetails keeps the same-named value as a String, so
     * the two classes cannot share one raw value without conversion.
     */
    public Date updated_at ;

    public String contact ;

    public String email ;

    public String image_url;

    public List<String> roles ;
    public List<ProGroup> groups ;
    public Info info ;
    public String chat_id_username ;

    /**
     * Reads casenotes, which is declared further down; Java instance fields are visible to all
     * methods whatever their position in the class.
     */
    public CaseNotes getCasenotes() {
        return casenotes;
    }

    public String getChat_id_username() {
        return chat_id_username;
    }

    public void setChat_id_username(String chat_id_username) {
        this.chat_id_username = chat_id_username;
    }

    public void setCasenotes(CaseNotes casenotes) {
        this.casenotes = casenotes;
    }

    public CaseNotes casenotes;


    /**
     * Primitive, so an absent value reads as false and cannot be told apart from an explicit
     * false.
     */
    public boolean email_error;

    public String gender ;

    /**
     * Primitive int, so a profile never given an id reports 0.
     */
    public int id ;
    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public List<AddressesObj> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<AddressesObj> addresses) {
        this.addresses = addresses;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public List<ExtrasObj> getExtras() {
        return extras;
    }

    public void setExtras(List<ExtrasObj> extras) {
        this.extras = extras;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public List<Identity> getIdentities() {
        return identities;
    }

    public void setIdentities(List<Identity> identities) {
        this.identities = identities;
    }

    public List<String> getType() {
        return type;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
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

    public boolean isEmail_error() {
        return email_error;
    }

    public void setEmail_error(boolean email_error) {
        this.email_error = email_error;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
