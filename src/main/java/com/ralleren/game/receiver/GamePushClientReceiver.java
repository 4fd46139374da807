/*
 * Turns a scheduled alarm broadcast into a system notification. On Android 8 and later it first
 * makes sure the channel exists, then it builds and posts the notification under the push's id, so
 * a repeat of the same id replaces the shown one.
 */
package com.ralleren.game.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class GamePushClientReceiver extends BroadcastReceiver {
    /**
     * Serves as both the channel's id and its visible name.
     */
    private static final String CHANNEL_ID = "game_push";

    /**
     * Shows a local push, scheduled by LocalPushManager, as a notification with its title and
     * content and the app's icon.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so this can run on every
            // broadcast.
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Before Android 8 no channel exists, so the builder takes only the context.
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"));
        // The notification id is the push id, and it falls back to 0 when the extra is missing, so
        // a later push with the same id replaces this notification.
        manager.notify(intent.getIntExtra("id", 0), builder.build());
    }
}
