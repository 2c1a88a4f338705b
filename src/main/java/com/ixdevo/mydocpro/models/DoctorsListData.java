/*
 * Holds one entry of a doctors list: contact and identity strings, group and address lists, a
 * loosely typed specialties value, and two view flags, disabled and selected, kept beside the data
 * fields. Only the first name, last name and title getters turn null into an empty string. Every
 * other getter returns the stored value as is, so callers may join names without null checks but
 * must still test addresses, groups, type and the rest.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class DoctorsListData{
	private List<AddressesObj> addresses;
	private String chat_id_username;
	private String created_at;
	private String email;
	private String first_name;
	private List<ProGroup> groups;
	private int id;
	private String image_url;
	private String last_name;
	/**
	 * Typed as Object, so whatever shape is stored comes back uncast, and callers must check the
	 * runtime type before use.
	 */
	private Object specialties;
	private String status;
	private String title;
	private List<String> type;
	private String updated_at;
	/**
	 * Both flags default to false and are written through setDisabled and setIsSelected, whose
	 * names differ from the field names.
	 */
	private boolean isDisabled,isSelected;

	public List<AddressesObj> getAddresses(){
		return addresses;
	}

	public String getChat_id_username(){
		return chat_id_username;
	}

	public String getCreated_at(){
		return created_at;
	}

	public String getEmail(){
		return email;
	}

	public String getFirst_name(){
		// Null becomes "", so joining title, first and last name with spaces when all three are
		// null gives two spaces rather than the word null.
		return first_name == null ? "" :first_name;
	}

	public List<ProGroup> getGroups(){
		return groups;
	}

	public int getId(){
		return id;
	}

	public String getImage_url(){
		return image_url;
	}

	public String getLast_name(){
		return last_name == null? "": last_name;
	}

	public Object getSpecialties(){
		return specialties;
	}

	public String getStatus(){
		return status;
	}

	public String getTitle(){
		return title == null? "":title;
	}

	public List<String> getType(){
		return type;
	}

	public String getUpdated_at(){
		return updated_at;
	}

	public boolean isDisabled() {
		return isDisabled;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setAddresses(List<AddressesObj> addresses){
		this.addresses = addresses;
	}

	public void setChat_id_username(String chat_id_username){
		this.chat_id_username = chat_id_username;
	}

	public void setCreated_at(String created_at){
		this.created_at = created_at;
	}

	public void setDisabled(boolean disabled) {
		isDisabled = disabled;
	}

	public void setEmail(String email){
		this.email = email;
	}

	public void setFirst_name(String first_name){
		this.first_name = first_name;
	}

	public void setGroups(List<ProGroup> groups){
		this.groups = groups;
	}

	public void setId(int id){
		this.id = id;
	}

	public void setImage_url(String image_url){
		this.image_url = image_url;
	}

	public void setIsSelected(boolean selected) {
		isSelected = selected;
	}

	public void setLast_name(String last_name){
		this.last_name = last_name;
	}

	public void setSpecialties(Object specialties){
		this.specialties = specialties;
	}

	public void setStatus(String status){
		this.status = status;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public void setType(List<String> type){
		this.type = type;
	}

	public void setUpdated_at(String updated_at){
		this.updated_at = updated_at;
	}
}
