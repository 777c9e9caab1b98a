/*
 * Shows the current account's collected book photos in a pull-to-refresh list, loaded 10 rows at a
 * time. Each request's row range is worked out from how many items the adapter already holds. A
 * pull-down clears the list and reloads from row 1; a pull-up fetches the next range. The first
 * successful load adds a non-clickable header showing the total count, and countSubtract1
 * decrements the number in that header. Edited photos returned with request code 96 replace their
 * row in place.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_TakeBooks;
import com.dorlarel.feimang.bean.BookPhotoReviewEntirety;
import com.dorlarel.feimang.bean.BookPhtoto;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import org.apache.http.Header;

public class BookTakesCollectionActivity extends MyBaseActivity implements
		OnClickListener, OnRefreshListener2<ListView> {
	public static final int RequestCode = 88;

	private TextView mTitle;
	private PullToRefreshListView mListView;
	private BaseAdapter_TakeBooks mAdapter;
	/**
	 * Holds the account token, sent as selfuserid in each request.
	 */
	private String mUid;
	private TextView mCountView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 96:
				int clickedPosition = data.getIntExtra(
						"extra",
						-1);
				BookPhtoto bookPhoto = (BookPhtoto) data
						.getSerializableExtra("extra_second");
				if (clickedPosition != -1 && bookPhoto != null
						&& mAdapter != null) {
					// 注意：此处是比较拍图的ID
					BookPhtoto oldBP = mAdapter.getItem(clickedPosition);
					// Replaces the row only if the photo ID at that position still matches, so a
					// position that now points to a different photo is left alone.
					if (oldBP != null
							&& bookPhoto.getPhotoID().equals(oldBP.getPhotoID())) {
						mAdapter.getArrayList().set(clickedPosition, bookPhoto);
						mAdapter.notifyDataSetChanged();

					}
				}
				break;

			}
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView creates the list view, initData attaches the adapter to it, and getData reads
		// the adapter's count, so this order is required.
		initView();
		initData();
		getData();
	}

	private void initView() {
		setContentView(R.layout.activity_bookpartdetail);
		mTitle = (TextView) this.findViewById(R.id.title);
		mTitle.setText("收藏的书拍");
		mListView = (PullToRefreshListView) this.findViewById(R.id.listview);
		mListView.setMode(Mode.BOTH);
		mListView.setShowIndicator(false);
		mListView.setOnRefreshListener(this);
	}

	private void initData() {
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		mAdapter = new BaseAdapter_TakeBooks(this);
		mListView.setAdapter(mAdapter);
	}

	private void getData() {
		String url = MyHttpClient
				.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/GetCollectionBookPhotograph?selfuserid=%1$s&BeginRow=%2$d&EndRow=%3$d");
		// The row range follows what is loaded: with 20 items the request asks for rows 21 to 30,
		// and with an empty list for rows 1 to 10.
		String finalUrl = String.format(url, mUid, mAdapter.getCount()
				+ 1,
				mAdapter.getCount() + 10);
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		MyHttpClient.get(this, finalUrl, null, null,
				new MySimpleJsonHttpResponseHandler<BookPhotoReviewEntirety>(
						BookPhotoReviewEntirety.class) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, BookPhotoReviewEntirety errorResponse)
							{
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
						mListView.onRefreshComplete();
						MyProgressDialogUtil.dismissDialog();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							BookPhotoReviewEntirety response) {
						 super.onSuccess(statusCode, headers, rawJsonResponse, response);
						mListView.onRefreshComplete();
						MyProgressDialogUtil.dismissDialog();
						// 处理请求完成，也即处理上下拉行为
						if (mListView.getRefreshableView()
								.getHeaderViewsCount() == 1) {
							// Built only while the list has exactly one header; once this view is
							// added the count becomes 2, so later loads reuse it.
							mCountView = new TextView(
									BookTakesCollectionActivity.this);
							mCountView.setText(String.format("共计收藏过%d书拍",
									response.getPhotoCount()));
							mCountView.setGravity(Gravity.LEFT);
							mCountView.setPadding(20, 20, 0, 10);
							mCountView.setTextSize(16);
							mCountView.setBackgroundColor(MyApplicationUtil
									.getColor(R.color.white));
							// Passing false makes the count header non-selectable.
							mListView.getRefreshableView()
									.addHeaderView(mCountView, null, false);
						}
						// An empty page means everything has been loaded; the list is left
						// unchanged and a toast says so.
						if (response.getBookPhtotoList().size() > 0) {
							mAdapter.getArrayList().addAll(
									response.getBookPhtotoList());
							mAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(BookTakesCollectionActivity.this,
									"已加载完全部收藏", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Emptying the adapter brings its count to 0, so the load that follows starts again at row
		// 1.
		mAdapter.getArrayList().clear();
		mAdapter.notifyDataSetChanged();
		onPullUpToRefresh(null);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}


	/**
	 * Must only run after a successful load has created mCountView.
	 */
	public void countSubtract1() {
		String oldStrCount = mCountView.getText().toString();
		// The number sits between a 5-character prefix and a 2-character suffix: for a 9-character
		// text with the count 12, substring(5, 7) gives "12", and the header becomes 11.
		int oldCount = Integer.parseInt(oldStrCount.substring(5,
				oldStrCount.length() - 2));
		mCountView.setText(String.format("共计收藏过%d书拍",
				oldCount - 1));

	}

}
