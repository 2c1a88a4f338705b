/*
 * Success flag with the ProAccountData payload, both exposed through getters only.
 */
package com.ixdevo.mydocpro.models;

public class ProAccountInfoResponse {
    private boolean success;
    private ProAccountData data;

    public boolean isSuccess() {
        return success;
    }

    public ProAccountData getData() {
        return data;
    }
}
