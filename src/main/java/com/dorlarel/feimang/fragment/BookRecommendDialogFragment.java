/*
 * Shows a bottom-anchored edit dialog with two uses, selected by the fragment's tag:
 * "BookRemarkModify" edits the remark of a Book, and "BookRecommendModify" edits the
 * recommendation text of a BookRefer. Each constructor saves its item under its own argument key,
 * and onCreateDialog reads both keys back, so the constructor that was used decides which of mBook
 * and mBookRefer is set. initView pre-fills the text, caps it at charMaxNum characters, updates
 * the colored counter and ties the send button's selected state to non-empty input. initListener's
 * click handler posts through the method that matches the tag. Each response handler, on success,
 * updates the host activity when it has the expected type and then dismisses the dialog.
 */
package com.dorlarel.feimang.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.ResponseHandlerInterface;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookRemarkActivity;
import com.dorlarel.feimang.activity.RecommendBookshelfActivity;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookReferrers;
import com.dorlarel.feimang.bean.BookRemark;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * 处理图书备注的编辑 和 我的推荐页面的推荐语编辑
 */
public class BookRecommendDialogFragment extends DialogFragment {
	/**
	 * The upper limit on input length, and the starting value of the "characters left" counter.
	 */
	private final int charMaxNum = 150;
	/**
	 * Inflated only on the first initDialog call and reused if the dialog is built again.
	 */
	private View view;
	private Book mBook;
	private BookReferrers.BookRefer mBookRefer;
	private String mTag;

	/**
	 * Used when the fragment is recreated. The item is then read from the arguments in
	 * onCreateDialog instead of from a constructor.
	 */
	public BookRecommendDialogFragment() {
	}

	public BookRecommendDialogFragment(Book itemBook) {
		this.mBook = itemBook;
		this.mBookRefer = null;
		Bundle args = new Bundle();
		args.putSerializable("extra", itemBook);
		setArguments(args);
	}

	/**
	 * 构造函数 由推荐入口所携带的参数决定
	 */
	public BookRecommendDialogFragment(BookReferrers.BookRefer item) {
		this.mBookRefer = item;
		this.mBook = null;
		Bundle args = new Bundle();
		args.putSerializable("extra_second", item);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A recreated dialog is built with the no-argument constructor, so its item comes from the arguments.
		mBook = (Book) getArguments().getSerializable("extra");
		mBookRefer = (BookReferrers.BookRefer) getArguments().getSerializable("extra_second");
		return initDialog(new Dialog(getActivity(),
				R.style.BottomMatchParentDialog));
	}

	@SuppressLint("InflateParams")
	private Dialog initDialog(final Dialog dialog) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The tag given when the fragment was shown is saved here, because the send button's click
		// handler switches on it to pick the request.
		mTag = getTag();

