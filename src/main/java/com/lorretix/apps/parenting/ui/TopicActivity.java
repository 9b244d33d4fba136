package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.model.Discuz;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The discussion it is handed: a saved "discuz" (title, author, replies, last reply date), or the
 * "discuz_id" of a banner's topic.
 */
public class TopicActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_activity);
		findViewById(R.id.btn_left).setOnClickListener(this);

		TextView txtTitle = (TextView)findViewById(R.id.txt_title);
		TextView txtAuthor = (TextView)findViewById(R.id.txt_author_name);
		TextView txtResponse = (TextView)findViewById(R.id.txt_response_count);
		TextView txtLastResponse = (TextView)findViewById(R.id.txt_last_response_ts);

		Discuz discuz = (Discuz)getIntent().getSerializableExtra("discuz");
		if (discuz != null) {
			txtTitle.setText(discuz.title);
			txtAuthor.setText("作者:" + discuz.author_name);
			txtResponse.setText("回复:" + discuz.response_count);
			// last_response_ts is in unix seconds.
			txtLastResponse.setText("最后回复:"
					+ new SimpleDateFormat("yyyy-MM-dd").format(new Date(discuz.last_response_ts * 1000L)));
		} else {
			txtTitle.setText("话题编号:" + getIntent().getStringExtra("discuz_id"));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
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
