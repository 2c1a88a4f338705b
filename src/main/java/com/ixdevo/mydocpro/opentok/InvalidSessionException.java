/*
 * Checked SessionException subtype for a missing or undecodable session ID.
 */
package com.ixdevo.mydocpro.opentok;

public class InvalidSessionException extends SessionException{
    public InvalidSessionException(String s) {
        super(s);
    }
}
