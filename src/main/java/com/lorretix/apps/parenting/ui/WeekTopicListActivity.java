package com.lorretix.apps.parenting.ui;

/**
 * The topics of a four-week group: "week" 0 is weeks 1-4, 1 is weeks 5-8, and so on.
 */
public class WeekTopicListActivity extends PlainScreenActivity {

	@Override
	protected String getTitleText() {
		return "孕周讨论";
	}

	@Override
	protected String getContentText() {
		int week = getIntent().getIntExtra("week", 0);
		return "孕周:第" + (week * 4 + 1) + "-" + (week * 4 + 4) + "周";
	}
}
