/*
 * Shares through the Twitter TweetComposer dialog once the Twitter app package is found installed,
 * and shows a toast otherwise. A single instance is created lazily, but its context is replaced on
 * every getInstance call, so the most recent caller's context launches the composer. Image paths
 * come from the ShareContent thumbnail and become a file Uri below API level N and a FileProvider
 * Uri from N on.
 */
package com.welsalix.tool.share.twitter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.welsalix.tool.R;
import com.welsalix.tool.share.ShareContent;
import com.welsalix.tool.utils.ToolUtils;
import com.welsalix.tool.web.FileProvider7;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class TwitterShareUtil {
    private Context mContext;
    private String mPkgName = "com.twitter.android";
    private static TwitterShareUtil sTwitterShareUtil;

    private TwitterShareUtil(){ }

    /**
     * Call this right before sharing with the context that should start the composer, since the
     * stored context is overwritten on each call.
     */
    public static TwitterShareUtil getInstance(Context context) {

        if (sTwitterShareUtil == null) {
            sTwitterShareUtil = new TwitterShareUtil();
        }
        sTwitterShareUtil.mContext = context;
        return sTwitterShareUtil;
    }

    /**
     * Only the text goes to the composer; no image or link is attached.
     */
    public void shareText(String text) {
        if (ToolUtils.isInstall(mContext, mPkgName)) {
            new TweetComposer.Builder(mContext).text(text).show();
        } else {
            Toast.makeText(mContext, R.string.not_install_twitter, Toast.LENGTH_SHORT).show();
        }
    }

    public void sharePic(ShareContent shareContent) {
        if (ToolUtils.isInstall(mContext, mPkgName)) {
            File file = new File(shareContent.getThumbmail());
            Uri u = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                u = Uri.fromFile(file);
            } else {
                u = FileProvider7.getUriForFile(mContext, file);
            }
            new TweetComposer.Builder(mContext).image(u).show();
        } else {
            Toast.makeText(mContext, R.string.not_install_twitter, Toast.LENGTH_SHORT).show();
        }
    }

    public void shareUrl( ShareContent shareContent) {
        if (ToolUtils.isInstall(mContext, mPkgName)) {

            try {

                File file = new File(shareContent.getThumbmail());
                Uri u = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    u = Uri.fromFile(file);
                } else {
                    u = FileProvider7.getUriForFile(mContext, file);
                }
                // The composer gets the description as text, the thumbnail image and the link; a
                // malformed URL string makes new URL throw, and then no composer is shown and only
                // the stack trace is printed.
                new TweetComposer.Builder(mContext).text(shareContent.getDescription()).image(u).url(new URL(shareContent.getUrl())).show();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, R.string.not_install_twitter, Toast.LENGTH_SHORT).show();
        }
    }
}
