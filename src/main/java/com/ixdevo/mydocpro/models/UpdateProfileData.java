/*
 * Holds a person's profile data in one object: the same name, email, status and type fields as
 * UpdateProfileAccount, plus a nested UpdateProfileAccount, address and extras lists, groups,
 * degrees and an Info object. It only stores and returns values through paired getters and
 * setters, with no checks. Nested objects and lists can therefore be null, and they are shared by
 * reference with whoever set them.
 */
package com.ixdevo.mydocpro.models;

import java.util.Date;
import java.util.List;

public class UpdateProfileData {
    /**
     * account is a separate UpdateProfileAccount whose fields repeat many of this class's fields,
     * so setting one copy leaves the other unchanged.
     */
    private UpdateProfileAccount account;
    private List<AddressesObj> addresses;
    private String chat_id_username;
    /**
     * degrees is typed as a list of Object, so callers must check and cast each element before
     * using it.
     */
    private List<Object> degrees;
    private String email;
    private boolean email_error;
    private List<ExtrasObj> extras;
    private String first_name;
    /**
     * groups holds ProGroup objects here, while UpdateProfileAccount keeps its groups as plain
     * strings.
     */
    private List<ProGroup> groups;
    /**
     * id is a primitive int, so an unset id reads as 0.
     */
    private int id;
    private String image_url;
    private Info info;
    private String last_name;
    private String status;
    private String title;
    private List<String> type;
    /**
     * updated_at is a Date rather than the string form that UploadData and VideoConsults keep, so
     * no parsing happens in this class.
     */
    private Date updated_at;

    public UpdateProfileAccount getAccount() {
        return account;
    }

    public List<AddressesObj> getAddresses() {
        return addresses;
    }

    public String getChat_id_username() {
        return chat_id_username;
    }

    public List<Object> getDegrees() {
        return degrees;
    }

    public String getEmail() {
        return email;
    }

    public List<ExtrasObj> getExtras() {
        return extras;
    }

    public String getFirst_name() {
        return first_name;
    }

    public List<ProGroup> getGroups() {
        return groups;
    }

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public Info getInfo() {
        return info;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getType() {
        return type;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public boolean isEmail_error() {
        return email_error;
    }

    public void setAccount(UpdateProfileAccount account) {
        this.account = account;
    }

    public void setAddresses(List<AddressesObj> addresses) {
        this.addresses = addresses;
    }

    public void setChat_id_username(String chat_id_username) {
        this.chat_id_username = chat_id_username;
    }

    public void setDegrees(List<Object> degrees) {
        this.degrees = degrees;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmail_error(boolean email_error) {
        this.email_error = email_error;
    }

    public void setExtras(List<ExtrasObj> extras) {
        this.extras = extras;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setGroups(List<ProGroup> groups) {
        this.groups = groups;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }
}
