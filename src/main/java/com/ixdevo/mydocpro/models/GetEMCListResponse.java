/*
 * Success flag and EMCData list; AllFilesResponse extends it without adding fields.
 */
package com.ixdevo.mydocpro.models;

import java.util.List;

public class GetEMCListResponse {
    private boolean success;
    private List<EMCData> data;

    public boolean isSuccess() {
        return success;
    }

    public List<EMCData> getData() {
        return data;
    }
}
