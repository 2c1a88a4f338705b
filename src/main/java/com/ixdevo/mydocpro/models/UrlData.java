/*
 * Pairs a link with the text shown for it; both fields are public, so they can also be set without
 * the setters.
 */
package com.ixdevo.mydocpro.models;

public class UrlData {


    public String getUrl_link() {
        return url_link;
    }

    public void setUrl_link(String url_link) {
        this.url_link = url_link;
    }

    public String getUrl_text() {
        return url_text;
    }

    public void setUrl_text(String url_text) {
        this.url_text = url_text;
    }

    public String url_link;

    public String url_text;
}
