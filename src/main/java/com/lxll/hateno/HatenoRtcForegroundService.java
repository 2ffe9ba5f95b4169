/*
 * Runs the app's foreground service for an RTC call. A start intent with the start action builds
 * an ongoing notification from its title and text extras and calls startForeground with it. Any
 * other intent leaves the service unchanged.
 */
package com.lxll.hateno;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/** Keeps an RTC call in the foreground; RtcForegroundServicePlugin starts and stops it. */
public final class HatenoRtcForegroundService extends Service {
    private static final String ACTION_START = "com.lxll.hateno.action.RTC_FOREGROUND_START";
    private static final String CHANNEL_ID = "hateno_rtc_foreground";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which Android may pass when it restarts a service, or any other action,
        // skips the notification.
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            Notification.Builder builder;
            // From API 26 a notification must belong to a channel. Creating a channel that already
            // exists changes no settings, so repeated starts are harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "RTC", NotificationManager.IMPORTANCE_LOW);
                getSystemService(NotificationManager.class).createNotificationChannel(channel);
                builder = new Notification.Builder(this, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(this);
            }
            // The plugin passes title and text on as they came, either of them possibly null.
            Notification notification = builder
                .setContentTitle(intent.getStringExtra("extra_title"))
                .setContentText(intent.getStringExtra("extra_text"))
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setOngoing(true)
                .build();
            // Because the ID is fixed, every start replaces the same notification instead of
            // adding another one.
            startForeground(NOTIFICATION_ID, notification);
        }
        // START_NOT_STICKY means that if the system kills the service, it is not recreated until a
        // new start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start and stop the service.
        return null;
    }
}
