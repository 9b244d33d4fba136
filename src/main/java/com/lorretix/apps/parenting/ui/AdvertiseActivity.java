/*
 * Shows a linked page in a WebView with JavaScript enabled, using the title and url passed in the
 * intent. The back button first steps back through the WebView's history and finishes the screen
 * only when there is no history left. Analytics sessions follow onResume and onPause.
 */
package com.lorretix.apps.parenting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorretix.apps.parenting.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the page a banner links to: "title" in the title bar, "url" in the WebView.
 */
public class AdvertiseActivity extends Activity implements View.OnClickListener {
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertise_activity);
		((TextView) findViewById(R.id.txt_center)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_left).setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.advertise_activity_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView rather than in a browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			// Without this check, the first back tap would close the screen even after the user
			// has followed links inside the page.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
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
