/*
 * Binds StudyBook search results to getview_search_studybook rows, showing head image, nickname,
 * signature, counts of fans, shelves and books, and a follow toggle. Paging uses 1-based record
 * rows of pageCount, and notifyDataSetChanged updates an optional empty notice before redrawing.
 * Tapping a row opens the study room through MyApplicationUtil. Tapping the follow label sends a
 * JSON follow or unfollow request through MyHttpClient. On a success code, the response handler
 * flips the item's attention state and rebinds the list.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.Attention;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * 搜索书房的数据适配器
 * 
 */
public class BaseAdapter_SearchStudyWithPage extends MyBaseAdapter<StudyBook> {

	public final int pageCount = 10;
	private boolean atLastPage;

	public BaseAdapter_SearchStudyWithPage(Activity mActivity) {
		super(mActivity);
	}

	/**
	 * 根据列表是否为空显示或隐藏空view，再通知数据变化
	 */
	@Override
	public void notifyDataSetChanged() {
		View emptyNotice = mActivity.findViewById(R.id.empty);
		if (emptyNotice != null) {
			emptyNotice.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
		}
		super.notifyDataSetChanged();
	}

	public boolean isLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}

	/**
	 * 获取开始位置记录行
	 * 
	 * @return
	 */
	public int getBeginRow() {
		// Rows are 1-based: with 10 items loaded, the next request covers rows 11 to 20.
		return getCount() + 1;
	}

	/**
	 * 获取结束位置记录行
	 * 
	 * @return
	 */
	public int getEndRow() {
		return getBeginRow() + pageCount - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.getview_search_studybook, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.setDataToView(position);
		return convertView;
	}

	class ViewHolder implements View.OnClickListener {
		private ImageView mUserHead;
		private TextView mNickName;
		private TextView mSignature;
		private TextView mAttenState;
		private TextView mCounts;

		private int mPosition;

		public ViewHolder(View rootView) {
			rootView.setOnClickListener(this);
			mCounts = (TextView) rootView.findViewById(R.id.Counts);
			mUserHead = (ImageView) rootView.findViewById(R.id.roundHeadImage);
			mNickName = (TextView) rootView.findViewById(R.id.bookgraph);
			mSignature = (TextView) rootView.findViewById(R.id.Signature);
			mAttenState = (TextView) rootView.findViewById(R.id.AttentionState);
			rootView.setTag(this);
		}

		private void setDataToView(int position) {
			this.mPosition = position;
			StudyBook studyBook = getItem(position);
			mCounts.setText(String.format("%s人关注 · %s个书架 · %s本书", studyBook
					.getFansCount(), studyBook.getTagCount(), studyBook
					.getBookCount()));
			ImageLoader.getInstance().displayImage(
					studyBook.getUserHead(), mUserHead,
					MyApplicationUtil.getUserImageOptionsBySex(studyBook
							.getSex()));
			mNickName.setText(studyBook.getNickName());
			mSignature.setText(studyBook.getSignature());
			// An attention state of "1" marks the item as followed, and the label text is then
			// derived from the selected state.
			mAttenState.setSelected(studyBook.getAttentionState().equals("1"));
			mAttenState.setText(mAttenState.isSelected() ? "已关注" : "关注");
			// Visibility is reset on every bind because a recycled row may have been hidden for
			// the user's own entry.
			mAttenState.setVisibility(View.VISIBLE);
			// 如果是自己不显示关注按钮
			if (studyBook.getUserID().equals(
					MyApplicationUtil.getMyFeimangAccount().getToken())) {
				// The row's user id is compared with the logged-in account's token, and a match
				// hides the follow button.
				mAttenState.setVisibility(View.GONE);
			}
			// 添加监听事件
			mAttenState.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Reached when the clicked view's id is item_total; mPosition is the position last
			// bound to this holder.
			case R.id.item_total:
				StudyBook studyBook = getItem(mPosition);
				// 根据权限打开对应的书房界面
				MyApplicationUtil.startStudyBookActivityBasedOnLimit(mActivity,
						studyBook);
				break;
			case R.id.AttentionState:
				attenAnddisAtten(v);
				break;
			default:
				break;
			}
		}

		private void attenAnddisAtten(final View v) {
			StudyBook studyBook = getItem(mPosition);
			try {
				// The current account token is sent as the follower and the row's user id as the
				// target, serialized by Gson into a UTF-8 JSON body.
				Attention attention = new Attention();
				attention.setFormuid(MyApplicationUtil.getMyFeimangAccount().getToken());
				attention.setAttentionuid(studyBook.getUserID());
				StringEntity entity_Post = new StringEntity(new Gson().toJson(
						attention), "UTF-8");
				entity_Post.setContentType(new BasicHeader("Content-Type",
						"application/json"));
				// An item already followed (state "1") is unfollowed with a PUT; otherwise a
				// follow is requested with a POST. Both requests share the same response handler.
				if (studyBook.getAttentionState().equals("1")) {
					MyHttpClient.put_json(getActivity(), MyHttpClient
							.getAbsoluteUrlWithSign("/api/FM_UserFriend/NewCanelAttention"),
							entity_Post, "application/json",
							getResponseHandler_Attention(v));
				} else {
					MyHttpClient.post_json(getActivity(), MyHttpClient
							.getAbsoluteUrlWithSign("/api/FM_UserFriend/NewAddAttention"),
							entity_Post, "application/json",
							getResponseHandler_Attention(v));
				}
			} catch (UnsupportedEncodingException e) {
				// On an encoding failure no request is sent, and the error is only printed.
				e.printStackTrace();
			}
		}

		private ResponseHandlerInterface getResponseHandler_Attention(
				final View view) {
			// The progress dialog is shown while the handler is built, just before the request
			// goes out.
			MyProgressDialogUtil.showProgressDialog(getActivity(), null,
					"发送请求中...");
			// The item is captured now, so the response updates the book that was clicked even if
			// this holder is rebound to another position before it arrives.
			final StudyBook item = getItem(mPosition);
			return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(),
					BaseJson.class) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, BaseJson baseJson) {
					super
							.onSuccess(statusCode, headers, rawJsonResponse,
									baseJson);
					// Only code 10000 counts as success. It flips the captured item's state: "1"
					// becomes "0" and the view is deselected, and anything else becomes "1" and
					// the view is selected. Any other code shows a failure toast and leaves the
					// state unchanged.
					switch (Integer.valueOf(baseJson.getCode())) {
					case 10000:
						if (item.getAttentionState().equals("1")) {
							Toast.makeText(BaseAdapter_SearchStudyWithPage.this.getActivity(), "取消成功", Toast.LENGTH_SHORT).show();
							view.setSelected(false);
							item.setAttentionState("0");
						} else {
							Toast.makeText(BaseAdapter_SearchStudyWithPage.this.getActivity(), "关注成功",Toast.LENGTH_SHORT).show();
							view.setSelected(true);
							item.setAttentionState("1");
						}
						mAttenState.setText(mAttenState.isSelected() ? "已关注" : "关注");
						// Rebind the visible rows so each shows its own item's state.
						BaseAdapter_SearchStudyWithPage.this.notifyDataSetChanged();
						break;
					default:
						Toast.makeText(BaseAdapter_SearchStudyWithPage.this.getActivity(), "失败,请稍后再试！", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			};
		}

	}

}
