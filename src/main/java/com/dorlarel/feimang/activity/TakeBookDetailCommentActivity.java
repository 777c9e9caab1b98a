/*
 * Shows one second-level review of a book photo as a list header and pages its replies into a
 * pull-to-refresh list. onCreate reads the intent extras, builds the list and adapter, then starts
 * the first request either from a new-message entry or from the passed review. Every request goes
 * through one shared response handler, which clears isLoading, updates atLastPage and page,
 * replaces mBookPhotoReview with the server copy and appends the replies to the adapter. Pull-down
 * restarts from the first row, while pull-up and reaching the last item fetch the next block. Back
 * press hands the position, reply count and loaded replies to the caller.
 */
package com.dorlarel.feimang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_TakeBookDetailComment;
import com.dorlarel.feimang.bean.BookPhotoMessage;
import com.dorlarel.feimang.bean.BookPhtotoReview;
import com.dorlarel.feimang.bean.SecondReview;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.fragment.TakeBookDetailDialogFragment;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import org.apache.http.Header;

/**
 * 
 * 功能：书拍评论的二级页面，能回复到第三级
 *
 */
public class TakeBookDetailCommentActivity extends MyBaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,PullToRefreshBase.OnLastItemVisibleListener{

	public static final int requestCode = 849121789;
	/**
	 * Four placeholders: review ID, first row, last row and the user token sent as Selfuid;
	 * MyHttpClient signs the template before it is formatted.
	 */
	private static final String HTTP_GETREVIEW = "/api/FM_BookPhotograph/GetBookPhotoSecondReviewList?PhotoRewID=%1$s&BeginRow=%2$d&EndRow=%3$d&Selfuid=%4$s";
	private String uid;
	/**
	 * Rows per request; a response with fewer replies than this marks the last page.
	 */
	private final static int COUNT = 15;
	private int position;
	private boolean isFromNewMessage;
	private BookPhotoMessage mBookPhotoMessage;
	/**
	 * Counts successful responses; only a response on page 0 clears the adapter list, and
	 * pull-down resets it to 0.
	 */
	private int page = 0;
	private boolean atLastPage = false;
	/**
	 * Set before each request and cleared in both response callbacks, so pull-up and last-item
	 * scrolling don't start a second request while one is pending; pull-down doesn't check it.
	 */
	private boolean isLoading = false;
	
	private PullToRefreshListView mListView;
	private BaseAdapter_TakeBookDetailComment mAdapter;
	private Toast mTst_End;
	private View mView_BookPhoto;

	/**
	 * Starts as the review passed in the intent and is replaced by each response entity; the
	 * header, the comment dialog, later requests and the back result all read it.
	 */
	private BookPhtotoReview mBookPhotoReview;// 第二级评论
	/**
	 * Reached only through the public getter and setter; nothing in this class reads it.
	 */
	private Editable mTemp_Str;

	public Editable getTemp_Str() {
		return mTemp_Str;
	}

	public void setTemp_Str(Editable mTemp_Str) {
		this.mTemp_Str = mTemp_Str;
	}

	public BookPhtotoReview getBookPhotoReview() {
		return mBookPhotoReview;
	}

	/**
	 * Public accessors only; this class neither sets nor reads it.
	 */
	private UserStudy toUserStudy;

	public UserStudy getToUserStudy() {
		return toUserStudy;
	}

