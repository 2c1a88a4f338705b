/*
 * Builds the intent that a tapped push notification opens: the splash screen, marked as coming
 * from a notification, with the payload's fields copied into extras.
 */
package com.ixdevo.mydocpro.receiver;

import android.content.Context;
import android.content.Intent;

import com.ixdevo.mydocpro.activities.SplashScreenActivity;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.util.Map;

public class NotificationIntentFactory {
    public static String LOG_TAG = "com.ixdevo.mydocpro.receiver.a";

    public static Intent createNotificationIntent(Context context, Map data, boolean appIsOpen) {
        Intent intent = null;
        LogUtils.logVerbose("FirebaseUtils", "Notification clicked::" + data);
        try {
            intent = new Intent(context, SplashScreenActivity.class);
            intent.putExtra("fromnotification", true);
            // "to", "episode_id", "fromPerson" and "episode_type" are required. A missing one
            // throws NullPointerException, the catch logs it, and the intent is returned with only
            // the extras put before it. "appointment_id" is optional.
            intent.putExtra("pushnotificationjid", data.get("to").toString());

            intent.putExtra("episode_id", data.get("episode_id").toString());

            if (data.get("appointment_id") != null) {
                intent.putExtra("videocallappointmentid", data.get("appointment_id").toString());
            }

            intent.putExtra("fromPerson", data.get("fromPerson").toString());
            intent.putExtra("episode_type", data.get("episode_type").toString());

        } catch (Exception e) {
            LogUtils.logVerbose(LOG_TAG, "May not be recive the expected key from notification payload" + e.toString());
        }

        return intent;
    }
}
