/*
 * Holds one identity value linked to an account and a group: numeric ids for the account, group,
 * country and identity links, a name and value pair, two Date timestamps and an untyped groups
 * value.
 */
package com.ixdevo.mydocpro.models;

import java.util.Date;

public class Identity{
	/**
	 * Primitive int ids read 0 when never set, which cannot be told apart from a real id of 0.
	 */
	private int account_id;
	private int account_identity_id;
	private int country_id;
	private Date created_at;
	private int group_id;
	private int group_identity_id;
	/**
	 * Typed as Object, so its runtime shape is unknown here and must be checked before casting.
	 */
	private Object groups;
	private int id;
	private int identity_id;
	private String name;
	private Date updated_at;
	/**
	 * A plain string with no parsing or validation; getValue returns exactly what was stored, null
	 * included.
	 */
	private String value;

	public int getAccount_id(){
		return account_id;
	}

	public int getAccount_identity_id(){
		return account_identity_id;
	}

	public int getCountry_id(){
		return country_id;
	}

	public Date getCreated_at(){
		return created_at;
	}

	public int getGroup_id(){
		return group_id;
	}

	public int getGroup_identity_id(){
		return group_identity_id;
	}

	public Object getGroups(){
		return groups;
	}

	public int getId(){
		return id;
	}

	public int getIdentity_id(){
		return identity_id;
	}

	public String getName(){
		return name;
	}

	public Date getUpdated_at(){
		return updated_at;
	}

	public String getValue(){
		return value;
	}

	public void setAccount_id(int account_id){
		this.account_id = account_id;
	}

	public void setAccount_identity_id(int account_identity_id){
		this.account_identity_id = account_identity_id;
	}

	public void setCountry_id(int country_id){
		this.country_id = country_id;
	}

	public void setCreated_at(Date created_at){
		this.created_at = created_at;
	}

	public void setGroup_id(int group_id){
		this.group_id = group_id;
	}

	public void setGroup_identity_id(int group_identity_id){
		this.group_identity_id = group_identity_id;
	}

	public void setGroups(Object groups){
		this.groups = groups;
	}

	public void setId(int id){
		this.id = id;
	}

	public void setIdentity_id(int identity_id){
		this.identity_id = identity_id;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setUpdated_at(Date updated_at){
		this.updated_at = updated_at;
	}

	public void setValue(String value){
		this.value = value;
	}
}
