/*
 * Receives Firebase push messages and turns each non-empty data payload into a system notification
 * that opens the splash screen with the payload's fields. onMessageReceived passes the data to
 * handleNotificationData, which builds the pending intent and shows nothing when the open chat
 * matches the payload's "to" value. Otherwise showNotification builds and posts the notification,
 * bumps the launcher badge counter kept in preferences, and records the notification id under "to"
 * in a JSON map in preferences. onNewToken keeps the latest push token in a static field on the
 * application class.
 */
package com.ixdevo.mydocpro.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MyDocProFbmService extends FirebaseMessagingService {

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_launcher : R.mipmap.ic_launcher;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.logVerbose("MydocFbmService", "From: " + remoteMessage.getFrom());
        // A message without a data payload is only logged here.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.logVerbose("MydocFbmService", "Message data payload: " + remoteMessage.toString());
            handleNotificationData(remoteMessage.getData(), false);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtils.logVerbose("MydocFbmService", "NEW_PUSH NOtification TOKEN received");
        // Overwrites any earlier token, and this method stores it nowhere but the static field.
        MyDocProApplication.pushToken = token;
    }

    /**
     * Increments the stored badge counter and applies it to the launcher icon. A negative stored
     * value is first clamped to 0, so "-3" becomes 1 and "4" becomes 5. A value that parseInt
     * rejects, or any other exception, resets both the badge and the preference to 1.
     */
    public void updateBadgeCount() {
        try {
            String badgeCount = AppHelper.getStringPreference(getApplicationContext(), "badge_count");
            int count = Integer.parseInt(badgeCount);
            if(count < 0)
                count = 0;
            count++;
            AppHelper.savePreference(getApplicationContext(), "badge_count", String.valueOf(count));
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(this, count);
        } catch (Exception e) {
            LogUtils.logVerbose("MydocFbmService", "Exception in oncreate ::" + e);
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(this, 1);
            AppHelper.savePreference(getApplicationContext(), "badge_count", "1");
        }
    }

    private void handleNotificationData(Map data, boolean appIsOpen) {
        Intent notificationIntent = NotificationIntentFactory.createNotificationIntent(this, data, appIsOpen);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // a random request code keeps each pending intent distinct
        int requestCode = new Random().nextInt();
        PendingIntent pendingIntent = PendingIntent.getActivity(MyDocProApplication.getAppContext(), requestCode,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The condition reduces to chatScreenOpen being set and openChatId matching "to" ignoring
        // case; only then is the notification suppressed. A payload without "to" throws
        // NullPointerException here.
        if (MyDocProApplication.chatScreenOpen && (!MyDocProApplication.chatScreenOpen || MyDocProApplication.openChatId.equalsIgnoreCase(data.get("to").toString()))) {
            LogUtils.logVerbose("MydocFbmService", "notifcation recived for the active episode , so not showing message");
        } else {
            showNotification(data, pendingIntent);
        }
    }

    /**
     * To display the Remote Notification
     */
    private void showNotification(Map data, PendingIntent pendingIntent) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        // The builder's channel id must equal the channel created below, or Android 8 and later do
        // not show the notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "fcmdefault");
        notificationBuilder.setSmallIcon(getNotificationIcon());
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder.setPriority(android.app.Notification.PRIORITY_HIGH);
        notificationBuilder.setContentTitle("Care Desk");
        // A payload without "message" throws NullPointerException here, before anything is posted.
        notificationBuilder.setContentText(data.get("message").toString());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8 a notification needs an existing channel. Creating "fcmdefault" again on
        // each call leaves the user's settings for an existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "fcmdefault";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Conversation",
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        // A random id gives each notification its own slot, so earlier ones are not replaced. The
        // id is recorded under the payload's "to" value before posting.
        int notificationId = new Random().nextInt();
        updateBadgeCount();
        storeNotificationId(data.get("to").toString(), notificationId);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Appends notificationId to the id list stored for key in the "notificationids" preference. A missing
     * preference, or one that yields null, starts a fresh map; ids are appended without a
     * duplicate check.
     */
    private void storeNotificationId(String key, int notificationId) {
        List<Integer> ids = null;
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String storedIds = AppHelper.getStringPreference(getApplicationContext(), "notificationids");
        // The anonymous TypeToken subclass carries the full generic type, so Gson builds lists of
        // Integer rather than its default numeric type.
        com.google.gson.reflect.TypeToken<HashMap<String, List<Integer>>> token = new com.google.gson.reflect.TypeToken<HashMap<String, List<Integer>>>() {
        };
        HashMap<String, List<Integer>> notificationIds = gson.fromJson(storedIds, token.getType());
        if (notificationIds != null) {
            if (notificationIds.get(key) != null) {
                ids = notificationIds.get(key);
            } else {
                ids = new ArrayList<>();
            }
        } else {
            notificationIds = new HashMap<>();
            ids = new ArrayList<>();
        }
        // For example, stored {"a":[5]} with key "a" and id 7 saves {"a":[5,7]}, and a new key "b"
        // adds "b":[7] beside it.
        ids.add(notificationId);
        notificationIds.put(key, ids);
        String json = new com.google.gson.Gson().toJson(notificationIds);
        AppHelper.savePreference(getApplicationContext(), "notificationids", json);
        LogUtils.logVerbose("MydocFbmService", "NO:of messages stored against each episode::" + "key==" + key + "..value==" + notificationIds.get(key));
    }

}
