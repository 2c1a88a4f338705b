/*
 * Wraps the PatProfileAccount payload under data, read through getData.
 */
package com.ixdevo.mydocpro.models;

public class PatProfileResponse {
    private PatProfileAccount data;

    public PatProfileAccount getData() {
        return data;
    }
}
