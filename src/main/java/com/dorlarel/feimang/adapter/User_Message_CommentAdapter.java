/*
 * Lists book-photo posts with the author's avatar and nickname, a delete label on the user's own
 * posts, and the post text collapsed to three lines with an expand arrow when it is cut off.
 * setPersionInfoNeed chooses whether author details are shown. notifyDataSetChanged also controls
 * the activity's empty-state view: it is shown when there are no items and opens MainTabActivity
 * on the book-friend tab, and it is hidden otherwise. getView creates a holder only for a newly
 * inflated row; recycled rows bring theirs through the view tag.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.ImageViewsShowActivity;
import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.bean.BookPhotoMessage;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.view.RoundImageView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;

public class User_Message_CommentAdapter extends MyBaseAdapter<BookPhotoMessage> {

	private ImageLoader imageLoader;
	/**
	 * Filled from the account token at construction and compared with each post's fromuid to
	 * decide whether the delete label appears.
	 */
	private String mUid;// 自己的uid

	private boolean isPersionInfoNeed = true;// 是否显示评论人员信息
	private boolean isBookInfoNeed = true;// 是否显示书本信息
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	public User_Message_CommentAdapter(Activity activity) {
		super(activity);
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		imageLoader = ImageLoader.getInstance();
	}

	public void setPersionInfoNeed(boolean isPersionInfoNeed) {
		this.isPersionInfoNeed = isPersionInfoNeed;
	}

	/**
	 * 设置是否需要书本信息
	 * 
	 * @param isBookInfoNeed
	 */
	public void setBookInfoNeed(boolean isBookInfoNeed) {
		this.isBookInfoNeed = isBookInfoNeed;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Exceptions here are printed and swallowed. Only the non-empty branch checks whether
		// llayout_empty exists.
		try {
			if (this.getCount() == 0) {
				getActivity().findViewById(R.id.llayout_empty).setVisibility(
						View.VISIBLE);
				// A new listener is attached on every empty refresh. It opens MainTabActivity with
				// the book-friend tab index as "extra".
				getActivity().findViewById(R.id.llayout_empty).setOnClickListener(
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),MainTabActivity.class);
								intent.putExtra("extra", MainTabActivity.mIndex_BookFriend);
								getActivity().startActivity(intent);
							}
						});
			} else {
				View emptyView = getActivity().findViewById(R.id.llayout_empty);
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View m_Views;
		ViewHolder vh;
		// Recycled rows keep their holder and view state, such as the arrow's selected flag and
		// rotation. That is why setDataToView resets the expanded state before binding.
		if (convertView == null) {
			m_Views = LayoutInflater.from(mActivity).inflate(
					R.layout.getview_takebooks, null);
			vh = new ViewHolder(m_Views);
		} else {
			m_Views = convertView;
			vh = (ViewHolder) m_Views.getTag();
		}
		vh.setDataToView(position);
		return m_Views;
	}

	public class ViewHolder implements View.OnClickListener {
		private RoundImageView mUserHead;
		private TextView mNickName;
		private TextView mContent;
		private ImageView mShowMore;
		private ImageView mBookImage_1st;
		private ImageView mBookImage_2nd;
		private ImageView mBookImage_3rd;
		private LinearLayout mBookInfo;
		private ImageView mBookCover;
		private TextView mBookName;
		private TextView mBookDesc;
		private TextView mCreatTime;

		private TextView mDelBookTake;

		private TextView mLike;
		private TextView mShare;
		private TextView mComment;
		private TextView mCollect;

		private int Position;

		public ViewHolder(View v) {
			mUserHead = (RoundImageView) v.findViewById(R.id.UserHead);
			mNickName = (TextView) v.findViewById(R.id.NickName);
			mContent = (TextView) v.findViewById(R.id.Content);
			mShowMore = (ImageView) v.findViewById(R.id.ShowMore);

			mBookImage_1st = (ImageView) v.findViewById(R.id.BookImage_1st);
			mBookImage_2nd = (ImageView) v.findViewById(R.id.BookImage_2nd);
			mBookImage_3rd = (ImageView) v.findViewById(R.id.BookImage_3rd);

			mBookInfo = (LinearLayout) v.findViewById(R.id.BookInfo);
			mBookCover = (ImageView) v.findViewById(R.id.BookCover);
			mBookName = (TextView) v.findViewById(R.id.BookName);
			mBookDesc = (TextView) v.findViewById(R.id.Desc);

			mCreatTime = (TextView) v.findViewById(R.id.CreatTime);
			mDelBookTake = (TextView) v.findViewById(R.id.DelTakeBook);

			mLike = (TextView) v.findViewById(R.id.Like);
			mShare = (TextView) v.findViewById(R.id.Share);
			mComment = (TextView) v.findViewById(R.id.Comment);
			mCollect = (TextView) v.findViewById(R.id.Collect);

			v.setTag(this);
		}

		public void setDataToView(final int position) {
			Position = position;
			BookPhotoMessage bookPhoto = getItem(position);

			// 评论人员信息
			if (isPersionInfoNeed) {
				ImageLoader.getInstance().displayImage(
						bookPhoto.getFromuser().getUserHead(), mUserHead,
						MyApplicationUtil.getUserImageOptionsBySex(bookPhoto
								.getFromuser().getSex()));
				mUserHead.setVisibility(View.VISIBLE);
				mUserHead.setOnClickListener(this);

				mNickName.setText(bookPhoto.getFromuser().getNickName());
				mNickName.setVisibility(View.VISIBLE);
				mNickName.setOnClickListener(this);
			} else {
				mUserHead.setVisibility(View.GONE);
				mNickName.setVisibility(View.GONE);
			}

			// Own posts show the DelTakeBook label with this holder as its listener. Everyone
			// else's posts hide it.
			if (bookPhoto.getFromuid().equals(mUid)) {// 自己晒的书
				mDelBookTake.setVisibility(View.VISIBLE);
				mDelBookTake.setOnClickListener(this);
			} else {
				mDelBookTake.setVisibility(View.GONE);
			}

			try {
				// 显示晒书心得 或者为空
				if (!TextUtils.isEmpty(bookPhoto.getContent().trim())) {
					mContent.setVisibility(View.VISIBLE);
					// A recycled row may still be expanded from an earlier item. It is collapsed
					// to three lines and the arrow's rotation reset before the new text is set.
					if (mShowMore.isSelected()) {
						mShowMore.setRotation(0);
						mShowMore.setSelected(false);
						mContent.setLines(3);
					}
					mContent.setText(bookPhoto.getContent());

					// Before the TextView is first laid out, getLayout is null and getLineCount
					// returns 0, so the loop below does not run and the arrow stays hidden.
					Layout summaryLayout = mContent.getLayout();
					boolean summaryNeedShowMore = false;

					for (int i = 0; i < mContent.getLineCount(); i++) {
						if (summaryLayout.getEllipsisCount(i) > 0) {
							summaryNeedShowMore = true;
						}
					}

					mShowMore.setVisibility(summaryNeedShowMore ? View.VISIBLE
							: View.GONE);
					if (mShowMore.getVisibility() == View.VISIBLE) {
						// The listener is replaced on each bind. A first tap rotates the arrow 180
						// degrees and allows up to 200 lines, and a second tap returns to 3 lines.
						mShowMore.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (v.isSelected()) {
									v.setRotation(0);
									v.setSelected(false);
									mContent.setLines(3);
								} else {
									v.setRotation(180);
									v.setSelected(true);
									mContent.setMaxLines(200);
								}
							}
						});
					}

				} else {
					mContent.setVisibility(View.GONE);
					mShowMore.setVisibility(View.GONE);
				}

				

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			

			}
		}

		/**
		 * 跳转到图片查看
		 * 
		 * @param v
		 */
		private void JumpToImageViewsShow(View v, int position) {
			// Expects the tapped view's tag to be a String[] of image URLs. They are copied into
			// an ArrayList and sent as "extra", with the start index as "extra_second".
			String[] imgUrl = (String[]) v.getTag();
			ArrayList<String> Image_Urls = new ArrayList<String>();
			for (int i = 0; i < imgUrl.length; i++) {
				Image_Urls.add(imgUrl[i]);
			}
			Intent intent = new Intent(getActivity(),
					ImageViewsShowActivity.class);
			intent.putStringArrayListExtra("extra", Image_Urls);
			intent.putExtra("extra_second", position);
			getActivity().startActivity(intent);
		}

		
	}

}
