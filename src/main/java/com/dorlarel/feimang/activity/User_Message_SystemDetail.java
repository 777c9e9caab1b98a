/*
 * Shows one system message: it reads a MessageSystem from the launching intent's "extra", puts the
 * message content in the title view, and loads the message's URL in a WebView. onCreate must call
 * initData before initContentView, because the view setup reads msgNotice. The inner WebViewClient
 * logs each page event. It shows a progress dialog when a page starts loading and dismisses it
 * when the page finishes.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.MessageSystem;
import com.dorlarel.feimang.util.MyLog;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

/**
 * 描述：系统消息
 */
public class User_Message_SystemDetail extends Activity implements View.OnClickListener {
	private static final String TAG = User_Message_SystemDetail.class.getName();
	/**
	 * Set once in initData from the "extra" Serializable; if the launcher passed none,
	 * getSerializableExtra yields null and the toString call in initData throws.
	 */
	private MessageSystem msgNotice;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_message_systemdetail);
		initData();
		initContentView();
	}

	private void initContentView() {
		TextView tv;
		tv = (TextView) findViewById(R.id.title);
		tv.setText(msgNotice.getMessageContent());
		webView = (WebView) findViewById(R.id.webView);
		// A wide viewport together with overview mode fits the page to the screen width, and
		// SINGLE_COLUMN reflows the content into one column.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Passing true also drops cached files on disk; together with clearHistory, each opening
		// fetches the page fresh and back navigation starts empty.
		webView.clearCache(true);
		webView.clearHistory();
		Log.i(TAG, msgNotice.getUrl());
		webView.loadUrl(String.format("http://%1$s", msgNotice.getUrl()));
		webView.setWebViewClient(new MyWebViewClient());
	}

	private void initData() {
		msgNotice = (MessageSystem) getIntent().getSerializableExtra("extra");
		Log.i(TAG, msgNotice.toString());
	}

	/**
	 * The back id ends the screen the same way the system back key does.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				onBackPressed();
				break;
		}

	}

	/**
	 * WebViewClient
	 *
	 */
	private final class MyWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			MyLog.d(TAG, "onReceivedError");
			MyLog.d(TAG, "errorCode = " + errorCode);
			MyLog.d(TAG, "description = " + description);
			MyLog.d(TAG, "failingUrl = " + failingUrl);
			switch (errorCode) {
				default:
					break;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MyLog.d(TAG, "onPageStarted");
			MyLog.d(TAG, url);
			super.onPageStarted(view, url, favicon);
			// This runs on every page start, redirects included; onPageFinished closes it through
			// the utility's shared dismissDialog.
			MyProgressDialogUtil.showProgressDialog(User_Message_SystemDetail.this
					, null, null);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			MyLog.d(TAG, "onPageFinished");
			MyLog.d(TAG, url);
			super.onPageFinished(view, url);
			MyProgressDialogUtil.dismissDialog();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.d(TAG, "shouldOverrideUrlLoading");
			MyLog.d(TAG, url);
			// The base WebViewClient returns false, so the WebView loads the link itself inside
			// this screen.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
