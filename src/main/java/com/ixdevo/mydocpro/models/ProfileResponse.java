/*
 * Wraps the ProAccountDetails payload under data, read through getData.
 */
package com.ixdevo.mydocpro.models;

public class ProfileResponse {
    private ProAccountDetails data;

    public ProAccountDetails getData() {
        return data;
    }
}
