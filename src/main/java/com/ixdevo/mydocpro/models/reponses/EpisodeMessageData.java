package com.ixdevo.mydocpro.models.reponses;

import c.a.c.x.a_2;
import c.a.c.x.c_2;

public class EpisodeMessageData {

    @a_2
    @c_2("attachment")
    private Object attachment;
    @a_2
    @c_2("content")
    private String content;
    @a_2
    @c_2("created_at")
    private String createdAt;
    @a_2
    @c_2("episode")
    private EpisodeDetailsOfSingleMessage episode;
    @a_2
    @c_2("id")
    private Integer id;
    @a_2
    @c_2("laboratory")
    private Object laboratory;
    @a_2
    @c_2("object_id")
    private String objectId;
    @a_2
    @c_2("published_at")
    private String publishedAt;
    @a_2
    @c_2("radiology")
    private Object radiology;
    @a_2
    @c_2("read")
    private EpisodeMessageRead read;
    @a_2
    @c_2("referral")
    private Object referral;
    @a_2
    @c_2("sender")
    private EpisodeMessageSender sender;
    @a_2
    @c_2("type")
    private String type;
    @a_2
    @c_2("updated_at")
    private String updatedAt;

    public Object getAttachment() {
        return attachment;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public EpisodeDetailsOfSingleMessage getEpisode() {
        return episode;
    }

    public Integer getId() {
        return id;
    }

    public Object getLaboratory() {
        return laboratory;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public Object getRadiology() {
        return radiology;
    }

    public EpisodeMessageRead getRead() {
        return read;
    }

    public Object getReferral() {
        return referral;
    }

    public EpisodeMessageSender getSender() {
        return sender;
    }

    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setEpisode(EpisodeDetailsOfSingleMessage episode) {
        this.episode = episode;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLaboratory(Object laboratory) {
        this.laboratory = laboratory;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setRadiology(Object radiology) {
        this.radiology = radiology;
    }

    public void setRead(EpisodeMessageRead read) {
        this.read = read;
    }

    public void setReferral(Object referral) {
        this.referral = referral;
    }

    public void setSender(EpisodeMessageSender sender) {
        this.sender = sender;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
