/*
 * Plain bean pairing a chat id with a notification id, read and written through paired accessors.
 */
package com.ixdevo.mydocpro.models;

public class NotificationData {

    private String ChatId;

    private int NotificationId;

    public NotificationData() {
    }

    public String getChatId() {
        return ChatId;
    }

    public Integer getNotificationId() {
        return NotificationId;
    }

    public void setChatId(String chatId) {
        ChatId = chatId;
    }

    /**
     * Unboxes into the int field, so passing null throws NullPointerException.
     */
    public void setNotificationId(Integer notificationId) {
        NotificationId = notificationId;
    }
}
