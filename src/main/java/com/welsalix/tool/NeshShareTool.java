/*
 * Opens a share popup or shares straight to one platform, all through one process-wide instance
 * built by getInstance. Each share call first stores its listener and content on that instance and
 * sets the share type on the content. It then either filters a list of platform names for
 * SharePopUpWindow, or validates the content and hands it to a platform helper or activity.
 * Missing fields are reported with toasts, not exceptions. The stored listener and content stay
 * until the next share call replaces them, and getShareListener and getShareContent expose them.
 */
package com.welsalix.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.welsalix.tool.share.PlatformType;
import com.welsalix.tool.share.ShareContent;
import com.welsalix.tool.share.SharePopUpWindow;
import com.welsalix.tool.share.ShareType;
import com.welsalix.tool.share.callback.WelsalixShareListener;
import com.welsalix.tool.share.facebook.FacebookShareActivity;
import com.welsalix.tool.share.line.LineShareUtil;
import com.welsalix.tool.share.qq.QQShareActivity;
import com.welsalix.tool.share.twitter.TwitterShareUtil;
import com.welsalix.tool.share.weibo.WBShareActivity;
import com.welsalix.tool.share.wx.WeChatShareUtil;
import com.welsalix.tool.utils.ToolUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class NeshShareTool {

    /**
     * Listener from the latest share call; each share method overwrites it. The QQ/Facebook text
     * refusal and the LINE path call its onFinish when it is non-null.
     */
    private WelsalixShareListener mShareListener;
    /**
     * Set once under the class lock; volatile, so a thread that sees it non-null outside the lock
     * also sees the finished constructor.
     */
    public static volatile NeshShareTool sNeshShareTool;
    /**
     * Context from whichever call first created the instance; contexts passed to later getInstance
     * calls are ignored, and every toast and startActivity here uses this one.
     */
    private Context mContext;
    private ShareContent mShareContent;
    private NeshShareTool(Context context){
        this.mContext=context;
    }
    /**
     * Double-checked locking: the unlocked test skips synchronization once the instance exists,
     * and the second test inside the lock stops two threads that both saw null from each building
     * one.
     */
    public static NeshShareTool getInstance(Context context){
        if(sNeshShareTool==null){
            synchronized (NeshShareTool.class){
                if(sNeshShareTool==null){
                    sNeshShareTool=new NeshShareTool(context);
                }
            }
        }

        return sNeshShareTool;
    }

    /**
     * Shows the popup with every name from the share_config resource, minus "qq" and "qqzone" for
     * text shares. The content is not validated and must be non-null, since setShareType is called
     * on it directly.
     */
    public void shareWithUI(ShareContent shareContent, final ShareType shareType, WelsalixShareListener shareListener) {
        this.mShareListener=shareListener;
        this.mShareContent=shareContent;
        mShareContent.setShareType(shareType);
        List<String> list=new ArrayList<>();
        String[] shareNames=mContext.getResources().getStringArray(R.array.share_config);
        for (String item:shareNames) {
            switch (shareType){
                case SHARE_TYPE_TEXT:
                    // toLowerCase makes "QQ" and "QQZone" match too; for example a config of QQ,
                    // WeChat, QQZone with a text share leaves only WeChat.
                    if(!item.toLowerCase().equals("qq")&&!item.toLowerCase().equals("qqzone")){
                        list.add(item);
                    }
                    break;
                default:
                    list.add(item);
                    break;
            }

        }
        new SharePopUpWindow().showShareView(list,shareContent,mContext);
      }
    /**
     * Same popup, but with a caller-given list of names and with validation first. A null content
     * does nothing at all, not even a listener call, though the stored listener is still replaced.
     */
    public void shareWithUI(List<String> shareConfig,ShareContent shareContent, final ShareType shareType, WelsalixShareListener shareListener) {
        this.mShareListener=shareListener;
        if(shareContent!=null) {

            this.mShareContent=shareContent;
            mShareContent.setShareType(shareType);
            // Every failing check below clears this and shows its own toast, so a webpage share
            // with nothing set shows four toasts.
            boolean isCanShare=true;
            switch (shareType){
                case SHARE_TYPE_TEXT:
                    if(TextUtils.isEmpty(mShareContent.getDescription())){
                        isCanShare=false;
                        Toast.makeText(mContext, "Property text is must", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SHARE_TYPE_BMP:
                    // An image counts as present if either the bitmap or the thumbnail string is
                    // set.
                    if(mShareContent.getImg()==null&&TextUtils.isEmpty(mShareContent.getThumbmail())){
                        isCanShare=false;
                        Toast.makeText(mContext, "Property img is must", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SHARE_TYPE_TEXT_AND_BMP:
                    // && binds tighter than ||, so this fails when the description is empty or
                    // when both bitmap and thumbnail are missing; a description plus only a
                    // thumbnail passes.
                    if(TextUtils.isEmpty(mShareContent.getDescription())||mShareContent.getImg()==null&&TextUtils.isEmpty(mShareContent.getThumbmail())){
                        isCanShare=false;
                        Toast.makeText(mContext, "Property img or text is must", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SHARE_TYPE_WEBPAGE:
                    if(TextUtils.isEmpty(mShareContent.getUrl())){
                        isCanShare=false;
                        Toast.makeText(mContext, "Property url is must", Toast.LENGTH_SHORT).show();
                    }
                    if(TextUtils.isEmpty(mShareContent.getTitle())){
                        isCanShare=false;
                        Toast.makeText(mContext, "Property title is must", Toast.LENGTH_SHORT).show();
                    }
                    if(TextUtils.isEmpty(mShareContent.getDescription())){
                        isCanShare=false;
                        Toast.makeText(mContext, "Property text is must", Toast.LENGTH_SHORT).show();
                    }
                    if(mShareContent.getImg()==null&&TextUtils.isEmpty(mShareContent.getThumbmail())){
                        isCanShare=false;
                        Toast.makeText(mContext, "Property img is must", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            List<String> list=new ArrayList<>();
            for (String item:shareConfig) {
                switch (shareType){
                    case SHARE_TYPE_TEXT:
                        // For text shares this path drops "qq" and "facebook" rather than
                        // "qqzone", so QQ zone stays offered; names are compared lower-cased.
                        if(!item.toLowerCase().equals("qq")&&!item.toLowerCase().equals("facebook")){
                            list.add(item);
                        }
                        break;
                    default:
                        list.add(item);
                        break;
                }
            }
            // An empty filtered list, for example a config holding only "qq" for a text share,
            // shows nothing and calls no listener method.
            if(isCanShare&&list.size()>0) {
                new SharePopUpWindow().showShareView(list,shareContent,mContext);
            }
        }
    }

    /**
     * Shares to one platform without the popup: validates the content for the share type, then
     * dispatches on the platform. The content must be non-null. Failed validation ends the call
     * after its toasts, with no listener call except in the QQ/Facebook text case.
     */
    public void shareToPlatform(ShareContent shareContent, final ShareType shareType, final PlatformType platformType, WelsalixShareListener shareListener) {
        this.mShareListener=shareListener;
        this.mShareContent=shareContent;
        mShareContent.setShareType(shareType);
        boolean isCanShare=true;
        switch (shareType){
            case SHARE_TYPE_TEXT:
                // Text cannot go to QQ or Facebook: the call is refused and onFinish runs, but the
                // description check below still runs and can add a second toast.
                switch (platformType){
                    case PLATFORM_TYPE_QQ:
                        isCanShare=false;

                        Toast.makeText(mContext, R.string.not_support_share, Toast.LENGTH_SHORT).show();
                        // getInstance returns this same shared instance, so this reads the
                        // listener stored at the top of the method.
                        if(getInstance(mContext).getShareListener()!=null){
                            getInstance(mContext).getShareListener().onFinish();
                        }
                        break;
                    case PLATFORM_TYPE_FACEBOOK:
                        isCanShare=false;
                        Toast.makeText(mContext, R.string.not_support_share, Toast.LENGTH_SHORT).show();
                        if(getInstance(mContext).getShareListener()!=null){
                            getInstance(mContext).getShareListener().onFinish();
                        }
                        break;
                }
                if(TextUtils.isEmpty(mShareContent.getDescription())){
                    isCanShare=false;
                    Toast.makeText(mContext, "Property text is must", Toast.LENGTH_SHORT).show();
                }
                break;
            case SHARE_TYPE_BMP:
                // Here || requires both a bitmap and a thumbnail string, unlike the popup path
                // where either one is enough; the two image checks below work the same way.
                if(mShareContent.getImg()==null||TextUtils.isEmpty(mShareContent.getThumbmail())){
                    isCanShare=false;
                    Toast.makeText(mContext, "Property img is must", Toast.LENGTH_SHORT).show();
                }
                break;
            case SHARE_TYPE_TEXT_AND_BMP:
                if(TextUtils.isEmpty(mShareContent.getDescription())||mShareContent.getImg()==null||TextUtils.isEmpty(mShareContent.getThumbmail())){
                    isCanShare=false;
                    Toast.makeText(mContext, "Property img or text is must", Toast.LENGTH_SHORT).show();
                }
                break;
            case SHARE_TYPE_WEBPAGE:
                if(TextUtils.isEmpty(mShareContent.getUrl())){
                    isCanShare=false;
                    Toast.makeText(mContext, "Property url is must", Toast.LENGTH_SHORT).show();
                }
                if(TextUtils.isEmpty(mShareContent.getTitle())){
                    isCanShare=false;
                    Toast.makeText(mContext, "Property title is must", Toast.LENGTH_SHORT).show();
                }
                if(TextUtils.isEmpty(mShareContent.getDescription())){
                    isCanShare=false;
                    Toast.makeText(mContext, "Property text is must", Toast.LENGTH_SHORT).show();
                }
                if(mShareContent.getImg()==null||TextUtils.isEmpty(mShareContent.getThumbmail())){
                    isCanShare=false;
                    Toast.makeText(mContext, "Property img is must", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        if(isCanShare) {
            // Only the WeChat and timeline branches assign this. Every other platform leaves it
            // true, so the closing WeChat toast can only follow a WeChat helper returning false.
            boolean result=true;
            switch (platformType){
                case PLATFORM_TYPE_QQ:
                    // The intent carries only a platform code (QQ here, QQZONE for QQ zone) and not
                    // the content, which stays on this instance.
                    Intent intentQQ=new Intent(mContext, QQShareActivity.class);
                    intentQQ.putExtra("QQ",QQShareActivity.QQ);
                    mContext.startActivity(intentQQ);
                    break;
                case PLATFORM_TYPE_FACEBOOK:
                    Intent intentFacebook=new Intent(mContext, FacebookShareActivity.class);
                    intentFacebook.putExtra("facebook",FacebookShareActivity.FACEBOOK);
                    mContext.startActivity(intentFacebook);
                    break;
                case PLATFORM_TYPE_WECHAT:
                    // WeChat calls pass the chat scene as the last argument; the timeline branch
                    // below passes the timeline scene.
                    WeChatShareUtil weChatShareUtil=WeChatShareUtil.getInstance(mContext);
                    switch (shareType){
                        case SHARE_TYPE_TEXT:
                            result=weChatShareUtil.shareText(shareContent.getDescription(),SendMessageToWX.Req.WXSceneSession);
                            break;
                        case SHARE_TYPE_BMP:
                            result=weChatShareUtil.sharePic(shareContent.getImg(),SendMessageToWX.Req.WXSceneSession);
                            break;
                        // Text with a bitmap sends only the picture to WeChat; the description is
                        // not passed.
                        case SHARE_TYPE_TEXT_AND_BMP:
                            result=weChatShareUtil.sharePic(shareContent.getImg(),SendMessageToWX.Req.WXSceneSession);
                            break;
                        case SHARE_TYPE_WEBPAGE:
                            // The webpage check above requires a non-null bitmap, which
                            // createScaledBitmap needs. The thumbnail is 60 by 60 pixels with
                            // filtering, whatever the source aspect ratio.
                            Bitmap thumb = Bitmap.createScaledBitmap(shareContent.getImg(), 60, 60, true);
                            result=weChatShareUtil.shareUrl(shareContent.getUrl(),shareContent.getTitle(),thumb
                                    , shareContent.getDescription(), SendMessageToWX.Req.WXSceneSession);
                            break;
                    }
                    break;
                // Mirrors the chat branch above with the timeline scene, fetching the helper again
                // for each call.
                case PLATFORM_TYPE_TIMELINE:
                    switch (shareType){
                        case SHARE_TYPE_TEXT:
                            result=WeChatShareUtil.getInstance(mContext).shareText(shareContent
                                    .getDescription(),SendMessageToWX.Req.WXSceneTimeline);
                            break;
                        case SHARE_TYPE_BMP:
                            result=WeChatShareUtil.getInstance(mContext).sharePic(shareContent
                                    .getImg()
                                    , SendMessageToWX.Req.WXSceneTimeline);
                            break;
                        case SHARE_TYPE_TEXT_AND_BMP:
                            result=WeChatShareUtil.getInstance(mContext).sharePic(shareContent
                                    .getImg()
                                    , SendMessageToWX.Req.WXSceneTimeline);
                            break;
                        case SHARE_TYPE_WEBPAGE:
                            // The content's image is left as it is, since the caller still owns it.
                            Bitmap thumb = Bitmap.createScaledBitmap(shareContent.getImg(), 60, 60, true);
                            result=WeChatShareUtil.getInstance(mContext).shareUrl(shareContent.getUrl(),shareContent
                                            .getTitle(),thumb
                                    , shareContent.getDescription(), SendMessageToWX.Req.WXSceneTimeline);
                            break;
                    }
                    break;
                case PLATFORM_TYPE_WEIBO:
                    // Weibo's activity gets no extra at all.
                    Intent intentWeibo=new Intent(mContext, WBShareActivity.class);
                    mContext.startActivity(intentWeibo);
                    break;
                case PLATFORM_TYPE_QQZONE:
                    Intent intentQQZone=new Intent(mContext, QQShareActivity.class);
                    intentQQZone.putExtra("QQ",QQShareActivity.QQZONE);
                    mContext.startActivity(intentQQZone);
                    break;
                case PLATFORM_TYPE_MESSAGER:
                    // Messenger reuses the Facebook activity with code MESAGER.
                    Intent intentMessage=new Intent(mContext, FacebookShareActivity.class);
                    intentMessage.putExtra("facebook",FacebookShareActivity.MESAGER);
                    mContext.startActivity(intentMessage);
                    break;
                case PLATFORM_TYPE_LINE:
                    // The LINE app is looked up by its package name; the share and onFinish happen
                    // only when it is installed.
                    if(ToolUtils.isInstall(mContext,"jp.naver.line.android")){
                        switch (shareType){
                            case SHARE_TYPE_TEXT:
                                LineShareUtil.getInstance(mContext).shareText(shareContent
                                        .getDescription());
                                break;
                            case SHARE_TYPE_BMP:
                                // LINE picture shares pass the thumbnail string, not the bitmap.
                                LineShareUtil.getInstance(mContext).sharePic(shareContent
                                        .getThumbmail());
                                break;
                            case SHARE_TYPE_TEXT_AND_BMP:
                                LineShareUtil.getInstance(mContext).sharePic(shareContent
                                        .getThumbmail());
                                break;
                            case SHARE_TYPE_WEBPAGE:
                                LineShareUtil.getInstance(mContext).shareUrl(shareContent
                                                .getUrl()
                                        , shareContent.getTitle(), shareContent
                                                .getDescription());
                                break;
                        }
                        if(getInstance(mContext).getShareListener()!=null){
                            getInstance(mContext).getShareListener().onFinish();
                        }
                    }else{
                        // Without LINE, only a toast is shown and onFinish is not called. This
                        // break leaves the platform switch just as the one after the if would.
                        Toast.makeText(mContext, R.string.not_install_Line, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    break;
                // Twitter picture and webpage shares get the whole ShareContent rather than single
                // fields, and this path calls no listener method.
                case PLATFORM_TYPE_TWITTER:
                    switch (shareType){
                        case SHARE_TYPE_TEXT:
                            TwitterShareUtil.getInstance(mContext).shareText(shareContent
                                    .getDescription());
                            break;
                        case SHARE_TYPE_BMP:
                            TwitterShareUtil.getInstance(mContext).sharePic(shareContent);
                            break;
                        case SHARE_TYPE_TEXT_AND_BMP:
                            TwitterShareUtil.getInstance(mContext).sharePic(shareContent);
                            break;
                        case SHARE_TYPE_WEBPAGE:
                            TwitterShareUtil.getInstance(mContext).shareUrl(shareContent);
                            break;
                    }
                    break;
            }
            if(!result){
                Toast.makeText(mContext, R.string.not_install_wechat, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns the listener from the most recent share call, or null if that call passed none or no
     * share has run.
     */
    public WelsalixShareListener getShareListener(){
        return mShareListener;
    }
    /**
     * Returns the content last stored by a share call; the popup overload given a null content
     * leaves the previous value in place.
     */
    public ShareContent getShareContent(){
        return mShareContent;
    }

    }
