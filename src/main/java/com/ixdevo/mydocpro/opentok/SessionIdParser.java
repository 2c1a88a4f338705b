/*
 * Rejects null or empty input, decodes through SessionDecoder, and turns encoding failures into
 * InvalidSessionException.
 */
package com.ixdevo.mydocpro.opentok;

import java.io.UnsupportedEncodingException;
import java.util.List;

// Decodes a session ID and returns its second '~'-separated part
public class SessionIdParser {

    public String parseSessionId(String sessionId) throws SessionException {
        if (sessionId != null && !sessionId.isEmpty()) {
            List<String> sessionParts;
            try {
                sessionParts = SessionDecoder.decodeSessionParts(sessionId);
            } catch (UnsupportedEncodingException e) {
                throw new InvalidSessionException("Session ID was not valid");
            }
            // Fewer than two decoded parts throws IndexOutOfBoundsException, which is not turned
            // into a SessionException.
            return sessionParts.get(1);
        } else {
            throw new InvalidSessionException("Session not valid");
        }
    }
}
