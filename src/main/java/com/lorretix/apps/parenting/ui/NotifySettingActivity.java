package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.service.LorretixApplication;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Notification settings: the minutes between message checks ("notify_alert") and the hour of the
 * daily reminder ("notify_time"), both saved as int.
 */
public class NotifySettingActivity extends Activity implements View.OnClickListener {
	private TextView mTxtAlerm;
	private TextView mTxtTime;
	private String[] mAlermItems;
	private String[] mAlermValues;
	private String[] mTimeItems;
	private String[] mTimeValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_setting_activity);

		mAlermItems = getResources().getStringArray(R.array.notify_alerm_items);
		mAlermValues = getResources().getStringArray(R.array.notify_alerm_values);
		mTimeItems = getResources().getStringArray(R.array.notify_time_items);
		mTimeValues = getResources().getStringArray(R.array.notify_time_values);

		mTxtAlerm = (TextView) findViewById(R.id.txt_notify_alerm);
		mTxtTime = (TextView) findViewById(R.id.txt_notify_summ);

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.layout_alerm).setOnClickListener(this);
		findViewById(R.id.layout_notify).setOnClickListener(this);

		showChoice(mTxtAlerm, mAlermItems, mAlermValues, "notify_alert");
		showChoice(mTxtTime, mTimeItems, mTimeValues, "notify_time");
	}

	/**
	 * Index of the saved value among the values, or -1 when it is not one of them.
	 */
	private int findIndex(String[] values, String key) {
		int saved = SharedPreferencesUtil.getIntValue(this, key);
		for (int i = 0; i < values.length; i++) {
			if (Integer.parseInt(values[i]) == saved) {
				return i;
			}
		}
		return -1;
	}

	private void showChoice(TextView textView, String[] items, String[] values, String key) {
		int index = findIndex(values, key);
		if (index != -1) {
			textView.setText(items[index]);
		} else {
			textView.setText("未设置");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.layout_alerm) {
			new AlertDialog.Builder(this)
					.setTitle("消息提醒间隔")
					.setSingleChoiceItems(mAlermItems, findIndex(mAlermValues, "notify_alert"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferencesUtil.setValue(NotifySettingActivity.this,
											"notify_alert", Integer.parseInt(mAlermValues[which]));
									mTxtAlerm.setText(mAlermItems[which]);
									// The message alarm reads the interval when it is armed.
									((LorretixApplication) getApplication()).resetMessageNotify();
									dialog.dismiss();
								}
							}).show();
		} else if (v.getId() == R.id.layout_notify) {
			new AlertDialog.Builder(this)
					.setTitle("每日提醒时间")
					.setSingleChoiceItems(mTimeItems, findIndex(mTimeValues, "notify_time"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The hourly local reminder reads this hour on each run.
									SharedPreferencesUtil.setValue(NotifySettingActivity.this,
											"notify_time", Integer.parseInt(mTimeValues[which]));
									mTxtTime.setText(mTimeItems[which]);
									dialog.dismiss();
								}
							}).show();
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
