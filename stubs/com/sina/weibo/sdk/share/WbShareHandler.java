// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk), which is not served. A small working
// replacement: it hands the message to the installed Weibo app by intent, for a result, and reads
// the result in doResultIntent. The Weibo app answers with an "errCode" extra: 0 done, 1
// cancelled, anything else failed.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
    public static final int REQUEST_SHARE = 765;
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;

    private final Activity mActivity;
    private String mAppKey;
    private int mProgressColor;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public boolean isWbAppInstalled() {
        return isInstalled(WEIBO_PACKAGE);
    }

    /**
     * WbSdk.install must come first: it holds the app key.
     */
    public void registerApp() {
        mAppKey = WbSdk.getAuthInfo().getAppKey();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
    }

    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra("appKey", mAppKey);
        intent.putExtra("progressColor", mProgressColor);
        if (message.textObject != null) {
            intent.putExtra("text", message.textObject.text);
            intent.putExtra("title", message.textObject.title);
        }
        if (message.imageObject != null) {
            intent.putExtra("imagePath", message.imageObject.imagePath);
            intent.putExtra("image", message.imageObject.bitmap);
        }
        mActivity.startActivityForResult(intent, REQUEST_SHARE);
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null) {
            return;
        }
        int code = data.getIntExtra("errCode", -1);
        if (code == ERR_OK) {
            callback.onWbShareSuccess();
        } else if (code == ERR_CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }

    private boolean isInstalled(String pkg) {
        try {
            mActivity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
