/*
 * Runs one share per platform through NeshShareTool.shareToPlatform and checks what reaches each
 * app and what comes back to the listener. Platforms with their own share activity go through
 * share. share builds the started activity, lets it run, and returns the intent it starts for a
 * result; the test then feeds a result back to that activity. WeChat, Line and Twitter are started
 * straight from the calling activity instead. Host.install or Host.installFacebookApp registers
 * the target app first; a test that skips this sees the missing-app toast.
 */
package com.welsalix.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.welsalix.tool.share.PlatformType;
import com.welsalix.tool.share.ShareContent;
import com.welsalix.tool.share.ShareType;
import com.welsalix.tool.share.facebook.FacebookShareActivity;
import com.welsalix.tool.share.line.LineShareUtil;
import com.welsalix.tool.share.qq.QQShareActivity;
import com.welsalix.tool.share.weibo.WBShareActivity;
import com.welsalix.tool.share.wx.WeChatShareUtil;

import org.cocos2dx.cpp.Host;
import org.cocos2dx.cpp.HostRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(HostRunner.class)
public class SharePlatformTest {
    private Activity mActivity;
    private Activity mShareActivity;
    private final RecordingListener mListener = new RecordingListener();
    private final List<String> mResults = mListener.results;

    @Before
    public void start() throws Exception {
        // The share helpers keep the first context they are given; each test has a new one.
        for (Class<?> helper : new Class<?>[]{NeshShareTool.class, LineShareUtil.class, WeChatShareUtil.class}) {
            // Any static field whose type is the helper's own class holds its single instance.
            // Setting it to null makes the next getInstance start again with this test's activity.
            for (java.lang.reflect.Field field : helper.getDeclaredFields()) {
                if (field.getType() == helper) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void messengerGetsTextAndImage() throws Exception {
        // Registers the Messenger app with its provider and platform action so the Facebook share
        // activity finds it.
        Host.installFacebookApp("com.facebook.orca", "com.facebook.orca.provider.MessengerPlatformProvider",
                "com.facebook.platform.PLATFORM_ACTIVITY", 20150314);

        ShadowActivity.IntentForResult text = share(text("Come and play"), ShareType.SHARE_TYPE_TEXT,
                PlatformType.PLATFORM_TYPE_MESSAGER, FacebookShareActivity.class);
        assertEquals(Intent.ACTION_SEND, text.intent.getAction());
        assertEquals("com.facebook.orca", text.intent.getPackage());
        assertEquals("Come and play", text.intent.getStringExtra(Intent.EXTRA_TEXT));
        // The share activity starts the send for a result with request code 1001, and RESULT_OK is
        // reported as success.
        assertEquals(1001, text.requestCode);
        shadowOf(mShareActivity).receiveResult(text.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("success"), mResults);

        // An image share sends a file, not the bitmap. image() writes cover.png, and the stream is
        // a content Uri under the app's fileprovider authority.
        ShadowActivity.IntentForResult image = share(image(), ShareType.SHARE_TYPE_BMP,
                PlatformType.PLATFORM_TYPE_MESSAGER, FacebookShareActivity.class);
        assertEquals("com.facebook.orca", image.intent.getPackage());
        Uri stream = image.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(mActivity.getPackageName() + ".fileprovider", stream.getAuthority());
    }

    @Test
    public void qqAndQzoneGetTheBundleAndReportTheResult() {
        Host.install("com.tencent.mobileqq");
        ShadowActivity.IntentForResult qq = share(page(), ShareType.SHARE_TYPE_WEBPAGE,
                PlatformType.PLATFORM_TYPE_QQ, QQShareActivity.class);
        assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
        // The QQ intent carries the page url as targetUrl and qq as its target.
        assertEquals("https://example.com/event", qq.intent.getStringExtra("targetUrl"));
        assertEquals("qq", qq.intent.getStringExtra("target"));
        // An error_code of 0 with RESULT_OK counts as success and closes the share activity.
        shadowOf(mShareActivity).receiveResult(qq.intent, Activity.RESULT_OK, new Intent().putExtra("error_code", 0));
        assertTrue(mShareActivity.isFinishing());

        ShadowActivity.IntentForResult qzone = share(page(), ShareType.SHARE_TYPE_WEBPAGE,
                PlatformType.PLATFORM_TYPE_QQZONE, QQShareActivity.class);
        assertEquals("qzone", qzone.intent.getStringExtra("target"));
        // For Qzone, the thumbnail path is sent as a one-item imageUrl list.
        assertEquals(Arrays.asList("/sdcard/event.png"), qzone.intent.getStringArrayListExtra("imageUrl"));
        // A cancelled result with no data is reported as fail, after the earlier success.
        shadowOf(mShareActivity).receiveResult(qzone.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("success", "fail"), mResults);
    }

    @Test
    public void weChatAndTimelineGetTheRequest() {
        Host.install("com.tencent.mm");
        NeshShareTool.getInstance(mActivity).shareToPlatform(text("Come and play"), ShareType.SHARE_TYPE_TEXT,
                PlatformType.PLATFORM_TYPE_WECHAT, mListener);
        Intent chat = shadowOf(mActivity).getNextStartedActivity();
        // With WeChat installed, the request opens WeChat's entry activity straight from the
        // calling activity, with no share activity in between; the text share carries scene 0.
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", chat.getComponent().getClassName());
        assertEquals("Come and play", chat.getStringExtra("_wxtextobject_text"));
        assertEquals(0, chat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        ShareContent page = page();
        NeshShareTool.getInstance(mActivity).shareToPlatform(page, ShareType.SHARE_TYPE_WEBPAGE,
                PlatformType.PLATFORM_TYPE_TIMELINE, mListener);
        // The bitmap turned into the thumbnail is still usable after the share, so the caller's
        // image is not recycled.
        assertFalse(page.getImg().isRecycled());
        Intent timeline = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("https://example.com/event", timeline.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("Event", timeline.getStringExtra("_wxobject_title"));
        assertEquals("Join the event", timeline.getStringExtra("_wxobject_description"));
        // The thumbnail bytes are present, and the timeline share carries scene 1.
        assertTrue(timeline.getByteArrayExtra("_wxobject_thumbdata").length > 0);
        assertEquals(1, timeline.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void weiboGetsTheMessageAndReportsTheResult() {
        Host.install("com.sina.weibo");
        ShadowActivity.IntentForResult weibo = share(page(), ShareType.SHARE_TYPE_WEBPAGE,
                PlatformType.PLATFORM_TYPE_WEIBO, WBShareActivity.class);
        assertEquals("com.sina.weibo", weibo.intent.getPackage());
        // Weibo's text is the description followed directly by the url, with no space between
        // them, and the thumbnail path goes as imagePath.
        assertEquals("Join the eventhttps://example.com/event", weibo.intent.getStringExtra("text"));
        assertEquals("Event", weibo.intent.getStringExtra("title"));
        assertEquals("/sdcard/event.png", weibo.intent.getStringExtra("imagePath"));
        // An errCode of 0 is reported as success.
        shadowOf(mShareActivity).receiveResult(weibo.intent, Activity.RESULT_OK, new Intent().putExtra("errCode", 0));

        ShadowActivity.IntentForResult cancelled = share(text("Come and play"), ShareType.SHARE_TYPE_TEXT,
                PlatformType.PLATFORM_TYPE_WEIBO, WBShareActivity.class);
        // An errCode of 1 on a RESULT_OK result is still reported as fail, so errCode rather than
        // the result code decides.
        shadowOf(mShareActivity).receiveResult(cancelled.intent, Activity.RESULT_OK, new Intent().putExtra("errCode", 1));
        assertEquals(Arrays.asList("success", "fail"), mResults);
    }

    @Test
    public void lineGetsTheTextUri() {
        Host.install("jp.naver.line.android");
        NeshShareTool.getInstance(mActivity).shareToPlatform(text("Come and play"), ShareType.SHARE_TYPE_TEXT,
                PlatformType.PLATFORM_TYPE_LINE, mListener);
        Intent line = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        assertEquals("line://msg/text/Come and play", line.getDataString());
        // Line has no result to return, so finish is reported right after it is started.
        assertEquals(Arrays.asList("finish"), mResults);
    }

    @Test
    public void twitterGetsTweetAndUploadBroadcastsReachTheListener() {
        Host.install("com.twitter.android");
        NeshShareTool.getInstance(mActivity).shareToPlatform(page(), ShareType.SHARE_TYPE_WEBPAGE,
                PlatformType.PLATFORM_TYPE_TWITTER, mListener);
        Intent tweet = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        // Twitter's text joins the description and url with a space, unlike Weibo, and the image
        // goes as a content Uri.
        assertEquals("Join the event https://example.com/event", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content", ((Uri) tweet.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // The upload broadcasts are aimed at this app's package; idling the main looper delivers
        // them, giving success and then fail.
        mActivity.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS").setPackage(mActivity.getPackageName()));
        mActivity.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE").setPackage(mActivity.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("success", "fail"), mResults);
    }

    @Test
    public void missingAppsGiveTheirToasts() {
        // No app is installed here, so every platform below ends in its own missing-app toast.
        NeshShareTool tool = NeshShareTool.getInstance(mActivity);
        tool.shareToPlatform(text("Come and play"), ShareType.SHARE_TYPE_TEXT, PlatformType.PLATFORM_TYPE_TWITTER, mListener);
        assertEquals(mActivity.getString(R.string.not_install_twitter), ShadowToast.getTextOfLatestToast());
        tool.shareToPlatform(text("Come and play"), ShareType.SHARE_TYPE_TEXT, PlatformType.PLATFORM_TYPE_LINE, mListener);
        assertEquals(mActivity.getString(R.string.not_install_Line), ShadowToast.getTextOfLatestToast());
        tool.shareToPlatform(text("Come and play"), ShareType.SHARE_TYPE_TEXT, PlatformType.PLATFORM_TYPE_TIMELINE, mListener);
        assertEquals(mActivity.getString(R.string.not_install_wechat), ShadowToast.getTextOfLatestToast());
        // QQ, Weibo and Messenger still start their share activity, which shows the toast itself.
        share(image(), ShareType.SHARE_TYPE_BMP, PlatformType.PLATFORM_TYPE_QQ, QQShareActivity.class);
        assertEquals(mActivity.getString(R.string.not_install_qq), ShadowToast.getTextOfLatestToast());
        share(image(), ShareType.SHARE_TYPE_BMP, PlatformType.PLATFORM_TYPE_WEIBO, WBShareActivity.class);
        assertEquals(mActivity.getString(R.string.not_install_weibo), ShadowToast.getTextOfLatestToast());
        share(image(), ShareType.SHARE_TYPE_BMP, PlatformType.PLATFORM_TYPE_MESSAGER, FacebookShareActivity.class);
        assertEquals(mActivity.getString(R.string.not_install_messenger), ShadowToast.getTextOfLatestToast());
        // The Messenger activity finishes after its toast.
        assertTrue(mShareActivity.isFinishing());
    }

    /** shareToPlatform, then the share activity it starts; returns what that activity hands the app. */
    private ShadowActivity.IntentForResult share(ShareContent content, ShareType type, PlatformType platform,
                                                 Class<? extends Activity> activity) {
        // shareToPlatform starts the platform's share activity from the calling activity; its
        // class is checked before it is built.
        NeshShareTool.getInstance(mActivity).shareToPlatform(content, type, platform, mListener);
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        // setup runs the share activity through create, start and resume, and by then it has
        // started its send for a result.
        mShareActivity = Robolectric.buildActivity(activity, started).setup().get();
        return shadowOf(mShareActivity).getNextStartedActivityForResult();
    }

    /**
     * Content for a text share, with only the description set.
     */
    private static ShareContent text(String description) {
        ShareContent content = new ShareContent();
        content.setDescription(description);
        return content;
    }

    /**
     * Package-visible so NeshShareToolTest can share the same page; the shares checked here only
     * pass the thumbnail path on as text.
     */
    static ShareContent page() {
        ShareContent content = new ShareContent();
        content.setUrl("https://example.com/event");
        content.setTitle("Event");
        content.setDescription("Join the event");
        content.setImg(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        content.setThumbmail("/sdcard/event.png");
        return content;
    }

    private static ShareContent image() {
        // The PNG is written to the app's files folder so the share can turn its path into a
        // content Uri; a write failure fails the test.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        ShareContent content = new ShareContent();
        content.setImg(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        content.setThumbmail(file.getPath());
        return content;
    }
}
