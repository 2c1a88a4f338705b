/*
 * Holds a command addressed by a to string that names an object by id and type and carries a
 * payload map of string keys to arbitrary values.
 */
package com.ixdevo.mydocpro.models;

import java.util.HashMap;

public class NEPCommand {

	private String object_id;
	private String object_type;
	private String to;
	/**
	 * The map is returned by reference, so entries added through getPayload change this command.
	 */
	private HashMap<String, Object> payload;

	public String getObject_id() {
		return object_id;
	}

	public String getObject_type() {
		return object_type;
	}

	public HashMap<String, Object> getPayload() {
		return payload;
	}

	public String getTo() {
		return to;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public void setObject_type(String object_type) {
		this.object_type = object_type;
	}

	public void setPayload(HashMap<String, Object> payload) {
		this.payload = payload;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
