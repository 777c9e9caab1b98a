/*
 * Shows the account's reminded book photos in a pull-to-refresh list fed by a paged GET.
 * loadResource builds a signed URL from the account token and the current row window. The handler
 * from getResponseHandler appends each reply to the adapter, advances page and sets AtLastPage.
 * Loads start from onResume and whenever scrolling comes to rest; once AtLastPage is set, both
 * paths only end the refresh animation. Tapping a row opens TakeBookDetailActivity for that photo,
 * and the blockedPeople view opens User_WakeBookShieldList.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.User_WakeBookPhotographAdapter;
import com.dorlarel.feimang.bean.BookPhotoMessage;
import com.dorlarel.feimang.bean.BookPhotoWakeEntirety;
import com.dorlarel.feimang.bean.BookPhtotoReview;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Lists the book photos the user was reminded to look at, loaded in pages of pageSize rows. The
 * next page loads when scrolling stops, until a short page marks the end.
 */
public class User_WakeBookPhotograph extends MyBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private PullToRefreshListView mPullRefreshListView;
	private User_WakeBookPhotographAdapter mAdapter;

	private String uid;
	/**
	 * Zero-based index of the next page to request; it advances only after a full page arrives.
	 */
	private int page = 0;
	private int pageSize = 6;
	/**
	 * Set when a reply holds fewer than pageSize rows; from then on loadResource requests nothing
	 * and only ends the refresh.
	 */
	private boolean AtLastPage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_wakebookphotograph);
		initData();
		initView();
	}

	private void initData() {
		// The account token is what the request sends as its fromuid value.
		this.uid = MyApplicationUtil.getMyFeimangAccount().getToken();
	}

	private void initView() {
		Log.e("提醒我查看", "1111111111111111");
		// title
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("提醒我看的书拍");
		findViewById(R.id.blockedPeople).setOnClickListener(this);
		this.initListView();
	}

	private void initListView() {
		mAdapter = new User_WakeBookPhotographAdapter(this);
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.listView);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnScrollListener(this);
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position is shifted by one because the first list position belongs
						// to the pull-to-refresh header. Only the photo ID is copied into the
						// message handed to the detail screen.
						BookPhotoWakeEntirety bpwe = mAdapter
								.getItem(position - 1);
						BookPhotoMessage bookPhoto = new BookPhotoMessage();
						BookPhtotoReview bpr = new BookPhtotoReview();
						bpr.setPhotoID(bpwe.getPhotoID());
						bookPhoto.setPhotoReview(bpr);// 需要打开的书拍
						Intent intentCmt = new Intent(User_WakeBookPhotograph.this,
								TakeBookDetailActivity.class);
						// 从新消息跳转
						intentCmt.putExtra("isFromNewMessage", true);

						intentCmt.putExtra("extra_thrid", bookPhoto);
						startActivity(intentCmt);
					}
				});
	}

	/**
	 * 加载网络资源
	 */
	private void loadResource() {
		if (AtLastPage) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			MyProgressDialogUtil
					.showProgressDialog(this, null, "获取数据中...");
			String url = MyHttpClient
					.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/GetFM_AtUserList?fromuid=%1$s&BeginRow=%2$d&EndRow=%3$d");
			// Rows are 1-based and inclusive. For example, page 2 with pageSize 6 asks for rows
			// 13 to 18.
			url = String.format(url, this.uid, this.getBeginRow(),
					this.getEndRow());
			MyHttpClient.get(this, url, null, null, this.getResponseHandler());
		}
	}

	protected MySimpleJsonHttpResponseHandler<ArrayList<BookPhotoWakeEntirety>> getResponseHandler() {

		return new MySimpleJsonHttpResponseHandler<ArrayList<BookPhotoWakeEntirety>>(
				this, new TypeToken<ArrayList<BookPhotoWakeEntirety>>() {
				}.getType()) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<BookPhotoWakeEntirety> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				// page and AtLastPage are left as they were, so the next load asks for the same
				// rows again.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse,
					ArrayList<BookPhotoWakeEntirety> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse,
						response);
				mPullRefreshListView.onRefreshComplete();
				// Rows are cleared only while still on the first page, so reloading page 0
				// replaces the list while every later page appends to it.
				if (page == 0) {
					mAdapter.getArrayList().clear();
				}
				// 最后一页判断
				AtLastPage = (response.size() < pageSize);
				if (!AtLastPage) {
					page++;
				}
				mAdapter.getArrayList().addAll(response);
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	private int getBeginRow() {
		return page * pageSize + 1;
	}

	/**
	 * The boxed Integer still matches the %3$d placeholder it fills in the URL.
	 */
	private Object getEndRow() {
		return (1 + page) * pageSize;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.blockedPeople:// 提醒我看人黑名单
			startActivity(new Intent(User_WakeBookPhotograph.this,
					User_WakeBookShieldList.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view == null) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		} else {

			// Every change into the idle state fetches the next window, however far the list is
			// scrolled. Any other state, or being on the last page, only ends the refresh
			// indicator.
			if (!AtLastPage && scrollState == SCROLL_STATE_IDLE) {
				loadResource();
			} else {
				mPullRefreshListView.onRefreshComplete();
			}
			MyLog.d("scrollState", Integer.toString(scrollState));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on first start, where it loads the first page.
		loadResource();
	}

}
