package com.ixdevo.mydocpro.models;

/**
 * Wrapper, so the id arrives as a nested object rather than a bare string.
 */
public class PatientRecordId{
	// Field name matches the "$oid" key of the serialized object id
	public String $oid;

	public String get$oid() {
		return $oid;
	}

	public void set$oid(String oid) {
		this.$oid = oid;
	}
}
