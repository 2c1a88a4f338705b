/*
 * Carries app launch settings: about, privacy and terms URLs, a contact email and phone, and a
 * list of Specialty entries.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class LaunchData {
    public String about_url;
    public String contact_email;
    public String contact_phone;
    public String privacy_url;
    /**
     * The only private field; the others are public and can be written directly without their
     * setters. The list reference is stored and returned without copying, and it is null until
     * set.
     */
    private List<Specialty> specialities;
    public String tnc_url;

    public String getAbout_url() {
        return about_url;
    }

    public String getContact_email() {
        return contact_email;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public List<Specialty> getSpecialities() {
        return specialities;
    }

    public String getTnc_url() {
        return tnc_url;
    }

    public void setAbout_url(String about_url) {
        this.about_url = about_url;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public void setPrivacy_url(String privacy_url) {
        this.privacy_url = privacy_url;
    }

    public void setSpecialities(List<Specialty> specialities) {
        this.specialities = specialities;
    }

    public void setTnc_url(String tnc_url) {
        this.tnc_url = tnc_url;
    }
}
