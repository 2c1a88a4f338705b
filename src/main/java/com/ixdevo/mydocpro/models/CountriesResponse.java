/*
 * Wraps the CountriesData list under data, read through getData.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class CountriesResponse {
    private List<CountriesData> data;

    public List<CountriesData> getData() {
        return data;
    }
}
