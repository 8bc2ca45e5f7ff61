/*
 * Configures and shows a full-screen page. onCreate reads the extras WelsalixTool.show puts in the
 * intent, fixes the screen orientation, colours and sizes the navigation bar, and wires the
 * optional title and back button. It then loads the Url extra into a WebView with JavaScript on.
 * The back button and the page-title callback both reach views set up in this one method, and link
 * handling is decided once from the mTypeOfLink extra.
 */
package com.welsalix.tool.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welsalix.tool.R;
import com.welsalix.tool.WelsalixTool;
import com.welsalix.tool.utils.ToolUtils;

/**
 * Shows a page with a navigation bar, as WelsalixTool.show sets it up through its intent extras.
 */
public class BolrendWebView extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only these three values change the orientation; any other value keeps the activity's
        // default.
        switch ((WelsalixTool.ScreenOrientation) intent.getSerializableExtra("mScreenOrientation")) {
            case PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case SENSORLANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case SENSOR:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
        setContentView(R.layout.bolrend_web_view);

        View bar = findViewById(R.id.navigation_bar);
        bar.setBackgroundColor(intent.getIntExtra("mNavigationBarColor", 0));
        // A height of 0 keeps the layout's own bar height. PERCENTAGE is a percentage of the
        // screen height, DPI a height in dp.
        float height = intent.getFloatExtra("mNavigationBarHeight", 0);
        if (height > 0) {
            ViewGroup.LayoutParams lp = bar.getLayoutParams();
            if (intent.getSerializableExtra("mNavigationBarType") == WelsalixTool.NavigationBarType.PERCENTAGE) {
                // For example, 10 percent on a screen 1920 pixels high gives 192 pixels.
                lp.height = (int) (getResources().getDisplayMetrics().heightPixels * height / 100);
            } else {
                // For example, 48 dp at a density of 2 gives 96.5, which is truncated to 96
                // pixels.
                lp.height = ToolUtils.dip2pixel(this, height);
            }
            bar.setLayoutParams(lp);
        }

        final TextView title = findViewById(R.id.title);
        if (intent.getBooleanExtra("isShowTitle", false)) {
            title.setVisibility(View.VISIBLE);
        }
        if (intent.getBooleanExtra("isBackEnable", false)) {
            View back = findViewById(R.id.back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back steps through the page history first and closes the activity only when
                    // no earlier page is left.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }

        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Read once into a final local so the WebViewClient below can use it.
        final boolean linksOut = intent.getSerializableExtra("mTypeOfLink") == WelsalixTool.LinkStyle.OUT;
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // OUT hands every link to an outside browser; IN keeps it in this view.
                if (linksOut) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // Returning true stops this view from loading the link; returning false below
                    // lets it load here.
                    return true;
                }
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The title view follows each page's title and is set whether or not isShowTitle
                // made it visible.
                title.setText(pageTitle);
            }
        });
        mWebView.loadUrl(intent.getStringExtra("Url"));
    }
}
