/*
 * Getter-only holder for the token pair, its type, the lifetime, a success flag and the AccountPro
 * data.
 */
package com.ixdevo.mydocpro.models;

/**
 * Answer of oauth/access_token: the OAuth tokens, with expires_in in seconds, and the account.
 */
public class LoginResponse {
    private String access_token;
    private String token_type;
    /**
     * Kept as a long count of seconds, e.g. 3600 for one hour; it reads 0 when never set.
     */
    private long expires_in;
    private String refresh_token;
    private boolean success;
    private AccountPro data;

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public boolean isSuccess() {
        return success;
    }

    public AccountPro getData() {
        return data;
    }
}
