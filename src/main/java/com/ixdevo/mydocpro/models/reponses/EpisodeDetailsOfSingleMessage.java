package com.ixdevo.mydocpro.models.reponses;

import c.a.c.x.a_2;
import c.a.c.x.c_2;

import com.ixdevo.mydocpro.models.EpisodeAdministrator;
import com.ixdevo.mydocpro.models.Member;

import java.util.List;

public class EpisodeDetailsOfSingleMessage {
    @a_2
    @c_2("administrators")
    private List<EpisodeAdministrator> administrators ;
    @a_2
    @c_2("avatar_url")
    private Object avatarUrl;
    @a_2
    @c_2("created_at")
    private String createdAt;
    @a_2
    @c_2("deleted_at")
    private Object deletedAt;
    @a_2
    @c_2("group_id")
    private Integer groupId;
    @a_2
    @c_2("id")
    private Integer id;
    @a_2
    @c_2("members")
    private List<Member> members ;
    @a_2
    @c_2("password")
    private String password;
    @a_2
    @c_2("status")
    private String status;
    @a_2
    @c_2("statusBy")
    private String statusBy;
    @a_2
    @c_2("subject")
    private String subject;
    @a_2
    @c_2("type")
    private String type;
    @a_2
    @c_2("unread")
    private EpisodeMessageUnread unread;
    @a_2
    @c_2("unread_count")
    private List<Object> unreadCount ;
    @a_2
    @c_2("updated_at")
    private String updatedAt;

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
