/*
 * Holds a doctor profile as a flat set of mutable properties. Values named correlation id,
 * timestamp, endpoint and response time sit beside account details, together with lists of
 * addresses, extras, roles, degrees and identities. Many fields share names with those in Account
 * but are stored separately here, so nothing keeps the two types in step. Each setter stores the
 * given reference without copying or validation, and every field reads back as null until it is
 * set, except the additional-properties map.
 */
package com.ixdevo.mydocpro.models.v4;

import com.ixdevo.mydocpro.models.AddressesObj;
import com.ixdevo.mydocpro.models.ExtrasObj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No constructor is declared, so a new instance starts with every field null apart from
 * additionalProperties.
 */
public class DoctorProfileResponse {

    private String correlationId;
    private String timestamp;
    /**
     * Endpoint and Info are held by reference and start as null, so a caller must null-check
     * before reading through them.
     */
    private Endpoint endpoint;
    /**
     * A Double wrapper: null when unset, and unboxing a null value to double throws
     * NullPointerException.
     */
    private Double responseTime;
    private String status;
    /**
     * A boxed Integer, so an unset id reads as null, and comparing two ids with == compares
     * references rather than values, so equals is the reliable comparison.
     */
    private Integer id;
    private String firstName;
    private String lastName;
    private String title;
    private String gender;
    private Object birthdate;
    private String contact;
    private String username;
    private String chatIdUsername;
    private String email;
    /**
     * Typed Boolean here, while the field of the same name in Account is typed Object, so copying
     * a value from an Account into this field needs a runtime type check and a cast.
     */
    private Boolean emailError;
    private Integer marketing;
    private String preferredLanguage;
    private Object preferredTimezone;
    private Integer billingOrganisationId;
    private String imageUrl;
    /**
     * createdAt, lastLoginAt and updatedAt are unparsed strings, so the caller must parse them
     * before comparing them as dates.
     */
    private String createdAt;
    private String lastLoginAt;
    private String updatedAt;
    private Object deletedAt;
    private Object stamp;
    private Object patientRecord;
    private Boolean twoFactorEnabled;
    private Object allergies;
    private Object allergiesSpecified;
    /**
     * The list fields start as null rather than empty, so each list getter can return null until
     * its setter has been called.
     */
    private List<Object> emergencyContacts = null;
    private List<String> type = null;
    private List<AddressesObj> addresses = null;
    private List<ExtrasObj> extras = null;
    private List<String> roles = null;
    private List<Object> degrees = null;
    /**
     * Holds Identity objects from this package; the list reference is stored and returned
     * unchanged.
     */
    private List<Identity> identities = null;
    private Info info;
    private Object ptrNumber;
    private Boolean isRosteredEod;
    /**
     * Created once and never reassigned, so getAdditionalProperties cannot return null.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Returns the live map, so a caller that adds or removes entries changes this object's state.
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

    public String getCorrelationId() {
        return correlationId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public List<Object> getDegrees() {
        return degrees;
    }

    public Object getDeletedAt() {
        return deletedAt;
    }

    public String getEmail() {
        return email;
    }

    /**
     * May return null when the value was never set, so unboxing the result straight into a boolean
     * can throw NullPointerException.
     */
    public Boolean getEmailError() {
        return emailError;
    }

    public List<Object> getEmergencyContacts() {
        return emergencyContacts;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public List<ExtrasObj> getExtras() {
        return extras;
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

    public List<Identity> getIdentities() {
        return identities;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Info getInfo() {
        return info;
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

    public Object getPatientRecord() {
        return patientRecord;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public Object getPreferredTimezone() {
        return preferredTimezone;
    }

    public Object getPtrNumber() {
        return ptrNumber;
    }

    public Double getResponseTime() {
        return responseTime;
    }

    public List<String> getRoles() {
        return roles;
    }

    public Object getStamp() {
        return stamp;
    }

    public String getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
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
     * HashMap.put replaces any earlier value under the same name and accepts null for either
     * argument.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setAddresses(List<AddressesObj> addresses) {
        this.addresses = addresses;
    }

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

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDegrees(List<Object> degrees) {
        this.degrees = degrees;
    }

    public void setDeletedAt(Object deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailError(Boolean emailError) {
        this.emailError = emailError;
    }

    public void setEmergencyContacts(List<Object> emergencyContacts) {
        this.emergencyContacts = emergencyContacts;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public void setExtras(List<ExtrasObj> extras) {
        this.extras = extras;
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

    /**
     * Stores the caller's list without copying, so later additions to that list appear through
     * getIdentities.
     */
    public void setIdentities(List<Identity> identities) {
        this.identities = identities;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInfo(Info info) {
        this.info = info;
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

    public void setPatientRecord(Object patientRecord) {
        this.patientRecord = patientRecord;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public void setPreferredTimezone(Object preferredTimezone) {
        this.preferredTimezone = preferredTimezone;
    }

    public void setPtrNumber(Object ptrNumber) {
        this.ptrNumber = ptrNumber;
    }

    public void setResponseTime(Double responseTime) {
        this.responseTime = responseTime;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setStamp(Object stamp) {
        this.stamp = stamp;
    }

    /**
     * The status string is stored as given, and nothing here restricts which values it can take.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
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
