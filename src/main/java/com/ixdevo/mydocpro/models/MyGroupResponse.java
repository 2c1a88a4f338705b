/*
 * Getter-only page holder: a success flag, the ProGroup items, and current_page and last_page,
 * which read 0 when never set.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

/**
 * One page of the account's groups.
 */
public class MyGroupResponse {
    private boolean success;
    private List<ProGroup> data;
    private int current_page;
    private int last_page;

    public boolean isSuccess() {
        return success;
    }

    public List<ProGroup> getData() {
        return data;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }
}
