/*
 * Checks that MainActivity's tracking calls reach the Facebook SDK and AppsFlyer by reading the
 * debug logs both write. Setup starts the host, turns on debug logging for Facebook app events and
 * AppsFlyer, and only then calls InitTrack, so every event the test sends is logged.
 */
package com.netease.sh.idol;

import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.cocos2dx.cpp.Host;
import org.cocos2dx.cpp.HostRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class TrackingTest {

    @Before
    public void startWithSdkTraces() {
        Host.prepare();
        Host.start();
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppsFlyerLib.getInstance().setDebugLog(true);
        MainActivity.InitTrack();
    }

    @Test
    public void eventsReachFacebookAndAppsFlyer() throws InterruptedException {
        MainActivity.TrackAppActivate();
        // A purchase of 4.99 in EUR for content gem_pack_7 must show up as fb_mobile_purchase with
        // 4.99 as the value to sum.
        MainActivity.TrackPurchase(3, "gems", "gem_pack_7", "EUR", 4.99);
        MainActivity.TrackCompleteRegistration("email");
        MainActivity.TrackAchievedLevel("12");
        MainActivity.TrackUnlockAchievement("first_win");
        MainActivity.TrackCompleteTutorial();

        String facebook = logs("FacebookSDK.AppEvents");
        assertTrue(facebook.contains("\"_eventName\":\"fb_mobile_purchase\""));
        assertTrue(facebook.contains("\"_valueToSum\":4.99"));
        assertTrue(facebook.contains("\"fb_currency\":\"EUR\""));
        assertTrue(facebook.contains("\"fb_content_id\":\"gem_pack_7\""));
        assertTrue(facebook.contains("\"fb_registration_method\":\"email\""));
        assertTrue(facebook.contains("\"fb_level\":\"12\""));
        assertTrue(facebook.contains("\"fb_description\":\"first_win\""));
        assertTrue(facebook.contains("fb_mobile_tutorial_completion"));

        // AppsFlyer sends from its own threads.
        for (String event : new String[]{"af_purchase", "af_complete_registration", "af_level_achieved",
                "af_achievement_unlocked", "af_tutorial_completion"}) {
            // Each event gets up to ten seconds, checked every 50 milliseconds, and the assert
            // after the loop names the missing event.
            long end = System.currentTimeMillis() + 10000;
            while (!logs("AppsFlyer_4.8.13").contains("sendTrackingWithEvent: " + event) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertTrue(event, logs("AppsFlyer_4.8.13").contains("sendTrackingWithEvent: " + event));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void purchaseInACurrencyThatIsNotIso4217Throws() {
        // GEMS is not an ISO 4217 currency code, so the purchase call must throw.
        MainActivity.TrackPurchase(1, "gems", "gem_pack_1", "GEMS", 1.0);
    }

    /**
     * Joins every message under the tag, one per line, so contains can search them all at once.
     */
    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }
}
