package com.welsalix.tool;

import android.app.Activity;

/**
 * Base of the share activities: each one starts a share and finishes when its result is in.
 */
public class BaseActivity extends Activity {
}
