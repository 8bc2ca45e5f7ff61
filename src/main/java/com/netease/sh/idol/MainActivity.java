/*
 * Hosts the game's Android activity and gives native code a set of static entry points, each of
 * which reaches this activity through mainSelf. At start it binds to the Play billing service, and
 * it answers product price queries in batches of twenty, returning one JSON string. It forwards
 * app-open, purchase, registration, level, achievement and tutorial events to Facebook, AppsFlyer
 * and Firebase. It prepares game data either by extracting the OBB expansion file or by copying
 * the files named in an asset list, running the work on a shared single-thread executor and
 * reporting progress through nativeObbUnzipProgress, with a marker file per versionCode so the
 * work is not repeated. Facebook sharing runs on the UI thread and reports its outcome through
 * nativeShareResult.
 */
package com.netease.sh.idol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.welsalix.tool.NeshShareTool;
import com.welsalix.tool.share.PlatformType;
import com.welsalix.tool.share.ShareContent;
import com.welsalix.tool.share.ShareType;
import com.welsalix.tool.share.callback.WelsalixShareListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netease.nusdk.base.NEActionCallback;
import com.netease.nusdk.base.NENativeAdapter;
import com.netease.nusdk.helper.NEOnlineHelper;
import com.netease.nusdk.helper.NEOnlineInitListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

public class MainActivity extends AppActivity{
    /**
     * Set in onCreate and not cleared anywhere here. Every static method below dereferences it, so
     * calling one before onCreate throws NullPointerException.
     */
    private static MainActivity mainSelf = null;
    /**
     * Created lazily by GetFBEventsLogger and then reused for every Facebook event.
     */
    private AppEventsLogger mEventsLogger = null;
    /**
     * Filled lazily by GetFirebaseAnalytics, either on first tracking call or from InitTrack.
     */
    private FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * Created on the first call to unzip or copyPatchFiles and kept for the activity's lifetime.
     */
    private Executor mThreadPool = null;

    private class Product {
        public String currency;
        public String price;
    }

    static {
        // Runs once, when the class is first loaded, so the library is in memory before onCreate
        // and before any native method is called.
        System.loadLibrary("NEOnlineUnityHelper");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainSelf = this;
        // Starts the NEOnlineHelper SDK with this activity; its init outcome arrives later in
        // onResponse as a status string.
        NEOnlineHelper.onCreate(this, new NEOnlineInitListener() {
            @Override
            public void onResponse(String s, String s1) {
                if (s.equalsIgnoreCase("success")) {
                }
                else if (s.equalsIgnoreCase("fail")) {
                }
            }
        });

        // Callbacks that NENativeAdapter hands back are passed to runOnGLThread, so they run on
        // the Cocos2d-x render thread rather than the thread that produced them.
        NENativeAdapter.init(this, new NEActionCallback() {
            @Override
            public void callback(Runnable runnable) {
                runOnGLThread(runnable);
            }
        });

        // Binding is asynchronous, so mService is still null when onCreate returns and price
        // queries made right after launch return an empty string.
        IabSetup();
    }


    /**
     * The logger is built on first use and the same instance is returned afterwards.
     */
    public AppEventsLogger GetFBEventsLogger() {
        if(null == mEventsLogger) {
            mEventsLogger = AppEventsLogger.newLogger(this);
        }
        return mEventsLogger;
    }

