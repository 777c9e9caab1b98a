/*
 * Binds first-level comments on a book photo to list rows and runs each row's actions: opening the
 * commenter's page, liking, replying, opening more replies, and deleting one's own comments or
 * replies through signed POST requests. Each ViewHolder records its position on bind, and its
 * click, long-click and server callbacks fetch the item through that position. Second-level
 * replies are built as styled TextViews inside the row; those written by the current user are
 * tagged with their SecondReview so the long-click handler knows which reply to delete. After a
 * successful delete the local models and counts are changed and notifyDataSetChanged rebinds the
 * list, which also adds or removes the empty-list footer. Deleting a first-level comment casts the
 * host activity to TakeBookDetailActivity.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.TakeBookDetailActivity;
import com.dorlarel.feimang.activity.TakeBookDetailCommentActivity;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.BookPhtoto;
import com.dorlarel.feimang.bean.BookPhtotoReview;
import com.dorlarel.feimang.bean.SecondReview;
import com.dorlarel.feimang.fragment.TakeBookDetailDialogFragment;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 书拍详情的评论adapter
 */
public class BaseAdapter_TakeBookDetail extends MyBaseAdapter<BookPhtotoReview> {

	/**
	 * Read once when the adapter is built, then compared with each commenter's user ID to decide
	 * who may long-press to delete.
	 */
	private String mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
	// 空listview时的底部显示TextView
	private TextView FooterView;

	public BaseAdapter_TakeBookDetail(Activity activity) {
		super(activity);
	}

	@Override
	public void notifyDataSetChanged() {
		// Requires the activity to hold a PullToRefreshListView with this id; the footer goes on
		// its inner ListView.
		PullToRefreshListView mListView = (PullToRefreshListView) mActivity.findViewById(R.id.TakeBookListView);
		ListView listview = mListView.getRefreshableView();
		if (isEmpty()) {
			// The previous footer is removed before a fresh one is added, so repeated empty
			// refreshes leave only one footer.
			listview.removeFooterView(FooterView);
			FooterView = new TextView(getActivity());
			FooterView.setText("本条书拍暂无评论，抢先做第一个评论者");
			FooterView.setTextColor(getActivity().getResources().getColor(R.color.txt_notice_color));
			FooterView.setPadding(0, MyApplicationUtil.px2dp(80), 0, MyApplicationUtil.px2dp(40));
			FooterView.setGravity(Gravity.CENTER_HORIZONTAL);
			listview.addFooterView(FooterView);
		} else {
			if (FooterView != null) {
				listview.removeFooterView(FooterView);
			}
		}
		// The base notification runs after the footer change, so the list redraws with the footer
		// already in place.
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.getview_takebookcomment, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// False means binding threw; the row is still returned, possibly half filled, and the
		// toast shows the zero-based position.
		if(!holder.setDataToView(position))
			Toast.makeText(mActivity, String.format("第%s评论发生错误,请联系管理员!",position), Toast.LENGTH_SHORT).show();
		return convertView;
	}

	class ViewHolder implements View.OnClickListener,View.OnLongClickListener {

		private View totalView;  //long click to delete own first-level comment
		private TextView NickName;
		private TextView Time;
		private ImageView UserHead;
		private TextView LikeCount;
		private TextView CommentCount;
		private TextView Content;
		private TextView ShowMore;
		/**
		 * Set on each bind; every listener of this holder reads the item through it, so actions
		 * apply to the row's current item.
		 */
		private int Position;
		private LinearLayout LLayout_SubComment;

		public ViewHolder(View convertView) {
			NickName = (TextView) convertView.findViewById(R.id.NickName);
			Time = (TextView) convertView.findViewById(R.id.Time);
			UserHead = (ImageView) convertView.findViewById(R.id.UserHead);
			LikeCount = (TextView) convertView.findViewById(R.id.LikeCount);
			CommentCount = (TextView) convertView.findViewById(R.id.CommentCount);
			Content = (TextView) convertView.findViewById(R.id.CommentContent);
			ShowMore = (TextView) convertView.findViewById(R.id.ShowMore);
			LLayout_SubComment = (LinearLayout) convertView.findViewById(R.id.subComment);
			totalView=convertView.findViewById(R.id.itemview_total);
			convertView.setTag(this);
		}

