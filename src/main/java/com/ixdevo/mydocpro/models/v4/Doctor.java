/*
 * Holds a doctor record as mutable properties: a nested Account, a few fields of its own and an
 * open map for properties that have no named field. The birthdate and gender held here are
 * separate from the fields of the same names on the nested Account, and no method copies values
 * between them.
 */
package com.ixdevo.mydocpro.models.v4;

import java.util.HashMap;
import java.util.Map;

public class Doctor {

    /**
     * Holds the Account reference as given, so changes made to that Account through any other
     * reference also appear here.
     */
    private Account account;
    private Object birthdate;
    private String createdAt;
    private Object doctorLaboratoryCode;
    /**
     * fee and rating are strings, so any numeric use needs parsing by the caller.
     */
    private String fee;
    private String gender;
    private Object mcr;
    private String rating;
    private String url;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Account getAccount() {
        return account;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Object getBirthdate() {
        return birthdate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Object getDoctorLaboratoryCode() {
        return doctorLaboratoryCode;
    }

    public String getFee() {
        return fee;
    }

    public String getGender() {
        return gender;
    }

    public Object getMcr() {
        return mcr;
    }

    public String getRating() {
        return rating;
    }

    public String getUrl() {
        return url;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * A repeated name overwrites the earlier value in the HashMap.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setBirthdate(Object birthdate) {
        this.birthdate = birthdate;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDoctorLaboratoryCode(Object doctorLaboratoryCode) {
        this.doctorLaboratoryCode = doctorLaboratoryCode;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMcr(Object mcr) {
        this.mcr = mcr;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
