/*
 * Static fields hold the session for the whole process and nothing is persisted, so after a
 * process restart it is empty until setUserData and setAccessToken run again.
 */
package com.ixdevo.mydocpro;

import com.ixdevo.mydocpro.models.Data;

/**
 * The signed-in session held in memory: the account data and the access token. Screens read the
 * account data under several names (userData, account, getCurrentUser); they are one
 * value, set by setUserData.
 */
public class SessionHolder {

    /**
     * Public, so assigning it directly bypasses setUserData and leaves account holding the old
     * value.
     */
    public static Data userData;
    public static Data account;
    private static String accessToken;

    public static Data getUserData() {
        return userData;
    }

    public static void setUserData(Data data) {
        userData = data;
        account = data;
    }

    public static Data getCurrentUser() {
        return userData;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }
}
