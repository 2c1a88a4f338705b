/*
 * Only success is private and read through isSuccess; it stays false unless set.
 */
package com.ixdevo.mydocpro.models;

/**
 * data, the certificate created, is public: callers read resp.data directly.
 */
public class CreateEMCResponse {
    private boolean success;
    public EMCData data;

    public boolean isSuccess() {
        return success;
    }
}
