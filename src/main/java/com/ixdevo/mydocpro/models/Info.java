/*
 * Wraps one ProAccount, which setPatient stores and getPatientAccount returns.
 */
package com.ixdevo.mydocpro.models;

public class Info{
	private ProAccount patient;

	public ProAccount getPatientAccount(){
		return patient;
	}

	public void setPatient(ProAccount patientAccount){
		this.patient = patientAccount;
	}
}
