/*
 * Shows a bottom-anchored dialog where the user writes a short book comment of up to 140
 * characters, can mark the book as recommended, and posts the comment as JSON by pressing the soft
 * keyboard's action key. initDialog builds the views and listeners. The editor action listener
 * calls commentBook, which fills a CommentaryBean with data from the hosting
 * BookMiniCommentActivity and posts it. The response handler then either updates that activity and
 * dismisses the dialog, or reattaches the action listener so the user can try again. Submitting
 * relies on the host being a BookMiniCommentActivity, because commentBook and the success path
 * cast getActivity() to that type.
 */
package com.dorlarel.feimang.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookMiniCommentActivity;
import com.dorlarel.feimang.bean.BaseJsonWithSimpleInfo;
import com.dorlarel.feimang.bean.BookCommentList;
import com.dorlarel.feimang.listener.MaxLengthWatcher;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.TaskGuide;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class BookMiniCommentFragment extends DialogFragment implements
		View.OnClickListener {
	private TextView mTextViewNumsRemained;
	private TextView mTxtIsRecommend;
	private EditText mEditComment;
	/**
	 * Kept in a field so the same listener can be reattached after a failed or rejected post;
	 * until then it is detached.
	 */
	private TextView.OnEditorActionListener mEditorActionListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style is applied here, and initDialog then anchors the window to the bottom at full
		// width.
		Dialog dialog = new Dialog(getActivity(), R.style.BottomMatchParentDialog);
		initDialog(dialog);
		return dialog;
	}

	private void initDialog(final Dialog dialog) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popupview_bookminicomment);
		dialog.setCanceledOnTouchOutside(true);
		mEditComment = (EditText) dialog
				.findViewById(R.id.editText_takebookComment);
		mTextViewNumsRemained = (TextView) dialog
				.findViewById(R.id.txtnums_left);
		mTxtIsRecommend = (TextView) dialog.findViewById(R.id.txt_isrecommend);
		// When the host already reports the book as recommended, the toggle is hidden and gets no
		// click listener, so its selected state stays false. Otherwise onClick flips its selected
		// state, and commentBook reads that state at submit time.
		if (getActivity() instanceof BookMiniCommentActivity
				&& ((BookMiniCommentActivity) getActivity()).isRecommend()) {
			mTxtIsRecommend.setVisibility(View.GONE);
		} else {
			mTxtIsRecommend.setOnClickListener(this);
		}
		Window window = dialog.getWindow();
		// 对话框贴底并横向铺满
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);

		// 软键盘动作键提交短评
		mEditorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Whitespace-only input counts as empty and is rejected with a toast before any
				// request is made. Returning false leaves the key event to default handling.
				if (v.getText().toString().trim().length() == 0) {
					Toast.makeText(getActivity(), "图书短评不能为空!",
							Toast.LENGTH_SHORT).show();
					return false;
				}
				// The listener is detached before submitting so a second action key press cannot
				// post the same comment twice. It is reattached when the comment is not taken.
				mEditComment.setOnEditorActionListener(null);
				commentBook(v.getText().toString());
				return false;
			}
		};
		mEditComment.setOnEditorActionListener(mEditorActionListener);
		final InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The keyboard is requested in onShow, after the dialog is displayed, with focus
				// first moved to the comment field.
				mEditComment.requestFocus();
				imm.showSoftInput(mEditComment, 0);
			}
		});

		// The remaining count is 140 minus the current length, so 25 typed characters show 115.
		// The super call keeps the base watcher's own length handling.
		new MaxLengthWatcher(140, mEditComment) {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);
				mTextViewNumsRemained.setText(String.format(
						"还可以输出 %d 个字",
						140 - mEditComment.getText().length()));
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_isrecommend:
			v.setSelected(!v.isSelected());
			break;

		default:
			break;
		}
	}

	private void commentBook(String commentText) {
		MyProgressDialogUtil.showProgressDialog(getActivity(), null,
				"玩命提交数据中…");

		String url = MyHttpClient
				.getAbsoluteUrlWithSign("/api/FM_BookAssess/AddBookAssessCommentary");

		BookCommentList.CommentaryBean bean = new BookCommentList.CommentaryBean();
		// The comment's fields are taken from the host activity's state (its BCBUID and its book's
		// ID) plus the account token.
		bean.setBCBUID(((BookMiniCommentActivity) getActivity()).getBCBUID());
		bean.setFromuid(MyApplicationUtil.getMyFeimangAccount().getToken());
		bean.setBookID(((BookMiniCommentActivity) getActivity()).getBook()
				.getBookID());
		// "1" is sent only if the book was not already recommended and the user selected the
		// toggle; every other case sends "0".
		if (!((BookMiniCommentActivity) getActivity()).isRecommend()
				&& mTxtIsRecommend.isSelected()) {
			bean.setIsRecommend("1");
		} else {
			bean.setIsRecommend("0");
		}
		BookCommentList.CommentaryBean.Commentary commentary = new BookCommentList.CommentaryBean.Commentary();
		commentary.setCommentaryContent(commentText);
		bean.setCommentary(commentary);

		try {
			StringEntity entity = null;
			// The bean is serialized with Gson and sent as a UTF-8 JSON body; if the encoding is
			// unsupported, nothing is posted.
			entity = new StringEntity(new Gson().toJson(bean), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			MyHttpClient.post_json(getActivity(), url, entity,
					"application/json",
					getResponseHandler_BookMiniComment());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJsonWithSimpleInfo> getResponseHandler_BookMiniComment() {
		return new MySimpleJsonHttpResponseHandler<BaseJsonWithSimpleInfo>(
				getActivity(), BaseJsonWithSimpleInfo.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJsonWithSimpleInfo baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				MyProgressDialogUtil.dismissDialog();

				// The code string is parsed as an integer. 10000 takes the success path, and any
				// other value shows a failure toast and reattaches the action listener so the
				// comment can be resubmitted.
				switch (Integer.valueOf(baseJson.getCode())) {
				case 10000:
					BookMiniCommentActivity activity = (BookMiniCommentActivity) getActivity();
					Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
					// The ID returned by the server is stored on the activity as its BCBUID, so
					// later calls to commentBook send it.
					activity.setBCBUID(String.valueOf(baseJson.getID()));
					// Mirrors the submitted recommend flag onto the activity, which makes a
					// reopened dialog hide the toggle.
					if (!activity.isRecommend()
							&& mTxtIsRecommend.isSelected()) {
						activity.setRecommend(true);
					}
					// Reloads the activity's comment list and hides its comment entry layout
					// before this dialog is dismissed.
					activity.getMiniCommentList();
					activity.findViewById(R.id.LLayout_BookMiniComment)
							.setVisibility(View.GONE);
					
					//任务引导
					if(baseJson.getScore() != 0){
						TaskGuide.getInstance(getActivity()).displayDailyGuide_Congratulation(
								"18", 
								String.valueOf(baseJson.getScore()), false);
					}
					
					dismiss();
					
					break;
				default:
					Toast.makeText(getActivity(), "提交失败,请检测网络并重新提交",
							Toast.LENGTH_SHORT).show();
					mEditComment.setOnEditorActionListener(mEditorActionListener);
					break;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					BaseJsonWithSimpleInfo errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// On a transport or parse failure the action listener is restored, so pressing the
				// action key again resubmits.
				mEditComment.setOnEditorActionListener(mEditorActionListener);
			}
		};
	}
}
