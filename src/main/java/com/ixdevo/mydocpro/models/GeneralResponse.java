/*
 * The code arrives as text and the flag as a boolean; data stays null on responses that leave it
 * out.
 */
package com.ixdevo.mydocpro.models;

/**
 * Envelope of the episode, chat and account write calls. code is a String, compared with "200".
 * data is filled only by episode creation.
 */
public class GeneralResponse {
    private String code;
    private boolean success;
    private NewEpisodeData data;

    public String getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public NewEpisodeData getData() {
        return data;
    }
}
