/*
 * Holds address and extras lists plus an Info block, each behind a getter and setter that store
 * the reference as given; ProData carries the same three fields plus identities.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class ProAccountData {
    private List<AddressesObj> addresses;
    private List<ExtrasObj> extras;
    private Info info ;

    public List<AddressesObj> getAddresses() {
        return addresses;
    }

    public List<ExtrasObj> getExtras() {
        return extras;
    }

    public Info getInfo() {
        return info;
    }

    public void setAddresses(List<AddressesObj> addresses) {
        this.addresses = addresses;
    }

    public void setExtras(List<ExtrasObj> extras) {
        this.extras = extras;
    }

    public void setInfo(Info info) {
        this.info = info;
    }
}
