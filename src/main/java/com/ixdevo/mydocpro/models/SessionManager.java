package com.ixdevo.mydocpro.models;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.security.KeyStoreHelper;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.util.HashMap;

/**
 * Holds the login flag and the encrypted tokens in the private "MyDoc" preferences file; the
 * tokens are encrypted through KeyStoreHelper.
 */
public class SessionManager {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * Constructor
     */
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // This one editor is shared by every method, including the two runnables of
        // createLoginSession.
        editor = pref.edit();
    }

    /**
     * Clears the preferences only; unlike logoutUser it leaves notifications and the badge count
     * alone.
     */
    public void clearSession() {
        editor.clear().commit();
    }

    /**
     * Create login session
     */
    public void createLoginSession(final String token, final String refreshToken) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing access token
        SessionHolder.setAccessToken(token);
        // The login flag put above is saved by the commits these run.
        Thread refreshTokenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //Encrypt and Store the refreshtoken value in KeyStore
                String encrRefToken = encryptNStoreKeyStore(KEY_REFRESH_TOKEN, refreshToken);
                editor.putString(KEY_REFRESH_TOKEN, encrRefToken);
                editor.commit();
            }
        });

        Thread tokenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SessionHolder.setAccessToken(token);

                //Encrypt and Store the token value in KeyStore
                String encrToken = encryptNStoreKeyStore(KEY_TOKEN, token);
                editor.putString(KEY_TOKEN, encrToken);
                editor.commit();
            }
        });
        // Both run on the calling thread, so the session is stored when createLoginSession returns.
        tokenThread.run();
        refreshTokenThread.run();

    }

    /**
     * The username the doctor signed in with; handleDeepLink compares a link's username with it.
     */
    public void setUsername(String username) {
        editor.putString(KEY_USERNAME, username).commit();
    }

    // GETS THE ENCRYPTED STRING AND DECRYPT USING THE KEYSTORE HELPER
    public String decryptFromKeystore(String key) {
        String decrypted = KeyStoreHelper.getInstance(MyDocProApplication.getAppContext()).readText(key);
        LogUtils.logVerbose("TAG", "Inside decrypted method::key==>" + key);
        return decrypted;
    }

    // GETS THE STRING AND ENCRYPT AND STORE IN THE KEYSTORE
    public String encryptNStoreKeyStore(String key, String value) {

        String encrypted = KeyStoreHelper.getInstance(MyDocProApplication.getAppContext()).encryptAndStore(key, value);
        LogUtils.logVerbose("TAG", "Inside Encrypted method::key==>" + key);
        return encrypted;
    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();

        // Both tokens are read back through KeyStoreHelper by key name, not from the preference
        // strings.
        String token = decryptFromKeystore(KEY_TOKEN);
        String refreshToken = decryptFromKeystore(KEY_REFRESH_TOKEN);

        user.put(KEY_TOKEN, token);

        user.put(KEY_REFRESH_TOKEN, refreshToken);

        // A valid time that was never stored comes back as "0".
        String time = String.valueOf(pref.getLong(KEY_VALID_TIME, 0));

        user.put(KEY_VALID_TIME, time);
        user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
        LogUtils.logVerbose("TAG", "INSIDE GETUSERDETAILS");
        // return user
        return user;
    }

    /**
     * Get login state
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Clear session details
     */
    public void logoutUser() {

        // Clearing all data from Shared Preferences
        editor.clear();
        // commit() is synchronous, so the preferences are cleared before notifications are
        // cancelled.
        editor.commit();

        /**
         * Clear notifications and badge count on logout
         */
        NotificationManager notificManager = (NotificationManager) _context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificManager.cancelAll();
        AppHelper.clearBadgeCount(MyDocProApplication.getAppContext());

    }

    // Shared Preferences file name
    private static final String PREF_NAME = "MyDoc";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASS = "password";

    /**
     * These names are both the preference keys and the KeyStore keys for the tokens, so renaming
     * them makes tokens already stored unreadable.
     */
    public static final String KEY_TOKEN = "newmddoctoken";
    public static final String KEY_REFRESH_TOKEN = "newmddocrefreshToken";
    public static final String KEY_VALID_TIME = "tokenValidTime";
}
