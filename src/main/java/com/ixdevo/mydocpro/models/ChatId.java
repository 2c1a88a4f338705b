/*
 * Holds a chat login (username and password) and a badge count. It adds one derived value, the
 * part of the username after the @ sign.
 */
package com.ixdevo.mydocpro.models;

public class ChatId {

    private String username, password;
    private int badge;

    public int getBadge() {
        return badge;
    }

    /**
     * Returns the text after the first @ in the username. For example, "user@host" gives "host"
     * and "a@b@c" gives "b@c". It returns an empty string when the username is null or has no @,
     * and also when the @ is the last character.
     */
    public String getDomain() {
        if (username != null && username.contains("@")) {
            return username.substring(username.indexOf("@") + 1);
        }
        return "";
    }
    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
