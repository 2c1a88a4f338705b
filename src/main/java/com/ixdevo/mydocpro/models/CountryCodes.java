/*
 * Holds a country code, its dialling code and its name as public fields with accessors that
 * neither validate nor convert.
 */
package com.ixdevo.mydocpro.models;

public class CountryCodes {

    public String code;
    public String dial_code;
    public String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDial_code() {
        return dial_code;
    }

    public void setDial_code(String dial_code) {
        this.dial_code = dial_code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
