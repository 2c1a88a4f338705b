/*
 * Holds one country's details (id, names, calling code, capital, the two ISO code fields and
 * citizenship) through private fields with plain getters and setters and no validation.
 */
package com.ixdevo.mydocpro.models;

public class CountriesData {

    private int id;

    private String name;

    /**
     * Kept as a string; nothing here parses it.
     */
    private String calling_code;

    private String capital;

    /**
     * The two ISO code fields are independent strings with nothing tying one to the other.
     */
    private String iso_3166_2;

    private String iso_3166_3;

    private String citizenship;

    private String full_name;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setCalling_code(String calling_code) {
        this.calling_code = calling_code;
    }

    public String getCalling_code() {
        return this.calling_code;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public String getCapital() {
        return this.capital;
    }

    public void setIso_3166_2(String iso_3166_2) {
        this.iso_3166_2 = iso_3166_2;
    }

    public String getIso_3166_2() {
        return this.iso_3166_2;
    }

    public void setIso_3166_3(String iso_3166_3) {
        this.iso_3166_3 = iso_3166_3;
    }

    public String getIso_3166_3() {
        return this.iso_3166_3;
    }

    public void setCitizenship(String citizenship) {
        this.citizenship = citizenship;
    }

    public String getCitizenship() {
        return this.citizenship;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getFull_name() {
        return this.full_name;
    }

}