    public FirebaseAnalytics GetFirebaseAnalytics() {
        if(null == mFirebaseAnalytics) {
            // getInstance returns Firebase's process-wide instance; the field only caches it.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each lifecycle callback calls super first and then forwards the same event to
        // NEOnlineHelper; onStart is the only one that does not forward.
        NEOnlineHelper.onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NEOnlineHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NEOnlineHelper.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NEOnlineHelper.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is unbound whenever it was bound, connected or not.
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
        NEOnlineHelper.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code, result code and intent are passed on unchanged, after the base class has
        // seen them.
        NEOnlineHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //-----------------------------------------------------------IAP---------------------------------------------------------
    IInAppBillingService mService;
    /**
     * Together with mService, which stays null until onServiceConnected and is set back to null on
     * disconnect, this connection is the only shared billing state. QuerySkuCurrency tests
     * mService before every query.
     */
    ServiceConnection mServiceConn;

    public void IabSetup()
    {
        // A non-null mService means a live connection already exists, so no second bind is made.
        if (mService == null) {
            mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d("IabSetup:", "Billing service disconnected");
                    // After a disconnect, queries return an empty string until the system
                    // reconnects and onServiceConnected sets the field again.
                    mService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.d("IabSetup:", "Billing service connected.");
                    // asInterface wraps the raw binder in a proxy whose calls become IPC to the
                    // Play Store process.
                    mService = IInAppBillingService.Stub.asInterface(service);
                }
            };

            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // The explicit package makes the intent resolve only to the Play Store app, and
            // bindService on recent Android versions rejects implicit service intents.
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }


    //  productsId 支持多个商品id用逗号分隔开，最多可以一次查询 20条，所以多余20条分段查询
    public String QuerySkuCurrency(String productsId){
        // Stays empty when the service is not connected or when any step below throws, so callers
        // treat "" as a failed query.
        String result = "";

        if(mService == null) {
            Log.d("QuerySkuCurrency", "mService is null");
            return result;
        }
        // Spaces are stripped before splitting, so "a, b ,c" gives the ids a, b and c. An empty
        // input gives one empty id, not an empty list.
        productsId = productsId.replace(" ", "");
        List<String> prdList = Arrays.asList(productsId.split(","));
        ArrayList<String> skuList = new ArrayList<String>();
        for (String id : prdList) {
            Log.d("QuerySkuCurrency Add", id);
            skuList.add(id);
        }

        ArrayList<ArrayList<String>> packs = new ArrayList<ArrayList<String>>();
        // Splits the ids into groups of at most twenty. For 45 ids, n is 2 and mod is 5, giving
        // packs of 20, 20 and 5; for exactly 40 ids mod is 0 and no partial pack is added.
        int n = skuList.size() / 20;
        int mod = skuList.size() % 20;
        for(int i=0; i<n; i++){
            ArrayList<String> tempList = new ArrayList<String>();
            for(String s: skuList.subList(i*20, i*20+20)){
                tempList.add(s);
            }
            packs.add(tempList);
        }

        if (mod != 0){
            ArrayList<String> tempList = new ArrayList<String>();
            for (String s : skuList.subList(n * 20, n * 20 + mod)){
                tempList.add(s);
            }
            packs.add(tempList);
        }

        // Keeps counting across packs, so the keys of the result object run "0", "1", ... with no
        // gaps, whatever pack each item came from.
        int resultIdx = 0;
        try {
            JSONObject r = new JSONObject();
            for (ArrayList<String> skuPartList : packs)
            {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuPartList);

                // In-app billing API version 3, querying one-time products of this package. Each
                // pack is one synchronous binder call.
                Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                int res = skuDetails.getInt("RESPONSE_CODE");
                // A response code of 0 means success; a pack with any other code is skipped, and
                // its items are simply missing from the result.
                if (res == 0)
                {
                    ArrayList<String> resList = skuDetails.getStringArrayList("DETAILS_LIST");
                    for (String tmpRes : resList)
                    {
                        // Each detail entry is itself a JSON string, parsed so it nests as an
                        // object rather than as an escaped string.
                        JSONObject tempJs = new JSONObject(tmpRes);

                        r.put(Integer.toString(resultIdx), tempJs);
                        Log.d("QuerySkuCurrency", tmpRes);
                        resultIdx++;
                    }
                }
            }
            // The result is assigned only after every pack has been processed, so an exception in
            // a later pack discards items already gathered and the method returns "".
            result = r.toString();
            Log.d("QuerySkuCurrency", result);

        } catch (Exception e) {
            Log.d("QuerySkuCurrency", "exceptions");
        }

        return result;
    }

    public static String RequestProductsData(String productsId) {
        // Runs on the caller's thread and blocks there for as long as the billing calls take.
        return mainSelf.QuerySkuCurrency(productsId);
    }

