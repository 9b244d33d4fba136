/*
 * Shows one nutrition recipe page, a bundled HTML asset chosen by the "_id" extra, in a WebView
 * with a header that has back and share buttons. Each time a page finishes loading, the
 * WebViewClient injects JS wrappers that forward to the JavaScriptInterface registered as
 * "android", then processData pushes a formatted year-and-month string into the page through its
 * replace_txt function. Page scripts call back into JavaScriptInterface to open topic, forum or
 * week lists, load another page, or set the title. The share button uses that title and a snapshot
 * of the page.
 */
package com.lorretix.apps.parenting.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.util.ButtomClickUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.ShareImage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *@描述：营养食谱主类
 */

public class KitchenDetailActivity extends LorretixActivity implements View.OnClickListener{
	private WebView mWebView;
	/**
	 * Held so the JavaScriptInterface can build Intents from this activity.
	 */
	private KitchenDetailActivity ctx;
	private String url;
	/**
	 * Days subtracted from the stored birthday in processData; 0 when the "days_number" extra is
	 * absent.
	 */
	private int days;
	/**
	 * Share text; stays empty until the page calls nativeSetTitle.
	 */
	private String title="";
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ctx = this;
		int _id = getIntent().getExtras().getInt("_id");
		days = getIntent().getIntExtra("days_number", 0);
		// A recipe id of 12 becomes "12.html", which getNavigateUrl turns into a path under the
		// app's assets.
		url = String.valueOf(_id) + ".html";
		url = getNavigateUrl(url);
		setContentView(R.layout.information_detail_activity);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_center)).setText("营养食谱");
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setDrawingCacheEnabled(true); 
		webSettings.setDefaultTextEncodingName("utf-8");
        mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {  
				super.onPageFinished(view, url);
				// This runs after every finished load, including pages opened through
				// nativeNavigate, so each page gets the wrappers and the date text again.
				mWebView.loadUrl( "javascript:function nativeDiscuzReply(discuz_id,refer_id,position){ window.android.nativeDiscuzReply(discuz_id,refer_id,position); }"
						+ "function nativeDiscuzByTag(tag){ window.android.nativeDiscuzByTag(tag); }"
						+ "function nativeNewBirthclubByWeek(week){ window.android.nativeNewBirthclubByWeek(week);}"
						+ "function nativeAllBirthclubByWeek(week){ window.android.nativeAllBirthclubByWeek(week);}"
						+ "function nativeNavigate(url){ window.android.nativeNavigate(url);}"
						+ "function nativeSetTitle(title){ window.android.nativeSetTitle(title);}");
				processData(50);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from following any link itself; page changes
				// happen only through nativeNavigate.
				return true;
			}
		});
		
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.loadUrl(url);
		


		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"android");
	}

	/**
	 * Strings starting with "http" pass through unchanged; anything else is taken as an asset file
	 * name. The first four characters are read, so a string shorter than four throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getNavigateUrl(String url){
		String tmp_url;
		if(url.substring(0,4).equals("http")){
			tmp_url = url;
		} else {
			tmp_url = "file:///android_asset/htmls/" + url;
		}
		return tmp_url;
	}

	final class MyWebChromeClient extends WebChromeClient {
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Confirming right away means a JS alert never blocks.
			result.confirm(); 
			return true;
		}
		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retvalue = true;
		// Back steps through the WebView's history first and leaves the activity only when there
		// is none.
		if (KeyEvent.KEYCODE_BACK == keyCode && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			retvalue = super.onKeyDown(keyCode, event);
		}
		return retvalue;
	}

	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
		}
		else if(v.getId() == R.id.btn_right){
			if(!ButtomClickUtil.isFastDoubleClick()){
				MobclickAgent.onEvent(getBaseContext(), "知识", "知识详情分享");
				float scale2 = mWebView.getScale();
				// Content height is in CSS pixels, so it is scaled by the zoom to match the pixels
				// drawn on screen.
				int content_height2 = (int) (mWebView.getContentHeight() * scale2);
				// A page with no size yet (not drawn) gives no snapshot: the title is shared alone.
				Bitmap bm2 = null;
				if (mWebView.getWidth() > 0 && content_height2 > 0) {
					bm2 = Bitmap.createBitmap(mWebView.getWidth(),content_height2, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bm2);
					mWebView.draw(canvas);
				}
				// The previous image is cleared first so that a share without a snapshot does not
				// reuse one from an earlier share.
				mApplication.getUmSocialService().setShareImage(null);
				ShareImage shareImage = bm2 == null ? null : new ShareImage(this, bm2);
				mApplication.getUmSocialService().setShareContent(title);
				mApplication.getUmSocialService().setShareImage(shareImage);
				mApplication.getUmSocialService().openShare(this);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	
	//自定义JS交互
	final class JavaScriptInterface {  
		public void clickOnAndroid() {
			mWebView.goBack();
		}
		public void message(String msg){
		}
		public void nativeDiscuzReply(String discuz_id,String refer_id,String position){
		}
		public void nativeDiscuzByTag(String tag){
			MobclickAgent.onEvent(getBaseContext(), "知识", "知识详情讨论点点击");
			Intent intent = new Intent(ctx,TagTopicListActivity.class);
			intent.putExtra("tag", tag);
			startActivity(intent);
		}
		public void nativeNavigate(String url){
			MobclickAgent.onEvent(getBaseContext(), "知识", "知识详情相关知识点击");
			mWebView.loadUrl(getNavigateUrl(url));
		}
		public void nativeNewBirthclubByWeek(String week){
			SimpleDateFormat mFormatter = new SimpleDateFormat("yyyyMM");

			// The offset in days is (52 - week) * 7 - 365. For week 10 that is 42 * 7 - 365 = -71,
			// so the month sent is the one 71 days before now. A week that is not a number throws
			// NumberFormatException.
			long dt = ((52L - Long.parseLong(week)) * 7L - 365L) * 24L * 60L * 60L * 1000L
					+ System.currentTimeMillis();
			String tmp_timeStr = mFormatter.format(new Date(dt));

			Intent intent = new Intent(KitchenDetailActivity.this,
					ForumActivity.class);
			intent.putExtra("birthday", tmp_timeStr);
			intent.putExtra("type", 1);
			startActivity(intent);
			
		}
		public void nativeAllBirthclubByWeek(String week){
			Intent intent = new Intent(KitchenDetailActivity.this,
					WeekTopicListActivity.class);
			int weekNumber = Integer.parseInt(week);
			// Weeks are grouped in fours: weeks 1–4 give 0 and week 5 gives 1. Java integer
			// division truncates toward zero, so week 0 also gives 0.
			int weekGroup = (weekNumber - 1) / 4;
			intent.putExtra("week", weekGroup);
			startActivity(intent);
		}
		
		public void nativeSetTitle(String m_title){
			title = m_title;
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
	/**
	 * The interval argument is not used. The date is computed on a new thread, and the result is
	 * passed to the page via replace_txt on the UI thread, the WebView's own.
	 */
	private void processData(final int interval) {
		Thread t = new Thread() {
			public void run() {
				long birthdayTimestamp = SharedPreferencesUtil.getLongValue(
						KitchenDetailActivity.this, "birthday_timestamp");
				SimpleDateFormat mFormatter = new SimpleDateFormat(
						"yyyy年MM月");
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(birthdayTimestamp);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
				// The Calendar is lenient, so a negative day rolls back into earlier months. For
				// example, day 5 minus 10 becomes day -5, which is five days before the last day
				// of the previous month.
				dayOfMonth = dayOfMonth - days;
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				long dt = calendar.getTimeInMillis();

				final String tmp_timeStr = mFormatter.format(new Date(dt));
				runOnUiThread(new Runnable() {
					public void run() {
						// The page must define replace_txt, or the call has no effect.
						mWebView.loadUrl("javascript:replace_txt('"+tmp_timeStr+"')");
					}
				});
			}
		};

		t.start();
	}
	
}
