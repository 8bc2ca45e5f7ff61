/*
 * Checks NeshShareTool's share popup on a plain Robolectric activity. It covers which platform
 * icons the popup shows and in how many rows, what a tap or the close button does, and how the
 * window is dimmed around it. The tool's singleton is cleared before each test. The listener
 * records every outcome in mResults, which is the same list the listener itself holds.
 */
package com.welsalix.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welsalix.tool.share.ShareContent;
import com.welsalix.tool.share.ShareType;

import org.cocos2dx.cpp.Host;
import org.cocos2dx.cpp.HostRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(HostRunner.class)
public class NeshShareToolTest {
    private Activity mActivity;
    private final RecordingListener mListener = new RecordingListener();
    private final List<String> mResults = mListener.results;

    @Before
    public void start() {
        // Clearing the static instance makes getInstance build a new tool for this test's
        // activity.
        NeshShareTool.sNeshShareTool = null;
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void configuredPopupDropsQqForTextInRowsOfFiveAndTapShares() {
        ShareContent text = new ShareContent();
        text.setDescription("Come and play");
        NeshShareTool.getInstance(mActivity).shareWithUI(text, ShareType.SHARE_TYPE_TEXT, mListener);

        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertEquals(R.style.ActionSheetDialogAnimation, popup.getAnimationStyle());
        // While the popup shows, the activity's window is dimmed to half alpha.
        assertEquals(0.5f, mActivity.getWindow().getAttributes().alpha, 0f);
        // share_config has nine platforms; text drops qq and qqzone, leaving seven.
        LinearLayout rows = popup.getContentView().findViewById(R.id.share_content);
        // Seven icons in rows of five make one full row and one row of two.
        assertEquals(2, rows.getChildCount());
        assertEquals(5, ((LinearLayout) rows.getChildAt(0)).getChildCount());
        assertEquals(2, ((LinearLayout) rows.getChildAt(1)).getChildCount());

        // The first icon is WeChat, which is not installed.
        ((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(mActivity.getString(R.string.not_install_wechat), ShadowToast.getTextOfLatestToast());
        // The missing-app toast closes the popup but reports nothing to the listener.
        assertFalse(popup.isShowing());
        assertTrue(mResults.isEmpty());
    }

    @Test
    public void closingThePopupFinishesOnceAndUndimsTheWindow() {
        ShareContent text = new ShareContent();
        text.setDescription("Come and play");
        NeshShareTool.getInstance(mActivity).shareWithUI(text, ShareType.SHARE_TYPE_TEXT, mListener);

        latestPopup().getContentView().findViewById(R.id.close_windows).performClick();
        // Closing reports finish exactly once and restores full alpha.
        assertEquals(Arrays.asList("finish"), mResults);
        assertEquals(1f, mActivity.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void givenPlatformsArePoppedUpAndTappedToShare() {
        Host.install("jp.naver.line.android");
        // Only the listed platforms appear, in the order given, so three icons fit in a single row
        // and the first is Line.
        NeshShareTool.getInstance(mActivity).shareWithUI(Arrays.asList("line", "weibo", "twitter"), SharePlatformTest.page(),
                ShareType.SHARE_TYPE_WEBPAGE, mListener);

        LinearLayout rows = latestPopup().getContentView().findViewById(R.id.share_content);
        assertEquals(1, rows.getChildCount());
        assertEquals(3, ((LinearLayout) rows.getChildAt(0)).getChildCount());
        ((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
        Intent line = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("line://msg/text/https://example.com/event", line.getDataString());
        assertEquals(Arrays.asList("finish"), mResults);
    }

    @Test
    public void failedFieldCheckShowsItsToastAndNoPopup() {
        // An empty ShareContent fails the check for the text field, so a toast appears and no
        // popup is ever built.
        NeshShareTool.getInstance(mActivity).shareWithUI(Arrays.asList("line", "weibo"), new ShareContent(),
                ShareType.SHARE_TYPE_TEXT, mListener);
        assertEquals("Property text is must", ShadowToast.getTextOfLatestToast());
        assertNull(latestPopup());
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
