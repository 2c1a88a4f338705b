/*
 * Wraps the list of Strings under data, read through getData.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

/**
 * The specialty or language list: plain names.
 */
public class SplandLangResponse {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
