/*
 * Holds a name with a length check: getError returns null when the name has at least 3 characters,
 * and "Too short!" otherwise, null included.
 */
package com.ixdevo.mydocpro.models;

import androidx.databinding.BaseObservable;

public class EMedicalCertificate extends BaseObservable {
    private String name;

    public  String getError() {
        if (name != null && name.length() >= 3) {
            return null;
        } else {
            return "Too short!";
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
