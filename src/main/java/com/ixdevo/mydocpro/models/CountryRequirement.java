/*
 * Describes one input rule for an identity field, tied to a country and a role by their ids. It
 * holds the identity type, placeholder, maximum length, pattern, validation message, name and
 * hint. Values are stored as given, and nothing here applies the pattern or the length.
 */
package com.ixdevo.mydocpro.models;

public class CountryRequirement {

    private int id;

    private int country_id;

    private int role_id;

    private String identity_type;

    private String placeholder;

    /**
     * Maximum length is held as a string, so callers must parse it before comparing lengths.
     */
    private String maxlength;

    /**
     * Pattern text is stored uncompiled; callers compile it when checking input.
     */
    private String regexp;

    /**
     * The message is meant to accompany a failed check against regexp, though this class never
     * performs the check itself.
     */
    private String validation_message;

    private String name;

    private String hint;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public int getCountry_id() {
        return this.country_id;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public int getRole_id() {
        return this.role_id;
    }

    public void setIdentity_type(String identity_type) {
        this.identity_type = identity_type;
    }

    public String getIdentity_type() {
        return this.identity_type;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getPlaceholder() {
        return this.placeholder;
    }

    public void setMaxlength(String maxlength) {
        this.maxlength = maxlength;
    }

    public String getMaxlength() {
        return this.maxlength;
    }

    public void setRegexp(String regexp) {
        this.regexp = regexp;
    }

    public String getRegexp() {
        return this.regexp;
    }

    public void setValidation_message(String validation_message) {
        this.validation_message = validation_message;
    }

    public String getValidation_message() {
        return this.validation_message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return this.hint;
    }

}
