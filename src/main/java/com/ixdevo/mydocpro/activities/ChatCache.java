package com.ixdevo.mydocpro.activities;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.models.Conversation;

import java.util.HashMap;
import java.util.Map;

/**
 * The consult chats a patient's profile has already loaded, by chat id.
 */
public class ChatCache {

    public static final Map<String, Conversation> chats = new HashMap<>();

    /**
     * Loads one chat into the cache from the conversations the app holds, which the chat socket
     * and the consults list fill. A chat the app does not hold yet stays out of the cache.
     */
    public static void fetch(String chatId) {
        Conversation chat = MyDocProApplication.getInstance().conversations.get(chatId);
        if (chat != null) {
            chats.put(chatId, chat);
        }
    }
}
