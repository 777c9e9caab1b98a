/*
 * Shows a paged, pull-to-refresh list of books recommended by friends, and opens a book's detail
 * screen when a row is tapped. onCreate builds the views and sends the first request. Each request
 * asks the server for a 20-row window computed from page, and the response handler sets
 * atLastPage, advances page and hands the rows to setFriendRecommandBooksView. Pulling down resets
 * page to 0 and reloads the list from the top. Pulling up appends the next window unless the last
 * reply was short. page and atLastPage are shared by the request builder, the handler and the pull
 * callbacks.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_Newbook;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.NewsBooks;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class FriendRecommandActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Rows per request, and also the threshold: a reply shorter than this marks the end of the
	 * list.
	 */
	private final static int COUNT = 20;
	private PullToRefreshListView mPullRefreshListView;
	private BaseAdapter_Newbook NewbookAdapter;
	/**
	 * Count of windows already loaded. 0 means nothing is loaded yet, and it only moves forward
	 * after a non-empty reply.
	 */
	private int page;
	/**
	 * Set by each successful reply. When it is true, a pull-up only closes the refresh indicator.
	 */
	private boolean atLastPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newbook);
		initContentView();
		loadResource();
	}

	private void loadResource() {
		// The dialog is shown only for the first load; pull refreshes rely on the list's own
		// indicator.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		getFriendRecommandBooks();
	}

	private void initContentView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("好友推荐");
		initListView();
	}

	private void initListView() {
		NewbookAdapter = new BaseAdapter_Newbook(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.ListView);
		mPullRefreshListView.setShowIndicator(false);
		// BOTH enables pull-down, which reloads from the top, and pull-up, which fetches the next
		// page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(NewbookAdapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FriendRecommandActivity.this, BookDetailActivity.class);
				// The tapped Book is passed whole as the "extra" extra; the cast relies on the
				// adapter holding Book items.
				intent.putExtra("extra", (Book) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
	}

	private void getFriendRecommandBooks() {
		String url = MyHttpClient.getAbsoluteUrl("/api/FindConfig/FriendRecommandBooks");
		RequestParams params = new RequestParams();
		params.put("token", MyApplicationUtil.getMyFeimangAccount().getToken());
		// With page 0 this asks for rows 1 to 20; with page 1 it asks for rows 21 to 40.
		params.put("BeginRow", getBeginRow());
		params.put("EndRow", getEndRow());
		params.put("top", 0);
		MyHttpClient.get(this, url, null, params, getResponseHandler());
	}

	protected MySimpleJsonHttpResponseHandler<NewsBooks> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<NewsBooks>(this, NewsBooks.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, NewsBooks errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// Closes the refresh indicator so the list can be pulled again after an error.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, NewsBooks newsBooks) {
				super.onSuccess(statusCode, headers, rawJsonResponse, newsBooks);
				try {
					mPullRefreshListView.onRefreshComplete();
					// A window shorter than COUNT, for example 7 rows, means no further rows
					// exist.
					if (newsBooks.getNewsBooks().size() < COUNT) {
						setAtLastPage(true);
					} else {
						setAtLastPage(false);
					}
					// An empty reply leaves both page and the shown list unchanged.
					if (newsBooks.getNewsBooks().isEmpty())
						return;
					setPage(getPage() + 1);
					setFriendRecommandBooksView(newsBooks.getNewsBooks());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void setFriendRecommandBooksView(ArrayList<Book> books) {
		// page becomes 1 only after the first window of a load, so a pull-down reload replaces the
		// old rows while later windows append to them.
		if (getPage() == 1)
			NewbookAdapter.getArrayList().clear();
		NewbookAdapter.getArrayList().addAll(books);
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
		// Resetting to 0 makes the next request start at row 1, and makes the handler clear the
		// list once page becomes 1.
		setPage(0);
		getFriendRecommandBooks();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isAtLastPage()) {
			// No request is sent here; the indicator is just closed.
			mPullRefreshListView.onRefreshComplete();
		} else
			getFriendRecommandBooks();
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getBeginRow() {
		return page * COUNT + 1;
	}

	public int getEndRow() {
		return page * COUNT + COUNT;
	}

	public boolean isAtLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}

}
