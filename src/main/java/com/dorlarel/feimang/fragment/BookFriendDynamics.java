/*
 * Shows a friend-activity feed in a pull-to-refresh list, loaded ten rows at a time. onAttach
 * stores the activity, onCreateView builds the list and adapter, and onActivityCreated requests
 * the first page. Each reply goes through the response handler, which fills the adapter and then
 * moves `page` and `atLastPage` on. Pull down restarts at page 0, while pull up asks for the next
 * page unless the last one was already reached.
 */
package com.dorlarel.feimang.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseFragment;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_FriendDynamics;
import com.dorlarel.feimang.bean.FriendDynamics;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class BookFriendDynamics extends MyBaseFragment {


	private PullToRefreshListView mListView;
	private Activity mActivity;
	/**
	 * Rows requested per page; a reply shorter than this also marks the last page.
	 */
	private static final int COUNT = 10;
	/**
	 * Zero-based index of the next page to fetch; it advances only after a full page arrives.
	 */
	private int page;
	private boolean atLastPage;
	private BaseAdapter_FriendDynamics FriendDynamicsadapter;

	private String uid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = null;
		if (mView == null) {
			// With no inflater, no view is built and null is returned.
			if (inflater != null) {
				mView = inflater.inflate(R.layout.fragment_bookfriend_dynamics,
						null);
				// initView builds the adapter from mActivity, so onAttach must already have run.
				initView(mView);
			}
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// page is still 0 here, so this asks for rows 1 to 10.
		getFriendDynamics();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	private void initView(View v) {
		// The account token is sent both as token and as userid in every request.
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		mListView = (PullToRefreshListView) v.findViewById(R.id.listView);
		FriendDynamicsadapter = new BaseAdapter_FriendDynamics(mActivity);
		mListView.setShowIndicator(false);
		// BOTH lets pull down reload from the start and pull up fetch the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setDividerHeight(
				MyApplicationUtil.dp2px(6f));
		mListView.setOnRefreshListener(getOnRefreshListener());
		mListView.setAdapter(FriendDynamicsadapter);
	}

	private void getFriendDynamics() {
		String url = MyHttpClient
				.getAbsoluteUrlWithSign("/api/FM_UserBook/GetFriendDynamicsList_SecondEdition");
		RequestParams params = new RequestParams();
		params.put("token", uid);
		params.put("userid",uid);
		// Example: page 2 gives BeginRow 21 and EndRow 30, a one-based inclusive range.
		params.put("BeginRow", getBeginRow());
		params.put("EndRow", getEndRow());
		MyHttpClient.get(mActivity, url, null, params, getResponseHandler());
	}

	private MySimpleJsonHttpResponseHandler<ArrayList<FriendDynamics>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<FriendDynamics>>(
				mActivity,
				new TypeToken<ArrayList<FriendDynamics>>() {
				}.getType()) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<FriendDynamics> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				// The spinner is closed even on failure, but page is left as it was, so the next
				// pull retries the same rows.
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<FriendDynamics> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mListView.onRefreshComplete();
				// show the rows before the page counter moves on
				if (response != null && !response.isEmpty()) {
					setFriendDynamicsListView(response);
				}
				// Ten rows move page on by one, while seven rows or null mark the end. A final
				// page of exactly ten rows is followed by an empty reply, which sets the flag.
				if (response == null || response.size() < COUNT) {
					setAtLastPage(true);
				} else {
					setPage(getPage() + 1);
					setAtLastPage(false);
				}
			}
		};
	}

	/**
	 * Runs before onSuccess moves page forward, so the reply to page 0 is the one that clears the
	 * list.
	 */
	protected void setFriendDynamicsListView(ArrayList<FriendDynamics> response) {
		// the first page replaces the current list
		if (getPage() == 0) {
			FriendDynamicsadapter.getArrayList().clear();
		}
		FriendDynamicsadapter.getArrayList().addAll(response);
		FriendDynamicsadapter.notifyDataSetChanged();
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> getOnRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// atLastPage is not cleared here; the reply to this request sets it again.
				setPage(0);
				getFriendDynamics();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (isAtLastPage()) {
					// No request is sent; this only closes the pull indicator.
					mListView.onRefreshComplete();
				} else {
					getFriendDynamics();
				}
			}

		};
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getBeginRow() {
		// One-based first row of the current page.
		return page * COUNT + 1;
	}

	public int getEndRow() {
		// Inclusive last row, so each request covers exactly COUNT rows.
		return page * COUNT + COUNT;
	}

	public boolean isAtLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}

}
