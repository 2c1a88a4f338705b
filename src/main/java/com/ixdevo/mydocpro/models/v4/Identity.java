/*
 * Holds one identity record as mutable properties: integer ids named accountId, countryId and
 * countryIdentityId, a type, name and value, front and back image data, group data, a verification
 * value and an open map for properties that have no named field. Each field is read and written on
 * its own through a getter and setter pair, with no validation, no copying and no link between
 * fields.
 */
package com.ixdevo.mydocpro.models.v4;

import java.util.HashMap;
import java.util.Map;

public class Identity {

    /**
     * A plain Integer id with no object reference, so finding the matching record is left to the
     * caller; it reads as null when unset.
     */
    private Integer accountId;
    /**
     * The image and filename fields are typed Object, so the runtime type of the stored value
     * decides how a reader must cast them.
     */
    private Object backImage;
    private Object backImageFilename;
    private Integer countryId;
    private Integer countryIdentityId;
    private String createdAt;
    private Object frontImage;
    private Object frontImageFilename;
    private Object groupId;
    private Object groupIdentity;
    private Object groupIdentityId;
    private Object groups;
    private Integer id;
    private String identityType;
    private String name;
    private String updatedAt;
    private String value;
    /**
     * Typed Object rather than Boolean, so a reader cannot treat it as a flag without first
     * checking its runtime type.
     */
    private Object verified;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Integer getAccountId() {
        return accountId;
    }

    /**
     * Returns the live map rather than a copy, so changes made through the result alter this
     * object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Object getBackImage() {
        return backImage;
    }

    public Object getBackImageFilename() {
        return backImageFilename;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public Integer getCountryIdentityId() {
        return countryIdentityId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Object getFrontImage() {
        return frontImage;
    }

    public Object getFrontImageFilename() {
        return frontImageFilename;
    }

    public Object getGroupId() {
        return groupId;
    }

    public Object getGroupIdentity() {
        return groupIdentity;
    }

    public Object getGroupIdentityId() {
        return groupIdentityId;
    }

    public Object getGroups() {
        return groups;
    }

    public Integer getId() {
        return id;
    }

    public String getIdentityType() {
        return identityType;
    }

    public String getName() {
        return name;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getValue() {
        return value;
    }

    public Object getVerified() {
        return verified;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    /**
     * HashMap.put replaces any earlier value stored under the same name.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setBackImage(Object backImage) {
        this.backImage = backImage;
    }

    public void setBackImageFilename(Object backImageFilename) {
        this.backImageFilename = backImageFilename;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public void setCountryIdentityId(Integer countryIdentityId) {
        this.countryIdentityId = countryIdentityId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFrontImage(Object frontImage) {
        this.frontImage = frontImage;
    }

    public void setFrontImageFilename(Object frontImageFilename) {
        this.frontImageFilename = frontImageFilename;
    }

    public void setGroupId(Object groupId) {
        this.groupId = groupId;
    }

    public void setGroupIdentity(Object groupIdentity) {
        this.groupIdentity = groupIdentity;
    }

    public void setGroupIdentityId(Object groupIdentityId) {
        this.groupIdentityId = groupIdentityId;
    }

    public void setGroups(Object groups) {
        this.groups = groups;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Stores the string as given, with no trimming or format check.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public void setVerified(Object verified) {
        this.verified = verified;
    }

}
