package org.cocos2dx.cpp;

import com.netease.sh.idol.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: starts the app under Robolectric as a device would, PanelApp and
 * then MainActivity through onCreate, onStart and onResume, and prints what started. It is no
 * test; the test command does not run it.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(HostRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            Host.prepare().addProduct("gem_pack_small", "$0.99", "USD").addProduct("gem_pack_large", "$9.99", "USD");
            MainActivity activity = Host.start();
            System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName()
                    + ", then " + activity.getClass().getName());
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NEOnlineHelper")) {
                System.out.println("NEOnlineHelper took " + item.msg);
            }
            System.out.println("rymCoreAnd activity: " + rymCoreAnd.getActivity());
            System.out.println("Products: " + MainActivity.RequestProductsData("gem_pack_small,gem_pack_large"));
        }
    }
}
