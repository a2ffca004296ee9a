/*
 * Loads the game URL of CrazyPosterApplication.currentNews into a JavaScript-enabled WebView and
 * exposes a bridge named "app". When the page calls app.onScore with its score data, the activity
 * opens GameScoreActivity with that data and closes itself. currentNews must be set before this
 * activity starts.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 影片的小游戏页面（CrazyPosterApplication.currentNews 的 gameUrl）；页面以 app.onScore(json) 交回成绩时打开成绩页
 */
public class WebViewActivity extends Activity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links opening inside this WebView instead of an external
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void onScore(final String scoreData) {
				// Bridge methods run on a WebView background thread, so starting the next screen
				// is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(WebViewActivity.this, GameScoreActivity.class);
						// The score text is passed on unchanged under "score_data".
						intent.putExtra("score_data", scoreData);
						startActivity(intent);
						finish();
					}
				});
			}
		}, "app");
		webView.loadUrl(CrazyPosterApplication.currentNews.getGameUrl());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WebView");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WebView");
		MobclickAgent.onResume(this);
	}
}
