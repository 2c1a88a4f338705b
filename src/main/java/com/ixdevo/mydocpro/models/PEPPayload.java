/*
 * Payload carried by PEPUserGroup: display name, avatar, gender, group id, and member and owner
 * string lists.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class PEPPayload {

    String display_name;
    String avatar;
    String gender;
    String group_id;
    List<String> members;
    List<String> owners;

    /**
     * Leaves gender and group_id null until their setters run. The lists are stored as passed, not
     * copied, so later changes the caller makes to them show through getMembers and getOwners.
     */
    public PEPPayload(String display_name, String avatar, List<String> members, List<String> owners) {
        this.display_name = display_name;
        this.avatar = avatar;
        this.members = members;
        this.owners = owners;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getGender() {
        return gender;
    }

    public String getGroup_id() {
        return group_id;
    }

    public List<String> getMembers() {
        return members;
    }

    public List<String> getOwners() {
        return owners;
    }


    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    /**
     * Replaces the reference; a null list makes getMembers return null.
     */
    public void setMembers(List<String> members) {
        this.members = members;
    }

    public void setOwners(List<String> owners) {
        this.owners = owners;
    }
}
