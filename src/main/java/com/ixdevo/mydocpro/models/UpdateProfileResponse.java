/*
 * Wraps the UpdateProfileData payload under data, read through getData.
 */
package com.ixdevo.mydocpro.models;

public class UpdateProfileResponse {
    private UpdateProfileData data;

    public UpdateProfileData getData() {
        return data;
    }
}
