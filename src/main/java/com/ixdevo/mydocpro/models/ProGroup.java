/*
 * Models one group with names, descriptions, timestamps kept as Strings, a feature list and a
 * nested settings object. Most fields are private, but cover_image, default_account, visibility,
 * url and logo have package access, so other classes in this package can read or write them
 * directly. The only Gson annotations sit on groupSettings, which binds to the settings key.
 */
package com.ixdevo.mydocpro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProGroup{
	private String short_name;
	private String description;
	private Integer icd10_provider_id;
	String cover_image;
	private String category;
	Object default_account;


	/**
	 * Stored as an int but exposed by getIs_private as a boolean; setIs_private still takes the
	 * raw int.
	 */
	private int is_private;
	private String name;
	private String updated_at;
	Object visibility;
	private List<GroupFeature> features;
	private String short_description;
	private String created_at;
	Object url;
	private int id;
	private String status;

	/**
	 * Maps the settings key to groupSettings, since the Java name differs from the key.
	 */
	@SerializedName("settings")
	@Expose
	private GroupSetting groupSettings;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * Package-private and declared after its accessors, which Java allows.
	 */
	String logo ;


	public String getCategory() {
		return category;
	}

	public String getCover_image() {
		return cover_image;
	}

	public String getCreated_at() {
		return created_at;
	}

	public Object getDefault_account() {
		return default_account;
	}

	public String getDescription() {
		return description;
	}

	public List<GroupFeature> getFeatures() {
		return features;
	}

	public GroupSetting getGroupSettings() {
		return groupSettings;
	}

	public Integer getIcd10_provider_id() {
		return icd10_provider_id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns false only for 0; any other value counts as private, so setIs_private(1) and
	 * setIs_private(-1) both make this return true.
	 */
	public boolean getIs_private() {
		if (is_private == 0)
			return false;
		else
			return true;
	}

	public String getName() {
		return name;
	}

	public String getShort_description() {
		return short_description;
	}

	public String getShort_name() {
		return short_name;
	}

	public String getStatus() {
		return status;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public Object getUrl() {
		return url;
	}

	public Object getVisibility() {
		return visibility;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCover_image(String cover_image) {
		this.cover_image = cover_image;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setDefault_account(Object default_account) {
		this.default_account = default_account;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFeatures(List<GroupFeature> features) {
		this.features = features;
	}

	public void setGroupSettings(GroupSetting groupSettings) {
		this.groupSettings = groupSettings;
	}

	public void setIcd10_provider_id(Integer icd10_provider_id) {
		this.icd10_provider_id = icd10_provider_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIs_private(int is_private) {
		this.is_private = is_private;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShort_description(String short_description) {
		this.short_description = short_description;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public void setUrl(Object url) {
		this.url = url;
	}

	public void setVisibility(Object visibility) {
		this.visibility = visibility;
	}

	/**
	 * Overload of the Object setter. A String argument, including a bare null literal, resolves
	 * here as the more specific type, yet both setters store into the same Object field, so the
	 * result is identical.
	 */
	public void setDefault_account(String default_account) {
		this.default_account = default_account;
	}
}
