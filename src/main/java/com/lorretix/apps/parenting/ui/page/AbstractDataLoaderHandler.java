package com.lorretix.apps.parenting.ui.page;

import android.os.Handler;
import android.os.Message;

import com.lorretix.apps.parenting.util.DataResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分页数据加载: 持有已加载的数据(getValues), 在线程中按页取数据, 结果回到主线程后
 * 交给 AbstractPageableAdapter 显示. 子类只实现 loadData(在后台线程调用).
 * <p>
 * 与适配器的约定: 适配器构造时调用 setAdapter(加载第 1 页); 适配器滚动到末尾时调用
 * loadNextPage(), 点"重新加载"时调用 retry(). 本类在主线程回调适配器的
 * onPageLoading / onPageLoaded / onPageFailed / onRefreshComplete.
 */
public abstract class AbstractDataLoaderHandler<T> extends Handler {

	private static final int MSG_PAGE_LOADED = 1;

	private ArrayList<T> mValues = new ArrayList<T>();
	private HashMap<String, String> mParams;
	private AbstractPageableAdapter<T> mAdapter;

	/** 已加载的页数 */
	private int mPageNo = 0;
	/** 服务器给出的总条数 */
	private int mTotalSize = 0;
	private boolean mLoading = false;
	/** 加载失败、等待重试的页, 0 表示没有 */
	private int mFailedPage = 0;
	/** 下拉刷新进行中, 结果回来后结束下拉 */
	private boolean mRefreshingTop = false;
	/** 每次请求加一, 过期请求的结果被丢弃 */
	private int mRequest = 0;

	public AbstractDataLoaderHandler(HashMap<String, String> params) {
		mParams = params;
	}

	/**
	 * 取第 pageNo 页(从 1 开始), 在后台线程调用. 成功时 status 为 0, data 为该页的 ArrayList,
	 * totalSize 为总条数.
	 */
	protected abstract DataResult loadData(int pageNo, HashMap<String, String> params);

	/** 某页加载失败(主线程) */
	protected void onLoadFailed(DataResult result) {
	}

	public ArrayList<T> getValues() {
		return mValues;
	}

	/** 条件(筛选, 排序)改变: 清空列表, 重新从第 1 页加载 */
	public void refersh(HashMap<String, String> params) {
		mParams = params;
		mValues.clear();
		mPageNo = 0;
		mTotalSize = 0;
		mAdapter.notifyDataSetChanged();
		load(1);
	}

	/** 下拉刷新: 重新加载第 1 页, 结果回来后替换列表并结束下拉 */
	public void refershTop(long time) {
		mRefreshingTop = true;
		load(1);
	}

	void setAdapter(AbstractPageableAdapter<T> adapter) {
		mAdapter = adapter;
		load(1);
	}

	/** 还有未加载的数据时加载下一页 */
	void loadNextPage() {
		if (mLoading || mFailedPage != 0 || mValues.size() >= mTotalSize) {
			return;
		}
		load(mPageNo + 1);
	}

	/** 重新加载失败的那一页 */
	void retry() {
		if (mFailedPage != 0) {
			load(mFailedPage);
		}
	}

	private void load(final int pageNo) {
		final int request = ++mRequest;
		final HashMap<String, String> params = mParams;
		mLoading = true;
		mFailedPage = 0;
		if (!mRefreshingTop) {
			mAdapter.onPageLoading();
		}
		new Thread() {
			public void run() {
				DataResult result = loadData(pageNo, params);
				sendMessage(obtainMessage(MSG_PAGE_LOADED, pageNo, request, result));
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		if (msg.what != MSG_PAGE_LOADED || msg.arg2 != mRequest) {
			return;
		}
		int pageNo = msg.arg1;
		DataResult result = (DataResult) msg.obj;
		mLoading = false;
		if (result.status == 0) {
			ArrayList<T> page = (ArrayList<T>) result.data;
			if (pageNo == 1) {
				mValues.clear();
			}
			if (page != null) {
				mValues.addAll(page);
			}
			mPageNo = pageNo;
			// 空页说明已经没有更多
			mTotalSize = (page == null || page.isEmpty()) ? mValues.size() : result.totalSize;
			mAdapter.onPageLoaded();
		} else {
			mFailedPage = pageNo;
			mAdapter.onPageFailed();
			onLoadFailed(result);
		}
		if (mRefreshingTop) {
			mRefreshingTop = false;
			mAdapter.onRefreshComplete();
		}
	}
}
