/*
 * Wraps a ListView in a RelativeLayout that shows a caller-supplied list and adapter, and forwards
 * row clicks as position plus entity. setList must come first: it stores the data and adapter,
 * then runs init through initListener, which both constructors point at the view itself; init
 * configures the ListView and adds it once. notifyDataSetChanged refreshes the adapter by posting
 * a message to a Handler rather than calling it directly.
 */
package com.lorretix.apps.comm.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorretix.apps.comm.view.entity.LorreTixEntity;
import com.lorretix.apps.comm.view.listener.LorreTixViewInitListener;
import com.lorretix.apps.comm.view.listener.OnClickBabyViewListButtonListener;
import com.lorretix.apps.parenting.R;

import java.util.List;

/**
 * 用于展示列表类型的视图
 */

public class LorreTixListView extends RelativeLayout implements
		AdapterView.OnItemClickListener, LorreTixViewInitListener {

	private ListView listView;
	private List<LorreTixEntity> list;
	private OnClickBabyViewListButtonListener listener;
	private BaseAdapter adapter;
	private LorreTixViewInitListener initListener;
	private Context context;

	public LorreTixListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initListener = this;
		if (listView == null) {
			listView = new ListView(context);
		}
	}

	public LorreTixListView(Context context) {
		super(context);
		this.context = context;
		initListener = this;
		if (listView == null) {
			listView = new ListView(context);
		}
	}

	@Override
	public void init() {
		listView.setDivider(null);
		listView.setCacheColorHint(getResources().getColor(
				R.color.transpranet));
		// When reached through setList, this is the adapter that was just stored.
		listView.setAdapter(adapter);
		// A later setList only hands the same ListView its new adapter.
		if (listView.getParent() == null) {
			addView(listView);
		}
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// The clicked row position is used as an index into the list passed to setList, so the
		// adapter's rows must line up with that list.
		if (listener != null) {
			listener.onClickListener(arg2, list.get(arg2));
		}
	}

	/**
	 * 这个方法 是必须调用的，设置数据集合。
	 * 
	 * @param datalist
	 * @param adapter
	 */
	public void setList(List datalist, BaseAdapter adapter) {
		// Stored by reference with no copy, so addLorreTixNoticeListEntity also changes the
		// caller's list.
		this.list = datalist;
		this.adapter = adapter;
		initListener.init();
	}

	/**
	 * Does nothing before setList; it only appends, so call notifyDataSetChanged afterwards to
	 * refresh.
	 */
	public void addLorreTixNoticeListEntity(LorreTixEntity entity) {

		if (list != null) {
			list.add(entity);
		}
	}

	/**
	 * The no-arg Handler belongs to the thread that built this view, so the adapter refresh runs
	 * on that thread's looper.
	 */
	public void notifyDataSetChanged() {
		Message msg = new Message();
		msg.what = 0;
		hander.sendMessage(msg);
	}

	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					adapter.notifyDataSetChanged();
				} catch (Exception e) {

				}

				break;

			}
		}
	};

	public ListView getListView() {
		return this.listView;
	}

	public void setOnClickBabyViewListButtonListener(
			OnClickBabyViewListButtonListener listener) {
		this.listener = listener;
	}
}
