/*
 * Shows a pull-to-refresh list of carer entries. From it the user can sort by salary, open a
 * filter screen, or tap a row to open its detail screen. The handler holds the loaded values and
 * performs the requests, and the adapter is built around that same handler. Filter choices go out
 * to YuesaoSelectActivity as extras and come back through onActivityResult, where they are stored.
 * They are then combined with the current sort order in refresh, which rebuilds the request
 * parameters from scratch on each call.
 */
package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.model.Base;
import com.lorretix.apps.parenting.model.Yuesao;
import com.lorretix.apps.parenting.ui.adapter.YuesaoListAdapter;
import com.lorretix.apps.parenting.ui.handler.YuesaoListHandler;
import com.lorretix.apps.parenting.ui.widget.PullToRefreshBase;
import com.lorretix.apps.parenting.ui.widget.PullToRefreshListView;
import com.lorretix.apps.parenting.util.BBStatisticsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class YuesaoListActivity extends Activity implements
		PullToRefreshBase.OnRefreshListener,AdapterView.OnItemClickListener,View.OnClickListener {
	private PullToRefreshListView mListView;
	private YuesaoListAdapter mAdapter;
	private YuesaoListHandler mHandler;
	
	/**
	 * Sort direction sent as "salary_sort"; it stays null until a sort button is tapped, so no
	 * sort key is sent before then.
	 */
	private String mSalarySort = null;
	/**
	 * Filter values returned by the select screen; -1 means "not set" and keeps that key out of
	 * the request map.
	 */
	private int mExp = -1;
	private int mSalary = -1;
	private int mAfree =-1;
	
	/**
	 * Positions in the select screen's item arrays, kept only so that screen reopens showing the
	 * same labels; they are never put into a request.
	 */
	private int expIndex = 0;
	private int salaryIndex = 0;
	private int afreeIndex = 0;
	
	private Button btnSortSalaryUp;
	private Button btnSortSalaryDown;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuesao_list_activity);
        mListView = (PullToRefreshListView)findViewById(R.id.list);
        mListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.driver));
        mHandler = new YuesaoListHandler(this,null);
        mAdapter = new YuesaoListAdapter(mListView,this, 
        		R.layout.loading, R.layout.reloading,mHandler);
        mListView.getRefreshableView().setAdapter(mAdapter);
        // The adapter also serves as the scroll listener on the pull-to-refresh wrapper.
        mListView.setOnScrollListener(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.getRefreshableView().setOnItemClickListener(this);
        
        findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		
		// The two sort buttons act as one toggle: a tap on either hides it and shows the other.
		btnSortSalaryUp = (Button)findViewById(R.id.btn_sort_salary_up);
		btnSortSalaryDown = (Button)findViewById(R.id.btn_sort_salary_down);
		btnSortSalaryUp.setOnClickListener(this);
		btnSortSalaryDown.setOnClickListener(this);
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MobclickAgent.onEvent(getBaseContext(), "月嫂", "交流给用户发私信提交");
		// The row position indexes the handler's current value list directly, so the adapter's
		// rows must line up with that list.
		ArrayList<Base> values = mHandler.getValues();
		Yuesao yuesao = (Yuesao)(values.get(position));
		if(yuesao != null){
			MobclickAgent.onEvent(getBaseContext(), "月嫂", "carer_cell");
			BBStatisticsUtil.setEvent(this, "carer_cell");
			Intent intent = new Intent(this, YuesaoDetailActivity.class);
			intent.putExtra("id", yuesao.id);
		    startActivity(intent);
		}
	}
	@Override
	public void onRefresh() {
		// A pull-down passes only the current time to the handler and does not go through
		// refresh(), so no parameter map is rebuilt here.
		mHandler.refershTop(System.currentTimeMillis());
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_left){
			finish();
		}
		else if(v.getId() == R.id.btn_right){
			MobclickAgent.onEvent(getBaseContext(), "月嫂", "交流给用户发私信提交");
			Intent intent = new Intent(this,YuesaoSelectActivity.class);
			intent.putExtra("exp", mExp);
			intent.putExtra("salary", mSalary);
			intent.putExtra("afree", mAfree);
			intent.putExtra("exp_index", expIndex);
			intent.putExtra("salary_index", salaryIndex);
			intent.putExtra("afree_index", afreeIndex);
			// onActivityResult never checks this request code 0; it checks only RESULT_OK and
			// non-null data.
			startActivityForResult(intent, 0);
		}
		else if(v.getId() == R.id.btn_sort_salary_up){
			MobclickAgent.onEvent(getBaseContext(), "月嫂", "carer_screen");
			BBStatisticsUtil.setEvent(this, "carer_screen");
			btnSortSalaryDown.setVisibility(View.VISIBLE);
			btnSortSalaryUp.setVisibility(View.GONE);
			// Tapping "up" switches to descending order and reveals the "down" button, whose tap
			// sets ascending order again.
			mSalarySort = "desc";
			refresh();
		}
		else if(v.getId() == R.id.btn_sort_salary_down){
			MobclickAgent.onEvent(getBaseContext(), "月嫂", "carer_screen");
			BBStatisticsUtil.setEvent(this, "carer_screen");
			btnSortSalaryDown.setVisibility(View.GONE);
			btnSortSalaryUp.setVisibility(View.VISIBLE);
			mSalarySort = "asc";
			refresh();
		}
	}
	
	/**
	 * Only set filters go into the map; for example mExp=3, mSalary=-1, mAfree=-1 and
	 * mSalarySort="asc" give {exp=3, salary_sort=asc}.
	 */
	private void refresh(){
		HashMap<String,String> paramMap = new HashMap<String,String>();
		if(mExp != -1)
			paramMap.put("exp", String.valueOf(mExp));
		if(mSalary != -1)
			paramMap.put("salary", String.valueOf(mSalary));
		if(mAfree != -1)
			paramMap.put("afree", String.valueOf(mAfree));
		if(mSalarySort != null)
			paramMap.put("salary_sort", String.valueOf(mSalarySort));
		if(mHandler != null)
			mHandler.refersh(paramMap);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Backing out of the select screen sends no OK result, so the current filters and list
		// stay as they were.
		if(resultCode == Activity.RESULT_OK && data != null){
			mExp = data.getIntExtra("exp", -1);
			mSalary = data.getIntExtra("salary", -1);
			mAfree = data.getIntExtra("afree", -1);
			// Missing keys fall back to -1 for values and 0 for indexes, the same as the fields'
			// initial values.
			expIndex = data.getIntExtra("exp_index", 0);
			salaryIndex = data.getIntExtra("salary_index", 0);
			afreeIndex = data.getIntExtra("afree_index", 0);
			
			refresh();
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