		if (view == null)
			view = getActivity().getLayoutInflater().inflate(
					R.layout.popupview_takebookcomment, null);
		initView(view);
		initListener(view);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// 对话框贴底并横向铺满
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		// Asks for the soft keyboard to be visible when the window appears, in addition to the
		// explicit showSoftInput call in initView.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return dialog;
	}

	/**
	 * 初始化视图
	 * 
	 * @param view
	 */
	private void initView(View view) {
		final Button sendBtn = (Button) view.findViewById(R.id.sendComment);
		final EditText mEditText = (EditText) view
				.findViewById(R.id.editText_takebookComment);
		final TextView lefts = (TextView) view.findViewById(R.id.txtnums_left);

		SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(
				"还能输入%d个字", charMaxNum));
		// The span runs from index 4 to length − 2, which colors only the number. For "还能输入150个字"
		// (9 characters) that covers indices 4 to 6, the "150".
		ssb.setSpan(
				new ForegroundColorSpan(MyApplicationUtil
						.getColor(R.color.app_maincolor)), 4,
				ssb.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		lefts.setText(ssb);
		sendBtn.setText("完成");
		mEditText.setHint("编辑内容");

		// The field is filled before the watcher is attached, so the prefill is not truncated and
		// does not update the counter or the button.
		if (mBook != null)
			mEditText.setText(mBook.getDescribe());
		else
			mEditText.setText(mBookRefer.getRecommendcontent());

		// 输入内容监听，限制字数并刷新剩余字数
		TextWatcher mTW = new TextWatcher() {
			private int selectIndex = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Records where the caret should end up after the edit (start + count), capped at
				// charMaxNum so it stays inside the truncated text.
				selectIndex = Math.min(start + count, charMaxNum);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher removes itself before calling setText; otherwise that call would
				// trigger afterTextChanged again. It is re-added at the end.
				mEditText.removeTextChangedListener(this);
				// Keeps at most charMaxNum characters. For example, pasting into 140 characters to
				// reach 160 keeps the first 150, and the counter then shows 0.
				CharSequence cs = s.subSequence(0,
						Math.min(s.length(), charMaxNum));
				mEditText.setText(cs);
				SpannableStringBuilder ssb = new SpannableStringBuilder(String
						.format("还能输入%d个字", charMaxNum - cs.length()));
				ssb.setSpan(new ForegroundColorSpan(MyApplicationUtil
						.getColor(R.color.app_maincolor)), 4, ssb
						.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				lefts.setText(ssb);
				// setText moves the caret, so it is put back at the position recorded in
				// onTextChanged.
				mEditText.setSelection(selectIndex);

				// The button is clickable and selected only while there is text. The click handler
				// uses the selected state as its "has input" check.
				sendBtn.setClickable(s.length() != 0);
				sendBtn.setSelected(s.length() != 0);
				mEditText.addTextChangedListener(this);
			}
		};
		mEditText.addTextChangedListener(mTW);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard up with the field already focused, so the user can edit right away.
		inputManager.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 初始化事件监听
	 * 
	 * @param view
	 */
	private void initListener(View view) {
		final Button btn = (Button) view.findViewById(R.id.sendComment);
		final EditText editText = (EditText) view
				.findViewById(R.id.editText_takebookComment);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unselected button means the watcher last saw empty text, so only a toast is
				// shown and no request is sent.
				if (!v.isSelected()) {
					Toast.makeText(getActivity(), "请输入修改的文字", Toast.LENGTH_SHORT)
							.show();
				} else {
					String inputStr = editText.getText().toString();
					MyProgressDialogUtil.showProgressDialog(getActivity(),
							null, "玩命提交数据中…");
					switch (mTag) {
					case "BookRecommendModify":
						updateBookReferRecommendContent(inputStr);
						break;

					case "BookRemarkModify":
						updateBookRemarkContent(inputStr);
					default:
						break;
					}
					// After submitting, the button is disabled and touching outside no longer
					// closes the dialog, so the request cannot be repeated or abandoned by an
					// outside tap.
					btn.setClickable(false);
					getDialog().setCanceledOnTouchOutside(false);
				}
			}
		});
	}

	/**
	 * 将用户输入的内容作为BookRemark提交，执行INSERT/UPDATE操作
	 * 
	 * @param remarkText
	 */
	private void updateBookRemarkContent(String remarkText) {
		Book book_JSON = new Book();
		BookRemark bookRemark = new BookRemark();

		bookRemark.setRemark(remarkText);
		// A non-null existing remark is updated by its RemarkID through UpdateBookRemark.
		// Otherwise a new remark is inserted through InsertBookRemark without a RemarkID. In both
		// cases the remark is wrapped in an otherwise empty Book for the JSON body.
		if (mBook.getBookRemark().getRemark() != null) {
			bookRemark.setRemarkID(mBook.getBookRemark().getRemarkID());
			bookRemark.setBookID(mBook.getBookID());
			bookRemark.setFromUID(MyApplicationUtil.getMyFeimangAccount()
					.getToken());
			book_JSON.setBookRemark(bookRemark);
			String url = MyHttpClient
					.getAbsoluteUrlWithSign("/api/FM_Book/UpdateBookRemark");

			try {
				StringEntity entity = null;
				entity = new StringEntity(new Gson().toJson(book_JSON), "UTF-8");
				entity.setContentType(new BasicHeader("Content-Type",
						"application/json"));
				// The JSON content type is already set on the entity, and null is passed for the
				// separate content-type argument.
				MyHttpClient.post_json(getActivity(), url, entity, null,
						getResponseHandler(bookRemark));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			bookRemark.setBookID(mBook.getBookID());
			bookRemark.setFromUID(MyApplicationUtil.getMyFeimangAccount()
					.getToken());
			book_JSON.setBookRemark(bookRemark);
			String url = MyHttpClient
					.getAbsoluteUrlWithSign("/api/FM_Book/InsertBookRemark");
			try {
				StringEntity entity = null;
				entity = new StringEntity(new Gson().toJson(book_JSON), "UTF-8");
				entity.setContentType(new BasicHeader("Content-Type",
						"application/json"));
				MyHttpClient.post_json(getActivity(), url, entity, null,
						getResponseHandler(bookRemark));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With code 10000 and a BookRemarkActivity host, the returned ID becomes the remark's RemarkID
	 * and the remark is attached to mBook, so a later edit of the same book takes the update path.
	 * The host list is then refreshed. The dialog is dismissed on 10000 whatever the host is.
	 */
	private ResponseHandlerInterface getResponseHandler(final BookRemark bookRemark) {
		return new MySimpleJsonHttpResponseHandler<BaseJson>(BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				MyProgressDialogUtil.dismissDialog();

				switch (Integer.valueOf(baseJson.getCode())) {
				case 10000:
					if (getActivity() instanceof BookRemarkActivity) {
						BookRemarkActivity bract = (BookRemarkActivity) getActivity();
						bookRemark.setRemarkID(String.valueOf(baseJson.getID()));
						mBook.setBookRemark(bookRemark);
						bract.onPullDownToRefresh(null);
					}
					dismiss();
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 更新推荐语
	 */
	private void updateBookReferRecommendContent(final String content) {
		String url = MyHttpClient
				.getAbsoluteUrlWithSign("/api/FM_BookAssess/FM_UserRecommendBooks_Update");
		// The new text is written into mBookRefer itself before serialization, so the object
		// passed in through the constructor already holds the edit before the server answers.
		mBookRefer.setRecommendcontent(content);

		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(mBookRefer), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type",
				"application/json"));
		MyHttpClient.post_json(getActivity(), url, entity,
				"application/json",
				new MySimpleJsonHttpResponseHandler<BaseJson>(
						getActivity(), BaseJson.class) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, BaseJson baseJson) {
						super.onSuccess(statusCode, headers, rawJsonResponse,
								baseJson);
						MyProgressDialogUtil.dismissDialog();

						switch (Integer.valueOf(baseJson.getCode())) {
						case 10000:
							if (getActivity() instanceof RecommendBookshelfActivity) {
								RecommendBookshelfActivity act = (RecommendBookshelfActivity) getActivity();
								// On success the first selected book in the host adapter gets the
								// new text, and the adapter is told to redraw.
								act.getAdapter().getSelectedBooks().get(0).setRecommendcontent(content);
								act.getAdapter().notifyDataSetChanged();
							}
							dismiss();
							break;

						default:
							break;
						}
					}
				});
	}
}
