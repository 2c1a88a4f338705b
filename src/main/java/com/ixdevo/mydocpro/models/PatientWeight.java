/*
 * Pairs a unit string with a list of boxed Double readings; entries may be null, and so may the
 * list.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class PatientWeight{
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