    public static boolean isInternetConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mainSelf.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // False when there is no active network at all, or when the active one reports it is not
        // available.
        return ni != null && ni.isAvailable();
    }

    public static int GetPackageMetadata(String name) {
        int i = 0;
        try {
            Context c = mainSelf.getApplicationContext();
            String pn = c.getPackageName();
            ApplicationInfo appInfo = c.getPackageManager().getApplicationInfo(pn, PackageManager.GET_META_DATA);
            // Reads an integer meta-data entry from the manifest. It yields 0 when the key is
            // missing or the value is not an int, and the method also returns 0 when the package
            // lookup fails.
            i = appInfo.metaData.getInt(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return i;
    }

    //-----------------------------------------------------------TrackTool---------------------------------------------------------
    public static void TrackAppActivate()
    {
        // Reports a launch to AppsFlyer, then logs Firebase's app_open event with an empty
        // parameter bundle.
        AppsFlyerLib.getInstance().trackAppLaunch(mainSelf.getApplicationContext(),"");
        mainSelf.GetFirebaseAnalytics().logEvent("app_open", new Bundle());
    }

    public static void TrackPurchase(int numItems,
                                     String contentType,
                                     String contentId,
                                     String currency,
                                     double price)
    {
        Bundle param = new Bundle();
        param.putString("fb_content_type", contentType);
        param.putString("fb_content_id", contentId);
        param.putInt("fb_num_items", numItems);

        // BigDecimal.valueOf goes through the double's shortest decimal form, so a price of 0.99
        // is logged as 0.99 rather than as a long binary expansion. Currency.getInstance throws
        // for a code that is not an ISO 4217 currency code, and that would stop the AppsFlyer
        // event below as well.
        mainSelf.GetFBEventsLogger().logPurchase( BigDecimal.valueOf(price), Currency.getInstance(currency), param);

        // The same purchase is sent to AppsFlyer under its af_ keys; the price stays a Double here
        // instead of a BigDecimal.
        Map<String, Object> eventValue = new HashMap();
        eventValue.put("af_revenue", price);
        eventValue.put("af_content_type", contentType);
        eventValue.put("af_content_id", contentId);
        eventValue.put("af_currency", currency);
        eventValue.put("af_quantity", numItems);
        AppsFlyerLib.getInstance().trackEvent(mainSelf.getApplicationContext(),
                "af_purchase", eventValue);

    }

    public static void TrackCompleteRegistration(String method)
    {
        // One registration method string is logged to all three services, each under its own event
        // and parameter names.
        Bundle param = new Bundle();
        param.putString("fb_registration_method", method);
        mainSelf.GetFBEventsLogger().logEvent("fb_mobile_complete_registration", param);

        Map<String, Object> eventValue = new HashMap();
        eventValue.put("af_registration_method", method);
        AppsFlyerLib.getInstance().trackEvent(mainSelf.getApplicationContext(),
                "af_complete_registration", eventValue);

        Bundle param1 = new Bundle();
        param1.putString("method", method);
        mainSelf.GetFirebaseAnalytics().logEvent("sign_up", param1);
    }

    public static void TrackAchievedLevel(String level)
    {
        // The level is passed as a string to all three services, with no numeric conversion.
        Bundle param = new Bundle();
        param.putString("fb_level", level);
        mainSelf.GetFBEventsLogger().logEvent("fb_mobile_level_achieved", param);

        Map<String, Object> eventValue = new HashMap();
        eventValue.put("af_level", level);
        AppsFlyerLib.getInstance().trackEvent(mainSelf.getApplicationContext(),
                "af_level_achieved", eventValue);

        Bundle param1 = new Bundle();
        param1.putString("level", level);
        mainSelf.GetFirebaseAnalytics().logEvent("level_up", param1);
    }

    public static void TrackUnlockAchievement(String desc)
    {
        // The description string doubles as Firebase's achievement_id parameter.
        Bundle param = new Bundle();
        param.putString("fb_description", desc);
        mainSelf.GetFBEventsLogger().logEvent("fb_mobile_achievement_unlocked", param);

        Map<String, Object> eventValue = new HashMap();
        eventValue.put("af_description", desc);
        AppsFlyerLib.getInstance().trackEvent(mainSelf.getApplicationContext(),
                "af_achievement_unlocked", eventValue);

        Bundle param1 = new Bundle();
        param1.putString("achievement_id", desc);
        mainSelf.GetFirebaseAnalytics().logEvent("unlock_achievement", param1);
    }

    public static void TrackCompleteTutorial()
    {
        // Tutorial completion carries no parameters, so AppsFlyer gets an empty map and Firebase
        // an empty bundle.
        mainSelf.GetFBEventsLogger().logEvent("fb_mobile_tutorial_completion");

        Map<String, Object> eventValue = new HashMap();
        AppsFlyerLib.getInstance().trackEvent(mainSelf.getApplicationContext(),
                "af_tutorial_completion", eventValue);

        Bundle param1 = new Bundle();
        mainSelf.GetFirebaseAnalytics().logEvent("tutorial_complete", param1);

    }

    public static void InitTrack()
    {
        // Only forces the Firebase instance into existence; the Facebook logger is still created
        // on its first use.
        mainSelf.GetFirebaseAnalytics();
        Log.d("Track:", "InitTrack");
    }


    //-----------------------------------------------------------ObbFile---------------------------------------------------------

    public String getObbFilePath() {
        // Null when the package lookup fails; unZipObbFile checks for that before touching the
        // file.
        String s = null;
        try {
            Context c = getApplicationContext();
            String pn = c.getPackageName();
            PackageInfo pi = c.getPackageManager().getPackageInfo(pn, 0);

            // The name follows Android's expansion file pattern. For versionCode 7 it ends in
            // Android/obb/<package>/main.7.<package>.obb under external storage.
            String basePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();

            // 如：
            // /storage/emulated/legacy/Android/obb/(packagename)/(xx).obb
            // 注意你手机的路径，有的手机会省略emulated
            s = basePath + "/Android/obb/" + pn + File.separator + "main."
                    + pi.versionCode + "." + pn + ".obb";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Queues the extraction and returns at once. The caller learns the job has ended only from a
     * nativeObbUnzipProgress call whose two arguments are equal.
     */
    public void unzip( File zipFile, String outputPath, String versionPath) throws IOException {
        Log.d("unzip", "开始解压:" + zipFile.getAbsolutePath() + " 目标：" + outputPath);
        createDirectoryIfNeeded(outputPath);

        // The single-thread executor is shared with copyPatchFiles, so extraction jobs run one after
        // another and never write concurrently.
        if (mThreadPool == null) {
            mThreadPool = Executors.newSingleThreadExecutor();
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Try-with-resources closes the archive stream whether the loop ends normally or
                // through an IOException.
                try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile))) {//获取Zip格式的输入流
                    ZipEntry zipEntry;
                    String szName = "";
                    // The total starts at 150 as a guess, so early reports are, for example, 1/150
                    // and 2/150 until the real count is known.
                    int total = 150;
                    int progress = 0;
                    while ((zipEntry = inZip.getNextEntry()) != null) {//循环遍历整个Zip文件的每一个文件/文件夹
                        szName = zipEntry.getName();//获取文件的名字，包含相对路径
                        if (zipEntry.isDirectory()) { //是文件夹
                            // Drops the trailing slash of a directory entry, so "data/" becomes
                            // "data".
                            szName = szName.substring(0, szName.length() - 1);//去掉最后的文件分隔符'/'
                            File folder = new File(outputPath + File.separator + szName);
                            // An entry whose resolved path leaves outputPath, such as "../x", is
                            // skipped and logged rather than written.
                            if (!isInsideFolder(new File(outputPath), folder)) {
                                Log.d("unzip", "跳过目标目录之外的条目:" + zipEntry.getName());
                                continue;
                            }
                            folder.mkdirs();//创建文件夹
                            // directories do not count towards progress
                            continue;
                        } else {//是文件
                            File file = new File(outputPath + File.separator + szName);
                            if (!isInsideFolder(new File(outputPath), file)) {
                                Log.d("unzip", "跳过目标目录之外的条目:" + zipEntry.getName());
                                continue;
                            }

                            // Any file left from an earlier run is replaced, not appended to.
                            if (file.exists()) {
                                file.delete();
                            }
                            // Parents are created here because an archive can list a file without
                            // a separate entry for its directory.
                            createDirectoryIfNeeded(file.getParent());
                            file.createNewFile();//创建文件
                            // get the output stream of the file
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                // inZip.read returns -1 at the end of the current entry, not of
                                // the whole archive, so this loop copies exactly one file.
                                int len;
                                byte[] buffer = new byte[1024];
                                // read (len) bytes into buffer
                                while ((len = inZip.read(buffer)) != -1) {
                                    // write (len) byte from buffer at the position 0
                                    out.write(buffer, 0, len);
                                    // Flushes after every 1024-byte chunk, so data reaches the
                                    // file as it is copied.
                                    out.flush();
                                }
                            }
                        }
                        progress++;
                        // Keeps the reported total above progress. With 200 files, the report at
                        // 150 raises total to 151, giving 150/151, then 151/152, and so on up to
                        // 200/201.
                        if (progress >= total)
                            total = progress +1;
                        nativeObbUnzipProgress(progress, total);

                    }
                    // The empty version file marks this versionCode as fully extracted. unZipObbFile
                    // and unZipObb test for it before extracting again.
                    File versionFile = new File(versionPath);
                    // Written even when some entries were skipped as outside the folder, because
                    // skipped entries do not raise an exception.
                    versionFile.createNewFile();

                    // The bump above keeps total greater than progress after every file, so this
                    // final call always runs: 3 files end with 3/3, and an archive with only
                    // directories ends with 0/0.
                    if (total > progress) {
                        nativeObbUnzipProgress(progress, progress);
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure is reported as 1/1, the same shape as completion. No marker is
                    // written, so the next call extracts again.
                    nativeObbUnzipProgress(1, 1);
                }
            }
        });
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the comparison. Adding the
     * separator stops base /data/out from accepting /data/out2/x, while the folder itself still
     * counts as inside.
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * mkdirs creates every missing path level, and the return value is ignored. The path is
     * returned unchanged.
     */
    public String createDirectoryIfNeeded(String folderPath) {
        File folder = new File(folderPath);
        if (!(folder.exists() && folder.isDirectory())) {
            folder.mkdirs();
        }
        return folderPath;
    }

    /**
     * Returns true only when an extraction was queued. It returns false when there is no OBB, the
     * package lookup fails, an IOException occurs, or the marker for this versionCode already
     * exists.
     */
    public boolean unZipObbFile( String outputPath)
    {
        String obbFilePath = getObbFilePath();
        if(null == obbFilePath)
            return false;

        File obbFile = new File(obbFilePath);
        if (!obbFile.exists()) {
            Log.d("unZipObb", "无法找到obb文件:" + obbFilePath);
            return false;
        }

        try {
            Context c = getApplicationContext();
            String pn = c.getPackageName();

            PackageInfo pi;
            try {
                pi = c.getPackageManager().getPackageInfo(pn, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            File outputFolder = new File(outputPath);
            // The marker is named after the versionCode, for example 7.txt inside the output
            // folder, so installing a new version triggers a fresh extraction.
            String versionPath = outputFolder + File.separator + pi.versionCode +".txt";

            if(!outputFolder.exists())
            {
                outputFolder.mkdirs();
                // The folder is absent, so there can be no marker and extraction starts at once.
                unzip(obbFile, outputFolder.getAbsolutePath(), versionPath);
                return true;
            }
            else if(outputFolder.listFiles() == null)
            {
                // listFiles is null when the path exists but is not a readable directory. An
                // existing empty directory gives an empty array instead and goes on to the marker
                // check below.
                unzip(obbFile, outputFolder.getAbsolutePath(), versionPath);
                return true;
            }
            else
            {
                File versionFile = new File(versionPath);

                if(!versionFile.exists())
                {
                    Log.d("unZipObb", versionPath+"不存在，所以判断，这个版本还未解压或者被删除");
                    // File.delete removes only an empty directory, so with existing contents this
                    // call has no effect and extraction overwrites files in place.
                    outputFolder.delete();
                    unzip(obbFile, outputFolder.getAbsolutePath(), versionPath);
                    return true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Prefers the file list at pack/obbfiles/patch.files in the assets. When that list is absent,
     * or the asset folder cannot be listed, it falls back to the OBB file. The return value has
     * the same meaning as in unZipObbFile.
     */
    public boolean unZipObb(String outputPath) {
        String obbFileFolder = "pack/obbfiles";
        String obbName = "patch.files";
        String obbFilePath = obbFileFolder + File.separator + obbName;

        try {
            Context c = getApplicationContext();
            // AssetManager.list returns an empty array for a folder that does not exist, so a
            // missing folder also leads to the OBB fallback.
            String[] names = c.getAssets().list(obbFileFolder);
            boolean existObbFile = false;
            for(int i=0; i<names.length; i++){
                if(names[i].equals(obbName)){
                    existObbFile = true;
                    break;
                }
            }

            if(!existObbFile)
                return unZipObbFile(outputPath);
        }
        catch (IOException e) {
            e.printStackTrace();
            return unZipObbFile(outputPath);
        }

        try {
            Context c = getApplicationContext();
            String pn = c.getPackageName();

            PackageInfo pi;
            try {
                pi = c.getPackageManager().getPackageInfo(pn, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            File outputFolder = new File(outputPath);
            // Uses the same marker naming as unZipObbFile, so a marker written by either source
            // stops both from running again for the same versionCode.
            String versionPath = outputFolder + File.separator + pi.versionCode + ".txt";

            if(!outputFolder.exists())
            {
                outputFolder.mkdirs();
                // Only the asset path of the list is passed; the file names are read from it
                // later, on the executor thread.
                copyPatchFiles(obbFilePath, outputFolder.getAbsolutePath(), versionPath);
                return true;
            }
            else if(outputFolder.listFiles() == null)
            {
                copyPatchFiles(obbFilePath, outputFolder.getAbsolutePath(), versionPath);
                return true;
            }
            else
            {
                File versionFile = new File(versionPath);
                if(!versionFile.exists())
                {
                    Log.d("CopyPatchFiles", versionPath+"不存在，所以判断，这个版本还未解压或者被删除");
                    // Same as in unZipObbFile: a non-empty folder is not removed, and its files
                    // are overwritten by the copy.
                    outputFolder.delete();
                    copyPatchFiles(obbFilePath, outputFolder.getAbsolutePath(), versionPath);
                    return true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void copyPatchFiles( final String listFilePath, final String outputPath,  final String versionPath) throws IOException {
        Log.d("unzip", "开始拷贝:" + listFilePath + " 目标：" + outputPath);
        createDirectoryIfNeeded(outputPath);

        if (mThreadPool == null) {
            mThreadPool = Executors.newSingleThreadExecutor();
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // the list file itself plus every "./" entry it names
                    List<String> resultFile = new ArrayList<String>();
                    // The list's own name, "patch.files", is copied first, so the list ends up in
                    // the output folder next to the files it names.
                    resultFile.add(listFilePath.substring(listFilePath.lastIndexOf("/")+1));
                    BufferedReader reader = null;

                    String line;
                    try {
                        reader = new BufferedReader(new InputStreamReader(getAssets().open(listFilePath)));
                        while ((line = reader.readLine()) != null) {
                            // Only the first comma-separated field is used. A line such as
                            // "./res/a.png,1234" yields "res/a.png", and lines whose first field
                            // has no "./" are ignored.
                            String temp[] = line.split(",");

                            if (temp.length >0 &&  temp[0].contains("./") )
                            {
                                // replace strips every "./" in the field, not only a leading one.
                                String filePath = temp[0].replace("./", "");
                                resultFile.add(filePath);
                            }
                        }
                    } catch (IOException e) {
                        // If the list cannot be read, resultFile keeps just the list name and the
                        // copy loop still runs with it.
                        Log.d("CopyFiles", e.toString());
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                Log.d("CopyFiles", e.toString());
                            }
                        }
                    }

                    // For "pack/obbfiles/patch.files" this is "pack/obbfiles", and each name is
                    // opened relative to it.
                    String assetFolder = listFilePath.substring(0, listFilePath.lastIndexOf("/"));
                    int rfSize = resultFile.size();
                    boolean copied = true;
                    for(int i=0; i<resultFile.size();i++)
                    {
                        String fileName = resultFile.get(i);
                        // An asset missing from the APK throws here; it is counted as a failed
                        // copy and the loop goes on with the next name.
                        try (InputStream ins = getAssets().open(assetFolder+ File.separator +fileName))
                        {

                            File file = new File(outputPath + File.separator + fileName);
                            if (file.exists()) {
                                file.delete();
                            }

                            createDirectoryIfNeeded(file.getParent());

                            file.createNewFile();//创建文件
                            // get the output stream of the file
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                int len;
                                byte[] buffer = new byte[1024];
                                // read (len) bytes into buffer
                                while ((len = ins.read(buffer)) != -1) {
                                    // write (len) byte from buffer at the position 0
                                    out.write(buffer, 0, len);
                                    out.flush();
                                }
                            }
                        }
                        catch (IOException e)
                        {
                            // A file that fails to copy leaves the version marker unwritten, so
                            // the next UnzipObb copies again.
                            copied = false;
                            e.printStackTrace();
                            Log.d("CopyFiles", e.toString());
                        }
                        // Progress is the 0-based index, so the loop reports 0/size up to
                        // size-1/size. The call after the loop then reports size/size.
                        nativeObbUnzipProgress(i, rfSize);
                    }

                    if (copied) {
                        File versionFile = new File(versionPath);
                        versionFile.createNewFile();
                    }

                    if(rfSize <=0) rfSize =1;
                    // The final report always has equal arguments; resultFile holds at least the
                    // list name, so for a list naming two files this reports 3/3.
                    nativeObbUnzipProgress(rfSize, rfSize);


                }
                catch (IOException e) {
                    e.printStackTrace();
                    // Reached for errors outside the per-file handler, such as failing to create
                    // the marker file, and reported as 1/1 like a completion.
                    nativeObbUnzipProgress(1, 1);
                }
            }
        });
    }

    static public boolean UnzipObb(String filePath)
    {
        // Static bridge with the same return value as unZipObb; the copy or extraction itself
        // continues after it returns.
        return mainSelf.unZipObb(filePath);
    }

    //-----------------------------------------------------------ShareTool---------------------------------------------------------
    public static void ShareWithUI(final String title, final String desc, final String url, final String imgPath, final int shareType)
    {
        // The share is built and started on the UI thread; the method returns before it begins,
        // and the outcome arrives only through nativeShareResult.
        mainSelf.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ShareContent shareContent = new ShareContent();
                // Null or empty fields are left unset on the content instead of being set to an
                // empty value.
                if(!TextUtils.isEmpty(title))
                {
                    shareContent.setTitle(title);
                }

                if(!TextUtils.isEmpty(desc))
                {
                    shareContent.setDescription(desc);
                }

                if(!TextUtils.isEmpty(url))
                {
                    shareContent.setUrl(url);
                }

                if(!TextUtils.isEmpty(imgPath))
                {
                    // The asset path is stored as the thumbnail before the image is read, so if
                    // opening the asset fails the content still carries the path but has no
                    // bitmap.
                    shareContent.setThumbmail(imgPath);
                    try (InputStream is = mainSelf.getAssets().open(imgPath)) {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte buffer[] = new byte[512];
                        int count;
                        while((count = is.read(buffer))!=-1)
                        {
                            outputStream.write(buffer, 0, count);
                        }

                        // decodeByteArray returns null for data it cannot decode, and that null is
                        // then set as the image.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.toByteArray().length);
                        shareContent.setImg(bitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                ShareType st = ShareType.SHARE_TYPE_TEXT;
                // Codes 1 to 4 choose text, image, web page, or text plus image; any other value
                // keeps the text default.
                switch (shareType)
                {
                    case 1: st = ShareType.SHARE_TYPE_TEXT; break;
                    case 2: st = ShareType.SHARE_TYPE_BMP; break;
                    case 3: st = ShareType.SHARE_TYPE_WEBPAGE; break;
                    case 4: st = ShareType.SHARE_TYPE_TEXT_AND_BMP; break;
                }


                // The target platform is always Facebook, whatever content type is chosen.
                NeshShareTool.getInstance(mainSelf).shareToPlatform(shareContent, st, PlatformType.PLATFORM_TYPE_FACEBOOK,
                new WelsalixShareListener() {
                    @Override
                    public void onShareSuccess() {
                        Log.d("share","share success");
                        // Result codes sent to native: 0 for success, 1 for failure, 2 when the
                        // share tool reports that it has finished.
                        nativeShareResult(0);
                    }

                    @Override
                    public void onShareFail() {
                        Log.d("share","share failed");
                        nativeShareResult(1);
                    }

                    @Override
                    public void onFinish() {
                        Log.d("share","share finish");
                        nativeShareResult(2);
                    }
                });
            }
        });

    }

    /**
     * Implemented in native code and static, so the share callbacks can call it without any object
     * reference.
     */
    public static native void nativeShareResult(int result);
    /**
     * Receives progress and size pairs from the extraction and copy jobs on the executor thread;
     * equal values mark the end of a job, whether it succeeded or failed.
     */
    public static native void nativeObbUnzipProgress(int progress, int size);
}
