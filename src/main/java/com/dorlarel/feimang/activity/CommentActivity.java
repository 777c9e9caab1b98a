/*
 * Screen for writing a new review of the book passed in the intent under "extra". The text box
 * shows a live count of remaining characters out of 150, and the keyboard opens after 200 ms. The
 * rating bar keeps the score on a ten-point scale. Pressing finish builds a BookReview from the
 * account token, book ID, text, score and a timestamp in seconds, then posts it as JSON. On code
 * 10000 the screen returns RESULT_OK to the caller with the new review's ID and average score.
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
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookReview;
import com.dorlarel.feimang.bean.PostUserBookReview;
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

/**
 * 发表评论
 * 
 */
public class CommentActivity extends MyBaseActivity implements
		View.OnClickListener, RatingBar.OnRatingBarChangeListener {

	private EditText comment; // 获得评论文本框
	private Book book;
	private TextView prompt;
	private CharSequence temp; // 监听前的文本
	private int editStart; // 光标开始位置
	private int editEnd; // 光标结束位置
	private final int charMaxNum = 150; // 最大输入字数
	/**
	 * Twice the star rating, e.g. 3.5 stars gives 7; it stays 0 if the bar is never touched.
	 */
	private int score;
	private String fmText;
	private RatingBar ratings; // 获取评分

	// 评论页面的加载
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initResources();
		initContentView();
		// openEdit and editChange use comment, which initContentView has just found.
		openEdit();
		editChange();
	}

	private void initResources() {
		book = (Book) getIntent().getSerializableExtra("extra");
	}

	private void initContentView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.finish).setOnClickListener(this);
		comment = (EditText) findViewById(R.id.comment);
		ratings = (RatingBar) findViewById(R.id.ratingbar_put);
		ratings.setOnRatingBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.back:
			onBackPressed();
			break;
		// 申请发表评论接口
		case R.id.finish:
			String text = comment.getText().toString().trim();
			// An empty or whitespace-only box posts the box's hint text instead of nothing.
			if (TextUtils.isEmpty(text)) {
				postBookReview(comment.getHint().toString());
			} else
				postBookReview(text);
			break;
		}
	}

	// 评分监听
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// The result is cast to int, e.g. a rating of 4.5 becomes 9.
		score = (int) (rating * 2);
	}

	private void postBookReview(String text) {

		// Unix time in whole seconds, sent as a string.
		Long tsLong = System.currentTimeMillis() / 1000;
		String datetime = tsLong.toString();
		BookReview bookReview = new BookReview();
		bookReview.setUserID(MyApplicationUtil.getMyFeimangAccount().getToken());
		bookReview.setBookID(book.getBookID());
		bookReview.setReviewContent(text);
		bookReview.setToken(MyApplicationUtil.getMyFeimangAccount().getToken());
		bookReview.setDatetime(datetime);
		// The score is sent as a string, e.g. "7".
		bookReview.setBookScore(score + "");
		try {
			// Gson serializes the review, and the body is encoded as UTF-8 and labeled
			// application/json.
			StringEntity entity = new StringEntity(new Gson().toJson(bookReview), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			String url = MyHttpClient
					.getAbsoluteUrl("/api/BookReview/PostUserBookReview_SecondEdition");
			MyHttpClient.post_json(CommentActivity.this, url, entity,
					"application/json", getResponseHandler());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 提示信息
	public void showAlertDialog(String message, String negativebutton) {
		new AlertDialog.Builder(CommentActivity.this).setMessage(message)
				.setNegativeButton(negativebutton, null).create().show();
	}

	/**
	 * Calling this also opens the progress dialog, so it appears as the request is posted.
	 */
	protected MySimpleJsonHttpResponseHandler<PostUserBookReview> getResponseHandler() {
		MyProgressDialogUtil.showProgressDialog(CommentActivity.this, null,
				null);
		return new MySimpleJsonHttpResponseHandler<PostUserBookReview>(
				CommentActivity.this, PostUserBookReview.class) {

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, PostUserBookReview baseJson) {
				// The ID and average go into the result intent before the code is checked, but the
				// intent is only delivered on success.
				int ID = baseJson.getID();
				double averager = baseJson.getAverage();
				Intent intent = new Intent();
				intent.putExtra("reviewID", ID);
				intent.putExtra("averager", averager);
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// getCode is parsed as an integer, and only 10000 counts as success; any other
				// code shows a failure toast and keeps the screen open.
				switch (Integer.valueOf(baseJson.getCode())) {
				// 发表成功
				case 10000:
					MyToast.show_SHORT(CommentActivity.this, "发表成功");
					setResult(RESULT_OK, intent);
					finish();
					break;
				// 发表失败
				default:
					MyToast.show_SHORT(CommentActivity.this, "发表失败");
					break;
				}
			}

		};
	}

	// 定时弹出软键盘
	private void openEdit() {
		// The timer delays the keyboard toggle by 200 ms and cancels itself after its single run,
		// which ends its thread.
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

	private void editChange() {
		prompt = (TextView) findViewById(R.id.comment_prompt);
		// Puts the cursor after any existing text and shows the remaining count; e.g. empty text
		// shows 150.
		fmText = comment.getText().toString().trim();
		comment.setSelection(fmText.length());
		prompt.setText(charMaxNum - fmText.length() + "");
		comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The remaining count updates on every edit, e.g. 30 characters shows 120.
				prompt.setText(charMaxNum - s.length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = comment.getSelectionStart();
				editEnd = comment.getSelectionEnd();
				// 输入字数如果超过指定字数
				if (temp.length() > charMaxNum) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					comment.setText(s);
					comment.setSelection(tempSelection);
				}
			}
		});
	}
}
