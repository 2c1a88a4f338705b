/*
 * Carries one stored file record: public id, url, type fields, bucket and two Date timestamps,
 * plus a private fileName. fileName has two writers, setFileName and setFileNameFromUrl, and
 * whichever runs last decides its value.
 */
package com.ixdevo.mydocpro.models;

import java.util.Date;

/**
 * fileName is not derived from url automatically. Call setFileNameFromUrl() after url is set.
 */
public class EMCData {
    public int id;
    public String url;
    public String sub_type;
    public String content_type;
    public String description;
    public String type;
    public String bucket;
    public Date updated_at;
    /**
     * Private unlike its neighbours, so it is read and written only through getFileName,
     * setFileName and setFileNameFromUrl.
     */
    private String fileName;
    public Date created_at;

    public String getBucket() {
        return bucket;
    }

    public String getContent_type() {
        return content_type;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public String getDescription() {
        return description;
    }

    public String getFileName() {
        return fileName;
    }

    public int getId() {
        return id;
    }

    public String getSub_type() {
        return sub_type;
    }

    public String getType() {
        return type;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public String getUrl() {
        return url;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileNameFromUrl() {
        // A null or empty url leaves fileName as it was rather than clearing it.
        if (this.url != null && !this.url.equalsIgnoreCase("")){
            // Takes the text after the last slash, so "docs/2/report.pdf" gives "report.pdf".
            // String.split drops trailing empty pieces, so "docs/2/" gives "2", and a url with no
            // slash becomes the whole file name.
            String[] fullPath = this.url.split("/");
            this.fileName = (fullPath[fullPath.length - 1]);
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets fileName directly. A later call to setFileNameFromUrl overwrites it from url.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
