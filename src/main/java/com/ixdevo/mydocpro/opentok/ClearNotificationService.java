/*
 * Bound and started service whose only work is removing the notification with the shared static
 * notificationId, once when it is created and again when it is destroyed. START_STICKY asks the
 * system to recreate it if its process is killed.
 */
package com.ixdevo.mydocpro.opentok;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ClearNotificationService extends Service {

    private NotificationManager notificationManager;
    public static int notificationId = 1;

    private final IBinder binder = new LocalBinder(this);

    /**
     * Hands the service instance to a binding client.
     */
    public class LocalBinder extends Binder {
        public final Service service;

        public LocalBinder(Service service) {
            this.service = service;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    @Override
    public void onDestroy() {
        notificationManager.cancel(notificationId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
