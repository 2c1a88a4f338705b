/*
 * Getter-only envelope: code as a String, a success flag, and a message, each left at its default
 * when absent.
 */
package com.ixdevo.mydocpro.models;

public class BasicResponse {
    private String code;
    private boolean success;
    private String message;

    public String getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
