/*
 * Groups three lists: account identities and group requirements with untyped Object elements, and
 * country requirements as CountryRequirement entries. Each list reference is stored and returned
 * unchanged, and is null until set.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class MissingFields{
	private List<Object> account_identities;
	private List<CountryRequirement> country_requirements;
	private List<Object> group_requirements;

	public List<Object> getAccount_identities(){
		return account_identities;
	}

	public List<CountryRequirement> getCountry_requirements(){
		return country_requirements;
	}

	public List<Object> getGroup_requirements(){
		return group_requirements;
	}

	public void setAccount_identities(List<Object> account_identities){
		this.account_identities = account_identities;
	}

	public void setCountry_requirements(List<CountryRequirement> country_requirements){
		this.country_requirements = country_requirements;
	}

	public void setGroup_requirements(List<Object> group_requirements){
		this.group_requirements = group_requirements;
	}
}
