/*
 * Binds a list of BookPhtoto rows and handles everything a row offers: opening the author's 书斋,
 * the book's detail, the images and the photo's detail, expanding long text, liking, collecting,
 * and deleting one's own photo. Each row gets a ViewHolder stored as its tag. setDataToView resets
 * every widget for the current position, and the holder's Position field sends each click to the
 * photo now shown. Like and collect change the BookPhtoto in place and refresh at once while the
 * request goes out, and getResponseHandler_Change only shows a toast for a non-"10000" reply.
 * Delete removes the item only after the server confirms.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.activity.BookTakesCollectionActivity;
import com.dorlarel.feimang.activity.ImageViewsShowActivity;
import com.dorlarel.feimang.activity.TakeBookDetailActivity;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookPhtoto;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.view.RoundImageView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 书拍列表: 每行一条书拍(拍书人、心得、图片、所拍的书、赞、收藏、评论)。
 * A tap on the row or on the comment count opens the photo's detail for result
 * (TakeBookDetailActivity.requestCode), which hands back "extra" (position) and "extra_second"
 * (the changed photo).
 */
public class BaseAdapter_TakeBooks extends MyBaseAdapter<BookPhtoto> {

	/**
	 * The account token, compared with each photo's Fromuid to offer deleting one's own photos.
	 */
	private String mUid;
	private boolean isPersionInfoNeed = true;// 是否显示拍书人的信息
	/**
	 * Read only when a row is inflated, so it must be set before the list first asks for rows.
	 */
	private boolean showDivider;

	public BaseAdapter_TakeBooks(Activity activity) {
		super(activity);
		// The token is read once, when the adapter is created.
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
	}

	/**
	 * 设置是否显示拍书人的头像和昵称
	 */
	public void setPersionInfoNeed(boolean isPersionInfoNeed) {
		// Read on every bind, so a change takes effect at the next notifyDataSetChanged.
		this.isPersionInfoNeed = isPersionInfoNeed;
	}

	public void setShowDivider(boolean b) {
		showDivider = b;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.getview_takebooks, null);
			// Like the shelves list, the divider is set when the row is made.
			convertView.findViewById(R.id.divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
			// The holder stores itself as the tag, which the getTag below relies on for new and
			// recycled rows.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.setDataToView(position);
		return convertView;
	}

	public class ViewHolder implements View.OnClickListener {
		private RoundImageView mUserHead;
		private TextView mNickName;
		private TextView mContent;
		private ImageView mShowMore;
		private ImageView[] mBookImages;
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

			mBookImages = new ImageView[] { (ImageView) v.findViewById(R.id.BookImage_1st),
					(ImageView) v.findViewById(R.id.BookImage_2nd),
					(ImageView) v.findViewById(R.id.BookImage_3rd) };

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

			v.setOnClickListener(this);
			mContent.setOnClickListener(this);
			mComment.setOnClickListener(this);
			mLike.setOnClickListener(this);
			mCollect.setOnClickListener(this);
			mDelBookTake.setOnClickListener(this);
			mUserHead.setOnClickListener(this);
			mNickName.setOnClickListener(this);
			mBookInfo.setOnClickListener(this);
			mShowMore.setOnClickListener(this);
			for (ImageView image : mBookImages) {
				image.setOnClickListener(this);
			}

			v.setTag(this);
		}

		/**
		 * Gives outside code the row's delete label.
		 */
		public TextView getDelBookTake() {
			return mDelBookTake;
		}

