/*
 * Opens a shop's book page in a WebView, using the URL of the BookPriceSource passed as "extra".
 * The device back key first walks back through the page history before leaving.
 */
package com.dorlarel.feimang.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BookPriceSource;

/**
 * 比价: 在 WebView 中打开一家网店("extra" BookPriceSource)的图书页面
 */
public class PriceWebActivity extends MyBaseActivity implements View.OnClickListener {

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_priceweb);
		// priceSource is read below through getUrl(), so this screen needs the extra to be set.
		BookPriceSource priceSource = (BookPriceSource) getIntent().getSerializableExtra("extra");
		((TextView) findViewById(R.id.title)).setText("比价");
		findViewById(R.id.back).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 网店内的链接仍在本页面中打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(priceSource.getUrl());
	}

	@Override
	public void onBackPressed() {
		// The device back key steps back one page while the WebView has history. For example,
		// after following two links from the shop's page, two presses return to that page and a
		// third leaves the screen.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Unlike the device key, the title-bar back closes the screen at once and ignores the
			// page history.
			finish();
			break;
		default:
			break;
		}
	}
}
