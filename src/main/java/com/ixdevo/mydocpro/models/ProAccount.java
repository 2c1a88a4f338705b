/*
 * Groups an AccountPro with identity and body details, held privately behind getters and setters.
 * Nothing is checked or converted: strings stay raw, and the three measurements are ints with no
 * unit recorded.
 */
package com.ixdevo.mydocpro.models;

public class ProAccount {
    private AccountPro accountPatient;

    private String birthdate;
    private String ic_fin;
    private String passport;
    /**
     * bp is kept as a String, so no numeric range or format is enforced.
     */
    private String bp;
    private String gender;
    /**
     * One declaration covers height, weight and waist; each defaults to 0 when never set and
     * cannot hold fractions, unlike the Double readings in PatientWeight.
     */
    private int height, weight, waist;


    public AccountPro getAccountPatient() {
        return accountPatient;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getBp() {
        return bp;
    }

    public String getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public String getIc_fin() {
        return ic_fin;
    }

    public String getPassport() {
        return passport;
    }

    public int getWaist() {
        return waist;
    }

    public int getWeight() {
        return weight;
    }

    public void setAccountPatient(AccountPro accountPatient) {
        this.accountPatient = accountPatient;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setBp(String bp) {
        this.bp = bp;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIc_fin(String ic_fin) {
        this.ic_fin = ic_fin;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public void setWaist(int waist) {
        this.waist = waist;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
