/*
 * Robolectric tests that start AppActivity, whose onCreate initialises LocalPushManager, and then
 * call the manager's static JSON entry points the way the Lua scripts do. Each push JSON carries
 * an id, a delay in seconds, a title and a content text. The tests read the alarms scheduled in
 * the shadow AlarmManager, fire one of them by hand, and read the notification it posts. Trigger
 * times are compared with a tolerance because the test reads the clock before registering and the
 * manager computes its own time.
 */
package com.ralleren.game.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.jalvino.cpl.lg.R;

import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Plays the Lua scripts' calls into LocalPushManager after the game has started. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushManagerTest {

    private Application app;

    @Before
    public void startGame() {
        // setup() runs the activity through its start-up callbacks, so LocalPushManager.init has
        // run before any test body calls the manager; only the Application is kept for reaching
        // system services.
        app = Robolectric.buildActivity(AppActivity.class).setup().get().getApplication();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static JSONObject push(int id, int seconds, String title) throws Exception {
        return new JSONObject().put("id", id).put("time", seconds).put("title", title).put("content", title + " text");
    }

    /**
     * Passes when the two times differ by under 5000 ms either way; for example, expected now +
     * 60000 and an actual trigger of now + 60020 pass.
     */
    private static void assertNear(long expected, long actual) {
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) < 5000);
    }

    @Test
    public void registerDeliverAndCancel() throws Exception {
        long now = System.currentTimeMillis();
        LocalPushManager.registerLocalPush(push(1, 60, "Energy"));
        LocalPushManager.registerLocalPush(push(2, 3600, "Boss"));
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        // Alarms come back in registration order: id 1 with 60 seconds gives now + 60 × 1000 ms,
        // and id 2 with 3600 seconds gives now + 3 600 000 ms.
        assertNear(now + 60000, alarms.get(0).getTriggerAtMs());
        assertNear(now + 3600000, alarms.get(1).getTriggerAtMs());

        // Sending the alarm's PendingIntent fires it without waiting for the time. Idling the main
        // looper delivers the queued broadcast, so the notification is posted before it is read.
        alarms.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Energy", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Energy text", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, shown.get(0).getSmallIcon().getResId());

        // Cancelling by id removes only id 1's alarm; the later one keeps its original trigger
        // time.
        LocalPushManager.cancelLocalPush(new JSONObject().put("id", 1));
        assertEquals(1, alarms().size());
        assertNear(now + 3600000, alarms().get(0).getTriggerAtMs());

        LocalPushManager.registerLocalPush(push(3, 90, "Gift"));
        // The empty JSON for cancel-all still clears both remaining alarms, including id 3
        // registered just before.
        LocalPushManager.cancelAllLocalPush(new JSONObject());
        assertEquals(0, alarms().size());
    }

    @Test
    public void sameIdReplacesTheEarlierPush() throws Exception {
        long now = System.currentTimeMillis();
        LocalPushManager.registerLocalPush(push(7, 60, "First"));
        // A second registration with the same id leaves one alarm, and that alarm carries the
        // later 600-second delay.
        LocalPushManager.registerLocalPush(push(7, 600, "Second"));
        assertEquals(1, alarms().size());
        assertNear(now + 600000, alarms().get(0).getTriggerAtMs());
    }
}
