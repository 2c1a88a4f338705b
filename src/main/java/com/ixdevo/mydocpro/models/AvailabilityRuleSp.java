/*
 * Carries the weekly time window of an availability rule: a list of day strings plus begin and end
 * strings. Its fields are public as well as having accessors, so code can bypass the setters.
 */
package com.ixdevo.mydocpro.models;

import java.util.ArrayList;

public class AvailabilityRuleSp {
    /**
     * Public and mutable, so any holder can change the list in place.
     */
    public ArrayList<String> days_of_week;

    public String begins;
    public String ends;

    public String getBegins() {
        return begins;
    }

    public ArrayList<String> getDays_of_week() {
        return days_of_week;
    }

    public String getEnds() {
        return ends;
    }

    public void setBegins(String begins) {
        this.begins = begins;
    }

    public void setDays_of_week(ArrayList<String> days_of_week) {
        this.days_of_week = days_of_week;
    }

    public void setEnds(String ends) {
        this.ends = ends;
    }

}
