/*
 * Describes who sent a message, filled by Gson from the sender object of each EpisodeMessageData.
 * It holds names, an id, a chat username and loosely typed image fields, with only getters and
 * setters.
 */
package com.ixdevo.mydocpro.models.reponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpisodeMessageSender {

    /**
     * avatarUrl, imageUrl and title are typed Object, so Gson stores a String, a Double, a map or
     * null depending on the JSON, and callers must check the type before use.
     */
    @Expose
    @SerializedName("avatar_url")
    private Object avatarUrl;
    @Expose
    @SerializedName("chat_id_username")
    private String chatIdUsername;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("image_url")
    private Object imageUrl;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    @SerializedName("title")
    private Object title;
    /**
     * Must be a JSON array of strings or null; a single string value makes Gson fail with a
     * JsonSyntaxException because it expects an array.
     */
    @Expose
    @SerializedName("type")
    private List<String> type ;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    public Object getAvatarUrl() {
        return avatarUrl;
    }

    public String getChatIdUsername() {
        return chatIdUsername;
    }

    public String getFirstName() {
        return firstName;
    }

    public Integer getId() {
        return id;
    }

    public Object getImageUrl() {
        return imageUrl;
    }

    public String getLastName() {
        return lastName;
    }

    public Object getTitle() {
        return title;
    }

    public List<String> getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setAvatarUrl(Object avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setChatIdUsername(String chatIdUsername) {
        this.chatIdUsername = chatIdUsername;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImageUrl(Object imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setTitle(Object title) {
        this.title = title;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
