/*
 * Holds one account's profile as a plain data object that Gson can fill from JSON or write back
 * out. The JSON keys match the field names exactly, including snake_case names and countryChoosen.
 * Its nested types are ChatId, the type list, and two ProGroup lists. The class has no logic: each
 * getter returns its field and each setter replaces it.
 */
package com.ixdevo.mydocpro.models;

import com.google.gson.annotations.Expose;

import java.util.List;

public class AccountPro {

    /**
     * With no SerializedName, Gson uses the Java field name as the JSON key. Renaming any field
     * here changes which key it reads and writes.
     */
    @Expose private int id;
    /**
     * All of these stay as raw strings, including dob and updated_at. Nothing here parses or
     * validates them, so their format is whatever the JSON carried.
     */
    @Expose private String title, first_name, last_name, display_name, dob, gender, email, image_url, chat_id_username, updated_at, countryChoosen, status;
    @Expose private ChatId chat_id;
    @Expose private List<String> type;
    private List<ProGroup> groups;
    private List<ProGroup> featuredGroups;


    public ChatId getChat_id() {
        return chat_id;
    }

    public String getChat_id_username() {
        return chat_id_username;
    }

    public String getCountryChoosen() {
        return countryChoosen;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this account's state
     * too.
     */
    public List<ProGroup> getFeaturedGroups(){ return featuredGroups; }

    public String getFirst_name() {
        return first_name;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Returns the stored list itself. The field is null until a setter or a Gson mode that
     * includes unannotated fields fills it.
     */
    public List<ProGroup>  getGroups() { return groups; }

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

    public List<String>  getType() {
        return type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setChat_id(ChatId chat_id) {
        this.chat_id = chat_id;
    }
    public void setChat_id_username(String chat_id_username) {
        this.chat_id_username = chat_id_username;
    }

    public void setCountryChoosen(String countryChoosen) {
        this.countryChoosen = countryChoosen;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public void setFeaturedGroups(List<ProGroup> featuredGroups){
        this.featuredGroups = featuredGroups;
    }
    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGroups(List<ProGroup> groups ) {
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

    public void setType(List<String>type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
