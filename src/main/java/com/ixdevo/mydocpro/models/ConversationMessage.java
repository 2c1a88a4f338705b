/*
 * Holds one message record: a string object_id and numeric id, type and sub-type, text content,
 * timestamps, read info, a sender and loosely typed attachment, laboratory, radiology, appointment
 * and referral payloads. Fields are public with plain accessors that neither validate nor convert.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class ConversationMessage {
    /**
     * Two independent identifiers are kept, and neither is derived from the other.
     */
    public String object_id;
    public int id;



    /**
     * Typed as Object, so its shape depends entirely on the source data; callers must check its
     * runtime type.
     */
    public Object attachment;

    public Read read;

    public String type;

    public String sub_type;

    public String content;

    /**
     * Both timestamps are raw strings; nothing here parses them.
     */
    public String published_at;

    public String created_at;

    /**
     * Laboratory and radiology are untyped Objects, like attachment.
     */
    public Object laboratory;

    public Object radiology;
    /**
     * Lists of Object, so their elements carry no type information and need checking before use.
     */
    public List<Object> appointments;

    public List<Object> referral;

    /**
     * Sender details as a Member, null until set.
     */
    public Member sender;

    public String updated_at;

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getObject_id() {
        return this.object_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }


    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    public Object getAttachment() {
        return this.attachment;
    }

    public void setRead(Read read) {
        this.read = read;
    }

    public Read getRead() {
        return this.read;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public String getSub_type() {
        return this.sub_type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getPublished_at() {
        return this.published_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return this.created_at;
    }

    public void setLaboratory(Object laboratory) {
        this.laboratory = laboratory;
    }

    public Object getLaboratory() {
        return this.laboratory;
    }

    public void setRadiology(Object radiology) {
        this.radiology = radiology;
    }

    public Object getRadiology() {
        return this.radiology;
    }

    public void setAppointments(List<Object> appointments) {
        this.appointments = appointments;
    }

    public List<Object> getAppointments() {
        return this.appointments;
    }

    public void setReferral(List<Object> referral) {
        this.referral = referral;
    }

    public List<Object> getReferral() {
        return this.referral;
    }

    public void setSender(Member sender) {
        this.sender = sender;
    }

    public Member getSender() {
        return this.sender;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUpdated_at() {
        return this.updated_at;
    }
}
