/*
 * Wraps that ProfileIdentity under data; null when not supplied.
 */
package com.ixdevo.mydocpro.models;

/**
 * data is the identity as it stands after the verification.
 */
public class PatIDVerifyResponse {
    private ProfileIdentity data;

    public ProfileIdentity getData() {
        return data;
    }
}
