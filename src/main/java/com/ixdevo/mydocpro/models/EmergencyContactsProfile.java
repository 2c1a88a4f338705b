/*
 * Name and contact as two Strings, read through getters only.
 */
package com.ixdevo.mydocpro.models;

public class EmergencyContactsProfile {
    private String name;
    private String contact;

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }
}
