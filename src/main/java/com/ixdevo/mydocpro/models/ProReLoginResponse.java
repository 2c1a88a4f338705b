/*
 * Success flag with the AccountPro payload, both exposed through getters only.
 */
package com.ixdevo.mydocpro.models;

public class ProReLoginResponse {
    private boolean success;
    private AccountPro data;

    public boolean isSuccess() {
        return success;
    }

    public AccountPro getData() {
        return data;
    }
}
