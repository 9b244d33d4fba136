package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretix.apps.parenting.R;
import com.umeng.analytics.MobclickAgent;

/**
 * A plain screen: a title bar whose back button finishes, and one text showing what the screen
 * was handed. Subclasses give the title and the text.
 */
public abstract class PlainScreenActivity extends Activity implements View.OnClickListener {

	protected abstract String getTitleText();

	protected abstract String getContentText();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list_activity);
		findViewById(R.id.btn_left).setOnClickListener(this);
		((TextView)findViewById(R.id.txt_center)).setText(getTitleText());
		((TextView)findViewById(R.id.txt_content)).setText(getContentText());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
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
