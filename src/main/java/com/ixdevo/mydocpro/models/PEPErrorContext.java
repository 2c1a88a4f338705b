/*
 * Holds two untyped details of a PEPError, dispatch and validation_error, as Object fields.
 */
package com.ixdevo.mydocpro.models;

public class PEPErrorContext {

    Object dispatch;
    Object validation_error;

    public PEPErrorContext() {
    }

    public Object getDispatch() {
        return dispatch;
    }

    public Object getValidation_error() {
        return validation_error;
    }

    public void setDispatch(Object dispatch) {
        this.dispatch = dispatch;
    }

    /**
     * Takes only a String, so a value set through this setter reads back from getValidation_error
     * as a String or null.
     */
    public void setValidation_error(String validation_error) {
        this.validation_error = validation_error;
    }
}
