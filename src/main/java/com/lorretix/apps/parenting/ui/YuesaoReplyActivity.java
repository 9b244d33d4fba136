/*
 * Lets the user write a reply about one carer and submit it. The submit button trims the text and
 * rejects empty input; otherwise process shows a progress dialog and runs the request on a
 * background thread. That thread sends a DataResult to the main-thread handler on each path: the
 * server result, -1 for no network, or -2 for an exception. The handler closes the dialog. On
 * status 0 it returns RESULT_OK and finishes; any other status shows the message and leaves the
 * screen open.
 */
package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ctr.YuesaoController;
import com.lorretix.apps.parenting.util.LorretixUtil;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.ExceptionUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public class YuesaoReplyActivity extends Activity implements View.OnClickListener {
	private EditText mTxtContent;
	private String mNurseId;
	private String mUserId;
	private ProgressDialog mDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuesao_reply_activity);
        // The carer id comes from the caller's "nurse_id" extra, and the user id comes from stored
        // preferences.
        mNurseId = getIntent().getStringExtra("nurse_id");
        mUserId = SharedPreferencesUtil.getStringValue(this, "user_encode_id");
        mTxtContent = (EditText)findViewById(R.id.txt_content);
        findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_left){
			finish();
		}
		else if(v.getId() == R.id.btn_right){
			String content = mTxtContent.getText().toString().trim();
			// Input made only of whitespace trims to "" and is rejected before any request is
			// made.
			if(content.equals("")){
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			}
			else{
				process(content);
			}
		}
	}
	
	private void process(final String content) {
		// showDialog applies only the title, message and cancelable flag; passing false keeps the
		// user from dismissing the dialog while the request runs.
		showDialog(null, "提交中...", null, null, false, null, null);
		new Thread() {
			public void run() {
				Message message = new Message();
				DataResult ret = null;
				try {
					if (LorretixUtil.hasNetwork(YuesaoReplyActivity.this)) {
						ret = YuesaoController.setNurseDiscuss(mUserId,content,mNurseId);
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
				message.obj = ret;
				handler.sendMessage(message);
			}
		}.start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog opened in process is dismissed for every result before the status is
			// examined.
			mDialog.dismiss();
			DataResult ret = (DataResult) msg.obj;
			switch (ret.status) {
			case 0:
				MobclickAgent.onEvent(getBaseContext(), "月嫂", "月嫂发表评论");
				Toast.makeText(YuesaoReplyActivity.this, "回帖成功", Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_OK);
				finish();
				break;
			// This branch handles every status other than 0, including the locally built -1 and
			// -2.
			default:
				ExceptionUtil.catchException(ret.error, YuesaoReplyActivity.this);
				Toast.makeText(YuesaoReplyActivity.this, ret.message,Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	public void showDialog(String title, String content, String okText, String cancleText,
			boolean cancelable, DialogInterface.OnCancelListener btnCancle, View.OnClickListener btnOk) {
		mDialog = new ProgressDialog(this);
		mDialog.setTitle(title);
		mDialog.setMessage(content);
		mDialog.setCancelable(cancelable);
		mDialog.show();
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
