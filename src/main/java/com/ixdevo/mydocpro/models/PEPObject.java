/*
 * Base of the PEP types; object_type is package-private, so subclass constructors in this package
 * assign the type string directly.
 */
package com.ixdevo.mydocpro.models;

public class PEPObject {

    String object_type;

    public PEPObject() {
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }
}
