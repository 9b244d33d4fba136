/*
 * A plain screen that shows the birthday and type extras and makes the title bar's right button
 * visible as a post button. A tap on that button opens TopicPostForOtherActivity with the same
 * birthday; every other tap goes to the parent's handler.
 */
package com.lorretix.apps.parenting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorretix.apps.parenting.R;

/**
 * The birth-month circle of "birthday" (yyyyMM), opened with a "type"; its post button opens
 * TopicPostForOtherActivity for that circle.
 */
public class ForumActivity extends PlainScreenActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View btnPost = findViewById(R.id.btn_right);
		btnPost.setVisibility(View.VISIBLE);
		btnPost.setOnClickListener(this);
	}

	@Override
	protected String getTitleText() {
		return "同龄圈";
	}

	@Override
	protected String getContentText() {
		// getIntExtra falls back to 0 when no type was passed, so a missing type shows as 0.
		return "出生月份:" + getIntent().getStringExtra("birthday") + "\n类型:"
				+ getIntent().getIntExtra("type", 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_right) {
			Intent intent = new Intent(this, TopicPostForOtherActivity.class);
			intent.putExtra("birthday", getIntent().getStringExtra("birthday"));
			startActivity(intent);
		} else {
			// Leaves the parent's own buttons, such as back, to the parent.
			super.onClick(v);
		}
	}
}
