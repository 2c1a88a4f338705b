/*
 * Splits case notes into received, typed as CaseNoteReceived, and issued, left as a list of plain
 * Object; both start null.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class ProfileCaseNote {

    private List<CaseNoteReceived> received;

    private List<Object> issued;





    public List<Object> getIssued() {
        return issued;
    }

    public List<CaseNoteReceived> getReceived() {
        return received;
    }

    public void setIssued(List<Object> issued) {
        this.issued = issued;
    }

    public void setReceived(List<CaseNoteReceived> received) {
        this.received = received;
    }
}
