/*
 * Shows one book photo and its paged list of comments in a pull-to-refresh list. onCreate reads
 * the intent extras and sets up the list and adapter. In the normal path it builds the header
 * views from the photo that was passed in and then loads the first page. When opened from a
 * message, it loads first and builds the headers from the server reply. The lock flag, the
 * last-page flag and the generation counter coordinate page loads, end-of-list scrolling and
 * re-sort reloads. Dialog fragments call add1Review and refresh2Review to update rows and counts
 * locally, and onBackPressed hands the updated photo back to the caller.
 */
package com.dorlarel.feimang.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_TakeBookDetail;
import com.dorlarel.feimang.adapter.BaseAdapter_TakeBooks;
import com.dorlarel.feimang.bean.BookPhotoMessage;
import com.dorlarel.feimang.bean.BookPhotoReviewEntirety;
import com.dorlarel.feimang.bean.BookPhtoto;
import com.dorlarel.feimang.bean.BookPhtotoReview;
import com.dorlarel.feimang.bean.SecondReview;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.fragment.TakeBookDetailDialogFragment;
import com.dorlarel.feimang.fragment.jdialog.StudyBookMoreDialog2Fragment;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class TakeBookDetailActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	public static final int requestCode = 0x60;
	private BaseAdapter_TakeBookDetail mAdapter;
	private UserStudy toUserStudy;
	private String mUid;
	private int mPosition;
	private TextView mOrderBy;
	private static final int COUNT = 10;
	/**
	 * mLock_Syn is true while a page request is in flight, so onLastItemVisible does not start a
	 * second request; isFromNewMessage selects the message-driven startup path.
	 */
	private boolean mLock_Syn, isFromNewMessage; // 线程锁
	private Toast mTst_End;
	/**
	 * Each response handler captures this value when it is created, and onPullDownToRefresh
	 * increments it, so replies to requests sent before a reload are ignored.
	 */
	private int mRequestGen;
	private PullToRefreshListView mListView;
	private BookPhtoto mBookPhoto;
	private BookPhotoMessage mBPMsg;

	private View mHeaderView_BookPhoto, mHeaderView_Sort;
	private TextView mSubTitle;
	private Editable mTemp_Str;

	public void setToUserStudy(UserStudy toUserStudy) {
		this.toUserStudy = toUserStudy;
	}

	public UserStudy getToUserStudy() {
		return toUserStudy;
	}

	public Editable getTemp_Str() {
		return mTemp_Str;
	}

	public void setTemp_Str(Editable mTemp_Str) {
		this.mTemp_Str = mTemp_Str;
	}

	public BookPhtoto getBookPhoto() {
		return mBookPhoto;
	}

	/**
	 * The comment activity returns the row position, the new reply count and the reply list; both
	 * numbers default to -1 when absent, and the row is updated only when both are present.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TakeBookDetailCommentActivity.requestCode:
				int position = data.getIntExtra("extra", -1);
				int commentNums = data.getIntExtra("extra_second", -1);
				ArrayList<SecondReview> sReviews = (ArrayList<SecondReview>) data.getSerializableExtra("extra_thrid");
				if (position != -1 && commentNums != -1) {
					BookPhtotoReview bpr = mAdapter.getArrayList().get(position);
					bpr.setRewCount(commentNums);
					bpr.setSecondReviewList(sReviews);
					mAdapter.notifyDataSetChanged();
				} else {
					Log.w("franer", "书拍评论一级评论进入二级评论回复之后，数据传输发生错误！");
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takebookdetail);
		initData();
		initView();
		// The message path has no photo yet, so the success handler builds the headers once the
		// reply supplies one.
		if (isFromNewMessage) {
			getBookPhotoReviewList(mBPMsg);
		} else {
			initHeaderView();
			getBookPhotoReviewList();
		}
		// Dismissed by the response handler on either success or failure.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
	}

	@SuppressLint("ShowToast")
	private void initData() {
		Intent intent = getIntent();
		// The account token is sent as Selfuid in every page request.
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		// Built once; onLastItemVisible sets it to null after showing it, so "no more" appears at
		// most once per activity.
		mTst_End = Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT);
		mPosition = intent.getIntExtra("extra", -1);
		mBookPhoto = (BookPhtoto) intent.getSerializableExtra("extra_second");
		isFromNewMessage = intent.getBooleanExtra("isFromNewMessage", false);
		mBPMsg = (BookPhotoMessage) intent.getSerializableExtra("extra_thrid");
	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.TakeBookListView);
		mListView.setShowIndicator(false);
		// Pull gestures are off, so more pages load through onLastItemVisible and reloads go
		// through the sort toggle.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
		mAdapter = new BaseAdapter_TakeBookDetail(this);
		mListView.setAdapter(mAdapter);
	}

	@SuppressLint("InflateParams")
	private void initHeaderView() {
		// Renders the header with the photo feed adapter from a one-item list, then hides its
		// delete button, routes its Comment click here and lifts the line limit so the full text
		// shows.
		BaseAdapter_TakeBooks adapter = new BaseAdapter_TakeBooks(this);
		adapter.getArrayList().add(mBookPhoto);
		mHeaderView_BookPhoto = adapter.getView(0, null, null);
		((BaseAdapter_TakeBooks.ViewHolder) mHeaderView_BookPhoto.getTag()).getDelBookTake().setVisibility(View.GONE);
		mHeaderView_BookPhoto.findViewById(R.id.Comment).setOnClickListener(this);
		((TextView) mHeaderView_BookPhoto.findViewById(R.id.Content)).setMaxLines(500);
		mListView.getRefreshableView().addHeaderView(mHeaderView_BookPhoto);

		// The second header holds the comment count and the sort toggle.
		mHeaderView_Sort = getLayoutInflater().inflate(R.layout.headview_booktakecomment, null);
		mSubTitle = (TextView) mHeaderView_Sort.findViewById(R.id.txt_notice);
		mSubTitle.setText(String.format("评论(%s)", mBookPhoto.getRewCount()));
		mOrderBy = (TextView) mHeaderView_Sort.findViewById(R.id.order_by);
		mOrderBy.setOnClickListener(this);
		mListView.getRefreshableView().addHeaderView(mHeaderView_Sort);
	}

	/**
	 * True once a reply returned no review list or fewer than COUNT reviews.
	 */
	private Boolean mAtLastPage = false;
	private String mStr_OrderBy = "PhotoRewID DESC";

	@SuppressLint("DefaultLocale")
	private void getBookPhotoReviewList(BookPhotoMessage mBookPhotoMessage) {
		mLock_Syn = true;
		// Rows are 1-based and inclusive: with 10 reviews loaded, BeginRow=11 and EndRow=20. The
		// photo ID comes from the message's review rather than mBookPhoto.
		String str = String.format(
				"/api/FM_BookPhotograph/GetBookPhotoReviewList?PhotoID=%1$s&BeginRow=%2$d&EndRow=%3$d&Selfuid=%4$s&Orderby=%5$s", mBookPhotoMessage.getPhotoReview().getPhotoID(), mAdapter.getCount() + 1, mAdapter.getCount()
						+ COUNT, mUid, mStr_OrderBy);
		MyHttpClient.get(this, MyHttpClient.getAbsoluteUrlWithSign(str), null, null, getResponseHandler());
	}

	@SuppressLint("DefaultLocale")
	private void getBookPhotoReviewList() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		mLock_Syn = true;
		String str = String.format(
				"/api/FM_BookPhotograph/GetBookPhotoReviewList?PhotoID=%1$s&BeginRow=%2$d&EndRow=%3$d&Selfuid=%4$s&Orderby=%5$s", mBookPhoto.getPhotoID(), mAdapter.getCount() + 1, mAdapter.getCount() + COUNT, mUid, mStr_OrderBy);
		MyHttpClient.get(this, MyHttpClient.getAbsoluteUrlWithSign(str), null, null, getResponseHandler());
	}

	private MySimpleJsonHttpResponseHandler<BookPhotoReviewEntirety> getResponseHandler() {
		// Captured now and compared with the current counter when the reply arrives.
		final int gen = mRequestGen;
		return new MySimpleJsonHttpResponseHandler<BookPhotoReviewEntirety>(this, BookPhotoReviewEntirety.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BookPhotoReviewEntirety entity) {
				super.onSuccess(statusCode, headers, rawJsonResponse, entity);
				if (gen != mRequestGen) {
					return;
				}
				mListView.onRefreshComplete();
				MyProgressDialogUtil.dismissDialog();
				// A page of 7 marks the end; a full page of 10 does not, so the next request may
				// come back empty and set the flag then.
				mAtLastPage = entity.getReviewList() == null || entity.getReviewList().size() < COUNT;
				// A header count of exactly 1 is taken to mean initHeaderView has not run yet,
				// which happens only on the message path.
				if (mListView.getRefreshableView().getHeaderViewsCount() == 1 && isFromNewMessage) {
					mBookPhoto = entity.getBookPhtotoList().get(0);
					initHeaderView();
				}

				// If the review list or photo list is null or empty the exception is printed and
				// skipped, and the adapter is still notified in finally.
				try {
					mAdapter.getArrayList().addAll(entity.getReviewList());
					String newRewCount = entity.getBookPhtotoList().get(0).getRewCount();
					mBookPhoto.setRewCount(newRewCount);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mAdapter.notifyDataSetChanged();
				}
				// After the first page only, scrolls list position 2 to the top over 500 ms,
				// delayed 300 ms so the new rows are laid out first.
				if (mAdapter.getCount() <= 10) {
					final ListView listView = mListView.getRefreshableView();
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.requestFocusFromTouch();
							listView.smoothScrollToPositionFromTop(2, 0, 500);
						}
					}, 300);
				}
				mLock_Syn = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BookPhotoReviewEntirety errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				if (gen != mRequestGen) {
					return;
				}
				mListView.onRefreshComplete();
				MyProgressDialogUtil.dismissDialog();
				// mAtLastPage is left unchanged, so the next time the last item is visible the
				// same page is requested again.
				mLock_Syn = false;
			}

		};
	}

	/**
	 * If the reply dialog tagged "Comment1" is open, back only removes it. Otherwise the caller
	 * gets the original position and the photo with its refreshed comment count.
	 */
	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = fm.findFragmentByTag("Comment1");
		if (fragment != null) {
			ft.remove(fragment);
			ft.commit();
		} else {
			Intent intent = getIntent();
			intent.putExtra("extra", mPosition);
			intent.putExtra("extra_second", mBookPhoto);
			setResult(RESULT_OK, intent);
			super.onBackPressed();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.more:
			StudyBookMoreDialog2Fragment fragment = new StudyBookMoreDialog2Fragment(mBookPhoto.getPhotoID());
			fragment.show(getFragmentManager(), "StudyBookJubaoMore");
			break;
		case R.id.comment:
			// Scrolls to the same position the first load scrolls to, the first rows below the
			// headers.
			final ListView listView = mListView.getRefreshableView();
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.requestFocusFromTouch();
					listView.smoothScrollToPositionFromTop(2, 0, 500);
				}
			});
			break;
		case R.id.TV_CommentBtn:
		// Both reply buttons open the dialog under the tag "Comment1", which onBackPressed looks
		// for.
		case R.id.Comment:
			// 回复
			TakeBookDetailDialogFragment dialog = new TakeBookDetailDialogFragment(mBookPhoto);
			dialog.show(getFragmentManager(), "Comment1");
			break;
		case R.id.order_by:
			// 排序
			if (mStr_OrderBy.equals("PhotoRewID DESC")) {
				mStr_OrderBy = "PhotoRewID ASC";
				mOrderBy.setText("按时间正序");
			} else if (mStr_OrderBy.equals("PhotoRewID ASC")) {
				mStr_OrderBy = "PhotoRewID DESC";
				mOrderBy.setText("按时间倒序");
			}
			onPullDownToRefresh(mListView);
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mAtLastPage = false;
		// The counter is bumped before clearing, so a pending reply for the old order is dropped.
		// The cleared adapter makes the next request start at BeginRow=1.
		mRequestGen++;
		mAdapter.getArrayList().clear();
		mAdapter.notifyDataSetChanged();
		getBookPhotoReviewList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The empty AsyncTask runs onRefreshComplete later in onPostExecute, after this listener
		// callback has returned.
		if (mAtLastPage) {
			// 没有更多了
			new AsyncTask<Void, Void, String[]>() {
				@Override
				protected String[] doInBackground(Void... params) {
					return null;
				}

				protected void onPostExecute(String[] result) {
					super.onPostExecute(result);
					mListView.onRefreshComplete();
				};

			}.execute();
		} else {
			getBookPhotoReviewList();
		}
	}

	@Override
	public void onLastItemVisible() {
		// The lock stops repeated requests while the last row stays visible during a load.
		if (!mLock_Syn) {
			if (!mAtLastPage) {
				getBookPhotoReviewList();
			} else {
				// Not shown when the list is empty.
				if (mTst_End != null && !mAdapter.isEmpty()) {
					mTst_End.show();
					mTst_End = null;
				}
			}
		}
	}

	public void add1Review(BookPhtotoReview data) {
		// A new top-level review is placed where the current order would put it: at the end for
		// ascending, at the front for descending.
		switch (mStr_OrderBy) {
		case "PhotoRewID ASC":
			mAdapter.getArrayList().add(data);
			break;
		case "PhotoRewID DESC":
			mAdapter.getArrayList().add(0, data);
			break;
		}
		// The count is kept as a string, so "4" becomes "5"; a non-numeric value throws
		// NumberFormatException.
		mBookPhoto.setRewCount(String.valueOf(Integer.parseInt(mBookPhoto.getRewCount()) + 1));
		refreshRewCount(mBookPhoto.getRewCount());
		mAdapter.notifyDataSetChanged();
	}

	public void refresh2Review(BookPhtotoReview mBookPhtotoReview, SecondReview sReview) {
		// Located with indexOf, which uses the review's equals; if it is not found, nothing
		// changes.
		int position = mAdapter.getArrayList().indexOf(mBookPhtotoReview);
		switch (position) {
		case -1:
			break;
		default:
			BookPhtotoReview bookPhotoReview = mAdapter.getArrayList().get(position);
			int newRC = bookPhotoReview.getRewCount() + 1;
			bookPhotoReview.setRewCount(newRC);
			// The count always increases, but the reply is added inline only while fewer than
			// three are shown. With 3 shown and a count of 5, the count becomes 6 and the list is
			// unchanged.
			if (bookPhotoReview.getSecondReviewList().size() < 3) {
				// 加载的数量有限制
				bookPhotoReview.getSecondReviewList().add(sReview);
			}
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	/** 刷新评论数量 ：一级评论（头顶） */
	public void refreshRewCount(String rewCount) {
		// Needs the headers from initHeaderView to exist, since it writes to both the photo header
		// and the sort header.
		TextView count = (TextView) mHeaderView_BookPhoto.findViewById(R.id.Comment);
		count.setText(rewCount);
		mSubTitle.setText(String.format("评论(%s)", rewCount));
	}
}
