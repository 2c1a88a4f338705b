/*
 * Stand-in for com.opentok.android.OpentokError of the OpenTok Android SDK, which no registry
 * serves: an error code with its message.
 */
package com.opentok.android;

public class OpentokError {

    public enum ErrorCode {
        /**
         * The SDK defines many more codes; only this one exists here.
         */
        SessionDisconnected
    }

    private final ErrorCode errorCode;
    private final String message;

    public OpentokError(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