	public void setToUserStudy(UserStudy toUserStudy) {
		this.toUserStudy = toUserStudy;
	}

//评论列表获取
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takebookdetail);

		initData();
		initView();

		// The new-message path takes the review ID from the message's second review; later
		// requests use getReview(), which by then reads the ID from the entity the handler stored.
		if(isFromNewMessage){
			getReview(mBookPhotoMessage);
		}else{
			getReview();
		}
		
	}

	@SuppressLint("ShowToast")
	private void getReview(BookPhotoMessage mBookPhotoMessage) {
		String urlTemplate = MyHttpClient.getAbsoluteUrlWithSign(HTTP_GETREVIEW);
		// Rows follow the adapter's current count: with 0 shown the request asks for rows 1 to 15,
		// with 15 shown rows 16 to 30.
		String url = String.format(urlTemplate, mBookPhotoMessage.getSecondReview().getPhotoRewID(),
				mAdapter.getCount() + 1,
				mAdapter.getCount() + COUNT, uid);
		isLoading = true;
		MyHttpClient.get(this, url, null, null, getResponseHandler());
		MyProgressDialogUtil.showProgressDialog(this, null, null);
	}
	private void getReview(){
		// Unlike the message overload, this one stops at the last page; pull-down clears
		// atLastPage first so a refresh still goes through.
		if (atLastPage) {
			return;
		}
		String urlTemplate = MyHttpClient.getAbsoluteUrlWithSign(HTTP_GETREVIEW);
		String url = String.format(urlTemplate, mBookPhotoReview.getPhotoRewID(),
				mAdapter.getCount() + 1,
				mAdapter.getCount() + COUNT, uid);
		isLoading = true;
		MyHttpClient.get(this, url, null, null, getResponseHandler());
		MyProgressDialogUtil.showProgressDialog(this, null, null);
	}
	
	private MySimpleJsonHttpResponseHandler<BookPhtotoReview> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<BookPhtotoReview>(this,
				BookPhtotoReview.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					BookPhtotoReview errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				// Failure only unblocks loading and stops the refresh and progress UI; page,
				// atLastPage and the list stay as they were, so the same rows are asked for next
				// time.
				isLoading = false;
				mListView.onRefreshComplete();
				MyProgressDialogUtil.dismissDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String rawJsonResponse, BookPhtotoReview entity) {
				super.onSuccess(statusCode, headers, rawJsonResponse, entity);
				isLoading = false;
				mListView.onRefreshComplete();
				MyProgressDialogUtil.dismissDialog();
				// A null list or one shorter than COUNT ends paging: 15 replies leaves it open, 7
				// or none closes it.
				atLastPage = entity.getSecondReviewList() == null
						|| entity.getSecondReviewList().size() < COUNT;
				// Clearing on page 0 keeps the first response from stacking on rows already shown.
				if (page == 0) {
					mAdapter.getArrayList().clear();
				}
				mBookPhotoReview = entity;
				// The two header views are added only while the list holds exactly one header;
				// adding them raises the count past one, so later pages don't add them again, and
				// the header binds the entity stored just above.
				if (mListView.getRefreshableView().getHeaderViewsCount() == 1) {
					initHeaderView();
				}
				if (entity.getSecondReviewList() != null) {
					mAdapter.getArrayList().addAll(entity.getSecondReviewList());
				}
				mAdapter.notifyDataSetChanged();
				page++;
			}
		};
	}
	/**
	 * Position falls back to -1 and isFromNewMessage to false when the extras are absent; uid is
	 * the account token.
	 */
	private void initData() {
		Intent intent = getIntent();
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		//被引用的二级评论，相应第三级评论
		mBookPhotoReview = (BookPhtotoReview) intent
				.getSerializableExtra("extra_second");
		isFromNewMessage = intent.getBooleanExtra("isFromNewMessage", false);
		mBookPhotoMessage = (BookPhotoMessage) intent.getSerializableExtra("extra_thrid");
		position = intent.getIntExtra("position", -1);
	}

	@SuppressLint("ShowToast")
	private void initView() {
		((TextView) findViewById(R.id.title)).setText("评论详情");
		//顶头评论按钮隐藏
		findViewById(R.id.comment).setVisibility(View.GONE);
		//配置文字按钮的位置
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params2.setMargins(MyApplicationUtil.px2dp(10),
				MyApplicationUtil.px2dp(10), MyApplicationUtil.px2dp(10),
				MyApplicationUtil.px2dp(10));
		TextView TV_CommentBtn = (TextView) findViewById(R.id.TV_CommentBtn);
		TV_CommentBtn.setLayoutParams(params2);
		TV_CommentBtn.setGravity(Gravity.CENTER_VERTICAL);
		TV_CommentBtn.setPadding(MyApplicationUtil.px2dp(30),
				MyApplicationUtil.px2dp(5), MyApplicationUtil.px2dp(5),
				MyApplicationUtil.px2dp(5));
		// Created here but shown later from onLastItemVisible, hence the ShowToast lint
		// suppression on this method.
		mTst_End = Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT);

		mListView = (PullToRefreshListView) findViewById(R.id.TakeBookListView);
		mListView.setShowIndicator(false);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);//上拉刷新，也能下拉刷新
		mListView.getRefreshableView().setDividerHeight(1);
		mListView.getRefreshableView()
				.setBackgroundColor(MyApplicationUtil
						.getColor(R.color.listview_background));

		// Both listeners are this activity: OnRefreshListener2 routes pull-down and pull-up
		// separately, and the last-item callback drives automatic loading.
		mListView.setOnLastItemVisibleListener(this);
		mListView.setOnRefreshListener(this);
		mAdapter = new BaseAdapter_TakeBookDetailComment(this);
		mListView.setAdapter(mAdapter);
	}
