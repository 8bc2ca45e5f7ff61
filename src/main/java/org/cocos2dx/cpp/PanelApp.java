package org.cocos2dx.cpp;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.netease.nusdk.helper.NEOnlineApplication;

/**
 * Application class that runs its parent's startup, then initialises the attribution library with
 * a developer key and starts its tracking.
 */
public class PanelApp extends NEOnlineApplication {

	@Override
	public void onCreate() {

        Log.d("PanelApp", "onCreate");

		super.onCreate();

		AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, getApplicationContext());
		AppsFlyerLib.getInstance().startTracking(this);
	}
}
