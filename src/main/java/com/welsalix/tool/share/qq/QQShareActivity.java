/*
 * Runs one QQ or Qzone share through the Tencent SDK as soon as it is created, then closes.
 * onCreate reads the shared ShareContent from NeshShareTool and the target from the "QQ" intent
 * extra, checks that one of three QQ packages is installed, and dispatches on the share type to a
 * method that fills mBundle and calls shareToQQ, publishToQzone or shareToQzone. Results come back
 * through onActivityResult into ShareResultListener, which reports to the app-wide share listener
 * and finishes the activity.
 */
package com.welsalix.tool.share.qq;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welsalix.tool.BaseActivity;
import com.welsalix.tool.NeshShareTool;
import com.welsalix.tool.R;
import com.welsalix.tool.share.ShareContent;
import com.welsalix.tool.utils.ResourceUtils;
import com.welsalix.tool.utils.ToolUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareActivity extends BaseActivity {
    /**
     * Values expected in the "QQ" extra; any other value, including the default 0, takes the Qzone
     * branch of each share method.
     */
    public static final int QQ = 1;
    public static final int QQZONE = 2;
    private Tencent mTencent;
    private String mPkgName = "com.tencent.qq";
    private String mPkgNameMobile = "com.tencent.mobileqq";
    private String mPkgNameLite = "com.tencent.qqlite";
    private ShareResultListener mShareResultListener;
    private ShareContent mShareContent;
    private int mQQ = 0;
    /**
     * Single bundle for this activity, filled by whichever share method onCreate picks.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShareContent = NeshShareTool.getInstance(this).getShareContent();

        // The app id is looked up by resource name qq_app_id through ResourceUtils.
        mTencent = Tencent.createInstance(ResourceUtils.getString(this, "qq_app_id"), getApplicationContext());

        mShareResultListener = new ShareResultListener();

        // Keeps 0 when the extra is absent, which routes every share to its Qzone branch.
        mQQ = getIntent().getIntExtra("QQ", mQQ);

        mBundle = new Bundle();

        // Any one of the three QQ package names is enough to proceed to the share.
        if (ToolUtils.isInstall(this, mPkgName) || ToolUtils.isInstall(this, mPkgNameMobile) ||
                ToolUtils.isInstall(this, mPkgNameLite)) {
            // Text-and-bitmap content also goes through sharePic, so for QQ only the thumbnail
            // path is sent in that case.
            switch (mShareContent.getShareType())
            {
                case SHARE_TYPE_TEXT:
                    shareText();
                    break;
                case SHARE_TYPE_BMP:
                    sharePic();
                    break;
                case SHARE_TYPE_WEBPAGE:
                    shareUrl();
                    break;
                case SHARE_TYPE_TEXT_AND_BMP:
                    sharePic();
                    break;
            }
        }
        else
        {
            Toast.makeText(this, R.string.not_install_qq, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Both branches set title and summary from the content; they differ only in req_type and in
     * calling shareToQQ versus publishToQzone.
     */
    private void shareText() {
        if (mQQ == QQ) {
            mBundle.putInt("req_type", 1);
            mBundle.putString("title", mShareContent.getTitle());
            mBundle.putString("summary", mShareContent.getDescription());
            mBundle.putString("targetUrl", mShareContent.getDescription());
            mTencent.shareToQQ(this, mBundle, mShareResultListener);
        } else {
            mBundle.putInt("req_type", 3);
            mBundle.putString("title", mShareContent.getTitle());
            mBundle.putString("summary", mShareContent.getDescription());
            mBundle.putString("targetUrl", mShareContent.getDescription());
            mTencent.publishToQzone(this, mBundle, mShareResultListener);
        }
    }

    /**
     * For QQ only req_type and imageLocalUrl are set, from the thumbnail path; the Qzone branch
     * also sets the text fields and passes the thumbnail as a one-element imageUrl list.
     */
    private void sharePic() {
        if (mQQ == QQ) {
            mBundle.putInt("req_type", 5);
            mBundle.putString("imageLocalUrl", mShareContent.getThumbmail());
            mTencent.shareToQQ(this, mBundle, mShareResultListener);
        } else {
            mBundle.putInt("req_type", 3);
            mBundle.putString("title", mShareContent.getTitle());
            mBundle.putString("summary",  mShareContent.getDescription());
            mBundle.putString("targetUrl",  mShareContent.getDescription());
            ArrayList<String> imgs = new ArrayList<>();
            imgs.add( mShareContent.getThumbmail());
            mBundle.putStringArrayList("imageUrl", imgs);
            mTencent.publishToQzone(this, mBundle, mShareResultListener);
        }
    }

    private void shareTextAndPic(  ) {
        if (mQQ == QQ) {
            mBundle.putInt("req_type", 5);
            mBundle.putString("imageLocalUrl", mShareContent.getThumbmail());
            mTencent.shareToQQ(this, mBundle, mShareResultListener);
        } else {
            mBundle.putInt("req_type", 3);
            mBundle.putString("title", mShareContent.getDescription());
            mBundle.putString("summary",  mShareContent.getDescription());
            mBundle.putString("targetUrl",  mShareContent.getDescription());
            ArrayList<String> imgs = new ArrayList<>();
            imgs.add( mShareContent.getThumbmail());
            mBundle.putStringArrayList("imageUrl", imgs);
            mTencent.shareToQzone(this, mBundle, mShareResultListener);
        }
    }

    /**
     * Web-page share: both targets use the same req_type, title, summary and URL; QQ gets the
     * thumbnail as imageLocalUrl, while Qzone gets it wrapped in an imageUrl list and goes through
     * shareToQzone.
     */
    private void shareUrl() {
        if (mQQ == QQ) {
            mBundle.putInt("req_type", 1);
            mBundle.putString("title", mShareContent.getTitle());
            mBundle.putString("summary", mShareContent.getDescription());
            mBundle.putString("targetUrl", mShareContent.getUrl());
            mBundle.putString("imageLocalUrl", mShareContent.getThumbmail());
            mTencent.shareToQQ(this, mBundle, mShareResultListener);
        } else {
            mBundle.putInt("req_type", 1);
            mBundle.putString("title", mShareContent.getTitle());
            mBundle.putString("summary", mShareContent.getDescription());
            mBundle.putString("targetUrl", mShareContent.getUrl());
            ArrayList<String> imgs = new ArrayList<>();
            imgs.add( mShareContent.getThumbmail());
            mBundle.putStringArrayList("imageUrl", imgs);
            mTencent.shareToQzone(this, mBundle, mShareResultListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the SDK first so the listener receives onComplete, onError or
        // onCancel; the extra handleResultData call runs only for request code 10100 with one of
        // the three listed result codes.
        Tencent.onActivityResultData(requestCode, resultCode, data, mShareResultListener);
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104
                    || resultCode == 11103) {
                Tencent.handleResultData(data, mShareResultListener);
            }
        }
    }

    /**
     * Maps SDK outcomes onto the app-wide listener: completion reports success, while error and
     * cancel both report failure. Each callback checks for a registered listener before calling it
     * and finishes the activity either way.
     */
    class ShareResultListener implements IUiListener{

        @Override
        public void onComplete(Object o) {
            if (NeshShareTool.getInstance( QQShareActivity.this).getShareListener() != null)
            {
                NeshShareTool.getInstance(QQShareActivity.this).getShareListener().onShareSuccess();
            }
            finish();
        }

        @Override
        public void onError(UiError uiError) {
            if (NeshShareTool.getInstance( QQShareActivity.this).getShareListener() != null)
            {
                NeshShareTool.getInstance(QQShareActivity.this).getShareListener().onShareFail();
            }
            finish();
        }

        @Override
        public void onCancel() {
            if (NeshShareTool.getInstance( QQShareActivity.this).getShareListener() != null)
            {
                NeshShareTool.getInstance(QQShareActivity.this).getShareListener().onShareFail();
            }
            finish();
        }

    }
}
