/*
 * Getter-only page holder: a success flag, the DoctorsListData items, and current_page and
 * last_page, which read 0 when never set.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

/**
 * One page of professionals.
 */
public class DoctorsListResponse {
    private boolean success;
    private List<DoctorsListData> data;
    private int current_page;
    private int last_page;

    public boolean isSuccess() {
        return success;
    }

    public List<DoctorsListData> getData() {
        return data;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }
}
