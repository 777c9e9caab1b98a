/*
 * Lists book photos in a pull-to-refresh list in one of three modes: MINE, TOTAL or CARED.
 * onAttach reads the mode from the arguments. onActivityCreated then builds the views and adapter
 * in initFragment and fetches the first batch with getBookTakesByType. Pull-down clears the list
 * and counters and fetches from the start, and pull-up appends the next ten rows. onResume
 * refreshes when the static hasNewBookTake flag, or BookTakesActivity's, is set. Outside MINE,
 * rows pass through getCheckedBookTakes, and mDropped keeps the server row offsets in step with
 * what was filtered out.
 */
package com.dorlarel.feimang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseFragment;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookTakesActivity;
import com.dorlarel.feimang.activity.HomeActivity_v2;
import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.adapter.BaseAdapter_TakeBooks;
import com.dorlarel.feimang.bean.BookPhtoto;
import com.dorlarel.feimang.bean.TakeBooksEntity;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class BookTakesFragment extends MyBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Values of BookTakes_Type. They pick the request parameters in getBookTakesByType and whether
	 * setPersionInfoNeed gets true (every type but MINE).
	 */
	public static final int MINE = 0;
	public static final int TOTAL = 1;
	public static final int CARED = 2;
	private Activity mActivity;

	private PullToRefreshListView mListView;
	private BaseAdapter_TakeBooks mAdapter;
	/**
	 * Starts at 1 and rises after each non-empty batch. It only decides whether the empty-state
	 * arrow appears; it never sets which rows are requested.
	 */
	private int mPage;
	// Rows the server sent that the approval filter left out of the list.
	private int mDropped;
	/**
	 * One of MINE, TOTAL or CARED. Any other value sends no mode-specific parameter.
	 */
	private int BookTakes_Type;
	/**
	 * Account token, sent as token and selfuserid and, depending on the mode, as fromuid or
	 * attenuserids. getCheckedBookTakes also compares it with each photo's fromuid.
	 */
	private String mUid;
	private TextView txt_empty_title;
	private ImageView arrow;
	// 有新书拍标志.
	public static boolean hasNewBookTake;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data == null)
			return;

		int position = data.getIntExtra("extra", -1);
		BookPhtoto bookPhoto = (BookPhtoto) data.getSerializableExtra("extra_second");
		if (position == -1 || bookPhoto == null)
			return;

		// 防止经过增加删除操作. index对应的bookphoto项不一样了.
		BookPhtoto oldBP = mAdapter.getItem(position);
		if (oldBP == null || !bookPhoto.getPhotoID().equals(oldBP.getPhotoID()))
			return;

		// 先修改数据
		ArrayList<BookPhtoto> al = mAdapter.getArrayList();
		al.set(position, bookPhoto);
		// 然后更新UI
		mAdapter.notifyDataSetChanged();
	}

	public BookTakesFragment() {
	}

	/**
	 * The "type" key must match the one onAttach reads back.
	 */
	public BookTakesFragment(int type) {
		BookTakes_Type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// A restored page is built with the no-argument constructor, so its type comes from the arguments.
		if (getArguments() != null)
			BookTakes_Type = getArguments().getInt("type");
		mPage = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_pulltorefreshlistview, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initFragment();
		// initFragment must run first, because getBookTakesByType uses txt_empty_title, arrow,
		// mAdapter and mUid.
		getBookTakesByType();
	}

	@Override
	public void onResume() {
		super.onResume();

		// BookTakesFragment是一个公共页面.用于显示. 1.我的书拍 2.最新书拍 3. 关注的人的书拍 .
		// 在BookTakesActivity中时, 也看BookTakesActivity的hasNewBookTake.
		if (mActivity instanceof BookTakesActivity)
			hasNewBookTake = hasNewBookTake || BookTakesActivity.hasNewBookTake;

		// mListView is set in onActivityCreated, which runs before onResume.
		if (hasNewBookTake)
			onPullDownToRefresh(mListView);
	}

	private void initFragment() {

		txt_empty_title = (TextView) findViewById(R.id.txt_empty_title);
		txt_empty_title.setText("您暂未发布过书拍");
		arrow = (ImageView) findViewById(R.id.arrow);

		mListView = (PullToRefreshListView) findViewById(R.id.attentionListView);
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		mAdapter = new BaseAdapter_TakeBooks(mActivity);
		// True for TOTAL and CARED, false for MINE.
		mAdapter.setPersionInfoNeed(BookTakes_Type != MINE);
		mListView.setOnRefreshListener(this);
		mListView.setShowIndicator(false);
		mListView.getRefreshableView().setDividerHeight(MyApplicationUtil.dp2px(6));
		// BOTH enables pull-down and pull-up, which arrive in the two OnRefreshListener2 methods
		// below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);

		// 在首页显示"我的书拍"时, 根据滚动状态调整悬浮按钮的透明度.
		if (BookTakes_Type == MINE && mActivity instanceof HomeActivity_v2) {

			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@SuppressLint("NewApi")
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The alpha values are 192 when idle, 128 while flinging and 100 while
					// dragging, so the button is most opaque at rest.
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
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		}
	}

	private void getBookTakesByType() {

		// The placeholder stays until onSuccess or onFailure replaces the text.
		txt_empty_title.setText("努力获取数据中...");
		arrow.setVisibility(View.GONE);

		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/GetBookPhotographList");

		RequestParams rp = new RequestParams();
		// Rows are requested by position from what the server has sent, ten per call: the loaded
		// items plus the rows the filter dropped. With 20 items and 2 dropped, BeginRow is 23 and
		// EndRow is 32. mPage is not sent.
		rp.put("BeginRow", mAdapter.getCount() + mDropped + 1);
		rp.put("EndRow", mAdapter.getCount() + mDropped + 10);
		rp.put("token", mUid);
		rp.put("selfuserid", mUid);

		// CARED has no break, so it also runs the TOTAL case and sends maxPhotoid as well as
		// attenuserids.
		switch (BookTakes_Type) {
		case CARED: {
			rp.put("attenuserids", mUid);
		}
		case TOTAL: {
			if (!mAdapter.getArrayList().isEmpty()) {
				// maxPhotoid is the ID of the first loaded item. It is sent only once the list has
				// items, so a refresh, which starts with an empty list, omits it.
				rp.put("maxPhotoid", mAdapter.getItem(0).getPhotoID());
			}
			break;
		}
		case MINE: {
			rp.put("fromuid", mUid);
			break;
		}
		}

		MyHttpClient.get(mActivity, url, null, rp,
				new MySimpleJsonHttpResponseHandler_Refresh<TakeBooksEntity>(TakeBooksEntity.class) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							TakeBooksEntity callbackData) {
						super.onSuccess(statusCode, headers, rawJsonResponse, callbackData);
						// onRefreshComplete runs on both the success and failure paths, so the
						// pull indicator stops either way.
						mListView.onRefreshComplete();

						// An empty batch leaves mPage and mDropped unchanged. The arrow appears
						// only while mPage is still 1.
						if (callbackData.getBookPhtotoList().isEmpty()) {
							txt_empty_title.setText("您暂未发布过书拍");
							if (mPage == 1)
								arrow.setVisibility(View.VISIBLE);
						} else {
							mPage++;
							// MINE keeps every row, while other modes keep approved photos plus
							// the user's own. For example, 10 rows with 3 filtered give 7 shown
							// and add 3 to mDropped, so the next BeginRow skips all 10.
							ArrayList<BookPhtoto> shown = (BookTakes_Type == MINE) ? callbackData.getBookPhtotoList()
									: getCheckedBookTakes(callbackData.getBookPhtotoList());
							mDropped += callbackData.getBookPhtotoList().size() - shown.size();
							mAdapter.getArrayList().addAll(shown);
							mAdapter.notifyDataSetChanged();
						}

						View llayout_empty = findViewById(R.id.llayout_empty);
						// Visibility follows the whole adapter, not the batch, so an empty later
						// batch keeps earlier items on screen.
						llayout_empty.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
						llayout_empty.setOnClickListener(null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							TakeBooksEntity errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
						mListView.onRefreshComplete();

						txt_empty_title.setText("努力获取数据失败");
						arrow.setVisibility(View.GONE);

						// 401 opens the re-login dialog on the last activity. Other codes show a
						// toast with the status code, and the list is left as it was.
						if (statusCode == 401) {
							MainTabActivity.showExitDialog2(MyApplicationUtil.getLastActivity(), "您的认证时期失效,请重新登录！");
						} else {
							Toast.makeText(mActivity,
									String.format("书拍信息获取失败！Code:%d,您可以尝试再次刷新,或者联系管理人员", statusCode),
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	/**
	 * Returns a new list and leaves the input unchanged, so the caller can count removed rows by
	 * comparing the two sizes.
	 */
	protected ArrayList<BookPhtoto> getCheckedBookTakes(ArrayList<BookPhtoto> bookPhotosList) {
		ArrayList<BookPhtoto> temp = new ArrayList<BookPhtoto>();
		// 过滤未审核通过的书拍
		for (BookPhtoto bookPhoto : bookPhotosList) {
			if (bookPhoto.getBook().isApproved()
					// 自己发的书拍, 未审核通过也显示.
					|| bookPhoto.getFromuid().equals(mUid)) {
				temp.add(bookPhoto);
			}
		}
		return temp;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list and the dropped-row count are cleared and the flags reset before fetching, so
		// the request starts at BeginRow 1. Clearing both flags keeps onResume from refreshing again.
		mPage = 1;
		mDropped = 0;
		hasNewBookTake = false;
		BookTakesActivity.hasNewBookTake = false;
		mAdapter.getArrayList().clear();
		mAdapter.notifyDataSetChanged();
		getBookTakesByType();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Appends after the loaded rows, since BeginRow is the adapter count plus mDropped.
		getBookTakesByType();
	}

}
