/*
 * Pairs a unit string with a list of Double values; both fields are public and start null, since
 * no constructor sets them.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class PatientHeight {
    public String unit;
    public List<Double> values;

    public String getUnit() {
        return unit;
    }

    public List<Double> getValues() {
        return values;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValues(List<Double> values) {
        this.values = values;
    }
}
