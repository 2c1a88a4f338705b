package com.ixdevo.mydocpro.models;

import java.util.List;

/**
 * The files of an episode, each a file record like the eMC ones.
 */
public class AllFilesResponse {
    private boolean success;
    private List<EMCData> data;

    public boolean isSuccess() {
        return success;
    }

    public List<EMCData> getData() {
        return data;
    }
}
