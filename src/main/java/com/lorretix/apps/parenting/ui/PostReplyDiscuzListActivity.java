package com.lorretix.apps.parenting.ui;

/**
 * The user's posts ("type" "post") or replies ("type" "reply"), with the "flag" of the opener.
 */
public class PostReplyDiscuzListActivity extends PlainScreenActivity {

	@Override
	protected String getTitleText() {
		return "reply".equals(getIntent().getStringExtra("type")) ? "我的回复" : "我的发帖";
	}

	@Override
	protected String getContentText() {
		return "类型:" + getIntent().getStringExtra("type") + "\n来源:" + getIntent().getStringExtra("flag");
	}
}
