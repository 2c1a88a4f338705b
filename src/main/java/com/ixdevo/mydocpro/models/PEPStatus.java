package com.ixdevo.mydocpro.models;

public class PEPStatus extends PEPObject {

    //Typing is use for typing status. True if typing, False otherwise.

    String to;
    Boolean typing;

    /**
     * object_type is fixed to "status". typing is a boxed Boolean, so it may also be null.
     */
    public PEPStatus(String to, Boolean typing) {
        this.to = to;
        this.typing = typing;
        this.object_type = "status";
    }

    public String getTo() {
        return to;
    }

    public Boolean getTyping() {
        return typing;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTyping(Boolean typing) {
        this.typing = typing;
    }
}
