/*
 * Lets the user pick books from their own library to add to a favourites shelf capped at 10 books,
 * then posts the picks to the server. onCreate reads the current favourites from the intent extra
 * "extra", builds the pull-to-refresh grid and loads the first page of the user's books. Each page
 * response drops books already on the shelf, then either replaces or extends the adapter's list.
 * Taps toggle picks in addBooks, refusing new picks once favourites plus picks reach 10, and
 * update the tip text. The confirm button sends the picks as one comma-joined ID string and, on
 * code "10000", finishes with RESULT_OK.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_AddFavoriteBook;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.DeleteUserFavouritesBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

public class AddFavoriteBookActivity extends MyBaseActivity implements
		OnClickListener, OnRefreshListener2<GridView> {

	private PullToRefreshGridView mPullRefreshGridView;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Rows are requested as a 1-based inclusive window of COUNT rows: page 0 asks for rows 1 to
	 * 20, page 2 for rows 41 to 60.
	 */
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

	private boolean atLastPage;// 是否已经到达最后一页
	/**
	 * Index of the next page to request; pull-down resets it to 0 and it advances only after a
	 * full page arrives.
	 */
	private int page;
	private static final int COUNT = 20;
	private TextView tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfavoritebook);
		initData();
		initContentView();
		loadData();
	}

	private void loadData() {

		// Only the first load opens this dialog; pull refreshes send the same request without it.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		getAllUserBooks();
	}

	private void initData() {
		// The caller passes the current favourites as a serialized ArrayList<Book> under "extra";
		// initContentView calls size() on it, so the extra must be present.
		FavoriteBooks = (ArrayList<Book>) getIntent().getSerializableExtra(
				"extra");

	}

	private BaseAdapter_AddFavoriteBook AddBookAdapter;

	private void initContentView() {
		findViewById(R.id.back).setOnClickListener(this);
		tip = ((TextView) findViewById(R.id.tip));
		// The tip shows the free shelf slots, 10 minus the current favourites; with 4 favourites
		// it reads 6.
		this.tip.setText(
				String.format(getString(R.string.tip_activity_addfavoritebook),
						10 - this.FavoriteBooks.size()));
		findViewById(R.id.setFavoriteBook).setOnClickListener(this);
		this.initGridView();
	}

	private void initGridView() {
		AddBookAdapter = new BaseAdapter_AddFavoriteBook(this);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.GridView);
		mPullRefreshGridView.setShowIndicator(false);
		// Mode.BOTH lets pull-down reload from page 0 and pull-up fetch the next page; the current
		// mode later decides whether results replace or extend the list.
		mPullRefreshGridView.setMode(Mode.BOTH);
		mPullRefreshGridView.setOnRefreshListener(this);
		mPullRefreshGridView.getRefreshableView().setAdapter(AddBookAdapter);
		mPullRefreshGridView.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						View Selected = view.findViewById(R.id.Selected);
						// A tap is refused only when favourites plus picks already fill the shelf
						// and the tapped book is not among the picks, so a picked book can still
						// be deselected at the limit.
						if (addBooks.size() + FavoriteBooks.size() >= 10
								&& !addBooks.contains(parent
										.getItemAtPosition(position))) {
							showAlertDialog("最爱书架最多可以放入10本图书，不能选择更多的图书了",
									"知道了");
						} else {
							// The toggle follows the cell's Selected view state; the Book's own
							// flag and addBooks are updated alongside it so the adapter can redraw
							// the pick.
							if (Selected.isSelected()) {
								Selected.setSelected(false);
								Book book = ((Book) parent
										.getItemAtPosition(position));
								book.setSelected(false);
								addBooks.remove(book);
							} else {
								Selected.setSelected(true);
								Book book = ((Book) parent
										.getItemAtPosition(position));
								book.setSelected(true);
								addBooks.add(book);
							}
							// Example: 6 favourites and 3 picks leave 1 slot and show the
							// formatted tip; a fourth pick leaves 0 and shows the fixed full-shelf
							// message.
							int slotsLeft = 10 - FavoriteBooks.size()
									- addBooks.size();
							if (slotsLeft > 0) {
								tip.setText(String
										.format(getString(R.string.tip_activity_addfavoritebook),
												slotsLeft));
							} else {
								tip.setText("最爱书架最多只能有10本书，不能选择更多。");
							}
						}
					}
				});
	}

	public void showAlertDialog(String message, String negativebutton) {
		new AlertDialog.Builder(this).setMessage(message)
				.setNegativeButton(negativebutton, null).create().show();
	}

	// 获取用户图书
	private void getAllUserBooks() {
		String url = MyHttpClient.getAbsoluteUrl("/api/UserBook/GetAllUserBooks");
		RequestParams params = new RequestParams();
		// Each request asks for the current page's row window; top is always sent as "0".
		params.put("BeginRow", getBeginRow());
		params.put("EndRow", getEndRow());
		params.put("top", "0");
		params.put("token", MyApplicationUtil.getMyFeimangAccount().getToken());
		MyHttpClient.get(this, url, null, params, getResponseHandler());
	}

	protected MySimpleJsonHttpResponseHandler<ArrayList<Book>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<Book>>(this,
				new TypeToken<ArrayList<Book>>() {
				}.getType()) {
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<Book> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				mPullRefreshGridView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,
					String rawJsonResponse, ArrayList<Book> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mPullRefreshGridView.onRefreshComplete();
				// A null or short page (fewer than 20 books) marks the end so later pull-ups stop;
				// a full page advances page, and only a full pull-down clears the end flag.
				if (response == null || response.size() < COUNT) {
					setAtLastPage(true);
				} else {
					setPage(getPage() + 1);
					if (mPullRefreshGridView.getCurrentMode() == Mode.PULL_FROM_START) {
						setAtLastPage(false);
					}
				}
				// A null response becomes an empty list so the view update can still run and, on a
				// pull-down, clear the grid.
				setAllUserBooksView(response == null ? new ArrayList<Book>() : response);
			}
		};
	}

	private void setAllUserBooksView(ArrayList<Book> books) {
		try {
			// Books already on the shelf are removed from the page by matching book ID so they
			// cannot be picked twice; an exception here is printed and the page is shown as
			// filtered so far.
			for (Book favoriteBook : this.FavoriteBooks) {
				for (Iterator<Book> iterator = books.iterator(); iterator.hasNext();) {
					Book book = iterator.next();
					if (favoriteBook.getBookID().equals(book.getBookID()))
						iterator.remove();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A pull-down replaces the adapter's list, while a pull-up appends the next page to it.
		if (mPullRefreshGridView.getCurrentMode() == Mode.PULL_FROM_START) {
			AddBookAdapter.getArrayList().clear();
		}
		AddBookAdapter.getArrayList().addAll(books);
		AddBookAdapter.notifyDataSetChanged();
	}

	private ArrayList<Book> FavoriteBooks;
	private ArrayList<Book> addBooks = new ArrayList<Book>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.onBackPressed();
			break;
		case R.id.setFavoriteBook:
			if (addBooks.isEmpty()) {
				showAlertDialog("请先选择您想要放入最爱书架的图书", "恩，知道了");
			} else {
				setUserFavouritesBook();
			}
			break;
		default:
			break;
		}
	}

	// 设置用户最爱图书
	private void setUserFavouritesBook() {

		DeleteUserFavouritesBook deleteUserFavouritesBook = new DeleteUserFavouritesBook();
		deleteUserFavouritesBook.setToken(MyApplicationUtil
				.getMyFeimangAccount().getToken());
		// A comma goes before every ID except the first; picks with IDs 12, 37 and 40 give
		// "12,37,40".
		deleteUserFavouritesBook.setBookids(new StringBuilder());
		for (Book tempBook : addBooks) {
			if (!TextUtils.isEmpty(deleteUserFavouritesBook.getBookids()))
				deleteUserFavouritesBook.getBookids().append(",");
			deleteUserFavouritesBook.getBookids().append(tempBook.getBookID());
		}
		try {
			StringEntity entity = new StringEntity(new Gson()
					.toJson(deleteUserFavouritesBook), "UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			// The body is the bean serialized by Gson as a UTF-8 JSON string; if the encoding
			// throws, only the stack trace is printed and no request is sent.
			MyHttpClient.post_json(this, MyHttpClient.getAbsoluteUrl("/api/UserBook/SetUserFavouritesBook"), entity,
					"application/json", getResponseHandler_SetUserFavouritesBook());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_SetUserFavouritesBook() {
		// The progress dialog opens as this handler is created, which happens right before the
		// post is issued.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,
				BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,
					String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// Only response code "10000" counts as success; the activity then returns
				// RESULT_OK with no data and closes, otherwise it stays open with the picks
				// intact.
				if ("10000".equals(response.getCode())) {
					MyToast.show_LONG(AddFavoriteBookActivity.this, "添加最爱成功");
					ArrayList<Book> mArraylist = new ArrayList<Book>();
					mArraylist.addAll(FavoriteBooks);
					mArraylist.addAll(addBooks);
					setResult(RESULT_OK);
					finish();
				}
			}
		};
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Pull-down restarts from page 0; the success handler clears the old list because the mode
		// is PULL_FROM_START.
		setPage(0);
		getAllUserBooks();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Once the last page has arrived, pull-up only ends the refresh animation and sends no
		// request.
		if (isAtLastPage()) {
			mPullRefreshGridView.onRefreshComplete();
		} else {
			getAllUserBooks();
		}
	}

}
