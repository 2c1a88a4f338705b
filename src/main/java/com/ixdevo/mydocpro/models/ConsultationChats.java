/*
 * Mutable wrapper around a ConversationData list; the setter keeps the given list itself, so later
 * changes to that list show through the getter.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

/**
 * Carries a patient's conversations between screens as one JSON string.
 */
public class ConsultationChats {
    private List<ConversationData> conversationData;

    public List<ConversationData> getConversationData() {
        return conversationData;
    }

    public void setConversationData(List<ConversationData> conversationData) {
        this.conversationData = conversationData;
    }
}
