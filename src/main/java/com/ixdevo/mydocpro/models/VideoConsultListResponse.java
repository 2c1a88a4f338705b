/*
 * A success flag, the page's VideoConsults, and next_page_url, which a caller follows to load the
 * following page.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

/**
 * One page of appointments. next_page_url is "" on the last page.
 */
public class VideoConsultListResponse {
    private boolean success;
    private List<VideoConsults> data;
    private String next_page_url;

    public boolean isSuccess() {
        return success;
    }

    public List<VideoConsults> getData() {
        return data;
    }

    public String getNext_page_url() {
        return next_page_url;
    }
}
