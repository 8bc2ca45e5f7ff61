package com.welsalix.tool.web;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * content:// Uris for files handed to other apps on Android 7 and later, through the
 * FileProvider that the app declares with the authority "(package).fileprovider".
 */
public class FileProvider7 {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
