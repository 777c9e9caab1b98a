/*
 * Lists the books the current account has photographed, ten at a time in a pull-to-refresh list.
 * Each request asks for the next range of rows after those already loaded, so pulling up appends
 * and pulling down clears and starts again at row 1. The title shows the server's total count, and
 * tapping a book opens BookDetailActivity with it.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_Newbook;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BooksTaked;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import org.apache.http.Header;

/**
 * 拍过的书: the books the current account has posted photos of, loaded ten rows per request. A
 * book opens its detail screen.
 */
public class BooksTakedActivity extends MyBaseActivity implements
		OnClickListener, OnRefreshListener2<ListView> {
	public static final int RequestCode = 89;

	private TextView mTitle;
	private PullToRefreshListView mListView;
	private BaseAdapter_Newbook mAdapter;
	private String mUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because initData sets the adapter on mListView.
		initView();
		initData();
		getData();
	}

	private void initView() {
		// Reuses the layout of BookPartDetailActivity and sets its own title.
		setContentView(R.layout.activity_bookpartdetail);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("拍过的书");
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Mode.BOTH enables pull-down, which reloads from row 1, and pull-up, which loads the next
		// ten rows.
		mListView.setMode(Mode.BOTH);
		mListView.setShowIndicator(false);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition skips the list's header.
				Book book = (Book) parent.getItemAtPosition(position);
				if (book != null) {
					Intent intent = new Intent(BooksTakedActivity.this, BookDetailActivity.class);
					intent.putExtra("extra", book);
					startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		// The account token is sent as fromuid.
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		mAdapter = new BaseAdapter_Newbook(this);
		// The adapter starts empty, so the first getData asks for rows 1 to 10.
		mListView.setAdapter(mAdapter);
	}

	private void getData() {
		String url = MyHttpClient.getAbsoluteUrlWithSign(MyHttpClient.GetBookInfoByPhoto);
		// The row range follows what is already loaded: with 20 books it asks for rows 21 to 30.
		String finalUrl = String.format(url, mUid, mAdapter.getCount() + 1,
				mAdapter.getCount() + 10);
		// The progress dialog is shown for every request, including pulls.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		MyHttpClient.get(this, finalUrl, null, null,
				new MySimpleJsonHttpResponseHandler<BooksTaked>(this, BooksTaked.class) {

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, BooksTaked errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
						// Ends the pull animation on failure too, so the list can be pulled again;
						// the rows already loaded stay.
						mListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							BooksTaked response) {
						super.onSuccess(statusCode, headers, rawJsonResponse, response);
						mListView.onRefreshComplete();
						// The title shows the server's total, not the number of rows loaded so
						// far.
						mTitle.setText(String.format("拍过的书(%d)", response.getTotalCount()));
						if (response.getBooks() != null) {
							// New rows are appended, which moves the next request's range forward
							// by the number of rows received.
							mAdapter.getArrayList().addAll(response.getBooks());
						}
						mAdapter.notifyDataSetChanged();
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
		// Clears the list first, so the load restarts at row 1.
		mAdapter.getArrayList().clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Every pull-up sends a request for the next ten rows after those loaded; there is no
		// end-of-list check here.
		getData();
	}

}
