// Stand-in for the QQ SDK (com.tencent.tauth), which is not served. A small working replacement:
// it hands the share bundle to the installed QQ app by intent, for a result, and reports the
// result that comes back to the IUiListener. The QQ app answers with "error_code" (0 for done)
// and "error_msg" extras; a cancelled activity is a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;


public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final String ACTION_SHARE = "com.tencent.tauth.action.SHARE";
    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.qq", "com.tencent.qqlite"};

    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qq", REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qzone", REQUEST_QZONE_SHARE, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qzone", REQUEST_QZONE_SHARE, listener);
    }

    private void share(Activity activity, Bundle params, String target, int requestCode, IUiListener listener) {
        for (String pkg : QQ_PACKAGES) {
            if (isInstalled(pkg)) {
                Intent intent = new Intent(ACTION_SHARE);
                intent.setPackage(pkg);
                intent.putExtras(params);
                intent.putExtra("appid", mAppId);
                intent.putExtra("target", target);
                activity.startActivityForResult(intent, requestCode);
                return;
            }
        }
        listener.onError(new UiError(-1, "QQ is not installed", null));
    }

    /**
     * Returns whether the request code was one of this SDK's share requests.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            handleResultData(data, listener);
        }
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            listener.onCancel();
            return;
        }
        int code = data.getIntExtra("error_code", 0);
        if (code == 0) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onError(new UiError(code, data.getStringExtra("error_msg"), null));
        }
    }

    private boolean isInstalled(String pkg) {
        try {
            mContext.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
