/*
 * Shows a pull-to-refresh grid of points-shop goods of one type, loaded nine rows at a time from
 * the server. Pulling down empties the adapter and loads from row 1. Pulling up appends the next
 * window after the rows already loaded. Tapping an item opens User_Points_ProductInfo with that
 * item.
 */
package com.dorlarel.feimang.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlarel.feimang.Baseclass.MyBaseFragment;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.User_Points_ProductInfo;
import com.dorlarel.feimang.bean.Integration;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class CreditShopMoreFragment extends MyBaseFragment implements
		PullToRefreshBase.OnRefreshListener2<GridView> {

	private PullToRefreshGridView mGridView;
	private User_Points_Adpater mAdapter;
	private int mType;

	/**
	 * Sent as the GoodsType query value.
	 */
	public static final int GIFTBOOKS = 1, HDCOLLECTIONS = 2;

	public CreditShopMoreFragment() {
	}

	/**
	 * The type is also stored in the arguments, so it can be recovered when the fragment is
	 * recreated.
	 */
	public CreditShopMoreFragment(int type) {
		this.mType = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// This layout must contain the gridview and llayout_empty views used below.
		return inflater.inflate(R.layout.activity_pulltorefreshgridview, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A restored page is built with the no-argument constructor, so its type comes from the arguments.
		mType = getArguments().getInt("type");
		initFragment();

		// The first load reuses the pull-down path, so it starts from an empty adapter.
		onPullDownToRefresh(mGridView);
	}

	private void initFragment() {
		mGridView = (PullToRefreshGridView) findViewById(R.id.gridview);
		mGridView.setOnRefreshListener(this);
		// BOTH enables pull-down refresh and pull-up loading.
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView.setShowIndicator(false);
		mGridView.setPadding(0, MyApplicationUtil.dp2px(6), 0, 0);
		mAdapter = new User_Points_Adpater(mActivity);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(mActivity,
						User_Points_ProductInfo.class);
				intent.putExtra("extra", mAdapter.getItem(position));
				startActivity(intent);
			}
		});
	}

	private void getData() {
		String urlTemplate = MyHttpClient
				.getAbsoluteUrlWithSign("/api/BP_GoodsOrder/GetBP_GoodsList?GoodsType=%1$s&BeginRow=%2$d&EndRow=%3$d");
		String url = String.format(urlTemplate, mType,
				(mAdapter.getCount() + 1), (mAdapter.getCount() + 9));
		MyHttpClient
				.get(mActivity,
						url,
						null,
						null,
						new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<Integration>>(
								new TypeToken<ArrayList<Integration>>() {
								}.getType()) {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBytes,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseBytes, throwable);
								// Ends the refresh animation on failure too, so the grid does not
								// stay in its loading state.
								mGridView.onRefreshComplete();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String rawJsonResponse,
									ArrayList<Integration> response) {
								super.onSuccess(statusCode, headers,
										rawJsonResponse, response);
								mGridView.onRefreshComplete();
								// An empty reply means no more rows. The empty view shows whenever
								// the list ends up empty.
								if (!response.isEmpty()) {
									mAdapter.addArrayList(response);
									mAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(mActivity, "没有更多了...",
											Toast.LENGTH_SHORT).show();
								}
								findViewById(R.id.llayout_empty)
										.setVisibility(
												(mAdapter.isEmpty() ? View.VISIBLE
														: View.GONE));
							}
						});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Clearing first drops the count to zero, so getData asks for rows 1 to 9.
		mAdapter.getArrayList().clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Leaves the loaded items in place, so the new rows are appended after them.
		getData();
	}

}
