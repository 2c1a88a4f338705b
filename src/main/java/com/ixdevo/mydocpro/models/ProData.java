/*
 * Holds addresses, extras, identities and Info, with accessors that pass references through
 * unchanged.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class ProData {
    private List<AddressesObj> addresses;
    private List<ExtrasObj> extras;
    /**
     * Unlike the other three fields this list is public, so code can bypass setIdentities; both
     * routes reach the same field.
     */
    public List<Identity> identities ;
    private Info info ;

    public List<AddressesObj> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<AddressesObj> addresses) {
        this.addresses = addresses;
    }

    public List<ExtrasObj> getExtras() {
        return extras;
    }

    public void setExtras(List<ExtrasObj> extras) {
        this.extras = extras;
    }

    public List<Identity> getIdentities() {
        return identities;
    }

    public void setIdentities(List<Identity> identities) {
        this.identities = identities;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }
}