		public void setDataToView(int position) {
			// Clicks read the photo through this field, so it must be updated before any widget is
			// bound.
			Position = position;
			BookPhtoto bookPhoto = getItem(position);

			// 拍书人信息
			if (isPersionInfoNeed && bookPhoto.getStudy() != null) {
				UserStudy user = bookPhoto.getStudy();
				ImageLoader.getInstance().displayImage(user.getUserHead(), mUserHead,
						MyApplicationUtil.getUserImageOptionsBySex(user.getSex()));
				mUserHead.setVisibility(View.VISIBLE);
				mNickName.setText(user.getNickName());
				mNickName.setVisibility(View.VISIBLE);
			} else {
				mUserHead.setVisibility(View.GONE);
				mNickName.setVisibility(View.GONE);
			}

			// 自己的书拍可以删除
			mDelBookTake.setVisibility(mUid != null && mUid.equals(bookPhoto.getFromuid()) ? View.VISIBLE
					: View.GONE);

			mCreatTime.setText(bookPhoto.getCreateDate());

			// 晒书心得: three lines, with the arrow to open the rest when it is cut off
			mShowMore.setRotation(0);
			mShowMore.setSelected(false);
			mShowMore.setVisibility(View.GONE);
			// Text made only of whitespace counts as empty and hides the text view.
			if (!TextUtils.isEmpty(bookPhoto.getPhotoContents())
					&& !TextUtils.isEmpty(bookPhoto.getPhotoContents().trim())) {
				mContent.setVisibility(View.VISIBLE);
				mContent.setMaxLines(3);
				mContent.setEllipsize(TextUtils.TruncateAt.END);
				mContent.setText(bookPhoto.getPhotoContents());
				// The line layout exists only after the next layout pass.
				mContent.post(new Runnable() {
					@Override
					public void run() {
						// With no layout yet, the arrow stays hidden.
						Layout layout = mContent.getLayout();
						if (layout == null)
							return;
						for (int i = 0; i < mContent.getLineCount(); i++) {
							// An ellipsis on any line means the text was cut at three lines, so
							// the arrow is offered.
							if (layout.getEllipsisCount(i) > 0) {
								mShowMore.setVisibility(View.VISIBLE);
								break;
							}
						}
					}
				});
			} else {
				mContent.setVisibility(View.GONE);
			}

			// 书拍的图片, at most three shown
			String[] imgs = getImageUrls(bookPhoto);
			// Example: two addresses show the first two image views and hide the third.
			for (int i = 0; i < mBookImages.length; i++) {
				if (i < imgs.length) {
					mBookImages[i].setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgs[i], mBookImages[i],
							MyApplicationUtil.getImageOptions());
				} else {
					mBookImages[i].setVisibility(View.GONE);
				}
			}

			// 所拍的书
			Book book = bookPhoto.getBook();
			if (book != null) {
				mBookInfo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(book.getCover(), mBookCover,
						MyApplicationUtil.getImageOptions());
				mBookName.setText(book.getBookName());
				mBookDesc.setText(book.getAuthorAndPublisherDate());
			} else {
				mBookInfo.setVisibility(View.GONE);
			}

