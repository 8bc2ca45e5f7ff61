// Stand-in for the maker's online SDK (com.netease.nusdk), which is not served: the SDK's base
// Application, with nothing of its own to set up.
package com.netease.nusdk.helper;

import android.app.Application;

public class NEOnlineApplication extends Application {
}
