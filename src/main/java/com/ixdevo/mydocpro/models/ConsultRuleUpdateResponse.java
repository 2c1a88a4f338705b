/*
 * Holds only a success flag, false unless set, read through isSuccess.
 */
package com.ixdevo.mydocpro.models;

public class ConsultRuleUpdateResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
