package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ctr.YuesaoController;
import com.lorretix.apps.parenting.model.Company;
import com.lorretix.apps.parenting.model.Yuesao;
import com.lorretix.apps.parenting.model.YuesaoReply;
import com.lorretix.apps.parenting.util.AsyncImageLoader;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.ExceptionUtil;
import com.lorretix.apps.parenting.util.LorretixUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One nurse, given by the int "id" extra: her details, her company with its phone, and the
 * comments on her. The comment button opens YuesaoReplyActivity; a posted comment reloads the list.
 */
public class YuesaoDetailActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_REPLY = 1;
	private static final int MSG_NURSE = 1;
	private static final int MSG_COMPANY = 2;
	private static final int MSG_REPLY = 3;

	private int mId;
	private ImageView mImgHead;
	private TextView mTxtName;
	private TextView mTxtAge;
	private TextView mTxtHometown;
	private TextView mTxtExperience;
	private TextView mTxtSalary;
	private TextView mTxtExpertIn;
	private TextView mTxtIntroduction;
	private TextView mTxtCompany;
	private TextView mTxtPhone;
	private ListView mListView;
	private AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuesao_detail);
		mId = getIntent().getIntExtra("id", 0);

		mImgHead = (ImageView)findViewById(R.id.img_head);
		mTxtName = (TextView)findViewById(R.id.txt_name);
		mTxtAge = (TextView)findViewById(R.id.txt_age);
		mTxtHometown = (TextView)findViewById(R.id.txt_hometown);
		mTxtExperience = (TextView)findViewById(R.id.txt_experience);
		mTxtSalary = (TextView)findViewById(R.id.txt_salary);
		mTxtExpertIn = (TextView)findViewById(R.id.txt_expert_in);
		mTxtIntroduction = (TextView)findViewById(R.id.introduction);
		mTxtCompany = (TextView)findViewById(R.id.company);
		mTxtPhone = (TextView)findViewById(R.id.phone);
		mListView = (ListView)findViewById(R.id.list);

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);

		loadDetail();
		loadReplies();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.btn_right) {
			// YuesaoReplyActivity posts as the stored user, so a user who is not signed in signs
			// in first and then taps again.
			if (SharedPreferencesUtil.getStringValue(this, "login_string") == null) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				Intent intent = new Intent(this, YuesaoReplyActivity.class);
				intent.putExtra("nurse_id", String.valueOf(mId));
				startActivityForResult(intent, REQUEST_REPLY);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REPLY && resultCode == Activity.RESULT_OK) {
			loadReplies();
		}
	}

	/**
	 * The nurse first, then her company, each result judged by its data.
	 */
	private void loadDetail() {
		new Thread() {
			public void run() {
				DataResult ret = null;
				try {
					if (LorretixUtil.hasNetwork(YuesaoDetailActivity.this)) {
						ret = YuesaoController.getNursesDetail(mId);
					} else {
						ret = new DataResult();
						ret.message = "亲,您的网络不给力啊";
					}
				} catch (Exception e) {
					ret = new DataResult();
					ret.message = "系统错误";
				}
				handler.sendMessage(handler.obtainMessage(MSG_NURSE, ret));
				if (ret.data != null) {
					DataResult company = null;
					try {
						company = YuesaoController.getCompany(((Yuesao)ret.data).companyId);
					} catch (Exception e) {
						company = new DataResult();
						company.message = "系统错误";
					}
					handler.sendMessage(handler.obtainMessage(MSG_COMPANY, company));
				}
			}
		}.start();
	}

	private void loadReplies() {
		new Thread() {
			public void run() {
				DataResult ret = null;
				try {
					if (LorretixUtil.hasNetwork(YuesaoDetailActivity.this)) {
						ret = YuesaoController.getYuesaoReplayList(1, mId);
					} else {
						ret = new DataResult();
						ret.message = "亲,您的网络不给力啊";
						ret.status = -1;
					}
				} catch (Exception e) {
					ret = new DataResult();
					ret.message = "系统错误";
					ret.status = -2;
				}
				handler.sendMessage(handler.obtainMessage(MSG_REPLY, ret));
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			DataResult ret = (DataResult)msg.obj;
			switch (msg.what) {
			case MSG_NURSE:
				if (ret.data != null) {
					showNurse((Yuesao)ret.data);
				} else {
					showError(ret);
				}
				break;
			case MSG_COMPANY:
				if (ret.data != null) {
					Company company = (Company)ret.data;
					mTxtCompany.setText("公司:" + company.name);
					mTxtPhone.setText("电话:" + company.service_tel);
				} else {
					showError(ret);
				}
				break;
			case MSG_REPLY:
				if (ret.status == 0) {
					ArrayList<YuesaoReply> replies = (ArrayList<YuesaoReply>)ret.data;
					showReplies(replies == null ? new ArrayList<YuesaoReply>() : replies);
				} else {
					showError(ret);
				}
				break;
			}
		}
	};

	private void showError(DataResult ret) {
		ExceptionUtil.catchException(ret.error, YuesaoDetailActivity.this);
		Toast.makeText(YuesaoDetailActivity.this, ret.message, Toast.LENGTH_SHORT).show();
	}

	private void showNurse(Yuesao yuesao) {
		mTxtName.setText(yuesao.name);
		mTxtAge.setText(new StringBuilder(String.valueOf(yuesao.age)).append("岁").toString());
		mTxtHometown.setText("籍贯:" + yuesao.home);
		mTxtExperience.setText("经验:" + yuesao.experience);
		mTxtSalary.setText("薪酬:" + yuesao.salary + "元/月");
		mTxtExpertIn.setText("擅长:" + yuesao.expertIn);
		mTxtIntroduction.setText(yuesao.introduction);

		Drawable cacheImage = mAsyncImageLoader.loadDrawable(yuesao.imagePath, this, true,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							mImgHead.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cacheImage != null) {
			mImgHead.setImageDrawable(cacheImage);
		}
	}

	/**
	 * A row per comment: nickname and date over the text.
	 */
	private void showReplies(ArrayList<YuesaoReply> replies) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (YuesaoReply reply : replies) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("title", reply.nickname + "  " + format.format(new Date(reply.create_ts * 1000L)));
			row.put("content", reply.content);
			rows.add(row);
		}
		mListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		mListView.setEmptyView(findViewById(R.id.tv_empty));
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
