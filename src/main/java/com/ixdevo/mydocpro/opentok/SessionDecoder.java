/*
 * Turns a session ID into its '~'-separated fields: drops the first two characters, maps the
 * URL-safe Base64 alphabet back to the standard one, decodes, reads the bytes as UTF-8 and splits.
 */
package com.ixdevo.mydocpro.opentok;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SessionDecoder {
    public static List<String> decodeSessionParts(String sessionId) throws UnsupportedEncodingException {
        // Remove the first two characters;
        final String sessionString = sessionId.substring(2);
        final String withPlus = sessionString.replaceAll("-", "+");
        final String standardBase64 = withPlus.replaceAll("_", "/");
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which reaches
        // callers unchanged.
        final byte[] sessionBytes = Base64.decode(standardBase64, Base64.DEFAULT);
        final String decodedSessionString =  new String(sessionBytes, "UTF-8");
        return new ArrayList<>(Arrays.asList(decodedSessionString.split("~")));
    }
}
