// Stand-in for the cocos2d-x engine's Cocos2dxActivity (org.cocos2dx.lib), which is not served
// from a registry. It has no renderer: the "GL thread" is the activity's main thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
