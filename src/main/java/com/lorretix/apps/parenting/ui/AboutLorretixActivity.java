/*
 * Fills the plain-screen layout with a fixed title, and with a body made of the app name and the
 * version name read by LorretixUtil.
 */
package com.lorretix.apps.parenting.ui;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.util.LorretixUtil;

/**
 * About: the app's name and version.
 */
public class AboutLorretixActivity extends PlainScreenActivity {

	@Override
	protected String getTitleText() {
		return "关于我们";
	}

	@Override
	protected String getContentText() {
		return getString(R.string.app_name) + "\n版本:" + LorretixUtil.getAppVersionName(this);
	}
}
