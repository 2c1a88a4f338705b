/*
 * Error object in the PEP family: a reference code and a scope plus a PEPErrorContext, all held
 * with plain accessors.
 */
package com.ixdevo.mydocpro.models;

public class PEPError extends PEPObject {

    PEPErrorContext context;

    String ref_code;
    String scope;

    /**
     * Leaves object_type unset (null), unlike the PEP types whose constructors assign it.
     */
    public PEPError() {

    }

    public PEPErrorContext getContext() {
        return context;
    }

    public String getRef_code() {
        return ref_code;
    }

    public String getScope() {
        return scope;
    }

    public void setContext(PEPErrorContext context) {
        this.context = context;
    }

    public void setRef_code(String ref_code) {
        this.ref_code = ref_code;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
