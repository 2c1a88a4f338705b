/*
 * Holds the int code, the success flag and the UploadData payload, read through getters.
 */
package com.ixdevo.mydocpro.models;

/**
 * code is an int here, compared with 200, unlike the String code of GeneralResponse.
 */
public class UploadResponse {
    /**
     * Reads 0 when never set, which no check against 200 accepts.
     */
    private int code;
    private boolean success;
    private UploadData data;

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public UploadData getData() {
        return data;
    }
}
