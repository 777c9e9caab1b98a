/*
 * Shows the feedback web page for the signed-in account in a WebView. The page address comes from
 * a URL template filled with the account token, and the title-bar back button leaves through the
 * normal back handling.
 */
package com.dorlarel.feimang.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

/**
 * 帮助与反馈: 反馈页面(MyHttpClient.Feedback_S)按我的用户ID打开
 */
public class HelpFeedbackActivity extends MyBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpfeedback);
		findViewById(R.id.back).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// The template takes the token as its one format argument. The plain WebViewClient set
		// above keeps followed links inside this WebView instead of handing them to a browser.
		webView.loadUrl(String.format(MyHttpClient.Feedback_S, MyApplicationUtil.getMyFeimangAccount().getToken()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			onBackPressed();
		}
	}
}
