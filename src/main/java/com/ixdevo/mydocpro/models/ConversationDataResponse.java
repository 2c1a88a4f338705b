/*
 * Getter-only page holder: the ConversationData list and three int counters, current_page,
 * last_page and total, which read 0 when never set.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

/**
 * One page of a patient's conversations. total counts all pages.
 */
public class ConversationDataResponse {
    private List<ConversationData> data;
    private int current_page;
    private int last_page;
    private int total;

    public List<ConversationData> getData() {
        return data;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }

    public int getTotal() {
        return total;
    }
}
