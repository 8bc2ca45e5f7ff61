/*
 * Sets up the device side of a test in Robolectric's shadows before the app runs. prepare grants
 * the network permissions and answers a bind to Play's billing service with a new
 * PlayBillingStandIn, which the caller can fill with products. start then brings up MainActivity,
 * so callers run prepare first. install and installFacebookApp add packages to the shadow package
 * manager. The latter also adds a content provider answered in this process by VersionsProvider
 * and an activity that matches a given action.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.netease.sh.idol.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's part of a start, for the start command and the tests: the manifest's permissions
 * granted, other apps installed, and Play's billing binder handed in.
 */
public class Host {

    /**
     * Each call registers a new billing object and returns it, so a caller can add products before
     * start, as Start does.
     */
    public static PlayBillingStandIn prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        PlayBillingStandIn billing = new PlayBillingStandIn();
        // A bindService call gets the billing binder only when its intent carries this action and
        // this package.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        return billing;
    }

    /** Starts MainActivity through onCreate, onStart and onResume, and lets the main thread run. */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Registers a bare package with names only, and no activities, providers or signatures;
     * installFacebookApp builds on it.
     */
    public static PackageInfo install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * Installs a Facebook app that the Facebook SDK takes for the real one: a versions provider
     * answering the protocol versions, and an activity for the SDK's action. The SDK trusts an
     * unsigned app on a debuggable app of a "generic" build.
     */
    public static void installFacebookApp(String packageName, String authority, String action, int... versions) {
        Application app = RuntimeEnvironment.getApplication();
        // Both changes apply to the whole test application and build, not just to the package
        // being installed.
        ShadowBuild.setBrand("generic");
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.packageName = packageName;
        provider.name = packageName + ".VersionsProvider";
        // install registers the package without providers; info then gets the provider and is
        // installed again so that the package manager lists it.
        PackageInfo info = install(packageName);
        info.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Queries on this authority go to VersionsProvider through the resolver, with no other
        // process involved.
        ShadowContentResolver.registerProviderInternal(authority, new VersionsProvider(versions));
        // For example, installFacebookApp("a.b", ...) gives the component
        // a.b/a.b.PlatformActivity.
        ComponentName activity = new ComponentName(packageName, packageName + ".PlatformActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        // CATEGORY_DEFAULT is added because an implicit intent passed to startActivity matches
        // only filters that include that category.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /**
     * Answers every query with a single "version" column, whatever the uri, projection or
     * selection; insert, update and delete change nothing.
     */
    private static class VersionsProvider extends ContentProvider {
        private final int[] mVersions;

        VersionsProvider(int[] versions) {
            mVersions = versions;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"version"});
            // One row per number, in the order passed: versions 3 and 5 give the rows 3 then 5,
            // and no versions give an empty cursor.
            for (int version : mVersions) {
                cursor.addRow(new Object[]{version});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so the resolver can use it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
