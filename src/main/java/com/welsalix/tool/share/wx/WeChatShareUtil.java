/*
 * Builds WeChat share requests for text, an image or a web page and sends them through one
 * registered IWXAPI. The three public share methods fill a WXMediaMessage and all end in share,
 * which checks that WeChat is installed, tags the request and hands it over.
 */
package com.welsalix.tool.share.wx;

import android.content.Context;
import android.graphics.Bitmap;

import com.welsalix.tool.utils.ResourceUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends shares to WeChat. scene is SendMessageToWX.Req.WXSceneSession for a chat and
 * WXSceneTimeline for the timeline. Each share returns false when WeChat is not installed or
 * does not take the request.
 */
public class WeChatShareUtil {
    private static WeChatShareUtil sWeChatShareUtil;
    private IWXAPI mApi;

    /**
     * The app id is looked up by the resource name wechat_app_id, so each app supplies its own;
     * registering it once here lets every later sendReq use it.
     */
    private WeChatShareUtil(Context context) {
        String appId = ResourceUtils.getString(context, "wechat_app_id");
        mApi = WXAPIFactory.createWXAPI(context, appId, false);
        mApi.registerApp(appId);
    }

    /**
     * Only the first call builds the instance, so the context passed on later calls is ignored.
     */
    public static WeChatShareUtil getInstance(Context context) {
        if (sWeChatShareUtil == null) {
            sWeChatShareUtil = new WeChatShareUtil(context);
        }
        return sWeChatShareUtil;
    }

    public boolean shareText(String text, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        return share(msg, "text", scene);
    }

    public boolean sharePic(Bitmap bmp, int scene) {
        return share(new WXMediaMessage(new WXImageObject(bmp)), "img", scene);
    }

    public boolean shareUrl(String url, String title, Bitmap thumb, String description, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(thumb);
        return share(msg, "webpage", scene);
    }

    private boolean share(WXMediaMessage msg, String type, int scene) {
        if (!mApi.isWXAppInstalled()) {
            return false;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction pairs the type with the current time in milliseconds, such as img
        // followed by the clock value, so requests sent at different moments get different tags.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        return mApi.sendReq(req);
    }
}
