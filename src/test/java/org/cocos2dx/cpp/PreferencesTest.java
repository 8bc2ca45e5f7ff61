/*
 * Checks that the version code and resource path round-trip through rymAnd_Preferences and
 * rymCoreAnd once MainActivity has started.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.sh.idol.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class PreferencesTest {

    @Test
    public void preferencesAndCoreGettersWorkThroughTheActivity() {
        Host.prepare();
        MainActivity activity = Host.start();

        // Nothing is saved on a fresh start, so the load gives 0; a null context gives -1, as the
        // last check shows.
        assertEquals(0, rymAnd_Preferences.loadVersionCode(activity));
        assertTrue(rymAnd_Preferences.saveVersionCode(activity, rymCoreAnd.getVersionCode()));
        // The saved value 1 is what rymCoreAnd.getVersionCode returned for this build.
        assertEquals(1, rymAnd_Preferences.loadVersionCode(activity));

        assertTrue(rymCoreAnd.saveMainResourcePath("/data/res"));
        assertEquals("/data/res", rymAnd_Preferences.getPreferences(activity).getString("resource_path", null));
        assertSame(activity.getAssets(), rymCoreAnd.getAssetManager());
        assertEquals(-1, rymAnd_Preferences.loadVersionCode(null));
    }
}
