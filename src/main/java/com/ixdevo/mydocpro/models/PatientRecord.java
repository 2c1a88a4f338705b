/*
 * Carries one stored health record: an object id wrapper, blood type and condition text, weight
 * and height blocks, and snapshot and account references. Fields are public with matching
 * accessors, and every accessor stores or returns the reference unchanged.
 */
package com.ixdevo.mydocpro.models;

import java.util.Date;

public class PatientRecord{
	/**
	 * Wraps the id in PatientRecordId, whose single $oid string is the actual key.
	 */
	public PatientRecordId _id;
	/**
	 * Typed as Object, so the runtime type depends on whatever filled it; callers must check it
	 * with instanceof before casting.
	 */
	public Object medications;
	public PatientWeight weight;
	public String blood_type;
	public String medical_conditions;
	public PatientHeight height;
	public String snapshot_id;
	public String account_id;
	/**
	 * The only Date among the fields; every other scalar here is a String.
	 */
	public Date object_time;

	public String getAccount_id() {
		return account_id;
	}

	public String getBlood_type() {
		return blood_type;
	}

	public PatientHeight getHeight() {
		return height;
	}

	public String getMedical_conditions() {
		return medical_conditions;
	}

	public Object getMedications() {
		return medications;
	}

	public Date getObject_time() {
		return object_time;
	}

	public String getSnapshot_id() {
		return snapshot_id;
	}

	public PatientWeight getWeight() {
		return weight;
	}

	public PatientRecordId get_id() {
		return _id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public void setBlood_type(String blood_type) {
		this.blood_type = blood_type;
	}

	public void setHeight(PatientHeight height) {
		this.height = height;
	}

	public void setMedical_conditions(String medical_conditions) {
		this.medical_conditions = medical_conditions;
	}

	public void setMedications(Object medications) {
		this.medications = medications;
	}

	public void setObject_time(Date object_time) {
		this.object_time = object_time;
	}

	public void setSnapshot_id(String snapshot_id) {
		this.snapshot_id = snapshot_id;
	}

	public void setWeight(PatientWeight weight) {
		this.weight = weight;
	}

	public void set_id(PatientRecordId _id) {
		this._id = _id;
	}
}
