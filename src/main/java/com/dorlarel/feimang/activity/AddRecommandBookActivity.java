/*
 * Lets the user pick books from their own library to recommend, then posts the picks to the
 * server. onCreate reads a book list from the intent extra "extra", sets up a pull-to-refresh grid
 * and loads the first page through pullRefresh. Each page response drops books whose IDs are in
 * that list, then replaces or extends the adapter's list. Taps toggle picks in addBooks by book
 * ID, with no cap on their number. The confirm button sends each pick's ID wrapped in a BookID
 * entry and, on code "10000", returns the picks to the caller under "extra" with RESULT_OK.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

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
import com.dorlarel.feimang.bean.BookID;
import com.dorlarel.feimang.bean.DeleteUserTagBook;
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

public class AddRecommandBookActivity extends MyBaseActivity implements OnClickListener, OnRefreshListener2<GridView> {
	
	private PullToRefreshGridView mPullRefreshGridView;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Rows are requested as a 1-based inclusive window of COUNT rows: page 0 asks for rows 1 to
	 * 20, page 1 for rows 21 to 40.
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

	private boolean atLastPage;//是否已经到达最后一页
	/**
	 * Index of the next page to request; pull-down resets it to 0 and each full page advances it.
	 */
	private int page;
	private static final int COUNT = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addrecommandbook);
		initData();
		initContentView();
		loadData();
	}

	private void loadData() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		pullRefresh();
	}
	

	/**
	 * Every load goes through here: the first load, pull-down after page is reset, and pull-up
	 * while pages remain.
	 */
	private void pullRefresh() {
		this.getAllUserBooks();
	}

	private void initData() {
		// The list under "extra" holds books to leave out of the grid; setAllUserBooksView walks
		// it inside a try block.
		FavoriteBooks = (ArrayList<Book>) this.getIntent().getSerializableExtra("extra");
	}

	private BaseAdapter_AddFavoriteBook AddBookAdapter;
	
	private void initContentView() {
		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.setFavoriteBook).setOnClickListener(this);
		initGridView();
	}
	
	private void initGridView(){
		AddBookAdapter = new BaseAdapter_AddFavoriteBook(this);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.GridView);
		mPullRefreshGridView.setShowIndicator(false);
		// Mode.BOTH lets pull-down reload from page 0 and pull-up fetch the next page; the current
		// mode decides whether results replace or extend the list.
		mPullRefreshGridView.setMode(Mode.BOTH);
		mPullRefreshGridView.setOnRefreshListener(this);
		mPullRefreshGridView.getRefreshableView().setAdapter(AddBookAdapter);
		mPullRefreshGridView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				View Selected = view.findViewById(R.id.Selected);
				// Selection is decided by addBooks, matched by book ID; the Book's own selected
				// flag follows it, so a cell bound again shows the pick.
				Book book = (Book) parent.getItemAtPosition(position);
				Book picked = findPicked(book);
				// A non-null match means the book is already picked, whatever state the cell's
				// view currently shows.
				if (picked != null){
					Selected.setSelected(false);
					book.setSelected(false);
					// The entry with the same book ID is removed, so deselecting drops that book
					// from the pick list.
					addBooks.remove(picked);
				}else { 
					Selected.setSelected(true);
					book.setSelected(true);
					addBooks.add(book);
				}
			}
		});
	}

	/**
	 * Linear search of addBooks by book ID, returning the stored entry rather than the tapped one,
	 * or null when the book is not picked; a reload builds new Book objects from JSON, so matching
	 * on IDs still finds earlier picks.
	 */
	private Book findPicked(Book book) {
		for (Book picked : addBooks) {
			if (picked.getBookID().equals(book.getBookID()))
				return picked;
		}
		return null;
	}

	
	public void showAlertDialog(String message , String negativebutton) {
		new AlertDialog.Builder(this).setMessage(message)
				.setNegativeButton(negativebutton, null).create()
				.show();
	}

	
	//获取用户图书
	private void getAllUserBooks() {
		String url = MyHttpClient.getAbsoluteUrl("/api/UserBook/GetAllUserBooks");
        RequestParams params = new RequestParams();
        params.put("BeginRow", getBeginRow());
        params.put("EndRow", getEndRow());
        params.put("top", "0");
        params.put("token", MyApplicationUtil.getMyFeimangAccount().getToken());
        MyHttpClient.get(this, url, null, params, getResponseHandler());
	}
	
	protected MySimpleJsonHttpResponseHandler<ArrayList<Book>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<Book>>(this,
				new TypeToken<ArrayList<Book>>() {}.getType()) {
			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, Throwable throwable,
					String rawJsonData, ArrayList<Book> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mPullRefreshGridView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode,
					org.apache.http.Header[] headers, String rawJsonResponse,
					ArrayList<Book> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mPullRefreshGridView.onRefreshComplete();
				// Fewer than 20 books, or none, marks the last page; a full page advances page,
				// and only a full pull-down clears the last-page flag.
				if (response == null || response.size() < COUNT) {
					setAtLastPage(true);
				} else {
					setPage(getPage() + 1);
					if (mPullRefreshGridView.getCurrentMode() == Mode.PULL_FROM_START) {
						setAtLastPage(false);
					}
				}
				setAllUserBooksView(response);
			}
		};
	}

	private void setAllUserBooksView(ArrayList<Book> books) {
		// The clear runs before the null check, so a pull-down that returns null still empties the
		// grid.
		if (mPullRefreshGridView.getCurrentMode() == Mode.PULL_FROM_START) {
			AddBookAdapter.getArrayList().clear();
		}
		// A null response becomes an empty list so the filtering and addAll below work unchanged.
		if (books == null) {
			books = new ArrayList<Book>();
		}
		try {
			// Books whose IDs match the extra list are removed from the page; an exception here is
			// printed and the page is shown as filtered so far.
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
			if(addBooks.isEmpty()){
				showAlertDialog("请先选择您想要推荐的图书" , "恩，知道了");
			}else{
				updateRecommandBooks();
			}
			break;
		default:
			break;
		}
	}

	
	//设置推荐图书
	private void updateRecommandBooks() {
		
		DeleteUserTagBook DeleteUserTagBook = new DeleteUserTagBook();
		// The account token fills the bean's user ID field; each pick then becomes one BookID
		// entry, so the JSON carries a list of ID objects rather than a joined string.
		DeleteUserTagBook.setUserID(MyApplicationUtil.getMyFeimangAccount().getToken());
		for (Book tempBook : addBooks) {
			BookID tempBookID = new BookID();
			tempBookID.setBookID(tempBook.getBookID());
			DeleteUserTagBook.getBooksIds().add(tempBookID);
		}
		try {
			// Gson serializes the bean to UTF-8 JSON; an encoding exception prints its trace and
			// no request is sent.
			StringEntity entity = new StringEntity(
					new Gson().toJson(DeleteUserTagBook), "UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			MyHttpClient.post_json(this, MyHttpClient.getAbsoluteUrl("/api/UserBook/UpdateRecommandBooks"), entity,
					"application/json", getResponseHandler_UpdateRecommandBooks());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_UpdateRecommandBooks() {
		// The progress dialog opens as this handler is built, just before the post goes out.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,
				BaseJson.class) {
			@Override
			public void onSuccess(int statusCode,
					org.apache.http.Header[] headers, String rawJsonResponse,
					BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// Only code "10000" is success: the picked books are returned under "extra" with
				// RESULT_OK and the activity closes; any other code leaves it open with the picks
				// kept.
				if ("10000".equals(response.getCode())) {
					MyToast.show_LONG(AddRecommandBookActivity.this, "推荐成功");
					Intent intent = new Intent();
					intent.putExtra("extra", addBooks);
					setResult(RESULT_OK , intent);
					finish();
				}
			}
		};
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Pull-down restarts at page 0; the success handler clears the grid because the mode is
		// PULL_FROM_START.
		setPage(0);
		pullRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// After the last page has arrived, pull-up only stops the refresh animation and sends no
		// request.
		if (isAtLastPage()) {
			mPullRefreshGridView.onRefreshComplete();
		} else {
			pullRefresh();
		}
	}

}
