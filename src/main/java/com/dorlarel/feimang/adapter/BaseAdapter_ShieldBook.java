/*
 * Backs a tag list inside an alert dialog where the user picks reasons for hiding a book. Each
 * tapped tag adds or removes its position in selectedItemPosition, then the notice text and send
 * button are refreshed from that count. The send button, wired in the constructor, posts the book
 * id, the account token and the selected tags. On success the book is removed from the
 * BaseAdapter_Taoshu list and the dialog is dismissed. The button is re-enabled once the request
 * finishes, whether or not it succeeded.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.ResponseHandlerInterface;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.ShieldBook;
import com.dorlarel.feimang.bean.ShieldBookTag;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class BaseAdapter_ShieldBook extends MyBaseAdapter<ShieldBookTag.Tag> {

	private Button mButton;
	private LayoutInflater mInflater;
	private AlertDialog mAlertDialog;

	public BaseAdapter_ShieldBook(Activity activity,
			BaseAdapter_Taoshu shielderList, Book mBook,
			TextView noticeTextView, Button send, AlertDialog alertDialog) {
		super(activity);
		mInflater = activity.getLayoutInflater();
		this.noticeTextView = noticeTextView;
		this.mBook = mBook;
		this.mButton = send;
		mTaoshuAdapter = shielderList;
		this.mAlertDialog=alertDialog;

		// Wiring the send button here means it needs the book and the selection list, which are
		// set in this constructor.
		mButton.setOnClickListener(getShieldBook());

		// The field has no initializer, so this always creates the empty selection list on
		// construction.
		if (selectedItemPosition == null)
			selectedItemPosition = new ArrayList<Integer>();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tagTextView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.textview_taoshutagitem,
					null);
			// Styling is applied only to newly inflated rows; reused rows keep it and only need
			// their text and tag reset below.
			convertView.findViewById(R.id.cancel).setVisibility(View.GONE);
			tagTextView = (TextView) convertView
					.findViewById(R.id.itemtag_textview);
			tagTextView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			tagTextView
					.setBackground(mActivity
							.getResources()
							.getDrawable(
									R.drawable.background_textview_white_grey_roundcorner));
			// The padding is 5dp left and right and 8dp top and bottom, converted to pixels.
			tagTextView.setPadding(MyApplicationUtil.dp2px(5),
					MyApplicationUtil.dp2px(8), MyApplicationUtil.dp2px(5),
					MyApplicationUtil.dp2px(8));
		} else {
			tagTextView = (TextView) convertView
					.findViewById(R.id.itemtag_textview);
		}
		tagTextView.setText(getItem(position).getTagName());
		// The position is stored as an Integer tag so the click listener knows which item it
		// toggles.
		tagTextView.setTag(position);
		tagTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					((TextView) v).setTextColor(MyApplicationUtil
							.getColor(R.color.black));
					v.setSelected(false);
					// getTag returns Object, so ArrayList.remove(Object) runs and removes by
					// value, not by index. With a list of [4, 1], deselecting position 1 leaves
					// [4].
					selectedItemPosition.remove(v.getTag());
				} else {
					((TextView) v).setTextColor(MyApplicationUtil
							.getColor(R.color.app_maincolor));
					v.setSelected(true);
					selectedItemPosition.add((Integer) v.getTag());
				}
				changeTextAndBtnStatus();
			}
		});

		return convertView;
	}

	protected void changeTextAndBtnStatus() {
		setNoticeTextView();
		// The button's selected look and its label both switch depending on whether at least one
		// reason is chosen.
		mButton.setSelected(getSelectedItemCount() != 0 ? true : false);
		mButton.setText(getSelectedItemCount() != 0 ? "完成" : "不感兴趣");
	}

	private View.OnClickListener getShieldBook() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button blocks repeat posts. The response handler enables it
				// again once the request finishes.
				v.setClickable(false);
				ShieldBook shieldBook = new ShieldBook();
				shieldBook.setFromuid(MyApplicationUtil.getMyFeimangAccount()
						.getToken());
				shieldBook.setBookID(mBook.getBookID());
				shieldBook.setShieldTag(new ArrayList<ShieldBookTag.Tag>());
				// Tags are added in the order they were selected; with nothing selected an empty
				// tag list is sent.
				for (int i : selectedItemPosition)
					shieldBook.getShieldTag().add(getItem(i));
				try {
					StringEntity entity = new StringEntity(
							new Gson().toJson(shieldBook), "UTF-8");
					entity.setContentType(new BasicHeader("Content-Type",
							"application/json"));
					String url = MyHttpClient
							.getAbsoluteUrlWithSign("/api/TB_Shield/AddShield");
					MyHttpClient.post_json(mActivity, url, entity,
							"application/json", getResponseHandler());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		};
	}

	protected ResponseHandlerInterface getResponseHandler() {
		// Shown as the handler is created, which is just before post_json is called.
		MyProgressDialogUtil.showProgressDialog(mActivity, null, "玩命屏蔽中...");
		return new MySimpleJsonHttpResponseHandler<BaseJson>(mActivity,
				BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				switch (Integer.valueOf(baseJson.getCode())) {
				case 10000:
					Toast.makeText(mActivity, "屏蔽成功", Toast.LENGTH_SHORT).show();
					// Looks the book up in the other adapter's list through Book equality.
					int posi_DelBook = mTaoshuAdapter.getArrayList().indexOf(
							mBook);
					// If the removed book comes before that adapter's tracked position, the
					// position shifts down by one so it still points at the same item. For
					// example, a marker of 5 with the book at index 2 becomes 4.
					if (posi_DelBook < mTaoshuAdapter.getPosition_FeiMangAct())
						mTaoshuAdapter
								.switchPosition_FeiMangAct(mTaoshuAdapter
										.getPosition_FeiMangAct() - 1);
					mTaoshuAdapter.getArrayList().remove(posi_DelBook);
					mTaoshuAdapter.notifyDataSetChanged();
					// The dialog is closed only on the success code; other codes leave it open for
					// another try.
					mAlertDialog.dismiss();
					break;
				default:
					break;
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				mButton.setClickable(true);
			}

		};
	}

	private TextView noticeTextView;
	private Book mBook;
	private BaseAdapter_Taoshu mTaoshuAdapter;
	private ArrayList<Integer> selectedItemPosition;

	public void setNoticeTextView() {
		SpannableString ss;
		if (getSelectedItemPosition().size() > 0) {
			// The count is formatted into a three-character prefix, so the colored span starts at
			// index 3 and covers the count's digits. For a count of 12, the span covers indices 3
			// to 5.
			ss = new SpannableString(String.format("已选择%d个理由", getSelectedItemCount()));
			ss.setSpan(
					new ForegroundColorSpan(mActivity.getResources().getColor(
							R.color.app_maincolor)),
					3,
					3 + String.valueOf(getSelectedItemCount()).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ss = new SpannableString("选择理由可精准屏蔽");
		}
		noticeTextView.setText(ss);

	}

	public ArrayList<Integer> getSelectedItemPosition() {
		// Returns the live list, so callers see and can change the adapter's own selection.
		return selectedItemPosition;
	}

	public int getSelectedItemCount() {
		return selectedItemPosition.size();
	}

}
