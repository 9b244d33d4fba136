package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.config.InterfaceConstants;
import com.lorretix.apps.parenting.util.LorretixUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the saved due date and the days left. On the first run the start button goes on to
 * MainActivity; otherwise it closes the due-date screens and returns to the one that opened them.
 */
public class DateSelectResultActivity extends Activity implements View.OnClickListener {

	/**
	 * Month and day are printed without leading zeros.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年M月d日");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_selector_result);

		long birthdayTimestamp = SharedPreferencesUtil.getLongValue(this, "birthday_timestamp");
		((TextView) findViewById(R.id.date_selector_result_date)).setText(mDateFormat
				.format(new Date(birthdayTimestamp)));
		((TextView) findViewById(R.id.date_selector_result_daysnumber)).setText("距离宝宝出生还有"
				+ Math.max(0, LorretixUtil.daysUntil(birthdayTimestamp)) + "天");

		findViewById(R.id.date_selector_result_back).setOnClickListener(this);
		findViewById(R.id.date_selector_result_startuse).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.date_selector_result_back) {
			finish();
		} else if (v.getId() == R.id.date_selector_result_startuse) {
			// When unset, only the flow closes, and the screen that opened it shows again.
			if (InterfaceConstants.isNeedable) {
				Intent intent = new Intent(this, MainActivity.class);
				// An already open MainActivity is brought back instead of stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			// This screen extends Activity, not BaseActivity, so finishAll misses it and it needs
			// its own finish().
			BaseActivity.finishAll();
			finish();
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
}
