/*
 * Shows a paged, pull-to-refresh list of books for one tag, fetched from the server 20 rows at a
 * time using the tag id and name from the launching Intent. onCreate wires the views, then sends
 * the first request. Pulling down resets the page counter and refetches; pulling up fetches the
 * next page unless the last reply marked the end. One response handler type serves every request:
 * `page` picks the rows to ask for and also decides whether a reply replaces or extends the list.
 * Tapping a row opens the book detail screen.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_RecTagBook;
import com.dorlarel.feimang.bean.RecTagBooks;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class NewbookActivity extends MyBaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private String TagName;
	private int tnid;
	private String uid;
	private BaseAdapter_RecTagBook NewbookAdapter;
	/**
	 * Number of pages already loaded; 0 until the first non-empty reply arrives.
	 */
	private int page;
	/**
	 * Set from the size of the latest reply, and read by pull-up to skip further requests.
	 */
	private boolean atLastPage;
	private PullToRefreshListView mPullRefreshListView;
	private static final int COUNT = 20;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelffollowed);
		// Must run before loadResource, since the request reads uid and tnid and the handler calls
		// mPullRefreshListView.
		initContentView();
		loadResource();
	}

	private void loadResource() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		getNewsIndexList();
	}

	private void initContentView() {
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		Intent intent = getIntent();
		// Falls back to tnid 3 when the Intent carries no "tnid" extra.
		tnid = intent.getIntExtra("tnid", 3);
		TagName = intent.getStringExtra("TagName");
		Log.i("franer", "tnid:" + tnid);
		Log.i("franer", "TagName:" + TagName);
		findViewById(R.id.back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		
		title.setText(TagName);
		findViewById(R.id.guider2).setVisibility(View.GONE);//隐藏引导按钮
		initListView();
	}

	private void initListView() {
		
		NewbookAdapter = new BaseAdapter_RecTagBook(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(NewbookAdapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NewbookActivity.this,
						BookDetailActivity.class);
				// The item comes from the parent view, so it matches the clicked row; only its
				// getBook() value is passed on, as "extra".
				intent.putExtra("extra",((RecTagBooks)parent.getItemAtPosition(position)).getBook());
				startActivity(intent);
			}
		});
	}

	private void getNewsIndexList() {
		String url = MyHttpClient
				.getAbsoluteUrl("/api/FindConfig/GetRecTagBooks_SecondEdition");
		RequestParams params = new RequestParams();
		params.put("BeginRow", getBeginRow());
		params.put("EndRow", getEndRow());
		params.put("top", 0);
		params.put("token", uid);
		params.put("datetime", "1462156124877");
		params.put("tnid", tnid);
		MyHttpClient.get(this, url, null, params, getResponseHandler());

	}

	protected MySimpleJsonHttpResponseHandler<ArrayList<RecTagBooks>> getResponseHandler() {

		return new MySimpleJsonHttpResponseHandler<ArrayList<RecTagBooks>>(this, new TypeToken<ArrayList<RecTagBooks>>() {}.getType()) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<RecTagBooks> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				// Ends the refresh animation on failure too; otherwise the pull indicator would
				// stay spinning.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<RecTagBooks> recTagBooks) {
				super.onSuccess(statusCode, headers, rawJsonResponse, recTagBooks);
		 
					try {
						
					mPullRefreshListView.onRefreshComplete();
					// A short reply means no further pages. For example, 7 rows sets atLastPage,
					// and later pull-ups just stop the animation.
					if (recTagBooks.size() < COUNT) {
						setAtLastPage(true);
					} else {
						setAtLastPage(false);
					}
					// An empty reply leaves both page and the list unchanged.
					if (!recTagBooks.isEmpty()) {
						setPage(getPage() + 1);
						setNewsIndexListView(recTagBooks);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void setNewsIndexListView(ArrayList<RecTagBooks> recTagBooks) {

		// page was already incremented for this reply, so 1 means it was the first page (as after
		// a pull-down): old rows are dropped rather than appended to.
		if (getPage() == 1) {
			NewbookAdapter.getArrayList().clear();
		}
		NewbookAdapter.getArrayList().addAll(recTagBooks);
		NewbookAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With page 0, the next request asks for rows 1–20 and its reply replaces the list.
		setPage(0);
		getNewsIndexList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// No request is sent, but the refresh still has to be completed to reset the list's pull
		// state.
		if (isAtLastPage()) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			getNewsIndexList();
		}
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getBeginRow() {
		// Rows are 1-based and inclusive. For example, page 2 gives BeginRow 41 and EndRow 60.
		return getPage() * COUNT + 1;
	}

	public int getEndRow() {
		return getPage() * COUNT + COUNT;
	}

	public boolean isAtLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}

}
