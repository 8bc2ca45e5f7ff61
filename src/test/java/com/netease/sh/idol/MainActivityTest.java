/*
 * Checks MainActivity's static bridge methods under Robolectric with HostRunner. Host.prepare sets
 * up the host and Host.start brings MainActivity up, after which the tests query product data,
 * network state and package metadata. Each test prepares its own host. The product test adds
 * products to the billing object that Host.prepare returns before starting, so they are there once
 * billing is bound.
 */
package com.netease.sh.idol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.vending.billing.PlayBillingStandIn;

import org.cocos2dx.cpp.Host;
import org.cocos2dx.cpp.HostRunner;
import org.cocos2dx.cpp.PanelApp;
import org.cocos2dx.cpp.rymCoreAnd;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(HostRunner.class)
public class MainActivityTest {

    @Test
    public void startCreatesAppAndActivityAndBindsBilling() {
        Host.prepare();
        MainActivity activity = Host.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof PanelApp);
        assertSame(activity, rymCoreAnd.getActivity());
        assertNotNull(activity.mService);
        // NENativeAdapter's first work ran through runOnGLThread.
        assertEquals(1, ShadowLog.getLogsForTag("NENativeAdapter").size());
    }

    @Test
    public void productsComeInPacksOfTwentyWithRunningKeys() throws Exception {
        PlayBillingStandIn billing = Host.prepare();
        List<String> ids = new ArrayList<>();
        // Of item0 to item44, only ids not divisible by three get a product: 45 ids minus the 15
        // multiples of three leave 30.
        for (int i = 0; i < 45; i++) {
            ids.add("item" + i);
            if (i % 3 != 0) {
                billing.addProduct("item" + i, "$" + i, "USD");
            }
        }
        Host.start();
        // The ids are joined with a comma and a space, and the result keys run from 0 to 29 across
        // all 45 ids. Key 0 is item1, the first priced id. Key 9 is the tenth priced id: skipping
        // 0, 3, 6, 9 and 12, that is item14, so its price is $14.
        JSONObject result = new JSONObject(MainActivity.RequestProductsData(String.join(", ", ids)));
        assertEquals(30, result.length());
        assertEquals("item1", result.getJSONObject("0").getString("productId"));
        assertEquals("item44", result.getJSONObject("29").getString("productId"));
        assertEquals("$14", result.getJSONObject("9").getString("price"));
    }

    @Test
    public void productsAreEmptyWhileBillingIsUnbound() {
        Host.prepare();
        // Only create runs here, without Host.start, so billing is not yet bound and the request
        // yields an empty string.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("", MainActivity.RequestProductsData("a,b"));
        controller.destroy();
        // Destroying the activity still unbinds exactly one service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void internetFollowsTheActiveNetwork() {
        Host.prepare();
        MainActivity activity = Host.start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(MainActivity.isInternetConnectionAvailable());
        // With no active network at all, the check reports false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(MainActivity.isInternetConnectionAvailable());
    }

    @Test
    public void packageMetadataReadsIntsAndDefaultsToZero() {
        Host.prepare();
        Host.start();
        // The expected value comes from the google_play_services_version integer resource; an
        // absent key gives 0.
        assertEquals(activityMetaInt(), MainActivity.GetPackageMetadata("com.google.android.gms.version"));
        assertEquals(0, MainActivity.GetPackageMetadata("no.such.key"));
    }

    private static int activityMetaInt() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getResources().getInteger(c.getResources().getIdentifier("google_play_services_version", "integer", c.getPackageName()));
    }
}
