/*
 * Groups three lists of fields marked as completed. Only country_requirements has a concrete
 * element type; the other two lists hold untyped values.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class CompletedFields {
    private List<CountryRequirement> country_requirements;
    /**
     * Declared as List<Object>, so under Gson each element comes back as a generic JSON value,
     * such as a map, rather than a model class. Callers must inspect or convert the elements.
     */
    private List<Object> group_requirements;
    private List<Object> account_identities;


    public List<Object> getAccount_identities() {
        return account_identities;
    }

    public List<CountryRequirement> getCountry_requirements() {
        return country_requirements;
    }

    public List<Object> getGroup_requirements() {
        return group_requirements;
    }

    public void setAccount_identities(List<Object> account_identities) {
        this.account_identities = account_identities;
    }

    public void setCountry_requirements(List<CountryRequirement> country_requirements) {
        this.country_requirements = country_requirements;
    }

    public void setGroup_requirements(List<Object> group_requirements) {
        this.group_requirements = group_requirements;
    }

}
