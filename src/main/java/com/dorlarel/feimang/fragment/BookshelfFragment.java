/*
 * Shows the user's bookshelves on the home screen in a pull-to-refresh list paged by page number.
 * onActivityCreated builds the views in initFragment and loads page 1 with getUserBookShelfs.
 * Pull-down clears the list and restarts at page 1. Pull-up requests the current mPage, which
 * rises by one after each non-empty page. The host must be HomeActivity_v2, because the scroll
 * listener and the fill-in of missing UserStudy values cast to it.
 */
package com.dorlarel.feimang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseFragment;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.CustomBookshelfActivity;
import com.dorlarel.feimang.activity.HomeActivity_v2;
import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.activity.RecommendBookshelfActivity;
import com.dorlarel.feimang.activity.UnclassifiedBookshelfActivity;
import com.dorlarel.feimang.adapter.BaseAdapter_BookShelfsInHome;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class BookshelfFragment extends MyBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private Activity mActivity;

	private PullToRefreshListView mListView;
	private BaseAdapter_BookShelfsInHome mAdapter;
	/**
	 * Next page to request. It is 1 after attach or pull-down and is incremented only by a
	 * non-empty response.
	 */
	private int mPage;

	private String mUid;
	private TextView txt_empty_title;
	private ImageView arrow;

	/**
	 * Static and shared by all instances. onActivityResult sets it to false for the four bookshelf
	 * request codes, whatever the result code.
	 */
	public static boolean NeedRefresh;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Each code is the one its screen is launched with. BookshelfActivity's 12352 has no named
		// constant.
		case RecommendBookshelfActivity.RequestCode:
		case UnclassifiedBookshelfActivity.RequestCode:
		case CustomBookshelfActivity.RequestCode:
		case 12352:

			NeedRefresh = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mPage = 1;
	}

	/**
	 * Returns null until initFragment runs in onActivityCreated.
	 */
	public BaseAdapter_BookShelfsInHome getAdapter() {
		return mAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_pulltorefreshlistview, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initFragment();
		// initFragment sets the views and adapter that getUserBookShelfs and its callbacks use.
		getUserBookShelfs();
	}

	private void initFragment() {

		txt_empty_title = (TextView) findViewById(R.id.txt_empty_title);
		arrow = (ImageView) findViewById(R.id.arrow);

		mListView = (PullToRefreshListView) findViewById(R.id.attentionListView);
		// The account token is sent as the userid query value.
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		mAdapter = new BaseAdapter_BookShelfsInHome(mActivity);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setShowIndicator(false);
		mListView.setOnRefreshListener(this);
		mListView.getRefreshableView().setDividerHeight(
				MyApplicationUtil.dp2px(6));
		mListView.setAdapter(mAdapter);

		// 根据滚动状态调整悬浮按钮的透明度
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@SuppressLint("NewApi")
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					((HomeActivity_v2) mActivity).setViewSuspendImageAlpha(0xc0);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					((HomeActivity_v2) mActivity).setViewSuspendImageAlpha(0x64);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					((HomeActivity_v2) mActivity).setViewSuspendImageAlpha(0x80);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	@SuppressLint("DefaultLocale")
	private void getUserBookShelfs() {

		txt_empty_title.setText("努力获取数据中.....");
		arrow.setVisibility(View.GONE);
		// privatebook is fixed at 0. After two non-empty pages mPage is 3, so the next pull-up
		// asks for page=3.
		String url = MyHttpClient
				.getAbsoluteUrlWithSign(String.format(
						"/api/FM_UserBook/GetUserStudyTagBooks?userid=%1$s&page=%2$d&privatebook=%3$d",
						mUid, mPage, 0));
		MyHttpClient
				.get(mActivity,
						url,
						null,
						null,
						new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<Bookshelf>>(
								new TypeToken<ArrayList<Bookshelf>>() {
								}.getType()) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String rawJsonResponse,
									ArrayList<Bookshelf> callbackData) {
								super.onSuccess(statusCode, headers,
										rawJsonResponse, callbackData);

								mListView.onRefreshComplete();
								Log.e("我的书架接口所有", "response" + callbackData);
								if (!callbackData.isEmpty()) {
									Log.e("我的书架接口所有", "response" + callbackData);
									mPage++;
									// A shelf without a UserStudy is given the one HomeActivity_v2
									// holds before it is added to the adapter.
									for (Bookshelf b : callbackData) {
										if (b.getUserStudy() == null)
											b.setUserStudy(((HomeActivity_v2) mActivity)
													.getUserStudy());
									}
									mAdapter.getArrayList().addAll(
											callbackData);
									mAdapter.notifyDataSetChanged();
								} else {
									txt_empty_title.setText("您还未添加任何图书及书架");
									if (mPage == 1)
										arrow.setVisibility(View.VISIBLE);
								}

								// Visibility follows the whole adapter, so an empty later page
								// keeps earlier shelves visible.
								findViewById(R.id.llayout_empty).setVisibility(
										mAdapter.isEmpty() ? View.VISIBLE
												: View.GONE);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									String rawJsonData,
									ArrayList<Bookshelf> errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										rawJsonData, errorResponse);
								mListView.onRefreshComplete();

								// 401 opens the re-login dialog; other failures show a toast with
								// the status code. The list content stays as it was.
								if (statusCode == 401) {
									MainTabActivity.showExitDialog2(
											MyApplicationUtil.getLastActivity(),
											"您的认证时期失效,请重新登录！");
								} else {
									Toast.makeText(
											mActivity,
											String.format(
													"书架信息获取失败！Code:%d,您可以尝试再次刷新,或者联系管理人员",
													statusCode),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is cleared before fetching, so page 1 replaces the old list instead of
		// extending it.
		mAdapter.getArrayList().clear();
		mAdapter.notifyDataSetChanged();
		mPage = 1;
		getUserBookShelfs();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// mPage already points past the last non-empty page.
		getUserBookShelfs();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
