/*
 * Static helpers that keep the current activity in msActivity and pass it on to the notification,
 * preferences and notification store code. onCreate must be called with the activity before the
 * other methods. Notification requests are copied into rymAnd_Notification.Params and scheduled;
 * delayed ones are also written to the JSON store so that they survive a reboot, and cancels
 * remove them from both.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Notification;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

public class rymCoreAnd {

	//-- Activity lifecycle hooks
	static public void onCreate(Activity activity) {
		msActivity = activity;
	}
	static public void onDestroy() {
		// After this, getVersionCode returns -1, and the other calls pass on a null activity.
		msActivity = null;
	}


	static private Activity msActivity = null;

	static public Activity getActivity() {
		return msActivity;
	}

	static public AssetManager getAssetManager() {
		return msActivity.getAssets();
	}

	/**
	 * Returns -1 when there is no activity or the package lookup fails.
	 */
	static public int getVersionCode() {
		int versionCode = -1;
		if(msActivity != null){
			PackageManager packageManager = msActivity.getPackageManager();
			String packageName = msActivity.getPackageName();
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				versionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	static public boolean saveMainResourcePath(String resPath) {
		return rymAnd_Preferences.saveMainResourcePath(msActivity, resPath);
	}

	static public void createNotificationChannel() {
		rymAnd_Notification.createChannel(msActivity);
	}

	/**
	 * Same fields and defaults as rymAnd_Notification.Params, copied field by field in
	 * requestNotification.
	 */
	static public class NotificationParams {
		public int notifyID = 0;
		public int defaults = Notification.DEFAULT_ALL;
		public int flags = Notification.FLAG_AUTO_CANCEL;
		public String iconName = "ic_launcher";
		public int number = 0;
		public int request_code = 0;
		public String tickerText = "";
		public String contentTitle = "";
		public String contentText = "";
	}

	// Request a local notification
	static public void requestNotification(NotificationParams params) {
		if (params == null)  return;
		// Delay 0 shows the notification at once, and the store does not keep it.
		requestNotification(params, 0);
	}

	// Request a local notification
	static public void requestNotification(NotificationParams params, int delay) {
		if (params == null)  return;

		rymAnd_Notification.Params params_ = new rymAnd_Notification.Params();
		params_.notifyID = params.notifyID;
		params_.defaults = params.defaults;
		params_.flags = params.flags;
		params_.iconName = params.iconName;
		params_.number = params.number;
		params_.tickerText = params.tickerText;
		params_.contentTitle = params.contentTitle;
		params_.contentText = params.contentText;
		params_.request_code = params.request_code;
		rymAnd_Notification.request(msActivity, params_, delay);

		// Delayed requests are kept so that LocalNotificationStore sets them again after a reboot.
		LocalNotificationStore store = new LocalNotificationStore();
		store.loadJsonFile(msActivity);
		store.addNotification(params, delay);
		store.saveJsonFile();
	}

	// Cancel a local notification
	static public void cancelNotification(int notifyID) {
		rymAnd_Notification.cancel(msActivity, notifyID);

		LocalNotificationStore store = new LocalNotificationStore();
		// Removes every stored entry with this id and rewrites the file when anything changed.
		store.loadJsonFile(msActivity);
		store.removeNotification(notifyID);
		store.saveJsonFile();
	}

}
