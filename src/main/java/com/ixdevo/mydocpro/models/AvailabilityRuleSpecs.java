/*
 * Has the same weekly-window shape as AvailabilityRuleSp, with private fields and an added id.
 * This makes it a candidate for the content of AvailabilityRule's untyped rule_specs.
 */
package com.ixdevo.mydocpro.models;

import java.util.ArrayList;

public class AvailabilityRuleSpecs {
    /**
     * Declared as the concrete ArrayList type, so the setter accepts only an ArrayList and not any
     * List.
     */
    private ArrayList<String> days_of_week;

    /**
     * begins and ends are plain strings, with no check that ends comes after begins.
     */
    private String begins;
    private String ends;
    private int id;

    public String getBegins() {
        return begins;
    }

    public ArrayList<String> getDays_of_week() {
        return days_of_week;
    }

    public String getEnds() {
        return ends;
    }

    public int getId() {
        return id;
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

    public void setId(int id) {
        this.id = id;
    }

}
