/*
 * One lazily created instance wraps a private SharedPreferences file. Plain strings are stored as
 * given, and the encoded pair turns text into UTF-8 bytes and Base64 without line breaks, then
 * back again. Every write commits synchronously before it returns, so a read straight after sees
 * the value.
 */
package com.ixdevo.mydocpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The app's preferences, kept in the same "MyDoc" file as the session, so that clearing the
 * session clears them too. Values that go through putEncodedString are stored Base64-encoded.
 */
public class PreferenceStore {

    /**
     * Created on the first getInstance call; contexts passed on later calls are ignored.
     */
    private static PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // Uses the application context, so the singleton does not keep a screen alive.
        preferences = context.getApplicationContext().getSharedPreferences("MyDoc", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // commit writes on the calling thread and blocks until the write is done.
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Stores value Base64-encoded under key and returns the stored text.
     */
    public String putEncodedString(String key, String value) {
        // Example: "hi" is stored as "aGk=".
        String encoded = Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        preferences.edit().putString(key, encoded).commit();
        return encoded;
    }

    /**
     * The value stored by putEncodedString, decoded; null when nothing is stored under key.
     */
    public String getDecodedString(String key) {
        String encoded = preferences.getString(key, null);
        if (encoded == null) {
            return null;
        }
        // Base64.decode throws IllegalArgumentException when the stored text is not Base64, for
        // example a value written with putString.
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
