package com.lorretix.apps.parenting.ui;

/**
 * The conversation with the user given by "nickname" and "user_encode_id".
 */
public class AllTalkListActivity extends PlainScreenActivity {

	@Override
	protected String getTitleText() {
		return "私信";
	}

	@Override
	protected String getContentText() {
		// A missing extra shows as the text "null", since null strings concatenate that way.
		return "昵称:" + getIntent().getStringExtra("nickname") + "\n用户编号:"
				+ getIntent().getStringExtra("user_encode_id");
	}
}
