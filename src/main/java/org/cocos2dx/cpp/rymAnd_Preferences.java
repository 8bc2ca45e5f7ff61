/*
 * Wraps the app's private SharedPreferences file "rhyme" to store the version code and the main
 * resource path. Each call needs an activity, and saves commit synchronously and report success.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class rymAnd_Preferences {

	private static final String PREFERENCE_NAME = "rhyme";

	private static final String TAG_VERSION_CODE = "version_code";
	private static final String TAG_RES_PATH	 = "resource_path";

	static public SharedPreferences getPreferences(Activity activity) {
		return getPreferences(activity, rymAnd_Preferences.PREFERENCE_NAME);
	}
	/**
	 * Returns null when either argument is null; otherwise returns the named file in private mode.
	 */
	static public SharedPreferences getPreferences(Activity activity, String name) {
		if (activity == null)  return null;
		if (name == null)  return null;
		
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// Version Code
	static public boolean saveVersionCode(Activity activity, int versionCode) {
		if (activity == null)    return false;
		// commit writes at once and returns whether the write succeeded.
		return getPreferences(activity).edit().
				putInt(rymAnd_Preferences.TAG_VERSION_CODE, versionCode).
				commit();
	}
	static public int loadVersionCode(Activity activity) {
		if (activity == null)  return -1;
		// Gives -1 without an activity, and 0 when no version code has been saved yet.
		return getPreferences(activity).getInt(rymAnd_Preferences.TAG_VERSION_CODE, 0);
	}

	// Resource Path
	static public boolean saveMainResourcePath(Activity activity, String resPath) {
		if (activity == null)  return false;
		if (resPath == null)  return false;
		return getPreferences(activity).edit().
				putString(rymAnd_Preferences.TAG_RES_PATH, resPath).
				commit();
	}

}
