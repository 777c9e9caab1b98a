/*
 * Shows one book review passed in the launching intent under "extra": its avatar, nickname, date,
 * a source label and the review text. onCreate reads the review in initData before initContentView
 * fills the views. A progress dialog opened at the start is dismissed once the review text is in
 * place. Reviews whose source is "0" carry their own text and show it at once; for any other
 * source the text is fetched from the server by review URL, and the response handler fills the
 * same view.
 */
package com.dorlarel.feimang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BookReview;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.view.RoundImageView;

import org.apache.http.Header;

public class BookReviewsInfoActivity extends MyBaseActivity implements
		View.OnClickListener {

	private BookReview bookReview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookreviewinfo);
		// initData must run first, because initContentView reads bookReview.
		initData();
		initContentView();
	}

	private void initData() {
		bookReview = (BookReview) getIntent().getSerializableExtra("extra");
		findViewById(R.id.back).setOnClickListener(this);
	}

	private void initContentView() {
		// Each view below is filled in its own try block, so a field that throws leaves only that
		// view unset and the rest still load.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		try{
		RoundImageView roundHeadImage = (RoundImageView) findViewById(R.id.roundHeadImage);
		ImageLoader.getInstance().displayImage(bookReview.getUserHead(),
				roundHeadImage, MyApplicationUtil.getImageOptions());
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		try {
			// init views
			TextView textView = (TextView) findViewById(R.id.NickName);
			textView.setText(bookReview.getNickName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// init views
			TextView textView = (TextView) findViewById(R.id.CreateTime);
			// Keeps only the first ten characters of the creation time; a shorter string throws,
			// and the catch leaves the view unset.
			textView.setText(bookReview.getCreateTime().substring(0, 10));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			TextView textView = (TextView) findViewById(R.id.Source);
			String txtSource = "";
			// Only "0" and "2" get a label; an empty value or any other value, e.g. "1", shows an
			// empty label.
			if (!TextUtils.isEmpty(bookReview.getSource())) {
				if (bookReview.getSource().equals("0")) {
					txtSource = "来自:飞芒书房";
				} else if (bookReview.getSource().equals("2")) {
					txtSource = "来自:豆瓣";
				}
			}
			textView.setText(txtSource);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// init views
			if ("0".equals(bookReview.getSource())) {
				TextView textView = (TextView) findViewById(R.id.ContentReview);
				textView.setText(bookReview.getReviewContent());
				MyProgressDialogUtil.dismissDialog();
			} else {
				getDoubanContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取豆瓣的源码
	private void getDoubanContent() {

		String url = "";
		RequestParams params = new RequestParams();
		url = MyHttpClient.getAbsoluteUrl("api/BookReview/GetDetailsReview");
		// The server is asked for the full text by the review's URL, with no extra headers.
		params.put("reviewurl", bookReview.getReviewUrl());
		MyHttpClient.get(BookReviewsInfoActivity.this, url, null, params,
				getResponseHandler_GetBookReviewInfo());
	}

	private MySimpleJsonHttpResponseHandler_Refresh<BookReview> getResponseHandler_GetBookReviewInfo() {
		return new MySimpleJsonHttpResponseHandler_Refresh<BookReview>(
				BookReview.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BookReview reviews) {
				super.onSuccess(statusCode, headers, rawJsonResponse, reviews);
				// Replaces the content view with the fetched review text and closes the dialog
				// opened in initContentView.
				Log.i("rawJsonResponse", reviews.getReviewContent());
				TextView textView = (TextView) findViewById(R.id.ContentReview);
				textView.setText(reviews.getReviewContent());
				MyProgressDialogUtil.dismissDialog();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		}
	}

}
