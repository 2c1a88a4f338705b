/*
 * Static helpers with one piece of shared state: the single progress dialog that
 * showProgressDialog replaces and dismissProgressDialog clears. Preferences go through
 * PreferenceStore as Strings, and the badge and notification helpers read and rewrite those stored
 * values. The openers build explicit Intents for WebViewActivity or VideoViewActivity. They launch
 * them through one private startActivity, which adds FLAG_ACTIVITY_NEW_TASK when the context is
 * not an Activity.
 */
package com.ixdevo.mydocpro.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdevo.mydocpro.PreferenceStore;
import com.ixdevo.mydocpro.activities.VideoViewActivity;
import com.ixdevo.mydocpro.activities.WebViewActivity;

import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Helpers shared by the screens: the progress dialog, preferences, the launcher badge, episode
 * notifications, and opening web pages, documents and media.
 */
public class AppHelper {

    /**
     * At most one dialog is tracked; a second show first dismisses the first, so that one cannot
     * be left on screen untracked.
     */
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(AppCompatActivity activity) {
        dismissProgressDialog(activity);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please Wait...");
        // Not cancelable, so the back key does not close it; the caller must call
        // dismissProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog(AppCompatActivity activity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later call starts from nothing.
        progressDialog = null;
    }

    public static void savePreference(Context context, String key, String value) {
        PreferenceStore.getInstance(context).putString(key, value);
    }

    /**
     * Null when nothing is stored under key.
     */
    public static String getStringPreference(Context context, String key) {
        return PreferenceStore.getInstance(context).getString(key, null);
    }

    /**
     * Removes the launcher badge and resets the count that incoming notifications add to.
     */
    public static void clearBadgeCount(Context context) {
        // Stored as the String "0", since every preference here is a String.
        savePreference(context, "badge_count", "0");
        ShortcutBadger.removeCount(context);
    }

    /**
     * Cancels the notifications shown for one episode and forgets their ids. The ids are those the
     * push service stored under the episode's key in "notificationids".
     */
    public static void clearEpisodeNotifications(Context context, String episodeKey) {
        // Gson returns null for a null string, so an absent "notificationids" preference ends at
        // the next check.
        HashMap<String, List<Integer>> notificationIds = new Gson().fromJson(getStringPreference(context, "notificationids"),
                new TypeToken<HashMap<String, List<Integer>>>() {
                }.getType());
        if (notificationIds == null) {
            return;
        }
        // remove both fetches this episode's ids and drops them from the map saved below; e.g.
        // {"42":[7,9]} with key "42" cancels 7 and 9 and stores {}.
        List<Integer> ids = notificationIds.remove(episodeKey);
        if (ids != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Integer id : ids) {
                notificationManager.cancel(id);
            }
            // Written back only when ids were removed, so an unknown key leaves the preference
            // untouched.
            savePreference(context, "notificationids", new Gson().toJson(notificationIds));
        }
    }

    /**
     * Opens url in WebViewActivity under the given title. fileType "pdf" makes it download and show
     * the document.
     */
    public static void openWebView(Context context, String url, String title, String fileType) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The receiving activity can only find these values under these exact extra keys.
        intent.putExtra("linkurl", url);
        intent.putExtra("pagetitle", title);
        intent.putExtra("filetype", fileType);
        startActivity(context, intent);
    }

    /**
     * Plays the audio or video at url in VideoViewActivity.
     */
    public static void openMediaPlayer(String url, Context context) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("uri", url);
        startActivity(context, intent);
    }

    public static void showMessage(Context context, String message) {
        // Long toast; showToast is the short one.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * An API media URL (one with "/api/v2/media/") is served from the static host: "api." becomes
     * "static.". Any other URL is returned unchanged. The type names the kind of file and does not
     * change the address.
     */
    public static String toStaticMediaUrl(String url, String type) {
        if (url != null && url.contains("/api/v2/media/")) {
            // replace changes every "api." in the string; e.g. api.host/api/v2/media/5 becomes
            // static.host/api/v2/media/5.
            return url.replace("api.", "static.");
        }
        return url;
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK or Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
