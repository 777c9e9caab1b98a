/*
 * Lists the books the signed-in user follows in a pull-to-refresh grid and fetches them from the
 * server ten rows per request. onCreate reads the account token, sets up the grid and sends the
 * first request. After that, both pull directions call loadResource, which skips the request once
 * AtLastPage is set. The response handler and the row helpers share page and AtLastPage: a
 * pull-down resets both, each full page advances page, and a short page stops further loading.
 * Tapping a cell opens that book's detail screen.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.handmark.pulltorefresh.library.internal.HeaderGridView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.User_Book_Atten_Adpater;
import com.dorlarel.feimang.bean.AttentionBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class User_Book_Atten extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<HeaderGridView> {

	/**
	 * The account token, sent as the fromuid query value.
	 */
	private String uid;
	/**
	 * page is the zero-based index of the next request; pageSize is the number of rows asked for
	 * per request.
	 */
	private int page = 0, pageSize = 10;
	/**
	 * Set when the last response held fewer than pageSize rows; only onPullDownToRefresh clears
	 * it.
	 */
	private boolean AtLastPage = false;
	private User_Book_Atten_Adpater mAdapter;
	private PullToRefreshHeaderGridView mGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_bookatten);
		initData();
		initView();
		loadResource();
	}

	private void initData() {
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
	}

	private void initView() {
        ((TextView) findViewById(R.id.title)).setText("我关注的图书");
        initListView();
	}

	private void initListView() {
		mAdapter = new User_Book_Atten_Adpater(this);
		mGridView = (PullToRefreshHeaderGridView) findViewById(R.id.gridview);
		mGridView.setAdapter(mAdapter);
		mGridView.setShowIndicator(false);
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView.setOnRefreshListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The book is read from the cell's tag rather than from the position, so this
                // relies on the adapter having tagged each cell with its AttentionBook.
                AttentionBook attenBook = (AttentionBook)view.getTag();
                Intent intent = new Intent(User_Book_Atten.this, BookDetailActivity.class);
				intent.putExtra("extra", attenBook.getBook());
				startActivity(intent);
            }
        });
    }

	private void loadResource() {
		//如果上次刷新时已经到达最后一页了 直接关闭刷新的效果
		if (AtLastPage) {
			mGridView.onRefreshComplete();
		} else {
			MyProgressDialogUtil.showProgressDialog(User_Book_Atten.this, null, "获取数据中...");
			String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_AttenInfo/GetAttenInfoList?fromuid=%1$s&BeginRow=%2$d&EndRow=%3$d");
			// getEndRow returns a boxed Integer, which %3$d still formats as a number.
			url = String.format(url, uid, getBeginRow(), getEndRow());
			MyHttpClient.get(User_Book_Atten.this, url, null, null, getResponseHandler());
		}
	}

	protected MySimpleJsonHttpResponseHandler<ArrayList<AttentionBook>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<AttentionBook>>(this, (new TypeToken<ArrayList<AttentionBook>>() {
		}).getType()) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ArrayList<AttentionBook> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mGridView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<AttentionBook> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mGridView.onRefreshComplete();
				// A pull-down sets page to 0, so the old items are dropped only when fresh data
				// arrives; if the request fails they stay on screen.
				if (page == 0) {
					mAdapter.getArrayList().clear();
				}
				// A page shorter than pageSize marks the end. page advances only after a full
				// page, so the next pull-up asks for the following window.
				AtLastPage = response.size() < pageSize;
				if (!AtLastPage) {
					page++;
				}
				mAdapter.getArrayList().addAll(response);
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Rows are 1-based and inclusive: page 0 asks for rows 1 to 10, and page 2 for rows 21 to 30.
	 */
	private int getBeginRow() {
		return 1 + page * pageSize;
	}

	private Object getEndRow() {
		// For page 0 this gives 10 + 0 = 10, which pairs with a begin row of 1.
		return pageSize + pageSize * page;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
		// Both values are reset before loading so loadResource does not stop early on a last page
		// reached before.
		page = 0;
		AtLastPage = false;
		loadResource();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
		// Once the last page has been reached, this only closes the refresh indicator.
		loadResource();
	}
}
