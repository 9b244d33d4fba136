/*
 * Checks a username and password, signs in through LorretixController on a worker thread, and
 * hands the result to the main thread through a Handler. On status 0 it saves the returned user
 * fields to shared preferences and may open the screen named by the return extra, then finishes.
 * Any other status shows the result's message. A ProgressDialog is shown before the thread starts
 * and dismissed when the handler receives the result.
 */
package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.ExceptionUtil;
import com.lorretix.apps.parenting.util.LorretixUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Sign-in screen. Started with a "return" class, it opens that class after signing in and hands
 * it the other extras it was given.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText mTxtUsername;
	private EditText mTxtPassword;
	private ProgressDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		mTxtUsername = (EditText) findViewById(R.id.txt_username);
		mTxtPassword = (EditText) findViewById(R.id.txt_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.btn_login) {
			// Both fields are trimmed, so input made only of spaces counts as empty and is
			// rejected before any request.
			String username = mTxtUsername.getText().toString().trim();
			String password = mTxtPassword.getText().toString().trim();
			if (username.equals("")) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			} else if (password.equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				process(username, password);
			}
		}
	}

	/**
	 * Signs in on a worker thread; every path posts one DataResult to the handler.
	 */
	private void process(final String username, final String password) {
		// mDialog is set here and dismissed in handleMessage, so this must run before the result
		// arrives; a cancelable dialog can be hidden with back while the thread keeps running.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("登录中...");
		mDialog.setCancelable(true);
		mDialog.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				DataResult ret = null;
				try {
					if (LorretixUtil.hasNetwork(LoginActivity.this)) {
						ret = LorretixController.login(username, password);
					} else {
						// Without a network no request is made; status -1 and its message take the
						// same handler path as a server reply.
						ret = new DataResult();
						ret.message = "亲,您的网络不给力啊";
						ret.status = -1;
					}
				} catch (Exception e) {
					// Any exception becomes status -2 with a generic message, so a failed login
					// still delivers a result to the handler.
					ret = new DataResult();
					ret.message = "系统错误";
					ret.status = -2;
				}
				message.obj = ret;
				// The result is posted rather than used here because the dialog, preferences
				// writes and toasts are handled on the thread that created the handler.
				handler.sendMessage(message);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			DataResult ret = (DataResult) msg.obj;
			switch (ret.status) {
			case 0:
				// On status 0, data holds the user's fields as a map; head is saved only when
				// present, so a missing head leaves any earlier saved value alone.
				HashMap<String, String> user = (HashMap<String, String>) ret.data;
				SharedPreferencesUtil.setValue(LoginActivity.this, "login_string", user.get("login_string"));
				SharedPreferencesUtil.setValue(LoginActivity.this, "nickname", user.get("nickname"));
				SharedPreferencesUtil.setValue(LoginActivity.this, "user_encode_id", user.get("user_encode_id"));
				if (user.get("head") != null) {
					SharedPreferencesUtil.setValue(LoginActivity.this, "head", user.get("head"));
				}
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				// The screen that asked for the sign-in opens with the extras meant for it.
				Class<?> returnClass = (Class<?>) getIntent().getSerializableExtra("return");
				if (returnClass != null) {
					Bundle extras = getIntent().getExtras();
					// return is removed so that the opened screen gets only its own extras; a
					// return of X plus an extra id 5 opens X with just id 5.
					extras.remove("return");
					Intent intent = new Intent(LoginActivity.this, returnClass);
					intent.putExtras(extras);
					startActivity(intent);
				}
				finish();
				break;
			default:
				// Unlike the server path, the local -1 and -2 results set only message and status,
				// so ret.error keeps its default for them.
				ExceptionUtil.catchException(ret.error, LoginActivity.this);
				Toast.makeText(LoginActivity.this, ret.message, Toast.LENGTH_SHORT).show();
				break;
			}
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
