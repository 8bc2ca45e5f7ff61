// Stand-in for the maker's online SDK (com.netease.nusdk), which is not served. It answers the
// init listener with "success" and logs each lifecycle call it takes.
package com.netease.nusdk.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class NEOnlineHelper {
    private static final String TAG = "NEOnlineHelper";

    public static void onCreate(Activity activity, NEOnlineInitListener listener) {
        Log.d(TAG, "onCreate");
        listener.onResponse("success", "");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
