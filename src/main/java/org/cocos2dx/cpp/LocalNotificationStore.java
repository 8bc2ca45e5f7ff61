/*
 * Keeps a JSON file of delayed local notification requests in the app's files directory so that
 * they can be scheduled again after the device boots. A store object is created, and loadJsonFile
 * reads the file into m_jo_top and its "requests" array, then drops past entries. addNotification
 * and removeNotification edit that array, and saveJsonFile writes it back only when m_is_dirty is
 * set. On a boot broadcast, the receiver loads the file and passes each request whose fire time is
 * still ahead to rymAnd_Notification.request. loadJsonFile must run first, because the other
 * methods return early while the array is null.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalNotificationStore extends BroadcastReceiver {

	private static final String LOG_TAG = "grasma NotificationStore";
	/**
	 * Set by loadJsonFile; saveJsonFile writes to this same path.
	 */
	private String m_path;
	private JSONObject m_jo_top;
	private JSONArray m_jo_top_array;
	/**
	 * True once the in-memory JSON differs from the file; saveJsonFile writes only then and clears
	 * it.
	 */
	private boolean m_is_dirty;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOG_TAG, "onReceive intent " + intent.getAction());

		// Any other action delivered to this receiver is only logged.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			restoreNotification(context);
		}
	}

	// Load json
	public void loadJsonFile(Context context) {
		m_path = context.getFilesDir().getAbsolutePath() + "/notification_save.json";
		try {
			Log.d(LOG_TAG, "read file: " + m_path);
			// A missing or unreadable file, or text that is not a JSON object, lands in the catch
			// and leaves m_jo_top null, so the next block starts an empty store.
			File file = new File(m_path);
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			byte[] data_bin = new byte[(int)file.length()];
			bis.read(data_bin);
			bis.close();
			String data_str = new String(data_bin, "utf-8");
			m_jo_top = new JSONObject(data_str);
		} catch (Exception e) {
			Log.d(LOG_TAG, "read json: EXCEPTION " + e.toString());
		}

		try {
			// A new empty store is marked dirty so that the next save creates the file even when
			// it holds no requests.
			if (m_jo_top == null) {
				m_jo_top = new JSONObject();
				m_is_dirty = true;
			}

			m_jo_top_array = m_jo_top.optJSONArray("requests");
			if (m_jo_top_array == null) {
				m_jo_top_array = new JSONArray();
				m_jo_top.put("requests", m_jo_top_array);
				m_is_dirty = true;
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "init json object: EXCEPTION " + e.toString());
		}

		// Expired entries are removed in memory only; they leave the file on a later saveJsonFile.
		removeExpiredNotification();
	}

	// Save json
	public void saveJsonFile() {
		if (m_jo_top == null)  return;
		if (m_jo_top_array == null)  return;

		if (m_is_dirty) {
			try {
				File file = new File(m_path);
				FileOutputStream fos = new FileOutputStream(file, false);
				String json_str = m_jo_top.toString();
				Log.d(LOG_TAG, "write json: " + json_str);
				fos.write(json_str.getBytes());
				fos.close();
			} catch (Exception e) {
				Log.d(LOG_TAG, "save json: EXCEPTION " + e.toString());
			}
			// The flag is cleared even when the write threw, so a later save with no new change
			// writes nothing.
			m_is_dirty = false;
		}
	}

	public void addNotification(rymCoreAnd.NotificationParams params, int delay) {
		if (m_jo_top_array == null)  return;
		// A delay of zero or less is an immediate notification, which has nothing to restore, so
		// it is not stored.
		if (delay <= 0)  return;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// fire_time is absolute milliseconds since the epoch: with now at 1,000,000 ms and delay
		// 60, it is 1,060,000.
		calendar.add(Calendar.SECOND, delay);
		long time_fire = calendar.getTime().getTime();
		
		try {
			// Add Object
			JSONObject jo_req = new JSONObject();
			jo_req.put("fire_time", time_fire);
			jo_req.put("id", params.notifyID);
			jo_req.put("defaults", params.defaults);
			jo_req.put("flags", params.flags);
			jo_req.put("icon_name", params.iconName);
			jo_req.put("number", params.number);
			jo_req.put("ticker_text", params.tickerText);
			jo_req.put("content_title", params.contentTitle);
			jo_req.put("content_text", params.contentText);
			jo_req.put("request_code", params.request_code);
			m_jo_top_array.put(jo_req);
			m_is_dirty = true;

		} catch (Exception e) {
			Log.d(LOG_TAG, "add request: EXCEPTION " + e.toString());
		}
	}

	public void removeNotification(int id) {
		if (m_jo_top_array == null)  return;

		try {
			for (int i = 0 ; i < m_jo_top_array.length() ; i++) {
				JSONObject jo_req = m_jo_top_array.getJSONObject(i);
				// An entry without an integer id throws and ends the scan, so entries after it are
				// left in place.
				int id_ = jo_req.getInt("id");
				if (id_ == id) {
					Log.d(LOG_TAG, "remove array(id) i" + i);
					m_jo_top_array.remove(i);
					m_is_dirty = true;
					// Stepping i back after a removal keeps the element that shifted into slot i
					// from being skipped, so every entry with this id goes, not only the first.
					i--;
				}
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "remove id: EXCEPTION " + e.toString());
		}
	}

	public void removeExpiredNotification() {
		if (m_jo_top_array == null)  return;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		long time_now = calendar.getTime().getTime();

		try {
			for (int i = 0 ; i < m_jo_top_array.length() ; i++) {
				JSONObject jo_req = m_jo_top_array.getJSONObject(i);
				long time_fire = jo_req.getLong("fire_time");
				// An entry whose fire time equals now exactly is kept.
				if (time_fire < time_now) {
					Log.d(LOG_TAG, "remove array(expired) i" + i);
					m_jo_top_array.remove(i);
					m_is_dirty = true;
					i--;
				}
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "remove expired: EXCEPTION " + e.toString());
		}
	}

	public void restoreNotification(Context context) {
		loadJsonFile(context);

		if (m_jo_top_array == null)  return;

		Log.d(LOG_TAG, "restore: num " + m_jo_top_array.length());

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		long time_now = calendar.getTime().getTime();

		try {
			for (int i = 0 ; i < m_jo_top_array.length() ; i++) {
				JSONObject jo_req = m_jo_top_array.getJSONObject(i);
				rymAnd_Notification.Params params = new rymAnd_Notification.Params();
				long time_fire = jo_req.getLong("fire_time");
				params.notifyID = jo_req.getInt("id");
				params.defaults = jo_req.getInt("defaults");
				params.flags = jo_req.getInt("flags");
				params.iconName = jo_req.getString("icon_name");
				params.number = jo_req.getInt("number");
				params.tickerText = jo_req.getString("ticker_text");
				params.contentTitle = jo_req.getString("content_title");
				params.contentText = jo_req.getString("content_text");
				// request_code keeps the alarm's PendingIntent key, so a restored alarm replaces,
				// rather than duplicates, one still pending with the same code.
				params.request_code = jo_req.getInt("request_code");

        		// Whole seconds left, truncated: a fire time 90,500 ms ahead gives 90, while one
        		// 500 ms ahead gives 0, and that request is not scheduled again.
        		int delay_sec = (int)((time_fire - time_now) / 1000);
        		if (delay_sec > 0) {
					rymAnd_Notification.request(context, params, delay_sec);
				}
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "restore: EXCEPTION " + e.toString());
		}
	}
}
