/*
 * Pairs a CompletedFields block with a MissingFields block behind plain getters and setters;
 * either is null until set, so callers should check both.
 */
package com.ixdevo.mydocpro.models;

public class RequirementsData {
    private CompletedFields completed_fields;
    private MissingFields missing_fields;

    public CompletedFields getCompleted_fields() {
        return completed_fields;
    }

    public MissingFields getMissing_fields() {
        return missing_fields;
    }

    public void setCompleted_fields(CompletedFields completed_fields) {
        this.completed_fields = completed_fields;
    }

    public void setMissing_fields(MissingFields missing_fields) {
        this.missing_fields = missing_fields;
    }
}
