// Stand-in for the maker's online SDK (com.netease.nusdk), which is not served. It hands the
// game's callback a first piece of work that logs the adapter as ready.
package com.netease.nusdk.base;

import android.app.Activity;
import android.util.Log;

public class NENativeAdapter {
    public static void init(Activity activity, NEActionCallback callback) {
        callback.callback(new Runnable() {
            @Override
            public void run() {
                Log.d("NENativeAdapter", "ready");
            }
        });
    }
}
