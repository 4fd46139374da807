package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

import com.jalvino.cpl.lg.R;
import com.ralleren.game.push.LocalPushManager;

/**
 * The game's main activity: sets WeChat and push going for the Lua scripts.
 */
public class AppActivity extends Activity {
	private static final String TAG = "AppActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXApiManager.init(this, getString(R.string.channel));
		WXApiManager.getInstance().regToWX();
		LocalPushManager.init(this, TAG);
	}

	@Override
	protected void onDestroy() {
		WXApiManager.getInstance().unregisterReceiver();
		super.onDestroy();
	}
}
