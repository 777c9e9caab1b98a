/*
 * Shows the books of one user in a pull-to-refresh grid, fetched COUNT rows at a time by page
 * number. Pull-down resets page to 0, so the reply replaces the grid; pull-up fetches the next
 * page unless a short page has already marked the end. openShare is a static helper that shares a
 * shelf through the share SDK and logs the share through UserInfoDetailActivity.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_Bookshelf;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * All the books of the study that the "extra" Bookshelf belongs to (my own when it carries no
 * study), as a grid loaded COUNT at a time. The shelf gives only the title and the owner.
 */
@SuppressWarnings("deprecation")
public class BookshelfActivity extends MyBaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {

	/**
	 * Page size. Rows are asked for as a 1-based inclusive range, so page 0 is rows 1 to 20.
	 */
	private static final int COUNT = 20;

	private Bookshelf mBookshelf;
	private PullToRefreshGridView mGridView;
	private BaseAdapter_Bookshelf mAdapter;
	private String mUid;
	private String mUserID;
	/**
	 * Index of the next page to fetch; it moves on only after a full page arrives.
	 */
	private int page;
	/**
	 * Set once a page comes back with fewer than COUNT books, and cleared when a full page
	 * arrives.
	 */
	private boolean atLastPage;

	/**
	 * 分享书架 through the share SDK's share board.
	 */
	public static void openShare(Activity activity, Bookshelf bookshelf) {
		// A shelf without an owner is shared without a nickname, and postShareLog then receives a
		// null user ID.
		UserStudy owner = bookshelf.getUserStudy();
		String content = (owner == null) ? String.format("来看看书架[%s]", bookshelf.getTagName())
				: String.format("来看看%s的书架[%s]", owner.getNickName(), bookshelf.getTagName());
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		controller.setShareContent(content);
		controller.openShare(activity, false);
		UserInfoDetailActivity.postShareLog(activity, owner == null ? null : owner.getUserID());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelf);
		initData();
		initView();
		getAllUserBooks();
	}

	private void initData() {
		mBookshelf = (Bookshelf) getIntent().getSerializableExtra("extra");
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		UserStudy owner = mBookshelf.getUserStudy();
		// The owner's user ID is used when both the owner and the ID are present; otherwise the
		// user's own token stands as the user ID, so the grid shows their own books.
		mUserID = (owner == null || owner.getUserID() == null) ? mUid : owner.getUserID();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(mBookshelf.getTagName());
		mGridView = (PullToRefreshGridView) findViewById(R.id.gridview);
		mGridView.setMode(Mode.BOTH);
		mGridView.setOnRefreshListener(this);
		mAdapter = new BaseAdapter_Bookshelf(this);
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * 获取全部图书
	 */
	private void getAllUserBooks() {
		String url = MyHttpClient.getAbsoluteUrlWithSign(MyHttpClient.GetAllUserBooks);
		RequestParams params = new RequestParams();
		params.put("token", mUid);
		params.put("userid", mUserID);
		// For example, page 2 asks for rows 41 to 60.
		params.put("BeginRow", page * COUNT + 1);
		params.put("EndRow", page * COUNT + COUNT);
		params.put("top", "0");
		MyHttpClient.get(this, url, null, params,
				new MySimpleJsonHttpResponseHandler<ArrayList<Book>>(this,
						new TypeToken<ArrayList<Book>>() {
						}.getType()) {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							ArrayList<Book> errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData,
								errorResponse);
						mGridView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, ArrayList<Book> books) {
						super.onSuccess(statusCode, headers, rawJsonResponse, books);
						mGridView.onRefreshComplete();
						// The first page replaces the grid; later pages are appended.
						if (page == 0) {
							mAdapter.getArrayList().clear();
						}
						if (books != null) {
							mAdapter.getArrayList().addAll(books);
						}
						mAdapter.notifyDataSetChanged();
						// A short page is the last one; the page moves on only after a full one.
						if (books == null || books.size() < COUNT) {
							atLastPage = true;
						} else {
							page++;
							atLastPage = false;
						}
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Resetting page makes the success handler clear the grid before adding the first page
		// again.
		page = 0;
		getAllUserBooks();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// At the last page no request is sent; only the pull animation is closed.
		if (atLastPage) {
			mGridView.onRefreshComplete();
		} else {
			getAllUserBooks();
		}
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

}
