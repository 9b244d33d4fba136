/*
 * Shows the two ways to set the due date and a help icon. Tapping the icon hides it and shows the
 * info panel. Tapping a method logs an analytics event, saves the choice under "method" in
 * SharedPreferences, and opens DateSelectActivity with the same number in the "methodId" extra.
 */
package com.lorretix.apps.parenting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public class DateSelectMethodActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * These values must match the method numbers DateSelectActivity checks: 1 means pick the due
	 * date, 2 means calculate it from the last period.
	 */
	private final int FIRST_METHOD = 1;
	private final int SECOND_METHOD = 2;
	
	private int method;
	private TextView firstTv;
	private LinearLayout second;
	private LinearLayout layouInfo;
	private ImageView imgHelp;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_slector_method);
		
		firstTv = (TextView) findViewById(R.id.first_method);
		second = (LinearLayout) findViewById(R.id.second_method);
		
		firstTv.setOnClickListener(this);
		second.setOnClickListener(this);
		
		layouInfo = (LinearLayout) findViewById(R.id.layout_info);
		imgHelp = (ImageView) findViewById(R.id.img_help);
		
		layouInfo.setOnClickListener(this);
		imgHelp.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_help:
			// The help icon swaps itself for the info panel; nothing here hides the panel again.
			imgHelp.setVisibility(View.GONE);
			layouInfo.setVisibility(View.VISIBLE);
			break;
		case R.id.first_method:
			MobclickAgent.onEvent(getBaseContext(), "首次", "首次预产期计算按钮");
			method = FIRST_METHOD;
			// The choice is kept in SharedPreferences as well as sent in the intent extra.
			SharedPreferencesUtil.setValue(this, "method", method);
			startActivity(new Intent(this, DateSelectActivity.class).putExtra("methodId", FIRST_METHOD));
			break;
		case R.id.second_method:
			MobclickAgent.onEvent(getBaseContext(), "首次", "首次预产期使用月经计算按钮");
			method = SECOND_METHOD;
			SharedPreferencesUtil.setValue(this, "method", method);
			startActivity(new Intent(this, DateSelectActivity.class).putExtra("methodId", SECOND_METHOD));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls paired between onResume and onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
