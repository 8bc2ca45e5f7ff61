/*
 * Drives MainActivity.ShareWithUI from the game's side to Facebook and back. share makes the call,
 * idles the main looper so the queued work runs, builds the FacebookShareActivity that was
 * started, and returns the request that activity sends to the Facebook app. answer then returns a
 * result to that activity. The outcome is read from the last log under the tag share. Each test
 * clears the NeshShareTool singleton first so state from an earlier test cannot carry over.
 */
package com.netease.sh.idol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.welsalix.tool.NeshShareTool;
import com.welsalix.tool.R;
import com.welsalix.tool.share.facebook.FacebookShareActivity;

import org.cocos2dx.cpp.Host;
import org.cocos2dx.cpp.HostRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class ShareWithUITest {
    /**
     * The request code the Facebook share activity must use for its post; share checks it.
     */
    private static final int FACEBOOK_SHARE_REQUEST = 64207;
    private MainActivity mActivity;
    private Activity mFacebook;

    @Before
    public void start() {
        NeshShareTool.sNeshShareTool = null;
        Host.prepare();
        mActivity = Host.start();
    }

    @Test
    public void linkShareReachesFacebookAndItsResultReachesTheGame() {
        // Registers a Facebook app with its provider, platform action and the protocol versions it
        // claims, so the share can find it.
        Host.installFacebookApp("com.facebook.katana", "com.facebook.katana.provider.PlatformProvider",
                "com.facebook.platform.PLATFORM_ACTIVITY", 20170417, 20160327, 20141218, 20140701, 20140204, 20130618);

        // Share type 3 is a link share, and the link goes in the LINK method argument.
        ShadowActivity.IntentForResult post = share(3);
        Bundle methodArgs = post.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("https://example.com/event", methodArgs.getString("LINK"));
        // A post gesture is logged as share success; the cancel gesture below is logged as share
        // failed.
        answer(post, "post");
        assertEquals("share success", lastShareLog());

        answer(share(2), "cancel");
        assertEquals("share failed", lastShareLog());
    }

    @Test
    public void textIsNotSupportedAndFinishes() {
        // Share type 1, text alone, is not supported: a toast tells the user and the flow logs
        // share finish.
        MainActivity.ShareWithUI("Title", "Come and play", "", "", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mActivity.getString(R.string.not_support_share), ShadowToast.getTextOfLatestToast());
        assertEquals("share finish", lastShareLog());
    }

    @Test
    public void missingFacebookAppGivesItsToastAndFinishes() {
        // No Facebook app is registered here, so the share activity shows its toast and finishes
        // at once.
        MainActivity.ShareWithUI("Title", "Come and play", "https://example.com/event", "share/cover.png", 3);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        FacebookShareActivity facebook = Robolectric.buildActivity(FacebookShareActivity.class, next).setup().get();
        assertEquals(mActivity.getString(R.string.not_install_facebook), ShadowToast.getTextOfLatestToast());
        assertTrue(facebook.isFinishing());
    }

    /** The game's call, then the Facebook share activity it starts; returns what that hands Facebook. */
    private ShadowActivity.IntentForResult share(int shareType) {
        MainActivity.ShareWithUI("Title", "Come and play", "https://example.com/event", "share/cover.png", shareType);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), next.getComponent().getClassName());
        mFacebook = Robolectric.buildActivity(FacebookShareActivity.class, next).setup().get();
        ShadowActivity.IntentForResult post = shadowOf(mFacebook).getNextStartedActivityForResult();
        assertEquals("com.facebook.platform.PLATFORM_ACTIVITY", post.intent.getAction());
        assertEquals(FACEBOOK_SHARE_REQUEST, post.requestCode);
        return post;
    }

    /** Facebook's answer, as its app returns it: the request's call, with a completion gesture. */
    private void answer(ShadowActivity.IntentForResult post, String gesture) {
        Bundle results = new Bundle();
        results.putString("completionGesture", gesture);
        Intent data = new Intent().putExtras(post.intent.getExtras())
                .putExtra("com.facebook.platform.protocol.RESULT_ARGS", results);
        shadowOf(mFacebook).receiveResult(post.intent, Activity.RESULT_OK, data);
    }

    private static String lastShareLog() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("share");
        // The newest entry is the outcome of the latest share; an empty log would throw here.
        return logs.get(logs.size() - 1).msg;
    }
}
