/*
 * Wraps the PatientRecord payload under data, read through getData.
 */
package com.ixdevo.mydocpro.models;

public class PatientRecordResponse {
    private PatientRecord data;

    public PatientRecord getData() {
        return data;
    }
}
