/*
 * Every field has a setter, so an entry can be built one field at a time; text and value also have
 * getters, zone only a setter.
 */
package com.ixdevo.mydocpro.models;

/**
 * One entry of the Timezones.json asset: text is shown, value is returned when picked.
 */
public class TimeZone {
    private String text;
    private String value;
    private String zone;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
