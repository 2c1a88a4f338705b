/*
 * Bundles eleven lookup lists, all of ExtrasObj, such as allergy, insurance, language and
 * specialty. Each pair of accessors stores and returns the list reference with no copying or null
 * handling. Changes made through a returned list therefore show up in this object, and an unset
 * list comes back as null.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class Extras {

	/**
	 * Each field starts null and stays null until a value is assigned.
	 */
	private List<ExtrasObj> addresses;
	private List<ExtrasObj> allergy;
	private List<ExtrasObj> corporate_plans;
	private List<ExtrasObj> country;
	private List<ExtrasObj> discount_scheme;
	private List<ExtrasObj> history;
	private List<ExtrasObj> insurance;
	private List<ExtrasObj> language;
	private List<ExtrasObj> medication;
	private List<ExtrasObj> specialty;
	private List<ExtrasObj> statement;

	public List<ExtrasObj> getAddresses(){
		return addresses;
	}

	public List<ExtrasObj> getAllergy(){
		return allergy;
	}

	public List<ExtrasObj> getCorporate_plans(){
		return corporate_plans;
	}

	public List<ExtrasObj> getCountry(){
		return country;
	}

	public List<ExtrasObj> getDiscount_scheme(){
		return discount_scheme;
	}

	public List<ExtrasObj> getHistory(){
		return history;
	}

	public List<ExtrasObj> getInsurance(){
		return insurance;
	}

	public List<ExtrasObj> getLanguage(){
		return language;
	}

	public List<ExtrasObj> getMedication(){
		return medication;
	}

	/**
	 * Reads the specialty field, but the accessor pair is spelled speciality, so a search for
	 * getSpecialty will not find it.
	 */
	public List<ExtrasObj> getSpeciality(){
		return specialty;
	}

	public List<ExtrasObj> getStatement(){
		return statement;
	}

	public void setAddresses(List<ExtrasObj> addresses){
		this.addresses = addresses;
	}

	public void setAllergy(List<ExtrasObj> allergy){
		this.allergy = allergy;
	}

	public void setCorporate_plans(List<ExtrasObj> corporate_plans){
		this.corporate_plans = corporate_plans;
	}

	public void setCountry(List<ExtrasObj> country){
		this.country = country;
	}

	public void setDiscount_scheme(List<ExtrasObj> discount_scheme){
		this.discount_scheme = discount_scheme;
	}

	public void setHistory(List<ExtrasObj> history){
		this.history = history;
	}

	public void setInsurance(List<ExtrasObj> insurance){
		this.insurance = insurance;
	}

	public void setLanguage(List<ExtrasObj> language){
		this.language = language;
	}

	public void setMedication(List<ExtrasObj> medication){
		this.medication = medication;
	}

	public void setSpeciality(List<ExtrasObj> specialty){
		this.specialty = specialty;
	}

	public void setStatement(List<ExtrasObj> statement){
		this.statement = statement;
	}
}
