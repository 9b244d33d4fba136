package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Launcher: the first run (no due date saved yet) goes to StartActivity, later runs to
 * MainActivity.
 */
public class WelcomeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		if (SharedPreferencesUtil.getStringValue(this, "birthday") == null) {
			intent = new Intent(this, StartActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