//顶部布局设置，页面的共用布局与具体数据
	@SuppressLint("InflateParams")
	private void initHeaderView() {
		// Runs from the response handler after mBookPhotoReview holds the server entity, so the
		// header shows that copy.
		mView_BookPhoto = LayoutInflater.from(this).inflate(
				R.layout.headerview_takebookcomment, null);
		HeaderViewHolder headerHolder = new HeaderViewHolder(mView_BookPhoto);
		headerHolder.setDataToView(mBookPhotoReview);//始终是单条的评论
		mListView.getRefreshableView()
				.addHeaderView(mView_BookPhoto);
		//配置第三级调用列表头部
		View headerView_Cmt = this.getLayoutInflater().inflate(
				R.layout.headview_booktakecomment, null);
		((TextView)headerView_Cmt.findViewById(R.id.txt_notice)).setText("全部回复");
		// The reply header reuses a layout whose order_by control is hidden here.
		headerView_Cmt.findViewById(R.id.order_by).setVisibility(View.GONE);
		mListView.getRefreshableView()
				.addHeaderView(headerView_Cmt);
	}

	// 返回键带回位置，刷新列表时，能跳到相应位置
	@Override
	public void onBackPressed() {
		// The intent that started this activity is reused as the result, so its incoming extras
		// stay unless overwritten; extra_second and extra_thrid go back holding a count and the
		// reply list in place of the objects received.
		Intent intent = getIntent();
		intent.putExtra("extra", position);//把当前的位置带回去
		  // Reads mBookPhotoReview, so the count is only returned once a review is available.
		  if (mBookPhotoReview != null) {
		  	intent.putExtra("extra_second", mBookPhotoReview.getRewCount());//把当前评论数量带回去
		  }
		  intent.putExtra("extra_thrid", mAdapter.getArrayList());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.TV_CommentBtn:
			// The dialog gets the current review, which after a response is the server's copy
			// rather than the one from the intent.
			TakeBookDetailDialogFragment dialog = new TakeBookDetailDialogFragment(
					mBookPhotoReview);
			dialog.show(getFragmentManager(), "Comment2");
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the header layout and handles its two clickable areas; onClick reads the outer
	 * mBookPhotoReview rather than the bound argument, so it follows the latest response.
	 */
	class HeaderViewHolder implements View.OnClickListener {

		private LinearLayout PersonInfo,BookInfo;
		private ImageView UserHead, BookCover;
		private TextView NickName, CreateTime, BookName, BookPhotoReview;

		public HeaderViewHolder(View v) {
			PersonInfo = (LinearLayout) v.findViewById(R.id.personInfo);
			BookInfo = (LinearLayout) v.findViewById(R.id.BookInfo);
			UserHead = (ImageView) v.findViewById(R.id.roundHeadImage);
			BookCover = (ImageView) v.findViewById(R.id.BookCover);
			NickName = (TextView) v.findViewById(R.id.NickName);
			CreateTime = (TextView) v.findViewById(R.id.CreateTime);
			BookName = (TextView) v.findViewById(R.id.BookName);
			BookPhotoReview = (TextView) v.findViewById(R.id.BookPhotoReview);

			v.setTag(this);
		}

		private void setDataToView(BookPhtotoReview review) {
			PersonInfo.setOnClickListener(this);
			BookInfo.setOnClickListener(this);
			ImageLoader.getInstance().displayImage(
					review.getFromuser().getUserHead(), UserHead,
					MyApplicationUtil.getUserImageOptionsBySex(review.getFromuser()
							.getSex()));
			// The cover uses the same sex-based image options as the avatar.
			ImageLoader.getInstance().displayImage(review.getPhotoImg(),
					BookCover,
					MyApplicationUtil.getUserImageOptionsBySex(review.getFromuser()
							.getSex()));
			NickName.setText(review.getFromuser().getNickName());
			CreateTime.setText(review.getCreateDate());
			BookPhotoReview.setText(review.getRewContent());
			// The headline uses the review's own nickname, while the profile row above uses
			// fromuser's.
			BookName.setText(String.format("%1$s对《%2$s》发布的书拍", review.getNickName(),
					review.getBook().getBookName()));
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.BookInfo:
				// Only the photo ID is carried over, wrapped as a new-message entry so
				// TakeBookDetailActivity takes its message path; finish() then closes this screen
				// without setting a result.
				BookPhotoMessage bookPhoto = new BookPhotoMessage();
				BookPhtotoReview bpr = new BookPhtotoReview();
				bpr.setPhotoID(mBookPhotoReview.getPhotoID());
				bookPhoto.setPhotoReview(bpr);
				 intent = new Intent(TakeBookDetailCommentActivity.this, TakeBookDetailActivity.class);
				intent.putExtra("isFromNewMessage", true);
				intent.putExtra("extra_thrid", bookPhoto);
				startActivity(intent);
				finish();
				break;
			case R.id.personInfo:
				// Copies the commenter's ID, avatar, nickname and privacy type into a StudyBook
				// for MyApplicationUtil to open the profile screen.
				StudyBook mStudyBook = new StudyBook();
				UserStudy temp_Study = mBookPhotoReview.getFromuser();
				mStudyBook.setUserID(mBookPhotoReview.getFromuid());
				mStudyBook.setUserHead(temp_Study.getUserHead());
				mStudyBook.setNickName(temp_Study.getNickName());
				mStudyBook.setPrivateType(String.valueOf(temp_Study.getPrivateType()));
				MyApplicationUtil.startStudyBookActivityBasedOnLimit(TakeBookDetailCommentActivity.this, mStudyBook);		
				break;
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//初始化
		// Paging is reset before requesting so getReview passes its atLastPage check and starts
		// again from the emptied list.
		atLastPage = false;
		page = 0;
		mAdapter.getArrayList().clear();
		mAdapter.notifyDataSetChanged();
		getReview();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (atLastPage) {
			// At the last page nothing is fetched; the empty AsyncTask only defers
			// onRefreshComplete and the toast to a later main-thread turn, after this callback
			// returns.
			new AsyncTask<Void, Void, String[]>() {

				@Override
				protected String[] doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(String[] result) {
					mListView.onRefreshComplete();
					Toast.makeText(TakeBookDetailCommentActivity.this,
							"已加载全部回复", Toast.LENGTH_SHORT).show();
				}
			}.execute();
		} else if (!isLoading) {
			getReview();
		}
	}

	@Override
	public void onLastItemVisible() {
		//最后一项可见就自动加载下面的内容
		if (!atLastPage) {
			if (!isLoading) {
				getReview();
			}
		} else if (mTst_End != null && !mAdapter.isEmpty()) {
			mTst_End.show();
			mTst_End = null;
		}
	}
	
	/**
	 * Appends a reply locally without a request; page and atLastPage don't change.
	 */
	public void add2Review(SecondReview sReview) {
			mAdapter.getArrayList().add(sReview);
			mAdapter.notifyDataSetChanged();
	}
	
}
