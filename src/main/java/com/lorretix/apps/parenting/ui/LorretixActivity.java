package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.os.Bundle;

import com.lorretix.apps.parenting.service.LorretixApplication;

/**
 * Base of the screens that need the application object; mApplication is set in onCreate.
 */
public class LorretixActivity extends Activity {

	protected LorretixApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the rest of a subclass's onCreate runs, so subclasses can use it after
		// calling super.onCreate.
		mApplication = (LorretixApplication) getApplication();
	}
}
