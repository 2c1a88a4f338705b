package com.ixdevo.mydocpro.utils;

/**
 * Holds the video session of the consult being joined: the join reply writes them and the video
 * screen reads them.
 */
public class EncodedConstants {

    /** Session id of the video consult. */
    public static String videoSessionId;

    /** Token that connects to that session. */
    public static String videoToken;
}
