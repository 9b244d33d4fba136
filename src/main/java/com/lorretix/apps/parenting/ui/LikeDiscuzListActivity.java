/*
 * Lists the user's saved discussions from the my_discuz table in a ListView, binding title,
 * author, reply count and last reply date to each row. SQLite's date(...,'unixepoch') turns the
 * stored seconds into a date string under the same column name. Tapping a row looks the discussion
 * up by the row id the cursor adapter supplies and opens it in TopicActivity. An empty table hides
 * the list and shows the empty layout instead.
 */
package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ctr.LorretixDbController;
import com.lorretix.apps.parenting.model.Discuz;
import com.lorretix.apps.parenting.service.LorretixApplication;
import com.umeng.analytics.MobclickAgent;

public class LikeDiscuzListActivity extends Activity implements AdapterView.OnItemClickListener ,View.OnClickListener{
	private ListView mListView;
	private SimpleCursorAdapter mAdapter;
	private Cursor mCursor;
	private LorretixDbController mController;
	private LorretixApplication mApplication;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_discuz_list_activity);
		mListView = (ListView)findViewById(R.id.list);
		mApplication = (LorretixApplication)getApplication();
		mController = mApplication.getDbController();
		StringBuilder stmt = new StringBuilder();
		stmt.append("SELECT *,date(last_response_ts,'unixepoch') as last_response_ts FROM my_discuz");
		mCursor = mApplication.getDbAdapter().rawQuery(stmt.toString(), null);
		// The activity then deactivates, requeries and closes the cursor in step with its own
		// lifecycle.
		startManagingCursor(mCursor);
		if (mCursor.getCount() == 0) {
			// The adapter is still attached below, but the hidden list shows nothing.
			dataEmpty();
		}
		// CursorAdapter needs an "_id" column in the result, and its value becomes the id passed
		// to onItemClick.
		mAdapter = new SimpleCursorAdapter(this, R.layout.like_discuz_list_item, mCursor, 
				new String[]{"title","author_name","response_count","last_response_ts"}, new int[]{R.id.txt_title,R.id.txt_author_name,R.id.txt_response_count,R.id.txt_last_response_ts});
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
	}
	private void dataEmpty() {
		findViewById(R.id.list).setVisibility(View.GONE);
		findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_left){
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id is the tapped row's "_id" from my_discuz, given to the controller to load the
		// full Discuz.
		Discuz discuz = mController.getDiscuzById(id);
		Intent intent = new Intent(this,TopicActivity.class);
		intent.putExtra("discuz", discuz);
		startActivity(intent);
	}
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
