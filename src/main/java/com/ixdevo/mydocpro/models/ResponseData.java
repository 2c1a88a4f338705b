/*
 * A success flag plus the note as Object, so callers must check its runtime type before use.
 */
package com.ixdevo.mydocpro.models;

/**
 * Answer of the case note calls. data, the note, is untyped.
 */
public class ResponseData {
    private boolean success;
    private Object data;

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }
}
