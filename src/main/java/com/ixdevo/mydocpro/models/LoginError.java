/*
 * Maps that error body into message plus a nested Errors, whose username list may hold several
 * messages for that one field.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

/**
 * Error body of the account calls: {"message":"...","errors":{"username":["..."]}}.
 */
public class LoginError {
    private String message;
    private Errors errors;

    public String getMessage() {
        return message;
    }

    public Errors getErrors() {
        return errors;
    }

    public static class Errors {
        private List<String> username;

        public List<String> getUsername() {
            return username;
        }
    }
}
