/*
 * Holds a user's email, title, names and image URL, plus nested account, extras and authentication
 * objects and a map of countries keyed by Integer, all through plain getters and setters.
 */
package com.ixdevo.mydocpro.models;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

public class Data {

    private String email;

    private String title;

    private String first_name;

    private String last_name;

    private String image_url;

    /**
     * Gson honours Expose only when the Gson instance is built with
     * excludeFieldsWithoutExposeAnnotation; in that mode account would be the only field here
     * serialized or deserialized, since no other field carries the annotation.
     */
    @Expose
    private AccountPro account;

    private Extras extras;

    private Authentication authentication;

    /**
     * Keys are Integer, and nothing here ties them to the ids inside the CountriesData values.
     */
    private HashMap<Integer, CountriesData> countries;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getFirst_name() {
        return this.first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getLast_name() {
        return this.last_name;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_url() {
        return this.image_url;
    }

    public void setAccount(AccountPro account) {
        this.account = account;
    }

    public AccountPro getAccount() {
        return this.account;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public Extras getExtras() {
        return this.extras;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    public Authentication getAuthentication() {
        return this.authentication;
    }


    /**
     * Returns the map itself, not a copy, so changes made by callers show up here.
     */
    public HashMap<Integer, CountriesData> getCountries() {
        return countries;
    }

    public void setCountries(HashMap<Integer, CountriesData> countries) {
        this.countries = countries;
    }
}
