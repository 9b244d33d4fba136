package com.lorretix.apps.parenting.ui;

/**
 * Replies to the user's comments; opened without extras.
 */
public class CommentReplyActivity extends PlainScreenActivity {

	@Override
	protected String getTitleText() {
		return "评论回复";
	}

	@Override
	protected String getContentText() {
		// Fixed text; nothing is loaded.
		return "暂无评论回复";
	}
}
