/*
 * Describes one availability rule linked to a doctor account by doctor_account_id. It keeps the
 * rule's type, a free-form specification, a description and create/update times. It is a plain
 * holder with getters and setters and no logic.
 */
package com.ixdevo.mydocpro.models;

import java.util.Date;

public class AvailabilityRule {
 private int id;
 /**
  * Declared as Object, so Gson leaves the specs as generic JSON values, for example a map, rather
  * than an AvailabilityRuleSpecs. Callers must convert it themselves before reading days or times.
  */
 private Object rule_specs;
 private String rule_type;
 private String description;
 /**
  * Gson fills these Date fields only when the JSON text matches the date format the Gson instance
  * is set up with.
  */
 private Date created_at;
 private Date updated_at;
 private int doctor_account_id;

    public Date getCreated_at() {
        return created_at;
    }

    public String getDescription() {
        return description;
    }

    public int getDoctor_account_id() {
        return doctor_account_id;
    }

    public int getId() {
        return id;
    }

    public Object getRule_specs() {
        return rule_specs;
    }

    public String getRule_type() {
        return rule_type;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDoctor_account_id(int doctor_account_id) {
        this.doctor_account_id = doctor_account_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRule_specs(Object rule_specs) {
        this.rule_specs = rule_specs;
    }

    public void setRule_type(String rule_type) {
        this.rule_type = rule_type;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }
}
