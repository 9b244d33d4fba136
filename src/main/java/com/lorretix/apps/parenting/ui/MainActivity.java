/*
 * The home screen places an AdBannerView built from the saved birthday above a set of buttons, and
 * each button opens one feature screen. onClick maps the clicked view's id to an Intent and starts
 * it only when an id matched. The banner is created in onCreate and torn down in onDestroy, and
 * analytics sessions follow onResume and onPause.
 */
package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lorretix.apps.comm.view.ad.AdBannerView;
import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Home screen: the banner for the saved due month and one entry per feature.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * The bundled recipe page, assets/htmls/1.html.
	 */
	private static final int KITCHEN_PAGE_ID = 1;

	private AdBannerView mAdBannerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		String birthday = SharedPreferencesUtil.getStringValue(this, "birthday");
		// The banner gets the birthday as saved when this screen was created.
		mAdBannerView = new AdBannerView(this, birthday);
		((LinearLayout) findViewById(R.id.layout_ads)).addView(mAdBannerView);

		findViewById(R.id.main_activity_btn_left).setOnClickListener(this);
		findViewById(R.id.main_activity_btn_right).setOnClickListener(this);
		findViewById(R.id.main_activity_yuesao).setOnClickListener(this);
		findViewById(R.id.main_activity_tool).setOnClickListener(this);
		findViewById(R.id.main_activity_kitchen).setOnClickListener(this);
		findViewById(R.id.main_activity_communicate).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		if (v.getId() == R.id.main_activity_yuesao) {
			intent = new Intent(this, YuesaoListActivity.class);
		} else if (v.getId() == R.id.main_activity_tool) {
			intent = new Intent(this, PregnancyCalculatorActivity.class);
		} else if (v.getId() == R.id.main_activity_kitchen) {
			intent = new Intent(this, KitchenDetailActivity.class);
			intent.putExtra("_id", KITCHEN_PAGE_ID);
		} else if (v.getId() == R.id.main_activity_communicate) {
			intent = new Intent(this, TopicPostActivity.class);
			intent.putExtra("group_id", 0);
			// Read from preferences at each tap, so this uses the current saved birthday rather
			// than the value read in onCreate.
			intent.putExtra("birthday", SharedPreferencesUtil.getStringValue(this, "birthday"));
		} else if (v.getId() == R.id.main_activity_btn_right) {
			intent = new Intent(this, MineActivity.class);
		} else if (v.getId() == R.id.main_activity_btn_left) {
			intent = new Intent(this, SettingActivity.class);
		}
		// An id not matched above leaves intent null, and the click does nothing.
		if (intent != null) {
			startActivity(intent);
		}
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

	@Override
	protected void onDestroy() {
		// Stops the banner's auto-scroll, which would otherwise keep this screen alive.
		mAdBannerView.detory();
		super.onDestroy();
	}
}
