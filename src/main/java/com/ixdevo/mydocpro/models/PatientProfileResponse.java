/*
 * Wraps the PatientProfileData payload under data, read through getData.
 */
package com.ixdevo.mydocpro.models;

public class PatientProfileResponse {
    private PatientProfileData data;

    public PatientProfileData getData() {
        return data;
    }
}
