/*
 * Getter-only address holder with eight String fields. It has no setters or constructor, so values
 * can reach the fields only by reflection, as a JSON mapper does. Nothing here formats or
 * validates them.
 */
package com.ixdevo.mydocpro.models;

/**
 * One postal address of an account. Every part is a String and null when absent.
 */
public class AddressesObj {
    private String label;
    private String address;
    private String street;
    private String city;
    private String state;
    private String zipcode;
    private String country;
    private String contact;

    public String getLabel() {
        return label;
    }

    public String getAddress() {
        return address;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getCountry() {
        return country;
    }

    public String getContact() {
        return contact;
    }
}
