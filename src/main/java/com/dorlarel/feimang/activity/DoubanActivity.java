/*
 * Runs an OAuth-style authorization page in a WebView and hands the redirect URL back to the
 * caller as the activity result. The base address comes from a system property, with a default.
 * The WebViewClient shows a progress dialog while pages load and turns network failures into a
 * dialog that closes the screen. It also checks each navigated URL for a denial or for the
 * callback prefix. On the callback, the full URL is returned under the extra redirect_uri with
 * RESULT_OK, and the activity finishes.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlarel.feimang.Baseclass.ActivityDestroyActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.util.MyLog;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

public class DoubanActivity extends ActivityDestroyActivity implements	View.OnClickListener {
	private final static String TAG = DoubanActivity.class.getName();
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_douban);
		findViewById(R.id.cancel).setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.WebView);

		// 启用JavaScript
		webView.getSettings().setJavaScriptEnabled(true);

		// Cache and history are cleared before the first load, so each visit starts the
		// authorization with no stored pages.
		webView.clearCache(true);
		webView.clearHistory();

		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl(System.getProperty("feimang.douban.www", "https://www.douban.com/") + "service/auth2/auth?client_id=YOUR_DOUBAN_CLIENT_ID&redirect_uri=http://sns.whalecloud.com/douban/callback&response_type=code");
	}

	/**
	 * Tapping the positive button finishes the activity, so a network failure ends the flow
	 * without any result set here.
	 */
	public void showNoNetworkDialog(Context context) {
		new AlertDialog.Builder(context).setMessage("当前网络不给力")
		.setTitle("温馨提示").setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DoubanActivity.this.finish();
			}
		}).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:{
				finish();
				break;
			}
		}
	}

	private final class MyWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			MyLog.d(TAG, "onReceivedError");
			MyLog.d(TAG, "errorCode = " + errorCode);
			MyLog.d(TAG, "description = " + description);
			MyLog.d(TAG, "failingUrl = " + failingUrl);
			// Only timeout, connect and host-lookup errors open the no-network dialog; any other
			// error code is just logged.
			switch (errorCode) {
				case WebViewClient.ERROR_TIMEOUT: // 连接超时
				case WebViewClient.ERROR_CONNECT: // 服务器或代理连接失败
				case WebViewClient.ERROR_HOST_LOOKUP: { // 服务器无法找到主机
					showNoNetworkDialog(DoubanActivity.this);
					break;
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MyLog.d(TAG, "onPageStarted");
			MyLog.d(TAG, url);
			super.onPageStarted(view, url, favicon);
			// Each page start shows the progress dialog, and onPageFinished dismisses it.
			MyProgressDialogUtil.showProgressDialog(DoubanActivity.this, null, null);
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
			// The denial check comes first, so a URL carrying error=access_denied shows the denied
			// view even if it also starts with the callback prefix.
			if (url.contains("error=access_denied")) {
				findViewById(R.id.access_denied).setVisibility(View.VISIBLE);
				findViewById(R.id.WebView).setVisibility(View.GONE);
			} else if (url.startsWith("http://sns.whalecloud.com/douban/callback")) { // 未被拒绝时把回调地址返回给调用方
				// The whole callback URL, query string included, goes back to the caller unparsed.
				Intent intent = new Intent();
				intent.putExtra("redirect_uri", url);
				setResult(RESULT_OK, intent);
				webView.stopLoading();
				finish();
			}
			// Both branches still return the base class result; the callback branch ends the flow
			// through stopLoading and finish instead.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
