/*
 * Holds one screening with its lab results list, patient and doctor names, and ordered, collected,
 * message, created and updated times, all kept as raw Strings. Accessors pass values through
 * without parsing, and upload is an untyped Object.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class ScreeningResults {

    /**
     * The field is named results, but its getter is getLabResults while its setter is setResults,
     * so bean-style property lookup sees different names for reading and writing; field-based
     * mappers such as Gson use the field name results.
     */
    private List<LabResult> results;
    private String patient_dob;

    private String doctor_name;

    private String ordered_at;
    /**
     * Primitive int, 0 when never set.
     */
    private int id;
    private String message_at;
    private String collected_at;
    private String updated_at;
    private String status;
    private String created_at;
    private String patient_name;
    /**
     * Untyped, so its runtime class depends on what filled it; cast only after an instanceof
     * check.
     */
    private Object upload;

    public String getCollected_at() {
        return collected_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so changes made by the caller
     * show up in this object.
     */
    public List<LabResult> getLabResults() {
        return results;
    }

    public String getMessage_at() {
        return message_at;
    }

    public String getOrdered_at() {
        return ordered_at;
    }

    public String getPatient_dob() {
        return patient_dob;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public Object getUpload() {
        return upload;
    }

    public void setCollected_at(String collected_at) {
        this.collected_at = collected_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage_at(String message_at) {
        this.message_at = message_at;
    }

    public void setOrdered_at(String ordered_at) {
        this.ordered_at = ordered_at;
    }

    public void setPatient_dob(String patient_dob) {
        this.patient_dob = patient_dob;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public void setResults(List<LabResult> results) {
        this.results = results;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUpload(Object upload) {
        this.upload = upload;
    }
}
