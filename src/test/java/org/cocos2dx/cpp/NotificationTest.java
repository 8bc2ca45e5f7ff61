/*
 * Checks local and push notifications through rymCoreAnd and rymAnd_Notification against
 * Robolectric's notification and alarm shadows. Each test prepares the host, starts MainActivity
 * and creates the channel first. A delayed request is expected to schedule an alarm and to be
 * saved in notification_save.json in the files dir as {"requests":[...]}. savedRequests reads that
 * file back, and the boot test writes it by hand. Sending an alarm's PendingIntent and idling the
 * main looper plays the part of the alarm going off.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.netease.sh.idol.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(HostRunner.class)
public class NotificationTest {
    private MainActivity mActivity;
    private NotificationManager mNotifications;
    private AlarmManager mAlarms;

    /**
     * createNotificationChannel runs after start, once MainActivity exists; the first test checks
     * the channel it makes.
     */
    @Before
    public void start() {
        Host.prepare();
        mActivity = Host.start();
        mNotifications = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        mAlarms = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        rymCoreAnd.createNotificationChannel();
    }

    @Test
    public void immediateRequestIsPostedOnTheChannel() {
        assertEquals("Notifications", mNotifications.getNotificationChannel("grasma.channel").getName());
        // params sets only the id, title and text; every other field keeps its NotificationParams
        // default.
        rymCoreAnd.NotificationParams params = params(7, "Energy full", "Your energy\nis full");
        rymCoreAnd.requestNotification(params);

        Notification shown = shadowOf(mNotifications).getNotification(7);
        assertEquals("grasma.channel", shown.getChannelId());
        assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TITLE));
        // A "\n" in the text is expected to come out as the platform line separator in the
        // big-text style.
        assertEquals("Your energy" + System.getProperty("line.separator") + "is full",
                shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The small icon is expected to be the app's drawable named "ic_launcher", found by name.
        assertEquals(mActivity.getResources().getIdentifier("ic_launcher", "drawable", mActivity.getPackageName()),
                shown.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void delayedRequestIsStoredAndFiresThroughTheReceiver() throws Exception {
        rymCoreAnd.NotificationParams params = params(8, "", "Come back");
        params.request_code = 8;
        rymCoreAnd.requestNotification(params, 60);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(mAlarms).getNextScheduledAlarm();
        // 60 s is 60000 ms; checking against now + 55000 leaves 5000 ms for the time between the
        // request and this check.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 55000);
        JSONArray stored = savedRequests();
        assertEquals(1, stored.length());
        assertEquals("Come back", stored.getJSONObject(0).getString("content_text"));

        // Sending the alarm's PendingIntent and then idling the looper delivers it to the receiver
        // as if the alarm had fired.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(mNotifications).getNotification(8);
        // An empty title falls back to the app name.
        assertEquals("Welsalix", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cancelRemovesAlarmNotificationAndStoredRequest() throws Exception {
        rymCoreAnd.NotificationParams params = params(9, "Later", "Later text");
        params.request_code = 9;
        rymCoreAnd.requestNotification(params, 60);
        // An immediate request under the same id 9 (delay 0), so that cancel has both a scheduled
        // alarm and a shown notification to remove.
        rymAnd_Notification.request(mActivity, 9, "ic_launcher", 0, "", "Now", "Now text", 0);
        shadowOf(Looper.getMainLooper()).idle();

        rymCoreAnd.cancelNotification(9);
        assertNull(shadowOf(mAlarms).getNextScheduledAlarm());
        assertNull(shadowOf(mNotifications).getNotification(9));
        assertEquals(0, savedRequests().length());
    }

    @Test
    public void delayedRequestsByIdKeepTheirOwnAlarms() {
        // Ids 20 and 21 each get their own alarm with the same delay. Cancelling 20 must leave the
        // alarm for 21, whose intent carries its title as contentTitle.
        rymAnd_Notification.request(mActivity, 20, "ic_launcher", 0, "", "First", "First text", 60);
        rymAnd_Notification.request(mActivity, 21, "ic_launcher", 0, "", "Second", "Second text", 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(mAlarms).getScheduledAlarms().size());

        rymAnd_Notification.cancel(mActivity, 20);
        assertEquals(1, shadowOf(mAlarms).getScheduledAlarms().size());
        assertEquals("Second", shadowOf(shadowOf(mAlarms).getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("contentTitle"));
    }

    @Test
    public void bootRestoresStoredRequestsAndDropsExpiredOnes() throws Exception {
        // Request 10 is due an hour ahead (3600000 ms); request 11 was due a second ago, so it
        // counts as expired.
        long now = System.currentTimeMillis();
        JSONArray requests = new JSONArray()
                .put(stored(10, now + 3600000, "Restored"))
                .put(stored(11, now - 1000, "Expired"));
        // Written in the same shape that savedRequests reads: a "requests" array inside an object.
        File file = new File(mActivity.getFilesDir(), "notification_save.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new JSONObject().put("requests", requests).toString().getBytes(StandardCharsets.UTF_8));
        }

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling lets the receiver for ACTION_BOOT_COMPLETED run before the alarms are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(mAlarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(mAlarms).getNextScheduledAlarm();
        // The restored alarm keeps its stored fire_time, within 5000 ms of slack.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 3600000)) < 5000);
        assertEquals("Restored", shadowOf(alarm.operation).getSavedIntent().getStringExtra("contentText"));

        // The next change to the store writes it back without the expired request.
        rymCoreAnd.cancelNotification(99);
        assertEquals(1, savedRequests().length());
        assertEquals(10, savedRequests().getJSONObject(0).getInt("id"));
    }

    @Test
    public void pushMessageIsShownWithDefaultsForMissingOrBadNumbers() {
        // The service is created directly, and onMessageReceived is called by hand rather than
        // through Firebase.
        rymAnd_Notification service = Robolectric.buildService(rymAnd_Notification.class).create().get();
        // "flags" is not a number and "number" is absent; the checks below expect both to fall
        // back to defaults, number 0 with FLAG_AUTO_CANCEL set.
        service.onMessageReceived(new RemoteMessage.Builder("game@push")
                .addData("className", MainActivity.class.getName())
                .addData("notifyID", "12")
                .addData("flags", "not a number")
                .addData("iconName", "ic_launcher")
                .addData("tickerText", "ticker")
                .addData("contentTitle", "Event")
                .addData("contentText", "The event starts")
                .build());

        Notification shown = shadowOf(mNotifications).getNotification(12);
        assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, shown.number);
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // No title, text or icon: the app name and the app's icon stand in.
        service.onMessageReceived(new RemoteMessage.Builder("game@push")
                .addData("className", MainActivity.class.getName()).addData("notifyID", "13").build());
        shown = shadowOf(mNotifications).getNotification(13);
        assertEquals("Welsalix", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(mActivity.getApplicationInfo().icon, shown.getSmallIcon().getResId());

        // The test expects onNewToken to leave getFCMTokenID returning null here.
        service.onNewToken("token");
        assertNull(rymAnd_Notification.getFCMTokenID());
    }

    private static rymCoreAnd.NotificationParams params(int id, String title, String text) {
        rymCoreAnd.NotificationParams params = new rymCoreAnd.NotificationParams();
        params.notifyID = id;
        params.contentTitle = title;
        params.contentText = text;
        return params;
    }

    /**
     * Builds one saved request in the store's JSON shape: fire_time in epoch ms, flags
     * FLAG_AUTO_CANCEL, an empty title and ticker, and request_code equal to the id.
     */
    private static JSONObject stored(int id, long fireTime, String text) throws Exception {
        return new JSONObject().put("fire_time", fireTime).put("id", id).put("defaults", -1)
                .put("flags", Notification.FLAG_AUTO_CANCEL).put("icon_name", "ic_launcher").put("number", 0)
                .put("ticker_text", "").put("content_title", "").put("content_text", text).put("request_code", id);
    }

    /**
     * Reads the file fresh on each call, so it sees every write made so far; a missing file or one
     * without a "requests" array throws.
     */
    private JSONArray savedRequests() throws Exception {
        File file = new File(mActivity.getFilesDir(), "notification_save.json");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("requests");
    }
}
