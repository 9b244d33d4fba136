package com.lorretix.apps.parenting.ui;

/**
 * The signed-in user's sent messages; opened without extras.
 */
public class OutboxListActivity extends PlainScreenActivity {

	@Override
	protected String getTitleText() {
		return "发件箱";
	}

	@Override
	protected String getContentText() {
		return "暂无发出的消息";
	}
}
