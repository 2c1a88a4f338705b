/*
 * Holds the fields of an account record as plain mutable properties, with a getter and a setter
 * for each named field and a separate map for any properties that have no named field. No method
 * reads or changes more than one field, so no call order is needed and no field depends on
 * another. Values pass in and out as the same references the caller supplied, with no copies or
 * checks, and a field that has not been set reads back as null.
 */
package com.ixdevo.mydocpro.models.v4;

import com.ixdevo.mydocpro.models.AddressesObj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No constructor is declared, so an instance comes from the implicit no-argument constructor and
 * starts with every field null except additionalProperties.
 */
public class Account {

    /**
     * Typed Object, so any value can be stored here and a reader must check its runtime type
     * before casting; the same holds for the other Object fields below, such as birthdate,
     * deletedAt, emailError, preferredTimezone and stamp.
     */
    private Object allergies;
    private Object allergiesSpecified;
    /**
     * A boxed Integer rather than int, so an unset value reads as null, and unboxing it to int
     * throws NullPointerException; id and marketing behave the same way.
     */
    private Integer billingOrganisationId;
    private Object birthdate;
    private String chatIdUsername;
    private String contact;
    /**
     * Timestamps are kept as raw strings with no parsing or format check, so any ordering or date
     * arithmetic on createdAt, updatedAt or lastLoginAt requires the caller to parse them first.
     */
    private String createdAt;
    private Object deletedAt;
    private String email;
    private Object emailError;
    private String firstName;
    private String gender;
    private Integer id;
    private String imageUrl;
    /**
     * A Boolean wrapper, so null means not set, and using it directly as an if condition throws
     * NullPointerException when it is null; twoFactorEnabled works the same way.
     */
    private Boolean isRosteredEod;
    private String lastLoginAt;
    private String lastName;
    private Integer marketing;
    private String preferredLanguage;
    private Object preferredTimezone;
    private Object stamp;
    private String status;
    private String title;
    private Boolean twoFactorEnabled;
    private String updatedAt;
    private String username;
    /**
     * Explicitly null rather than an empty list, so callers must null-check before iterating; the
     * same applies to emergencyContacts and addresses.
     */
    private List<String> type = null;
    private List<Object> emergencyContacts = null;
    private List<AddressesObj> addresses = null;
    /**
     * This is the only field created at construction, and no method reassigns it, so
     * getAdditionalProperties cannot return null.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Returns the live map rather than a copy, so entries a caller adds or removes through the
     * result change this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public List<AddressesObj> getAddresses() {
        return addresses;
    }

    public Object getAllergies() {
        return allergies;
    }

    public Object getAllergiesSpecified() {
        return allergiesSpecified;
    }

    public Integer getBillingOrganisationId() {
        return billingOrganisationId;
    }

    public Object getBirthdate() {
        return birthdate;
    }

    public String getChatIdUsername() {
        return chatIdUsername;
    }

    public String getContact() {
        return contact;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Object getDeletedAt() {
        return deletedAt;
    }

    public String getEmail() {
        return email;
    }

    public Object getEmailError() {
        return emailError;
    }

    public List<Object> getEmergencyContacts() {
        return emergencyContacts;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public Integer getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Boolean getIsRosteredEod() {
        return isRosteredEod;
    }

    public String getLastLoginAt() {
        return lastLoginAt;
    }

    public String getLastName() {
        return lastName;
    }

    public Integer getMarketing() {
        return marketing;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public Object getPreferredTimezone() {
        return preferredTimezone;
    }

    public Object getStamp() {
        return stamp;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getTwoFactorEnabled() {
        return twoFactorEnabled;
    }

    public List<String> getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUsername() {
        return username;
    }

    /**
     * HashMap.put replaces any earlier value stored under the same name, and it also accepts a
     * null name or a null value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getAddresses, and passing null returns the field to unset.
     */
    public void setAddresses(List<AddressesObj> addresses) {
        this.addresses = addresses;
    }

    /**
     * Accepts any object, because the field is typed Object, and performs no check on what is
     * stored.
     */
    public void setAllergies(Object allergies) {
        this.allergies = allergies;
    }

    public void setAllergiesSpecified(Object allergiesSpecified) {
        this.allergiesSpecified = allergiesSpecified;
    }

    public void setBillingOrganisationId(Integer billingOrganisationId) {
        this.billingOrganisationId = billingOrganisationId;
    }

    public void setBirthdate(Object birthdate) {
        this.birthdate = birthdate;
    }

    public void setChatIdUsername(String chatIdUsername) {
        this.chatIdUsername = chatIdUsername;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeletedAt(Object deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailError(Object emailError) {
        this.emailError = emailError;
    }

    public void setEmergencyContacts(List<Object> emergencyContacts) {
        this.emergencyContacts = emergencyContacts;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsRosteredEod(Boolean isRosteredEod) {
        this.isRosteredEod = isRosteredEod;
    }

    public void setLastLoginAt(String lastLoginAt) {
        this.lastLoginAt = lastLoginAt;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMarketing(Integer marketing) {
        this.marketing = marketing;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public void setPreferredTimezone(Object preferredTimezone) {
        this.preferredTimezone = preferredTimezone;
    }

    public void setStamp(Object stamp) {
        this.stamp = stamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTwoFactorEnabled(Boolean twoFactorEnabled) {
        this.twoFactorEnabled = twoFactorEnabled;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
