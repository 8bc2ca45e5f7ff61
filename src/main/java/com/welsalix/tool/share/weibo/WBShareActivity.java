/*
 * Shares one ShareContent to Weibo through the Weibo SDK as soon as it is created. onCreate checks
 * that the Weibo app is installed, initialises the SDK with the app key looked up by resource name
 * and registers the handler, then dispatches on the share type to a method that builds a
 * WeiboMultiMessage and passes it to share. Outcomes arrive through onActivityResult and the
 * WbShareCallback methods, each reporting to NeshShareTool's listener and finishing the activity;
 * resuming after any pause also finishes it after calling onFinish.
 */
package com.welsalix.tool.share.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welsalix.tool.BaseActivity;
import com.welsalix.tool.NeshShareTool;
import com.welsalix.tool.R;
import com.welsalix.tool.share.ShareContent;
import com.welsalix.tool.utils.ResourceUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WBShareActivity extends BaseActivity implements WbShareCallback {
    private WbShareHandler mWbShareHandler;
    /**
     * Redirect URL passed to AuthInfo together with the app key and SCOPE when the SDK is
     * installed.
     */
    public static final String REDIRECT_URL = "http://www.sina.com";
    // 应用申请的多个权限间使用逗号分隔,例如：EMAIL,DIRECT_MESSAGES_READ,
    // DIRECT_MESSAGES_WRITE
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    private  ShareContent mShareContent;

    /**
     * Set once the activity has been paused, e.g. while another activity is in front; onResume
     * uses it to tell a return from the first resume.
     */
    private boolean isPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mWbShareHandler = new WbShareHandler(WBShareActivity.this);

        // SDK setup runs before the dispatch below, so the handler is registered by the time share
        // is called.
        if (mWbShareHandler.isWbAppInstalled()) {
            WbSdk.install(this, new AuthInfo(this, ResourceUtils.getString(this, "weibo_app_key"),
                    REDIRECT_URL, SCOPE));
            mWbShareHandler.registerApp();
            mWbShareHandler.setProgressColor(0xff33b5e5);

            mShareContent = NeshShareTool.getInstance(this).getShareContent();

            // The bitmap, web-page and text-and-bitmap cases pass the bitmap from getImg, but each
            // builder prefers the thumbnail path when it is non-empty.
            switch (mShareContent.getShareType()) {
                case SHARE_TYPE_TEXT:
                    shareText(mShareContent.getDescription());
                    break;
                case SHARE_TYPE_BMP:
                    sharePic(mShareContent.getImg());
                    break;
                case SHARE_TYPE_WEBPAGE:
                    shareUrl(mShareContent.getUrl(), mShareContent.getTitle(), mShareContent.getImg(), mShareContent.getDescription());
                    break;
                case SHARE_TYPE_TEXT_AND_BMP:
                    shareTextAndPic(mShareContent.getDescription(), mShareContent.getImg());
                    break;
            }

        }
        else
        {
            Toast.makeText(this, R.string.not_install_weibo, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("sys", "onNewIntent+++++++++"+mShareContent.getShareType());
        super.onNewIntent(intent);
    }

    /**
     * Success reports onShareSuccess, while cancel and fail below both report onShareFail; all
     * three finish the activity.
     */
    @Override
    public void onWbShareSuccess() {
        Log.e("sys", "+++++++++onWbShareSuccess");
        if (NeshShareTool.getInstance(this).getShareListener() != null) {
            NeshShareTool.getInstance(this).getShareListener().onShareSuccess();
        }
        finish();
    }

    @Override
    public void onWbShareCancel() {
        Log.e("sys", "+++++++++onWbShareCancel");
        if (NeshShareTool.getInstance(this).getShareListener() != null) {
            NeshShareTool.getInstance(this).getShareListener().onShareFail();
        }
        finish();
    }

    @Override
    public void onWbShareFail() {
        Log.e("sys", "+++++++++onWbShareFail");
        if (NeshShareTool.getInstance(this).getShareListener() != null) {
            NeshShareTool.getInstance(this).getShareListener().onShareFail();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result intent goes to the handler, which calls back one of the three WbShare methods
        // on this activity.
        mWbShareHandler.doResultIntent(data, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first onResume after creation sees false and does nothing; after any pause, coming
        // back counts as the end of the share, so the listener gets onFinish and the activity
        // closes even if no success or fail callback has come.
        if (isPause) {
            if (NeshShareTool.getInstance(WBShareActivity.this).getShareListener() != null) {
                NeshShareTool.getInstance(WBShareActivity.this).getShareListener().onFinish();
            }
            finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * The given text becomes the body and the content title becomes the TextObject title.
     */
    public void shareText(String text) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObj = new TextObject();
        textObj.text = text;
        textObj.title = mShareContent.getTitle();
        weiboMessage.textObject = textObj;

        share(weiboMessage);
    }

    public void sharePic(Bitmap bmp) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        Log.e("sys", "+++++++++sharePic");

        ImageObject imageObject = new ImageObject();
        // A non-empty thumbnail path takes priority over the bitmap; e.g. with both a path and a
        // bitmap, only imagePath is filled.
        if(!TextUtils.isEmpty(mShareContent.getThumbmail()))
        {
            imageObject.imagePath = mShareContent.getThumbmail();
        }
        else
        {
            imageObject.setImageObject(bmp);
        }
        weiboMessage.imageObject = imageObject;

        share(weiboMessage);
    }

    /**
     * Same image rule as sharePic; the text object carries only the text, with no title.
     */
    public void shareTextAndPic(   String text, Bitmap bmp) {
        Log.e("sys", "+++++++++shareTextAndPic");
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObj = new TextObject();
        textObj.text = text;
        weiboMessage.textObject = textObj;

        ImageObject imageObject = new ImageObject();
        if(!TextUtils.isEmpty(mShareContent.getThumbmail()))
        {
            imageObject.imagePath = mShareContent.getThumbmail();
        }
        else
        {
            imageObject.setImageObject(bmp);
        }

        weiboMessage.imageObject = imageObject;

        share(weiboMessage);
    }

    public void shareUrl(       String path, String title, Bitmap bmp, String description) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObj = new TextObject();
        textObj.text = description + path;
        textObj.title = title;
        weiboMessage.textObject = textObj;

        ImageObject imageObject = new ImageObject();
        if(!TextUtils.isEmpty(mShareContent.getThumbmail()))
        {
            imageObject.imagePath = mShareContent.getThumbmail();
        }
        else
        {
            imageObject.setImageObject(bmp);
        }

        weiboMessage.imageObject = imageObject;

        share(weiboMessage);
    }

    private void share(WeiboMultiMessage weiboMultiMessage) {
        // All four builders go through here, so a change to this handler call affects every share
        // type; the outcome returns through onActivityResult.
        mWbShareHandler.shareMessage(weiboMultiMessage, false);
    }
}
