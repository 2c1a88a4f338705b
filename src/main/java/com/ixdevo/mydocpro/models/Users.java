/*
 * Exposes only the id, as a String, through getId.
 */
package com.ixdevo.mydocpro.models;

/**
 * A user of a conversation. id is the numeric account id, held as text.
 */
public class Users {
    private String id;

    public String getId() {
        return id;
    }
}
