/*
 * Screen for editing an existing review. The caller passes the current text ("prompt"), the score
 * on a ten-point scale as a string ("scores"), the review ID and a list position. These seed the
 * text box and the rating bar; the box shows a remaining-character count out of 150, and the
 * keyboard opens after 200 ms. Finish posts the updated text, score and timestamp as JSON to the
 * update endpoint. On code 10000 the screen returns result code 2020 with the new text, score and
 * position, so the caller can update its list entry.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookReview;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class DescribeActivity extends MyBaseActivity implements
		View.OnClickListener, RatingBar.OnRatingBarChangeListener {
	private EditText desc;
	private Book book;
	private RatingBar ratings;
	private int score;
	private TextView prompt;
	/**
	 * Set in onClick and read again by the response handler to return the edited text.
	 */
	private String text;
	private CharSequence temp;
	private int editStart;
	private int editEnd;
	private final int charMaxNum = 150;
	private String str;
	private int position;
	private int reviewID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_describe);
		// initData must run before editChange, which uses the desc and prompt views that initData
		// finds.
		initData();
		openEdit();
		editChange();
		initContentView();
	}

	private void editChange() {
		Intent intent = getIntent();
		str = intent.getStringExtra("prompt");
		// position and reviewID default to -2 when the intent lacks them.
		position = intent.getIntExtra("position", -2);
		reviewID = intent.getIntExtra("reviewID", -2);
		desc.setText(str);
		// The cursor starts at the end of the passed text, and the prompt shows 150 minus its
		// length; e.g. 40 characters leave 110.
		desc.setSelection(str.length());
		prompt.setText(charMaxNum - desc.getText().toString().length() + "");
		desc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				prompt.setText(charMaxNum - s.length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = desc.getSelectionStart();
				editEnd = desc.getSelectionEnd();
				// 输入字数如果超过指定字数
				if (temp.length() > charMaxNum) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					desc.setText(s);
					desc.setSelection(tempSelection);
				}
			}
		});
	}

	private void initData() {
		String scores = getIntent().getStringExtra("scores");
		// The score string is on a ten-point scale and is halved to stars, e.g. "7" becomes 3.5.
		double stars = Double.valueOf(scores) / 2;
		desc = (EditText) findViewById(R.id.comment);
		prompt = (TextView) findViewById(R.id.prompt);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.finish).setOnClickListener(this);
		ratings = (RatingBar) findViewById(R.id.ratingbar_put);
		ratings.setOnRatingBarChangeListener(this);
		ratings.setRating((float) stars);
	}

	private void openEdit() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 200);
	}

	private void initContentView() {
		book = (Book) getIntent().getSerializableExtra("extra");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back closes the screen without setting a result.
			finish();
			break;
		case R.id.finish:
			text = desc.getText().toString().trim();
			// Empty or whitespace-only text is refused with an alert, and nothing is posted.
			if (TextUtils.isEmpty(text)) {
				showAlertDialog("描述内容不能为空", "知道了");
			} else {
				postBookReview(text);
			}
			break;
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Ten-point score, e.g. 2 stars gives 4.
		score = (int) (rating * 2);
	}

	public void showAlertDialog(String message, String negativebutton) {
		new AlertDialog.Builder(DescribeActivity.this).setMessage(message)
				.setNegativeButton(negativebutton, null).create().show();
	}

	private void postBookReview(String text) {
		Long tsLong = System.currentTimeMillis() / 1000;
		String datetime = tsLong.toString();
		final BookReview bookReview = new BookReview();
		// The update targets the review by reviewID; no user ID or book ID is set here.
		bookReview.setReviewID(reviewID);
		bookReview.setReviewContent(text);
		bookReview.setToken(MyApplicationUtil.getMyFeimangAccount().getToken());
		bookReview.setDatetime(datetime);
		bookReview.setBookScore(score + "");
		try {
			StringEntity entity = new StringEntity(new Gson()
					.toJson(bookReview), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			String url = MyHttpClient
					.getAbsoluteUrl("/api/BookReview/UpdateUserBookReview_SecondEdition");
			MyHttpClient.post_json(this, url, entity, "application/json",
					getResponseHandler());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	protected MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler() {
		// Opening the dialog here means it shows as soon as the request is built.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(
				DescribeActivity.this, BaseJson.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// Only code 10000 counts as success; any other code shows a failure toast and
				// keeps the screen open.
				switch (Integer.valueOf(baseJson.getCode())) {
				// 修改成功
				case 10000:
					MyToast.show_SHORT(DescribeActivity.this, "修改成功");
					Intent intent = new Intent();
					intent.putExtra("edit", text);
					intent.putExtra("position", position);
					intent.putExtra("scores", score);
					// Result code 2020 carries the edited text, the list position and the int
					// score, e.g. 7 for 3.5 stars.
					setResult(2020, intent);
					finish();
					break;
				// 修改失败
				default:
					MyToast.show_SHORT(DescribeActivity.this, "修改失败");
					break;
				}
			}

		};
	}
}
