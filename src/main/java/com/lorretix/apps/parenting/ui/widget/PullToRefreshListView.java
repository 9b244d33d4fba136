package com.lorretix.apps.parenting.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可下拉刷新的列表; getRefreshableView() 返回其中的 ListView(没有头部行).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		if (mRefreshableView.getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = mRefreshableView.getChildAt(0);
		return first == null || first.getTop() >= 0;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}
}