			// Empty counts show "0"; the selected state marks what the current user has liked or
			// collected.
			mLike.setText(countText(bookPhoto.getLikeCount()));
			mLike.setSelected("1".equals(bookPhoto.getIsLike()));
			mCollect.setText(countText(bookPhoto.getCollectionCount()));
			mCollect.setSelected("1".equals(bookPhoto.getIsCollection()));
			mComment.setText(countText(bookPhoto.getRewCount()));
			mShare.setText(countText(bookPhoto.getShareCount()));
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.UserHead:
			case R.id.NickName:
				MyApplicationUtil.startStudyBookActivityBasedOnLimit(mActivity, getItem(Position).getStudy());
				break;
			case R.id.BookInfo: {
				Intent intent = new Intent(mActivity, BookDetailActivity.class);
				intent.putExtra("extra", getItem(Position).getBook());
				mActivity.startActivity(intent);
				break;
			}
			case R.id.BookImage_1st:
				jumpToImageViewsShow(0);
				break;
			case R.id.BookImage_2nd:
				jumpToImageViewsShow(1);
				break;
			case R.id.BookImage_3rd:
				jumpToImageViewsShow(2);
				break;
			case R.id.ShowMore:
				// The selected state is the opened one.
				if (v.isSelected()) {
					v.setRotation(0);
					v.setSelected(false);
					mContent.setMaxLines(3);
				} else {
					v.setRotation(180);
					v.setSelected(true);
					// Two hundred lines serves as fully open; longer text is still cut.
					mContent.setMaxLines(200);
				}
				break;
			case R.id.Like:
				pressLike();
				break;
			case R.id.Collect:
				pressCollect();
				break;
			case R.id.DelTakeBook:
				// Only the positive button deletes; cancelling does nothing.
				new AlertDialog(mActivity).builder().setTitle("提示").setMsg("确定要删除这条书拍吗?")
						.setNegativeButton("取消", null).setPositiveButton("删除", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								deleteBookTake();
							}
						}).show();
				break;
			default:
				// The row, its text and the comment count open the detail, unless this row is
				// already the head of that detail.
				if (!(mActivity instanceof TakeBookDetailActivity)) {
					Intent intent = new Intent(mActivity, TakeBookDetailActivity.class);
					// The position comes back as "extra" so the opening screen knows which row to
					// replace.
					intent.putExtra("extra", Position);
					intent.putExtra("extra_second", getItem(Position));
					mActivity.startActivityForResult(intent, TakeBookDetailActivity.requestCode);
				}
				break;
			}
		}

		/**
		 * 跳转到图片查看
		 */
		private void jumpToImageViewsShow(int position) {
			ArrayList<String> urls = new ArrayList<String>();
			// The viewer gets every address, not just the three shown in the row.
			for (String url : getImageUrls(getItem(Position))) {
				urls.add(url);
			}
			Intent intent = new Intent(mActivity, ImageViewsShowActivity.class);
			intent.putStringArrayListExtra("extra", urls);
			intent.putExtra("extra_second", position);
			mActivity.startActivity(intent);
		}

		/**
		 * 赞或取消赞; the row shows the change at once
		 */
		private void pressLike() {
			final BookPhtoto bookPhoto = getItem(Position);
			RequestParams params = new RequestParams();
			params.put("PhotoID", bookPhoto.getPhotoID());
			params.put("Fromuid", mUid);
			String url;
			// "1" means the current user has already liked it, so this tap takes the like back.
			boolean isLiked = "1".equals(bookPhoto.getIsLike());
			if (isLiked) {
				url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/DelBookPhotoLikes");
			} else {
				// The photo's author gets the like message.
				params.put("ToMessageuid", bookPhoto.getFromuid());
				url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/AddBookPhotoLikes");
			}
			// The request is sent, but the row changes below without waiting for the reply.
			MyHttpClient.post(mActivity, url, null, params, getResponseHandler_Change());

			bookPhoto.setIsLike(isLiked ? "0" : "1");
			// Example: IsLike "1" with LikeCount "5" becomes "0" and "4". An unreadable count
			// counts as 0, so "" becomes "1" on a like.
			bookPhoto.setLikeCount(String.valueOf(parseCount(bookPhoto.getLikeCount()) + (isLiked ? -1 : 1)));
			notifyDataSetChanged();
		}

		/**
		 * 收藏或取消收藏; the row shows the change at once
		 */
		private void pressCollect() {
			BookPhtoto bookPhoto = getItem(Position);
			boolean isCollected = "1".equals(bookPhoto.getIsCollection());
			if (isCollected) {
				// Uncollecting is a GET with the photo ID and token filled into the signed
				// address's query placeholders, while collecting is a POST.
				String url = String.format(
						MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/DelBookPhotoCollection?photoid=%1$s&Fromuid=%2$s"),
						bookPhoto.getPhotoID(), mUid);
				MyHttpClient.get(mActivity, url, null, null, getResponseHandler_Change());
				// 在收藏列表中取消收藏: 收藏总数减一
				if (mActivity instanceof BookTakesCollectionActivity) {
					((BookTakesCollectionActivity) mActivity).countSubtract1();
				}
			} else {
				RequestParams params = new RequestParams();
				params.put("PhotoID", bookPhoto.getPhotoID());
				params.put("Fromuid", mUid);
				String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/AddBookPhotoCollection");
				MyHttpClient.post(mActivity, url, null, params, getResponseHandler_Change());
			}

			// Example: IsCollection "0" with CollectionCount "2" becomes "1" and "3".
			bookPhoto.setIsCollection(isCollected ? "0" : "1");
			bookPhoto.setCollectionCount(String.valueOf(parseCount(bookPhoto.getCollectionCount())
					+ (isCollected ? -1 : 1)));
			notifyDataSetChanged();
		}

		private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_Change() {
			return new MySimpleJsonHttpResponseHandler<BaseJson>(mActivity, BaseJson.class) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					// Only a non-"10000" reply is reported; the change already shown in the row
					// stays.
					if (!"10000".equals(response.getCode()))
						Toast.makeText(mActivity, "操作失败,失败Code:" + response.getCode(), Toast.LENGTH_SHORT).show();
				}
			};
		}

		/**
		 * 删除自己的书拍
		 */
		private void deleteBookTake() {
			final BookPhtoto bookPhoto = getItem(Position);
			RequestParams params = new RequestParams();
			params.put("PhotoID", bookPhoto.getPhotoID());
			params.put("Fromuid", mUid);
			String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/NewDelBookPhotograph");
			MyHttpClient.post(mActivity, url, null, params, new MySimpleJsonHttpResponseHandler<BaseJson>(mActivity,
					BaseJson.class) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					if ("10000".equals(response.getCode())) {
						// The captured photo is removed rather than an index, so the right item
						// goes even if positions have shifted since the tap.
						getArrayList().remove(bookPhoto);
						notifyDataSetChanged();
					} else {
						Toast.makeText(mActivity, "删除失败,失败Code:" + response.getCode(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * The photo's image addresses; IMGS holds them separated by commas.
	 */
	private static String[] getImageUrls(BookPhtoto bookPhoto) {
		// Null or empty IMGS gives no images. Example: "a,b,c" gives three addresses.
		if (TextUtils.isEmpty(bookPhoto.getIMGS()))
			return new String[0];
		return bookPhoto.getIMGS().split(",");
	}

	private static String countText(String count) {
		// Null or empty becomes "0"; any other text is shown as it is.
		return TextUtils.isEmpty(count) ? "0" : count;
	}

	/**
	 * Null, empty or non-numeric text gives 0, because Integer.parseInt throws
	 * NumberFormatException for all three.
	 */
	private static int parseCount(String count) {
		try {
			return Integer.parseInt(count);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
