package com.welsalix.tool.share.line;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.welsalix.tool.R;
import com.welsalix.tool.utils.ToolUtils;

public class LineShareUtil {

    private Context mContext;
    /**
     * Package name checked by ToolUtils.isInstall before each of the three share methods.
     */
    private String mPkgName = "jp.naver.line.android";
    private static LineShareUtil sLineShareUtil;

    private LineShareUtil(Context context) {
        mContext = context;
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner one stops two threads that both passed the first test from building two instances. The
     * context argument is ignored after the first successful call.
     */
    public static LineShareUtil getInstance(Context context) {
        if (sLineShareUtil == null) {
             synchronized(LineShareUtil.class){
                 if(sLineShareUtil == null){
                     sLineShareUtil = new LineShareUtil(context);
                 }
             }
        }
        return sLineShareUtil;
    }

    public void shareText(String text) {
        if (ToolUtils.isInstall(mContext, mPkgName)) {
            String uri = "line://msg/text/" + text;
            Uri u = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, u);
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, R.string.not_install_Line, Toast.LENGTH_SHORT).show();
        }
    }

    public void sharePic(String path) {
        if (ToolUtils.isInstall(mContext, mPkgName)) {
            // The path is placed after the image route as a plain string, with no conversion to a
            // file or content Uri.
            String uri = "line://msg/image/" + path;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, R.string.not_install_Line, Toast.LENGTH_SHORT).show();
        }

    }

    public void shareUrl(String path, String title, String description) {
        if (ToolUtils.isInstall(mContext, mPkgName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + path));
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, R.string.not_install_Line, Toast.LENGTH_SHORT).show();
        }

    }


}
