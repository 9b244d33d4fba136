package com.lorretix.apps.parenting.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ui.widget.PullToRefreshListView;

/**
 * 分页列表适配器: 条目即 handler 的 getValues(); 滚到末尾时向 handler 要下一页.
 * 加载中的页在列表底部显示 loading 布局, 加载失败显示 reloading 布局(点击重试),
 * 二者都是 ListView 的 footer, 子类的 getView 只画数据行.
 */
public abstract class AbstractPageableAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private AbstractDataLoaderHandler<T> mHandler;
	private View mLoadingView;
	private View mReloadingView;
	/** 当前挂在列表底部的 footer, 没有为 null */
	private View mFooterView = null;

	public AbstractPageableAdapter(PullToRefreshListView listView, Context context, int loadingLayout,
			int reloadingLayout, AbstractDataLoaderHandler<T> handler) {
		mPullToRefreshListView = listView;
		mListView = listView.getRefreshableView();
		mHandler = handler;
		mLoadingView = View.inflate(context, loadingLayout, null);
		mReloadingView = View.inflate(context, reloadingLayout, null);
		View.OnClickListener retryListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.retry();
			}
		};
		mReloadingView.setOnClickListener(retryListener);
		View reloadButton = mReloadingView.findViewById(R.id.btn_reload);
		if (reloadButton != null) {
			reloadButton.setOnClickListener(retryListener);
		}
		// 列表建立时加载第 1 页
		handler.setAdapter(this);
	}

	@Override
	public int getCount() {
		return mHandler.getValues().size();
	}

	@Override
	public Object getItem(int position) {
		return mHandler.getValues().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int count = getCount();
		if (count > 0 && firstVisibleItem + visibleItemCount >= count) {
			mHandler.loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	void onPageLoading() {
		setFooterView(mLoadingView);
	}

	void onPageLoaded() {
		setFooterView(null);
		notifyDataSetChanged();
	}

	void onPageFailed() {
		setFooterView(mReloadingView);
		notifyDataSetChanged();
	}

	void onRefreshComplete() {
		mPullToRefreshListView.onRefreshComplete();
	}

	private void setFooterView(View footer) {
		if (mFooterView == footer) {
			return;
		}
		if (mFooterView != null) {
			mListView.removeFooterView(mFooterView);
		}
		mFooterView = footer;
		if (footer != null) {
			// 不可选: 点击 footer 不会触发列表的 OnItemClickListener
			mListView.addFooterView(footer, null, false);
		}
	}
}