		@Override
		public boolean onLongClick(final View v) {
			switch (v.getId()) {
			case R.id.NickName:
			case R.id.itemview_total:
			case R.id.UserHead:
			case R.id.LikeCount:
			case R.id.CommentCount:
			case R.id.CommentContent:
			case R.id.ShowMore:
				new AlertDialog(mActivity).builder().setCancelable(false).setTitle("提示").setMsg("是否删除此一级评论?")
				.setNegativeButton("否", null).setPositiveButton("是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delete1Comment();
					}
				}).show();
				break;
			case R.id.textview:
				new AlertDialog(mActivity).builder().setCancelable(false).setTitle("提示").setMsg("是否删除此二级评论")
				.setNegativeButton("否", null).setPositiveButton("是", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Uses the outer v, the long-pressed reply view, because its tag holds the
						// SecondReview; the parameter here is the dialog button.
						delete2Comment(v);
					}
				}).show();
				break;
			}
			return true;
		}

		protected void delete2Comment(final View v) {
			// The tag is set only on the current user's replies in setDataToView, so the cast
			// finds the reply to delete.
			final SecondReview secReview=(SecondReview)v.getTag();
			// Captured before the request so the callback updates this comment even if the row is
			// rebound to another position meanwhile.
			final BookPhtotoReview targetRew=getItem(Position);
			RequestParams params=new RequestParams();
			params.put("PhotoRewID", secReview.getPhotoRewID());
			params.put("RewSecondID", secReview.getRewSecondID());
			
			String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/DelBookPhotoSecondReview");
			MyHttpClient.post(mActivity, url, null, params, new MySimpleJsonHttpResponseHandler<BaseJson>(mActivity, BaseJson.class) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					if (response.getCode().equals("10000")){
						//10000	无异常  需刷新局部内容
						BookPhtotoReview photoRew=targetRew;
						ArrayList<SecondReview> subRews=photoRew.getSecondReviewList();
						int oldcount=0;
						oldcount=photoRew.getRewCount();
						// The local count and reply list are brought in line with the server, then
						// the rebind redraws the row; for example a count of 4 drops to 3 and
						// ShowMore, shown only above 3, is hidden.
						photoRew.setRewCount(oldcount-1);
						// secReview is the instance that was taken from this same list during
						// bind, so remove matches it.
						subRews.remove(secReview);
						notifyDataSetChanged();
					}else
						//非10000  报告错误
						Toast.makeText(mActivity, "错误代码:"+response.getCode()+"删除失败,请联系管理员。", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.NickName:
			case R.id.UserHead:
				// Opens the commenter's study page for both the name and the avatar.
				MyApplicationUtil.startStudyBookActivityBasedOnLimit(mActivity, getItem(Position).getFromuser());
				break;
			case R.id.LikeCount:
				press1Like((TextView) v);
				break;
			case R.id.CommentCount:
				// 二级评论
				TakeBookDetailDialogFragment dialog = new TakeBookDetailDialogFragment(getItem(Position));
				dialog.show(BaseAdapter_TakeBookDetail.this.getActivity().getFragmentManager(), "Comment2");
				break;
			case R.id.ShowMore:
				// 显示二级评论到下一Activity
				Intent intent = new Intent(mActivity, TakeBookDetailCommentActivity.class);
				// Started for a result, so the host activity, not this adapter, receives what the
				// reply page sends back under that request code.
				intent.putExtra("extra_second", getItem(Position));
				intent.putExtra("position", Position);
				// 二级评论页的请求码
				mActivity.startActivityForResult(intent, TakeBookDetailCommentActivity.requestCode);
				break;
			}
		}

		private void delete1Comment() {
			// Captured before the request so the callback removes this exact comment, not whatever
			// occupies Position by then.
			final BookPhtotoReview photoRew=getItem(Position);
			RequestParams params=new RequestParams();
			params.put("PhotoID", photoRew.getPhotoID());
			params.put("PhotoRewID", photoRew.getPhotoRewID());
			
			String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/DelBookPhotoReview");
			MyHttpClient.post(mActivity, url, null, params, new MySimpleJsonHttpResponseHandler<BaseJson>(mActivity, BaseJson.class) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					if (response.getCode().equals("10000")){
						//10000	无异常
						getArrayList().remove(photoRew);
						//刷新listview
						BookPhtoto bookPhoto=((TakeBookDetailActivity)mActivity).getBookPhoto();
						// The photo's comment count is held as a string, so it is parsed,
						// decremented and written back; for example "5" becomes "4", which the
						// activity then shows.
						int count=Integer.valueOf(bookPhoto.getRewCount());
						bookPhoto.setRewCount(String.valueOf(count-1));
						((TakeBookDetailActivity)mActivity).refreshRewCount(bookPhoto.getRewCount());
						// If this removed the last comment, the rebind adds the empty-list footer.
						notifyDataSetChanged();
					}else
						Toast.makeText(mActivity, "错误代码:"+response.getCode()+"删除失败,请联系管理员。", Toast.LENGTH_SHORT).show();
				}
			});
		}

		private void press1Like(TextView v) {
			String url;
			RequestParams params=new RequestParams();
			params.put("PhotoRewID", getItem(Position).getPhotoRewID());
			params.put("Fromuid", MyApplicationUtil.getMyFeimangAccount().getToken());
			// The like view's selected state marks a like that already exists.
			if(v.isSelected()){
				url=MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/DelBookPhotoSecondLikes");
				//未做完
				//点了取消赞
				
			}else{
				// Only the add request names the comment author's uid as ToMessageuid.
				params.put("ToMessageuid", getItem(Position).getFromuid());
				url=MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/AddBookPhotoSecondLikes");
				// The model and view below update at once without waiting for this response; the
				// callback only reports a non-success code.
				MyHttpClient.post(mActivity, url, null, params, new MySimpleJsonHttpResponseHandler<BaseJson>(mActivity, BaseJson.class) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson response) {
						super.onSuccess(statusCode, headers, rawJsonResponse, response);
						if (response.getCode().equals("10000")){
							//10000	无异常
						}else
							Toast.makeText(mActivity, "请求发送失败,失败Code:"+response.getCode()+"，您可以联系后台客服人员！", Toast.LENGTH_SHORT).show();
					}
				});
				//点了赞 以下更新view
				BookPhtotoReview review=getItem(Position);
				// Toggles the like flag and count together: liked at 7 becomes unliked at 6, and
				// unliked at 7 becomes liked at 8.
				int count=review.getLikeCount();
				boolean isliked = review.IsLike();
				review.setIsLike(isliked?0:1);
				review.setLikeCount(isliked?count-1:count+1);
				v.setText(String.valueOf(review.getLikeCount()));
				v.setSelected(review.IsLike());// 见实体类 自动对应了值
			}
		}

		/**
		 * 给ItemView填加数据
		 */
		private boolean setDataToView(int position) {
			Position = position;
			BookPhtotoReview data = getItem(position);
			// Any exception while binding, such as a null user object, is caught and reported to
			// getView as false.
			try {
				// 用户昵称
				NickName.setText(data.getFromuser().getNickName());
				NickName.setOnClickListener(this);
				// 发表时间
				Time.setText(data.getCreateDate());
				// 用户头像
				ImageLoader.getInstance().displayImage(data.getFromuser().getUserHead(), UserHead, MyApplicationUtil.getUserImageOptionsBySex(data.getFromuser().getSex()));
				UserHead.setOnClickListener(this);
				// 赞
				LikeCount.setText(String.valueOf(data.getLikeCount()));
				LikeCount.setSelected(data.IsLike());// 见实体类 自动对应了值
				LikeCount.setOnClickListener(this);
				// 评论
				CommentCount.setText(String.valueOf(data.getRewCount()));
				CommentCount.setOnClickListener(this);
				// 评论内容
				Content.setText(data.getRewContent());
				//查看更多评论时间 view
				ShowMore.setOnClickListener(this);
				//长按delete 权限 
				if(data.getFromuser().getUserID().equals(mUid)){
					totalView.setOnLongClickListener(this);
					ShowMore.setOnLongClickListener(this);
					CommentCount.setOnLongClickListener(this);
					LikeCount.setOnLongClickListener(this);
					UserHead.setOnLongClickListener(this);
					NickName.setOnLongClickListener(this);
					Content.setOnLongClickListener(this);
				} else {
					// Removing the listener makes a view long-clickable, so the flag is cleared after.
					for (View view : new View[] { totalView, ShowMore, CommentCount, LikeCount, UserHead, NickName, Content }) {
						view.setOnLongClickListener(null);
						view.setLongClickable(false);
					}
				}
				// 二级评论
				if (data.getRewCount() > 0) {
					final ArrayList<SecondReview> Reviews2nd = data.getSecondReviewList();
					// The text gives the full reply count, but ShowMore is visible only above
					// three; for example 2 replies hide it and 5 show it.
					ShowMore.setText(String.format("更多%d条评论", data.getRewCount()));
					ShowMore.setVisibility(data.getRewCount() > 3 ? View.VISIBLE : View.GONE);
					LLayout_SubComment.setVisibility(View.VISIBLE);
					// Cleared first because a recycled row still holds the reply views of its
					// previous item.
					LLayout_SubComment.removeAllViews();
					ForegroundColorSpan FCS_AppMainColor = new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.app_maincolor));
					ForegroundColorSpan FCS_ReTxtColor = new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.atten_bookname_colors));
					for (final SecondReview secReview : Reviews2nd) {
						SpannableStringBuilder ssb = new SpannableStringBuilder();
						String FUser_NN = secReview.getFromuser().getNickName();
						// Text is laid out as the sender's name, a colon and space, an optional
						// reply marker with the target's name, one space, then the content.
						ssb.append(FUser_NN + ": ");
						if (secReview.getTouser() != null && secReview.getTouser().getNickName() != null) {
							String TUser_NN = secReview.getTouser().getNickName();
							ssb.append("回复 ");
							ssb.append(TUser_NN);
						}
						String content = secReview.getRewContent();
						ssb.append(" ");
						ssb.append(content);

						//										                                 开始位      结束位（暂时除内容都变色）
						ssb.setSpan(FCS_AppMainColor, 0, ssb.length() - content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						// 名字
						ssb.setSpan(FCS_ReTxtColor, FUser_NN.length(), FUser_NN.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						// 内容
						ssb.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.atten_bookname_colors)), ssb.length() - content.length(), ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						
						// Each reply is its own TextView; long-press and the SecondReview tag are
						// added only for the user's own replies.
						TextView itemTxtView = (TextView) mInflater.inflate(R.layout.textview_booktakesdetail_comment, null);
						itemTxtView.setText(ssb);
						itemTxtView.setClickable(true);
						if(secReview.getFromuser().getUserID().equals(mUid)){ //本人评论可删除
							itemTxtView.setTag(secReview);
							itemTxtView.setOnLongClickListener(this);
						}
						itemTxtView.setOnClickListener(new View.OnClickListener() {  
							@Override
							public void onClick(View v) {   //对应的二级评论时弹出dialog
								((TakeBookDetailActivity) getActivity()).setToUserStudy(secReview.getFromuser());
								//二级评论
								TakeBookDetailDialogFragment dialog = new TakeBookDetailDialogFragment(getItem(Position));
								dialog.show(BaseAdapter_TakeBookDetail.this.getActivity().getFragmentManager(), "Comment2");
							}
						});
						LLayout_SubComment.addView(itemTxtView);
					}
				} else {
					LLayout_SubComment.setVisibility(View.GONE);
					ShowMore.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}
}
