/*
 * Wraps the CountryRequirement list under data, read through getData.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class CountryRequirementsResponse {
    private List<CountryRequirement> data;

    public List<CountryRequirement> getData() {
        return data;
    }
}
