/*
 * Holds one conversation record: numeric ids, subject, timestamps as strings, type and status,
 * unread info, counts, members, administrators and a nested message. Fields are public and also
 * have getters and setters, so callers may use either. No accessor checks or converts values.
 */
package com.ixdevo.mydocpro.models;

import com.ixdevo.mydocpro.models.reponses.EpisodeMessageUnread;

import java.util.List;

public class ConversationData {


    public int id;



    /**
     * Typed as Object, so whatever value is supplied is kept unchanged; callers must check its
     * runtime type before use.
     */
    public Object image_url;



    /**
     * The int ids default to 0 when never set, which cannot be told apart from a real 0.
     */
    public int referring_episode_id;


    public int account_id;

    public int group_id;



    public String subject;
    /**
     * Timestamps are raw strings; nothing here parses or orders them.
     */
    public String created_at;
    public String updated_at;

    /**
     * Object like image_url; a null here is stored as null, with no meaning imposed by this class.
     */
    public Object deleted_at;

    public String type;

    public String status;

    public String chat_id_username;

    /**
     * Stored and returned as a plain string with no transformation.
     */
    public String password;

    public String status_by;

    /**
     * Nested unread record, null until set.
     */
    public EpisodeMessageUnread unread;

    /**
     * These counts are stored apart from the members and administrators lists, and nothing here
     * keeps them in step.
     */
    public int member_count;

    public int message_count;

    public List<Member> members;

    public List<EpisodeAdministrator> administrators;

    /**
     * A single nested message record, null until set.
     */
    public ConversationMessage message;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }



    public void setImage_url(Object image_url) {
        this.image_url = image_url;
    }

    public Object getImage_url() {
        return this.image_url;
    }



    public void setReferring_episode_id(int referring_episode_id) {
        this.referring_episode_id = referring_episode_id;
    }

    public int getReferring_episode_id() {
        return this.referring_episode_id;
    }



    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getAccount_id() {
        return this.account_id;
    }


    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return this.created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUpdated_at() {
        return this.updated_at;
    }

    public void setDeleted_at(Object deleted_at) {
        this.deleted_at = deleted_at;
    }

    public Object getDeleted_at() {
        return this.deleted_at;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    public String getChat_id_username() {
        return chat_id_username;
    }

    public void setChat_id_username(String chat_id_username) {
        this.chat_id_username = chat_id_username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

    public void setStatus_by(String status_by) {
        this.status_by = status_by;
    }

    public String getStatus_by() {
        return this.status_by;
    }

    public void setUnread(EpisodeMessageUnread unread) {
        this.unread = unread;
    }

    public EpisodeMessageUnread getUnread() {
        return this.unread;
    }

    public void setMember_count(int member_count) {
        this.member_count = member_count;
    }

    public int getMember_count() {
        return this.member_count;
    }

    public void setMessage_count(int message_count) {
        this.message_count = message_count;
    }

    public int getMessage_count() {
        return this.message_count;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    public List<Member> getMembers() {
        return this.members;
    }

    public void setAdministrators(List<EpisodeAdministrator> administrators) {
        this.administrators = administrators;
    }

    public List<EpisodeAdministrator> getAdministrators() {
        return this.administrators;
    }

    public void setMessage(ConversationMessage message) {
        this.message = message;
    }

    public ConversationMessage getMessage() {
        return this.message;
    }


    /**
     * group_id's accessors follow the same plain get and set pattern as the others.
     */
    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }
}
