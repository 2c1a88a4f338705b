/*
 * Checked base exception for session ID errors, carrying only a message.
 */
package com.ixdevo.mydocpro.opentok;

public class SessionException extends Exception {
    public SessionException(String message){
        super(message);
    }
}
