/*
 * Patient details tied to an AccountPro: birthdate, gender, bp, ic_fin and passport, plus height,
 * waist and weight as ints, held in public fields with accessors.
 */
package com.ixdevo.mydocpro.models;

public class PatientInfo {

    public AccountPro account;
    /**
     * birthdate is a raw string and is not parsed here.
     */
    public String birthdate;
    public String bp;
    public String gender;
    /**
     * height, waist and weight are ints, so an unset value reads as 0 and cannot be told apart
     * from a stored 0, and fractional values cannot be held.
     */
    public int height;
    public String ic_fin;
    /**
     * passport is an untyped Object, so readers must check or cast it.
     */
    public Object passport;
    public int waist;
    public int weight;


    public AccountPro getAccount() {
        return account;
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

    public Object getPassport() {
        return passport;
    }

    public int getWaist() {
        return waist;
    }

    public int getWeight() {
        return weight;
    }

    public void setAccount(AccountPro account) {
        this.account = account;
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

    public void setPassport(Object passport) {
        this.passport = passport;
    }

    public void setWaist(int waist) {
        this.waist = waist;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
