/*
 * Turns the TweetComposer upload result broadcasts into calls on the share listener held by
 * NeshShareTool: UPLOAD_SUCCESS reports success, UPLOAD_FAILURE reports failure, and any other
 * action or a missing listener leads to no call.
 */
package com.welsalix.tool.share.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsalix.tool.NeshShareTool;

public class TwitterShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction())
        {
            case "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS":
                if (NeshShareTool.getInstance(context).getShareListener() != null) {
                    NeshShareTool.getInstance(context).getShareListener().onShareSuccess();
                }
                break;
            case "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE":
                if (NeshShareTool.getInstance(context).getShareListener() != null) {
                    NeshShareTool.getInstance(context).getShareListener().onShareFail();
                }
                break;
        }
    }
}
