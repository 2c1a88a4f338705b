/*
 * Holds one lab test result: name, value, unit, reference and abnormal strings, test ids and
 * timestamps. It has getters but no setter or constructor, so outside code can fill its private
 * fields only through reflection, and unfilled fields read null or 0.
 */
package com.ixdevo.mydocpro.models;

public class LabResult{
	private String abnormal;
	private String created_at;
	private int id;
	private String name;
	private String reference;
	private int test_id;
	/**
	 * Object-typed, unlike test_id, so callers must check its runtime type before use.
	 */
	private Object testgroup_id;
	private String unit;
	private String updated_at;
	private String value;

	public String getAbnormal(){
		return abnormal;
	}

	public String getCreated_at(){
		return created_at;
	}

	public int getId(){
		return id;
	}

	public String getName(){
		return name;
	}

	public String getReference(){
		return reference;
	}

	public int getTest_id(){
		return test_id;
	}

	public Object getTestgroup_id(){
		return testgroup_id;
	}

	public String getUnit(){
		return unit;
	}

	public String getUpdated_at(){
		return updated_at;
	}

	public String getValue(){
		return value;
	}
}
