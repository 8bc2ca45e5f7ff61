/*
 * Shows local notifications, either at once or from an exact alarm, and also shows notifications
 * carried by incoming Firebase Cloud Messaging messages. request either posts through notify
 * straight away, or packs the Params fields into string extras of a broadcast that AlarmManager
 * delivers to LocalNotificationReceiver, which parses them back and calls notify.
 * onMessageReceived reads the same extra keys from the message, so both paths end in notify.
 * notify builds the notification on CHANNEL_ID and opens the activity class named by className.
 * cancel removes both a pending alarm and a shown notification for one id. On API 26 and later,
 * createChannel must run before notifications on CHANNEL_ID can show.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.welsalix.bno.grasma.tc.welsalix.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class rymAnd_Notification extends FirebaseMessagingService {

	/**
	 * Shared by createChannel and by every notification built in notify, so both always use the
	 * same id.
	 */
	private static final String CHANNEL_ID = "grasma.channel";

	/**
	 * Settings for one notification; these starting values stand for any field a caller does not
	 * set.
	 */
	public static class Params {
		public int notifyID = 0;
		public int defaults = Notification.DEFAULT_ALL;
		public int flags = Notification.FLAG_AUTO_CANCEL;
		public String iconName = "ic_launcher";
		public int number = 0;
		/**
		 * Request code of the alarm's PendingIntent; it is not sent along to the receiver.
		 */
		public int request_code = 0;
		public String tickerText = "";
		public String contentTitle = "";
		public String contentText = "";
	}

	public static void createChannel(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		// Notification channels exist only on API 26+
		NotificationManager notificationMgr = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);

		String channel_name = activity.getApplicationContext().getResources().getString(R.string.notification_channel_name);
		int importance = NotificationManager.IMPORTANCE_DEFAULT;
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channel_name, importance);
		channel.setLightColor(Color.GREEN);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		Log.d("Notification", "createNotificationChannel " + CHANNEL_ID + " " + channel_name);

		// Register the channel with the system; you can't change the importance
		// or other notification behaviors after this
		notificationMgr.createNotificationChannel(channel);
	}

	// Request a Local Notification
	public static void request(Context context, Params params, int delay) {
		if (context == null)  return;
		if (params == null)  return;

		// A delay of zero posts now and opens the caller's own class; any other value, even a
		// negative one, sets an alarm, and a trigger time already past fires at once.
		if (delay == 0) {
			notify(context, context.getClass(), params);

		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, delay);

			SimpleDateFormat cal_fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
			String cal_str = cal_fmt.format(calendar.getTime());
			Log.d("Notification", "request [" + cal_str + "] " + params.contentText);

			Intent intent = new Intent(context, rymAnd_Notification.LocalNotificationReceiver.class);
			// All values travel as strings and are parsed back by convertStringToInt in the
			// receiver; className names the class of the context passed in, and the notification
			// will open that class.
			intent.putExtra("className", context.getClass().getName());
			intent.putExtra("notifyID", String.valueOf(params.notifyID));
			intent.putExtra("defaults", String.valueOf(params.defaults));
			intent.putExtra("flags", String.valueOf(params.flags));
			intent.putExtra("iconName", params.iconName);
			intent.putExtra("number", String.valueOf(params.number));
			intent.putExtra("tickerText", params.tickerText);
			intent.putExtra("contentTitle", params.contentTitle);
			intent.putExtra("contentText", params.contentText);

			// FLAG_UPDATE_CURRENT with the same request_code reuses one PendingIntent, so a new
			// request with a code already in use replaces the pending alarm and its extras instead
			// of adding a second alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, params.request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// On API 23 and later, setExactAndAllowWhileIdle lets the alarm fire during idle;
			// RTC_WAKEUP wakes the device at the wall-clock time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			} else {
				alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			}
		}
	}

	// Cancel a Local Notification
	public static void cancel(Context context, int notifyID) {
		if (context == null) return;

		// Extras take no part in PendingIntent matching, so this bare intent finds the alarm set
		// by request whenever that request's request_code equals notifyID.
		Intent intent = new Intent(context, rymAnd_Notification.LocalNotificationReceiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pending);

		NotificationManager notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Also removes the notification if the alarm has already fired and it is showing.
		notificationMgr.cancel(notifyID);
	}

	// Request a local notification
	public static void request(Activity activity, int notifyID, String iconName, int number, String ticker, String title, String body, int delay) {
		// Copies the arguments so the scheduling runs on the UI thread. defaults and flags keep
		// the Params defaults, and request_code is notifyID, so cancel(notifyID) finds the alarm.
		class Notify implements Runnable {
			private Activity activity;
			private int notifyID;
			private String iconName;
			private int number;
			private String ticker;
			private String title;
			private String body;
			private int delay;

			public Notify(Activity activity, int notifyID, String iconName, int number, String ticker, String title, String body, int delay) {
				this.activity = activity;
				this.notifyID = notifyID;
				this.iconName = iconName;
				this.number = number;
				this.ticker = ticker;
				this.title = title;
				this.body = body;
				this.delay = delay;
			}

			public void run() {
				Params params = new Params();
				params.notifyID = this.notifyID;
				params.request_code = this.notifyID;
				params.iconName = this.iconName;
				params.number = this.number;
				params.tickerText = this.ticker;
				params.contentTitle = this.title;
				params.contentText = this.body;
				request(this.activity, params, this.delay);
			}
		}

		if (activity == null)  return;
		// runOnUiThread runs the task at once when called on the UI thread and posts it otherwise.
		activity.runOnUiThread( new Notify( activity, notifyID, iconName, number, ticker, title, body, delay ) );
	}

	// Firebase Cloud Messaging sender ID
	private static final String SENDER_ID = "YOUR_FCM_SENDER_ID";

	// Receive a scheduled local notification alarm
	static public final class LocalNotificationReceiver extends WakefulBroadcastReceiver {
		@Override 
		public void onReceive(Context context, Intent intent) {
			Log.v("Notification", "onReceive " + intent.getAction());

			Params params = new Params();
			Class classActivity = null;
			// A missing or unknown className throws here, and the alarm then shows nothing.
			try {
				classActivity = Class.forName(intent.getStringExtra("className"));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Missing or non-numeric values fall back to the Params defaults; no request_code is
			// needed, because the shown notification is keyed by notifyID.
			params.notifyID = convertStringToInt(intent.getStringExtra("notifyID"), 0);
			params.defaults = convertStringToInt(intent.getStringExtra("defaults"), Notification.DEFAULT_ALL);
			params.flags = convertStringToInt(intent.getStringExtra("flags"), Notification.FLAG_AUTO_CANCEL);
			params.iconName = intent.getStringExtra("iconName");
			params.number = convertStringToInt(intent.getStringExtra("number"), 0);
			params.tickerText = intent.getStringExtra("tickerText");
			params.contentTitle = intent.getStringExtra("contentTitle");
			params.contentText = intent.getStringExtra("contentText");
			rymAnd_Notification.notify(context, classActivity, params);
		}
	}

	private static void notify(Context context, Class classActivity, Params params) {
		if (context == null)  return;
		if (classActivity == null)  return;
		if (params == null)  return;

		Log.v("Notification", "notify id" + params.notifyID + " num" + params.number + " " + CHANNEL_ID + " " + params.contentText);

		Context contextApp = context.getApplicationContext();
		Intent notificationIntent = new Intent(contextApp, classActivity);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
		builder.setContentIntent(pendingIntent);
		builder.setContentText(params.contentText);
		builder.setTicker(params.tickerText);
		builder.setDefaults(params.defaults);
		// Only the auto-cancel bit of flags is applied: with the default FLAG_AUTO_CANCEL, the
		// notification closes when tapped.
		builder.setAutoCancel((params.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		builder.setNumber(params.number);

		Resources res = context.getResources();
		// getIdentifier returns 0 when no drawable has this name; with no name, or no such
		// drawable, the app's icon stands in.
		int icon_id = params.iconName == null ? 0 : res.getIdentifier(params.iconName, "drawable", context.getPackageName());
		if (icon_id == 0)  icon_id = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon_id);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(0x00FC6718);
		}

		// An empty or missing title falls back to the app_name string, or to "-" when that
		// resource is missing.
		if (params.contentTitle != null && params.contentTitle.length() > 0) {
			builder.setContentTitle(params.contentTitle);
		} else {
			int app_name_id = res.getIdentifier("app_name", "string", context.getPackageName());
			if (app_name_id > 0) {
				builder.setContentTitle(res.getString(app_name_id));
			} else {
				builder.setContentTitle("-");
			}
		}

		// The big text style shows the whole text when expanded, while setContentText gives the
		// collapsed line.
		NotificationCompat.BigTextStyle big_builder = new NotificationCompat.BigTextStyle(builder);
		// Lines are rejoined with the platform separator, so "a\nb" becomes "a", separator, "b".
		// split drops trailing empty lines. A missing text gives an empty one.
		String[] msgs = params.contentText == null ? new String[0] : params.contentText.split("\n");
		String wrapped_msg = "";
		for (int i = 0 ; i < msgs.length ; i++) {
			wrapped_msg += msgs[i];
			if (i + 1 < msgs.length)  wrapped_msg += System.getProperty("line.separator");
		}
		big_builder.bigText(wrapped_msg);

		NotificationManager notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already showing replaces that notification.
		notificationMgr.notify(params.notifyID, big_builder.build());
	}
	
	/**
	 * Returns the parsed value, or defaultValue when s is null or not a whole number: "12" gives
	 * 12, while "abc" and null give the default.
	 */
	private static int convertStringToInt(String s, int defaultValue) {
		try {
			defaultValue = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// Keep the default value
		}
		return defaultValue;
	}
	// --- Firebase Cloud Messaging Methods ---

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// The message data become intent extras, read with the same keys the alarm receiver uses.
		Intent intent = message.toIntent();
		

		Class classActivity = null;
		try {
			// A message without a className extra, or with an unknown class, is dropped.
			classActivity = Class.forName(intent.getStringExtra("className"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		Params params = new Params();
		params.notifyID = convertStringToInt(intent.getStringExtra("notifyID"), 0);
		params.defaults = convertStringToInt(intent.getStringExtra("defaults"), Notification.DEFAULT_ALL);
		params.flags = convertStringToInt(intent.getStringExtra("flags"), Notification.FLAG_AUTO_CANCEL);
		params.iconName = intent.getStringExtra("iconName");
		params.number = convertStringToInt(intent.getStringExtra("number"), 0);
		params.tickerText = intent.getStringExtra("tickerText");
		params.contentTitle = intent.getStringExtra("contentTitle");
		params.contentText = intent.getStringExtra("contentText");

		
		notify(getApplicationContext(), classActivity, params);

	}

	@Override
	public void onNewToken(String token) {
		// The new token is only logged here.
		Log.d("rymAnd_Notification ", "onNewToken token = " + token);
	}

	public static String getFCMTokenID() {
		// Can be null while the token has not yet been generated, so callers must handle that.
		String token = FirebaseInstanceId.getInstance().getToken();

		Log.d("rymAnd_Notification ", "getFCMTokenID token = " + token);
		return token;
	}
}
