/*
 * Models one message, as Gson builds it from each element of EpisodeMessageResponse's data array.
 * Besides text and timestamps it links to three nested models: the episode the message belongs to,
 * the sender and a read marker. The attachment, laboratory, radiology and referral payloads are
 * left untyped. There is no logic, and the getters return exactly what Gson stored, null included.
 */
package com.ixdevo.mydocpro.models.reponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EpisodeMessageData {

    @Expose
    @SerializedName("attachment")
    private Object attachment;
    @Expose
    @SerializedName("content")
    private String content;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Gson builds a separate EpisodeDetailsOfSingleMessage for every message whose JSON carries an
     * episode key, so the same episode's details repeat once per message in a page.
     */
    @Expose
    @SerializedName("episode")
    private EpisodeDetailsOfSingleMessage episode;
    @Expose
    @SerializedName("id")
    private Integer id;
    /**
     * Like attachment, radiology and referral, this is typed Object, so Gson stores whatever shape
     * the JSON has, such as a map for an object or a Double for a number, and a caller must check
     * with instanceof before casting.
     */
    @Expose
    @SerializedName("laboratory")
    private Object laboratory;
    /**
     * Kept as a String, apart from the Integer id; a JSON number here is still accepted, because
     * Gson reads numbers into String fields as their text.
     */
    @Expose
    @SerializedName("object_id")
    private String objectId;
    @Expose
    @SerializedName("published_at")
    private String publishedAt;
    @Expose
    @SerializedName("radiology")
    private Object radiology;
    @Expose
    @SerializedName("read")
    private EpisodeMessageRead read;
    @Expose
    @SerializedName("referral")
    private Object referral;
    @Expose
    @SerializedName("sender")
    private EpisodeMessageSender sender;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("updated_at")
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

    /**
     * Integer, so it is null when the key is absent; unboxing it to int without a check throws
     * NullPointerException.
     */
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
