/*
 * Lists 书拍 rows held by a TakeBooksAllPeople rather than by the base adapter's own list; getCount
 * and getItem read its BookPhtotoList on every call. Each row is inflated once, and its ViewHolder
 * is stored as the view's tag. setDataToView rebinds every widget for the current position, so a
 * recycled row never keeps an earlier photo's user, text, images or book. The holder remembers the
 * bound position, which its click handler uses to open the author's 书斋 or show the photo's images
 * full screen.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.ImageViewsShowActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookPhtotoList;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.bean.Study;
import com.dorlarel.feimang.bean.TakeBooksAllPeople;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

/**
 * 书拍列表(旧版): the rows are the BookPhtotoList of the TakeBooksAllPeople given, read on every
 * refresh, so the screen can append pages to that list and call notifyDataSetChanged.
 */
public class BaseAdapter_AttentionPeopleTakeBooks extends MyBaseAdapter<BookPhtotoList> {

	/**
	 * Shared with the screen that owns it; rows appear only once that screen appends them and
	 * calls notifyDataSetChanged.
	 */
	private TakeBooksAllPeople mTakeBooks;
	/**
	 * 是否显示所拍的书
	 */
	protected boolean mBookInfoNeed = true;

	public BaseAdapter_AttentionPeopleTakeBooks(Activity activity, TakeBooksAllPeople takeBooks) {
		super(activity);
		mTakeBooks = takeBooks;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem is not reached before the first page
		// arrives.
		return mTakeBooks.getBookPhtotoList() == null ? 0 : mTakeBooks.getBookPhtotoList().size();
	}

	@Override
	public BookPhtotoList getItem(int position) {
		return mTakeBooks.getBookPhtotoList().get(position);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.getview_takebooks, null);
			// The holder stores itself as the view's tag, so the getTag below works for new and
			// recycled rows alike.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.setDataToView(position);
		return convertView;
	}

	class ViewHolder implements View.OnClickListener {
		private ImageView mUserHead;
		private TextView mNickName;
		private TextView mContent;
		private ImageView[] mBookImages;
		private View mBookInfo;
		private ImageView mBookCover;
		private TextView mBookName;
		private TextView mBookDesc;
		private TextView mCreatTime;
		private TextView mLike;
		private TextView mComment;
		/**
		 * Reset on every bind, so clicks act on the photo the row shows now.
		 */
		private int Position;

		public ViewHolder(View v) {
			mUserHead = (ImageView) v.findViewById(R.id.UserHead);
			mNickName = (TextView) v.findViewById(R.id.NickName);
			mContent = (TextView) v.findViewById(R.id.Content);
			mBookImages = new ImageView[] { (ImageView) v.findViewById(R.id.BookImage_1st),
					(ImageView) v.findViewById(R.id.BookImage_2nd),
					(ImageView) v.findViewById(R.id.BookImage_3rd) };
			mBookInfo = v.findViewById(R.id.BookInfo);
			mBookCover = (ImageView) v.findViewById(R.id.BookCover);
			mBookName = (TextView) v.findViewById(R.id.BookName);
			mBookDesc = (TextView) v.findViewById(R.id.Desc);
			mCreatTime = (TextView) v.findViewById(R.id.CreatTime);
			mLike = (TextView) v.findViewById(R.id.Like);
			mComment = (TextView) v.findViewById(R.id.Comment);

			// This list offers no deleting, sharing, collecting or opening of the text.
			v.findViewById(R.id.DelTakeBook).setVisibility(View.GONE);
			v.findViewById(R.id.Share).setVisibility(View.GONE);
			v.findViewById(R.id.Collect).setVisibility(View.GONE);
			v.findViewById(R.id.ShowMore).setVisibility(View.GONE);

			mUserHead.setOnClickListener(this);
			mNickName.setOnClickListener(this);
			for (ImageView image : mBookImages) {
				image.setOnClickListener(this);
			}
			v.setTag(this);
		}

		public void setDataToView(int position) {
			Position = position;
			BookPhtotoList photo = getItem(position);

			Study study = photo.getStudy();
			if (study != null) {
				// The sex is passed as a string and picks the default head image used while
				// loading or on failure.
				ImageLoader.getInstance().displayImage(study.getUserHead(), mUserHead,
						MyApplicationUtil.getUserImageOptionsBySex(String.valueOf(study.getSex())));
				mNickName.setText(study.getNickName());
			} else {
				// Cancelling the pending load stops a recycled row from receiving the previous
				// user's head after it has been cleared.
				ImageLoader.getInstance().cancelDisplayTask(mUserHead);
				mUserHead.setImageDrawable(null);
				mNickName.setText("");
			}

			mContent.setText(photo.getPhotoContents());
			// Empty text hides the text view, so the row takes no space for it.
			mContent.setVisibility(TextUtils.isEmpty(photo.getPhotoContents()) ? View.GONE : View.VISIBLE);

			String[] imgs = getImageUrls(photo);
			// Example: IMGS "u1,u2" shows the first two image views and hides the third. More than
			// three addresses show only the first three.
			for (int i = 0; i < mBookImages.length; i++) {
				if (i < imgs.length) {
					mBookImages[i].setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgs[i], mBookImages[i],
							MyApplicationUtil.getImageOptions());
				} else {
					mBookImages[i].setVisibility(View.GONE);
				}
			}

			Book book = photo.getBook();
			// The book block needs both the flag and a book; otherwise it is hidden.
			if (mBookInfoNeed && book != null) {
				mBookInfo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(book.getCover(), mBookCover,
						MyApplicationUtil.getImageOptions());
				mBookName.setText(book.getBookName());
				mBookDesc.setText(book.getAuthorAndPublisherDate());
			} else {
				mBookInfo.setVisibility(View.GONE);
			}

			mCreatTime.setText(photo.getCreateDate());
			// Empty counts show "0" rather than a blank.
			mLike.setText(TextUtils.isEmpty(photo.getLikeCount()) ? "0" : photo.getLikeCount());
			mComment.setText(TextUtils.isEmpty(photo.getRewCount()) ? "0" : photo.getRewCount());
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.UserHead:
			case R.id.NickName: {
				Study study = getItem(Position).getStudy();
				// A photo without a study has no author to open, so the tap does nothing.
				if (study == null)
					break;
				// The start method takes a StudyBook, so the ID, nickname and head are copied over
				// from the Study.
				StudyBook studyBook = new StudyBook();
				studyBook.setUserID(study.getUserID());
				studyBook.setNickName(study.getNickName());
				studyBook.setUserHead(study.getUserHead());
				MyApplicationUtil.startStudyBookActivityBasedOnLimit(mActivity, studyBook);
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
			}
		}

		private void jumpToImageViewsShow(int position) {
			ArrayList<String> urls = new ArrayList<String>();
			// The viewer gets every address, including any beyond the three shown in the row.
			for (String url : getImageUrls(getItem(Position))) {
				urls.add(url);
			}
			Intent intent = new Intent(mActivity, ImageViewsShowActivity.class);
			intent.putStringArrayListExtra("extra", urls);
			// The index of the tapped image, so the viewer opens at that image.
			intent.putExtra("extra_second", position);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * The photo's image addresses; IMGS holds them separated by commas.
	 */
	private static String[] getImageUrls(BookPhtotoList photo) {
		// Null or empty IMGS gives no images. Example: "a,b" gives ["a", "b"].
		if (TextUtils.isEmpty(photo.getIMGS()))
			return new String[0];
		return photo.getIMGS().split(",");
	}
}
