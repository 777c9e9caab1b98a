/*
 * Shows a pull-to-refresh feed of activity from the users the logged-in account follows, paged 10
 * rows at a time from the server. The screen title comes from the TagName intent extra. Setup
 * builds the list and immediately requests the first page behind a progress dialog. The response
 * handler completes the refresh, updates atLastPage and page, and passes non-empty results to
 * setFriendDynamicsListView. A pull-down resets page to 0, so the next non-empty result replaces
 * the list; a pull-up fetches the next range unless the previous response held fewer than 10 rows.
 */
package com.dorlarel.feimang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_FriendDynamics;
import com.dorlarel.feimang.bean.FriendDynamics;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 书友动态
 *
 */
public class FriendDynamicsActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Page size; a response with fewer rows than this, or with none, ends paging.
	 */
	private static final int COUNT = 10;

	private PullToRefreshListView mPullRefreshListView;
	private BaseAdapter_FriendDynamics FriendDynamicsadapter;
	
	/**
	 * Number of pages loaded so far; it drives the BeginRow and EndRow request parameters.
	 */
	private int page;
	private boolean atLastPage;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelffollowed);
		initConentView();
		
	}

	private void initConentView() {
		
		String TagName = getIntent().getStringExtra("TagName");
		// The account token is sent as both the token and the userid parameter.
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		findViewById(R.id.back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(TagName);
		TextView guider_details = (TextView) findViewById(R.id.guider_detail);
		guider_details.setText("点击关注书友，就能看到他们的动态");
		initListView();
		// Loading starts only after initListView, because the response handler needs the list and
		// the adapter to exist.
		loadResource();
	}

	private void loadResource() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		getFriendDynamics();
	}
	/**
	 * 获得用户关注的人的动态
	 */
	private void getFriendDynamics() {
		// 封装要传输的地址
		String UrlStr = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/GetFriendDynamicsList_SecondEdition");
		// 获取时间戳
		Long time = System.currentTimeMillis() / 1000;
		// 封装需要的参数
		RequestParams params = new RequestParams();
		params.put("token", uid);
		params.put("userid", uid);
		// The row range is numbered from 1: page 0 asks for rows 1 to 10, and page 3 asks for rows
		// 31 to 40.
		params.put("BeginRow", getBeginRow());
		params.put("EndRow", getEndRow());
		MyHttpClient.get(this, UrlStr, null,
				params, getResponseHandler());

	}

	private MySimpleJsonHttpResponseHandler<ArrayList<FriendDynamics>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<FriendDynamics>>(this,new TypeToken<ArrayList<FriendDynamics>>(){}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					ArrayList<FriendDynamics> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mPullRefreshListView.onRefreshComplete();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					ArrayList<FriendDynamics> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The refresh ends before the checks, so the indicator closes even when the result
				// is null or empty.
				mPullRefreshListView.onRefreshComplete();
				// A null or short response, such as 4 rows out of 10, sets atLastPage so that
				// pull-up stops requesting.
				if (response != null && response.size() >= COUNT) {
					setAtLastPage(false);
				} else
					setAtLastPage(true);
				// Only non-empty results advance page, so after an empty reply page still points
				// at the same range.
				if (response != null && !response.isEmpty()) {
					setPage(getPage() + 1);
					setFriendDynamicsListView(response);
				}
			}

		};
	}

	protected void setFriendDynamicsListView(ArrayList<FriendDynamics> response) {
		// The handler has already raised page, so 1 here means the first page of a load, and the
		// old rows are replaced.
		if(getPage() == 1)
			FriendDynamicsadapter.getArrayList().clear();
		FriendDynamicsadapter.getArrayList().addAll(response);
		FriendDynamicsadapter.notifyDataSetChanged();
	}

	private void initListView() {
		FriendDynamicsadapter = new BaseAdapter_FriendDynamics(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(FriendDynamicsadapter);
		mPullRefreshListView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
		// The current rows stay on screen until the reply arrives, and they are replaced only if
		// that reply is non-empty.
		setPage(0);
		getFriendDynamics();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// At the last page the indicator is closed directly, without sending a request.
		if (isAtLastPage())
			mPullRefreshListView.onRefreshComplete();
		else
			getFriendDynamics();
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
