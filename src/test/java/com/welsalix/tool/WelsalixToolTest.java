/*
 * Checks that settings given to WelsalixTool.BuilderWebView reach the page it opens. A plain host
 * activity calls show(); open then takes the intent that show() started and builds a
 * BolrendWebView from it. The tests then check that page's orientation, navigation bar color,
 * title, back button and link handling. open depends on show() having started an activity first.
 */
package com.welsalix.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welsalix.tool.web.BolrendWebView;

import org.cocos2dx.cpp.HostRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class WelsalixToolTest {

    @Test
    public void builderSettingsReachTheWebView() {
        // A bare Activity is enough as the context show() launches from; the page under test is
        // built later from the intent it starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new WelsalixTool.BuilderWebView(host)
                .setScreenOrientation(WelsalixTool.ScreenOrientation.SENSORLANDSCAPE)
                .setNavigationColor("336699")
                .setTitleEnable(true)
                .setBackEnable(true)
                .create().show("https://example.com/news");

        // open pops the intent that show() left on the host, so it must follow show() and works
        // once per show().
        BolrendWebView page = open(host);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        // The color is given without a leading '#', yet the bar is expected to get the same color
        // that Color.parseColor gives for "#336699".
        assertEquals(Color.parseColor("#336699"),
                ((ColorDrawable) page.findViewById(R.id.navigation_bar).getBackground()).getColor());

        // Robolectric's WebView loads nothing itself, so the test calls the page's own chrome
        // client as if the page had reported its title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "News");
        TextView title = page.findViewById(R.id.title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("News", title.getText().toString());

        // With setBackEnable(true), pressing back is expected to finish the page.
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void outLinksGoToAnOutsideBrowser() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // setBackEnable is not called here, and the back button is expected to stay hidden.
        new WelsalixTool.BuilderWebView(host).setLinkStyle(WelsalixTool.LinkStyle.OUT).create().show("https://example.com/");

        BolrendWebView page = open(host);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(View.GONE, page.findViewById(R.id.back).getVisibility());
        // A true return means the WebView does not load the link itself; with LinkStyle.OUT the
        // page starts an ACTION_VIEW intent for it instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/more"));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/more", browser.getDataString());
    }

    /**
     * getNextStartedActivity also removes that intent from the host's queue, so a second call
     * finds the next intent, not the same one.
     */
    private static BolrendWebView open(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(BolrendWebView.class, intent).setup().get();
    }
}
