/*
 * Profile account bean for a patient: names, contact details, birthdate, allergies, addresses,
 * emergency contacts, identities, case notes and extra entries, along with status, a type list and
 * an update time. Each field is private and reached through a matching getter and setter, which
 * store and return values as they are, with no checks or copying.
 */
package com.ixdevo.mydocpro.models;

import java.util.Date;
import java.util.List;

public class PatProfileAccount {

    /**
     * Lists start null, not empty, until their setters run.
     */
    private List<AddressesObj> addresses;
    private String allergies;
    /**
     * birthdate is kept as a string; nothing here parses or checks its format.
     */
    private String birthdate;
    /**
     * casenotes is a single ProfileCaseNote object, not a list.
     */
    private ProfileCaseNote casenotes;
    private String chat_id_username;
    private String contact;
    private String email;
    /**
     * email_error is a boolean here, whereas PatientDataInfo keeps a field of the same name as a
     * String.
     */
    private boolean email_error;
    private List<EmergencyContactsProfile> emergency_contacts;
    private List<ExtrasObj> extras;
    private String first_name;
    /**
     * id is an int, so an unset id reads as 0.
     */
    private int id;
    private List<ProfileIdentity> identities;
    private String image_url;
    private Info info;
    private String last_name;
    private String status;
    private String title;
    /**
     * type is a list of strings, so an account may carry several type values.
     */
    private List<String> type;
    /**
     * updated_at is a Date, while PatientDataInfo holds updated_at as a String.
     */
    private Date updated_at;

    public PatProfileAccount() {
    }

    /**
     * List getters return the stored reference or null; callers that change the list change this
     * object's state.
     */
    public List<AddressesObj> getAddresses() {
        return addresses;
    }

    public String getAllergies() {
        return allergies;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public ProfileCaseNote getCasenotes() {
        return casenotes;
    }

    public String getChat_id_username() {
        return chat_id_username;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public List<EmergencyContactsProfile> getEmergency_contacts() {
        return emergency_contacts;
    }

    public List<ExtrasObj> getExtras() {
        return extras;
    }

    public String getFirst_name() {
        return first_name;
    }

    public int getId() {
        return id;
    }

    public List<ProfileIdentity> getIdentities() {
        return identities;
    }

    public String getImage_url() {
        return image_url;
    }

    public Info getInfo() {
        return info;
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

    /**
     * The boolean getter uses the is prefix, so email_error is read through isEmail_error.
     */
    public boolean isEmail_error() {
        return email_error;
    }

    public void setAddresses(List<AddressesObj> addresses) {
        this.addresses = addresses;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setCasenotes(ProfileCaseNote casenotes) {
        this.casenotes = casenotes;
    }

    public void setChat_id_username(String chat_id_username) {
        this.chat_id_username = chat_id_username;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmail_error(boolean email_error) {
        this.email_error = email_error;
    }

    public void setEmergency_contacts(List<EmergencyContactsProfile> emergency_contacts) {
        this.emergency_contacts = emergency_contacts;
    }

    public void setExtras(List<ExtrasObj> extras) {
        this.extras = extras;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdentities(List<ProfileIdentity> identities) {
        this.identities = identities;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setInfo(Info info) {
        this.info = info;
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

    /**
     * Stores the Date reference given; changing that Date later also changes this object's
     * updated_at.
     */
    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }
}
