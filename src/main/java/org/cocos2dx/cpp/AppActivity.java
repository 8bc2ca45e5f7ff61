package org.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's cocos2d-x activity. It hands itself to rymCoreAnd for the activity's lifetime.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rymCoreAnd.onCreate(this);
	}

	@Override
	protected void onDestroy() {
		rymCoreAnd.onDestroy();
		super.onDestroy();
	}
}
