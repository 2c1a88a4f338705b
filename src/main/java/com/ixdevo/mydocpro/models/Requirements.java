/*
 * Wraps the RequirementsData payload under data, read through getData.
 */
package com.ixdevo.mydocpro.models;

public class Requirements {
    private RequirementsData data;

    public RequirementsData getData() {
        return data;
    }
}
