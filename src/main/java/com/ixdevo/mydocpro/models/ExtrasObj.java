/*
 * Both parts are Strings, so every kind of extra is stored as text.
 */
package com.ixdevo.mydocpro.models;

/**
 * One extra of an account: type names the kind ("allergy", "language", ...), value holds it.
 */
public class ExtrasObj {
    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
