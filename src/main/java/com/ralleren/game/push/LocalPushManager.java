/*
 * Schedules, cancels and tracks local notifications through AlarmManager, and starts the push SDK.
 * init must run first, because every other method reads the static activity it stores.
 * registerLocalPush sets an alarm whose broadcast reaches GamePushClientReceiver, and it records
 * the id as a key in a private SharedPreferences file. cancel removes both the alarm and the key,
 * and cancelAllLocalPush walks the stored keys to cancel each one.
 */
package com.ralleren.game.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igexin.sdk.PushManager;
import com.ralleren.game.receiver.GamePushClientReceiver;

import org.json.JSONObject;

public class LocalPushManager {
    private static final String TAG = "LocalPushManager";
    /**
     * Set by init and used as the context for intents, alarms and preferences.
     */
    private static Activity mActivity;

    public static void init(Activity activity, String tag) {
        mActivity = activity;
        // The push SDK receives the application context, not the activity.
        PushManager.getInstance().initialize(mActivity.getApplicationContext());
    }

    /**
     * args: id, time (seconds from now), title, content. A second push with the same id replaces
     * the first.
     */
    public static void registerLocalPush(JSONObject args) {
        // optInt gives 0 for a missing id, so pushes without an id all share id 0 and replace one
        // another.
        int id = args.optInt("id");
        Intent intent = new Intent(mActivity, GamePushClientReceiver.class)
                .putExtra("id", id)
                .putExtra("title", args.optString("title"))
                .putExtra("content", args.optString("content"));
        // time is in seconds from now, so 3600 fires about an hour later; set is inexact from API
        // 19 on, so delivery may be deferred.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + args.optLong("time") * 1000, getPendingIntent(id, intent));
        // The id becomes a string key so cancelAllLocalPush can find it later; the boolean value
        // is never read.
        getPrefs().edit().putBoolean(String.valueOf(id), true).apply();
    }

    public static void cancelLocalPush(JSONObject args) {
        cancel(args.optInt("id"));
    }

    public static void cancelAllLocalPush(JSONObject args) {
        for (String id : getPrefs().getAll().keySet()) {
            // Keys are parsed back into the int ids they were stored from.
            cancel(Integer.parseInt(id));
        }
    }

    public static String getPushClientId() {
        return PushManager.getInstance().getClientid(mActivity.getApplicationContext());
    }

    private static void cancel(int id) {
        // A bare intent still matches the scheduled alarm, because PendingIntent matching ignores
        // extras and the id as request code picks it out.
        getAlarmManager().cancel(getPendingIntent(id, new Intent(mActivity, GamePushClientReceiver.class)));
        getPrefs().edit().remove(String.valueOf(id)).apply();
    }

    // Intents to the receiver differ only in extras, so the request code (the id) tells them apart.
    private static PendingIntent getPendingIntent(int id, Intent intent) {
        // FLAG_UPDATE_CURRENT swaps in the new extras when an id is reused; FLAG_IMMUTABLE meets
        // the mutability flag that Android 12 requires.
        return PendingIntent.getBroadcast(mActivity, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager getAlarmManager() {
        return (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
    }

    private static SharedPreferences getPrefs() {
        // One private file, named after TAG, holds the ids of scheduled pushes.
        return mActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }
}
