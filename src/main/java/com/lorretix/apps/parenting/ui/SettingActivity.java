/*
 * Runs the settings screen. onResume reads stored preferences to show the due date, the login
 * state and the automatic-notification switch. One onClick handler dispatches each tap by view id
 * to another screen, a dialog, an external page or an in-place toggle, and most branches first
 * record the same event with both analytics calls. mNickname and topicIsOpen are set in onResume
 * and then read and changed in onClick, so each tap acts on the state loaded at the most recent
 * resume.
 */
package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.config.InterfaceConstants;
import com.lorretix.apps.parenting.service.LorretixApplication;
import com.lorretix.apps.parenting.util.BBStatisticsUtil;
import com.lorretix.apps.parenting.util.LorretixUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 设置主界面
 */
public class SettingActivity extends Activity implements View.OnClickListener{
	
	private TextView txtPregnancy;
	private TextView txtNickname;
	private TextView txtVersion;
	private TextView txtLoginMsg;
	private TextView topicSet;
	/**
	 * The application object is cast to LorretixApplication so the notification toggle can cancel
	 * or restore message and local notifications through it.
	 */
	private LorretixApplication mApplication ;
	/**
	 * A null value means nobody is logged in. onClick uses it to choose between opening the login
	 * screen and asking to log out.
	 */
	private String	 mNickname;
	/**
	 * Holds the opposite of the stored "notify_auto" setting, so it means "the next tap turns
	 * notifications on".
	 */
	private boolean topicIsOpen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);		
		mApplication = (LorretixApplication) getApplication();
		
		(findViewById(R.id.btn_left)).setOnClickListener(this);
		(findViewById(R.id.layout_edit)).setOnClickListener(this);
		(findViewById(R.id.layout_login)).setOnClickListener(this);
		(findViewById(R.id.layout_about)).setOnClickListener(this);
		(findViewById(R.id.layout_feedback)).setOnClickListener(this);
		(findViewById(R.id.layout_share)).setOnClickListener(this);
		(findViewById(R.id.layout_topic_set)).setOnClickListener(this);
		(findViewById(R.id.layout_notification)).setOnClickListener(this);
		(findViewById(R.id.layout_visitbabytree)).setOnClickListener(this);
		(findViewById(R.id.layout_change_app)).setOnClickListener(this);
		(findViewById(R.id.layout_more)).setOnClickListener(this);

		txtPregnancy = (TextView) findViewById(R.id.txt_pregnancy);
		txtNickname = (TextView) findViewById(R.id.txt_nickname);
		txtVersion = (TextView) findViewById(R.id.txt_version);
		txtLoginMsg = (TextView) findViewById(R.id.txt_login_msg);
		topicSet = (TextView)findViewById(R.id.setting_topic_txt);

		// The version is set once here because it cannot change while the screen exists, unlike
		// the fields refreshed in onResume.
		txtVersion.setText(LorretixUtil.getAppVersionName(this));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics session covers only the
		// time this screen is in the foreground.
		MobclickAgent.onResume(this);
		
		// A new formatter is built on each resume with a year-month-day pattern using Chinese date
		// characters, and it serves both branches below.
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		
		long longdate = SharedPreferencesUtil.getLongValue(
                SettingActivity.this, "birthday_timestamp");
		String birth = null;
		
		// A stored value of 0 is treated as "not set". In that case today's date is shown instead,
		// but nothing is written back to preferences.
		if (longdate != 0) {
			birth = df.format(new Date(longdate));
			txtPregnancy.setText(birth);
		} else {
			//未设置
			birth = df.format(new Date(Calendar.getInstance().getTimeInMillis()));
			txtPregnancy.setText(birth);
		}
	
		// This is re-read on every resume, so the label updates after returning from LoginActivity
		// or after a logout made elsewhere.
		mNickname = SharedPreferencesUtil.getStringValue(this, "nickname");
		if (mNickname == null) {
			txtLoginMsg.setText("登录/注册");
			txtNickname.setText("未登录");
		} else {
			txtLoginMsg.setText("退出登录");
			txtNickname.setText(mNickname);
		}

		// The default of true means a fresh install treats automatic notifications as on and shows
		// the notification-settings row.
		topicIsOpen = SharedPreferencesUtil.getBooleanValue(this, "notify_auto", true);
    	if(topicIsOpen){
    		topicSet.setText("点击关闭");
    		findViewById(R.id.layout_notification).setVisibility(View.VISIBLE);
    		findViewById(R.id.layout_notification_line).setVisibility(View.VISIBLE);
    	}else{
    		topicSet.setText("点击开启");
    		findViewById(R.id.layout_notification).setVisibility(View.GONE);
    		findViewById(R.id.layout_notification_line).setVisibility(View.GONE);
    	}
		// The inversion happens here. For example, a stored false gives the "tap to turn on"
		// label, hides both notification rows and leaves topicIsOpen true, so the next tap takes
		// the enabling branch in onClick.
		topicIsOpen = !topicIsOpen;
	}
	
	@Override
	public void onClick(View v) {
		// The branches compare view ids in a fixed order, and an id matching no branch is ignored.
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.layout_edit) {
			
			MobclickAgent.onEvent(getBaseContext(), "首页设置点击", "设置预产期修改");
			BBStatisticsUtil.setEvent(this, "设置预产期修改");
            // The flag is set before the due-date flow starts, so its result screen reads false when it
            // opens from settings.
            InterfaceConstants.isNeedable=false;
            Intent intent = new Intent(this, DateSelectMethodActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.layout_login) {
			// This branch relies on the nickname read at the last resume. A logout done in the
			// dialog below sets it to null at once, so the next tap opens login without waiting
			// for a resume.
			if (mNickname == null) {
				MobclickAgent.onEvent(getBaseContext(), "首页设置点击", "设置注册登录");
				BBStatisticsUtil.setEvent(this, "setup_registLogin");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				MobclickAgent.onEvent(getBaseContext(), "首页设置点击", "设置登出");
				BBStatisticsUtil.setEvent(this, "设置登出");
				new AlertDialog.Builder(this)
						.setTitle("确定要退出登录吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										txtLoginMsg.setText("登录/注册");
										txtNickname.setText("未登录");
										// Cleared together with the labels so the screen and this
										// field agree without waiting for onResume.
										mNickname = null;
										// Removes the login string, profile, hospital, birthday,
										// group, cookie and user keys in one call. Cookies in
										// WebView are cleared separately just after.
										SharedPreferencesUtil
												.removeKeyArray(
														getApplicationContext(),
														"login_string",
														"nickname", "head",
														"hospital_id",
														"isChoiceHospital",
														"hospital_name",
														"baby_birthday_ts",
														"group_id", "cookie",
														"user_encode_id",
														"isLoginStr");
                                        //清除Webview的cookies 登录信息
                                        LorretixUtil.clearCookies(SettingActivity.this);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		} else if (v.getId() == R.id.layout_about) {
			MobclickAgent.onEvent(getBaseContext(), "首页设置点击", "设置关于我们");
			BBStatisticsUtil.setEvent(this, "设置关于我们");
			Intent intent = new Intent(this, AboutLorretixActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.layout_feedback) {
			MobclickAgent.onEvent(getBaseContext(), "首页设置点击", "设置建议反馈");
			BBStatisticsUtil.setEvent(this, "设置建议反馈");
			UMFeedbackService.openUmengFeedbackSDK(this);
		} else if (v.getId() == R.id.layout_share) {
			MobclickAgent.onEvent(getBaseContext(), "首页设置点击", "快乐育儿");
			BBStatisticsUtil.setEvent(this, "setup_share");
			LorretixUtil.shareApp(this);
		} else if (v.getId() == R.id.layout_more) {
			MobclickAgent.onEvent(getBaseContext(), "首页设置点击", "设置更多应用");
			BBStatisticsUtil.setEvent(this, "setup_moreApp");
			Intent intent = new Intent(this, MoreAppActivity.class);
			startActivity(intent);	
		} else if (v.getId() == R.id.layout_notification){
			MobclickAgent.onEvent(getBaseContext(), "月嫂", "setup_noticeSetting");
			BBStatisticsUtil.setEvent(this, "setup_noticeSetting");
			Intent intent = new Intent();
			intent.setClass(this, NotifySettingActivity.class);
			startActivity(intent);
		
		} else if (v.getId() == R.id.layout_topic_set){
			// True here means notifications are currently off. The branch stores true, restores
			// both kinds of notification through the application and shows the notification rows
			// again, then flips the field so a second tap disables them.
			if(topicIsOpen){
				SharedPreferencesUtil.setValue(this, "notify_auto", true);
				topicIsOpen = false;
				topicSet.setText("点击关闭");
				//重新恢复
				mApplication.resetMessageNotify();
				mApplication.resetLocalNotify();
				
				findViewById(R.id.layout_notification).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_notification_line).setVisibility(View.VISIBLE);

			}else{
				// This branch mirrors the one above. It stores false, cancels message and local
				// notifications and hides the rows, so NotifySettingActivity can no longer be
				// reached until notifications are turned back on.
				SharedPreferencesUtil.setValue(this, "notify_auto", false);
				topicIsOpen = true;
				topicSet.setText("点击开启");
				//取消收听
				mApplication.cancleMessageNotify();
				mApplication.cancleLocalNotify();
				findViewById(R.id.layout_notification).setVisibility(View.GONE);
				findViewById(R.id.layout_notification_line).setVisibility(View.GONE);
				
			}
			
		} else if (v.getId() == R.id.layout_visitbabytree){
			// Opens the site with an ACTION_VIEW intent, which is left to whatever app on the
			// device handles web links. Unlike most branches, this one records no analytics event.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://www.parenting-site.example");
			intent.setData(content_url);
			startActivity(intent);
			
		} else if (v.getId() == R.id.layout_change_app){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确认切换到快乐孕期版本吗？");


            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Starts WelcomeActivity and finishes this screen, so pressing back does not
                	// return to settings after switching.
                	startActivity(new Intent(SettingActivity.this, WelcomeActivity.class));
                	finish();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog changeAppDialog = builder.create();
            changeAppDialog.show();
		}
	}
}
