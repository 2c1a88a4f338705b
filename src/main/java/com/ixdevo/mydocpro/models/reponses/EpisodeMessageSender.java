package com.ixdevo.mydocpro.models.reponses;

import c.a.c.x.a_2;
import c.a.c.x.c_2;

import java.util.List;

public class EpisodeMessageSender {

    @a_2
    @c_2("avatar_url")
    private Object avatarUrl;
    @a_2
    @c_2("chat_id_username")
    private String chatIdUsername;
    @a_2
    @c_2("first_name")
    private String firstName;
    @a_2
    @c_2("id")
    private Integer id;
    @a_2
    @c_2("image_url")
    private Object imageUrl;
    @a_2
    @c_2("last_name")
    private String lastName;
    @a_2
    @c_2("title")
    private Object title;
    @a_2
    @c_2("type")
    private List<String> type ;
    @a_2
    @c_2("updated_at")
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
