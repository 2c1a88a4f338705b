/*
 * Holds the episode object that the server embeds in a single message, bound from JSON by Gson
 * through the @SerializedName keys, with plain getters and setters and no logic.
 * EpisodeMessageData reaches it through its episode field, and its unread field nests an
 * EpisodeMessageUnread. Every field is a reference type, so any key that is missing from the JSON
 * or sent as null leaves the field null, and callers must check it before use or unboxing.
 */
package com.ixdevo.mydocpro.models.reponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.ixdevo.mydocpro.models.EpisodeAdministrator;
import com.ixdevo.mydocpro.models.Member;

import java.util.List;

public class EpisodeDetailsOfSingleMessage {
    @Expose
    @SerializedName("administrators")
    private List<EpisodeAdministrator> administrators ;
    /**
     * Typed Object so any JSON value is accepted: Gson fills it with a String, a Double for
     * numbers, a List or a map for nested values, or null.
     */
    @Expose
    @SerializedName("avatar_url")
    private Object avatarUrl;
    /**
     * Dates are kept as the raw strings the server sends, and nothing here parses or compares
     * them.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Object like avatarUrl, so a caller must check the runtime type before treating it as a date
     * string.
     */
    @Expose
    @SerializedName("deleted_at")
    private Object deletedAt;
    @Expose
    @SerializedName("group_id")
    private Integer groupId;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("members")
    private List<Member> members ;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("statusBy")
    private String statusBy;
    @Expose
    @SerializedName("subject")
    private String subject;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("unread")
    private EpisodeMessageUnread unread;
    /**
     * Must arrive as a JSON array or null, separate from the count carried inside unread; a plain
     * number here makes Gson fail the whole parse with a JsonSyntaxException because it expects an
     * array.
     */
    @Expose
    @SerializedName("unread_count")
    private List<Object> unreadCount ;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object.
     */
    public List<EpisodeAdministrator> getAdministrators() {
        return administrators;
    }

    public Object getAvatarUrl() {
        return avatarUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Object getDeletedAt() {
        return deletedAt;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public Integer getId() {
        return id;
    }


    public List<Member> getMembers() {
        return members;
    }

    public String getPassword() {
        return password;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusBy() {
        return statusBy;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }


    public EpisodeMessageUnread getUnread() {
        return unread;
    }

    public List<Object> getUnreadCount() {
        return unreadCount;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setAdministrators(List<EpisodeAdministrator> administrators) {
        this.administrators = administrators;
    }

    public void setAvatarUrl(Object avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeletedAt(Object deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMembers(List<Member> members) {
        this.members = members    ;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusBy(String statusBy) {
        this.statusBy = statusBy;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnread(EpisodeMessageUnread unread) {
        this.unread = unread;
    }

    public void setUnreadCount(List<Object> unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

}
