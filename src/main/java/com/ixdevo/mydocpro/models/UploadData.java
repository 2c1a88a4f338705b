/*
 * Describes an uploaded file: where it is kept (bucket), its name, content type, size, kind and
 * image URL, plus its creation and update times. Values are stored and returned as set, with no
 * conversion or checks.
 */
package com.ixdevo.mydocpro.models;

public class UploadData {
    private String bucket;
    private String content_type;
    /**
     * The timestamps stay as raw strings, and unlike VideoConsults this class has no method that
     * turns them into Date objects.
     */
    private String created_at;
    private String filename;
    private int id;
    private String image_url;
    /**
     * size is a long, so values above the int range fit, and it reads 0 until set.
     */
    private long size;
    private String type;
    private String updated_at;

    public String getBucket() {
        return bucket;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getFilename() {
        return filename;
    }

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
