package com.lorretix.apps.parenting.ui;

/**
 * The topics of the "tag" a knowledge page links to.
 */
public class TagTopicListActivity extends PlainScreenActivity {

	@Override
	protected String getTitleText() {
		return "相关讨论";
	}

	@Override
	protected String getContentText() {
		return "标签:" + getIntent().getStringExtra("tag");
	}
}
