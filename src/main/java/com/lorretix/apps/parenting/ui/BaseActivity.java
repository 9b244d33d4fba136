package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Base of the due-date screens (method choice, date picker, calculator). It keeps the open ones
 * so that DateSelectResultActivity can close the whole flow at once.
 */
public class BaseActivity extends Activity {

	private static ArrayList<Activity> mActivities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivities.add(this);
	}

	@Override
	protected void onDestroy() {
		// Removed so a destroyed screen isn't kept alive by the static list.
		mActivities.remove(this);
		super.onDestroy();
	}

	/**
	 * Finishes every open due-date screen.
	 */
	public static void finishAll() {
		// Loops over a copy so that entries removed in onDestroy can't disturb the loop.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
	}
}
