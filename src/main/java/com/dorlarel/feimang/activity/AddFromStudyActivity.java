/*
 * Lists the user's books that are not yet on a chosen bookshelf in a pull-to-refresh grid, lets
 * the user tick books, and posts the ticked books to that shelf. The shelf comes from the
 * launching intent. Pages of 20 are fetched by row range, and page, atLastPage and the adapter's
 * list are shared between the pull callbacks and the response handler. Taps on grid items keep
 * addBooks in step with each Book's selected flag. A successful add returns RESULT_OK with the
 * launching intent and closes the screen.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_AddFavoriteBook;
import com.dorlarel.feimang.bean.AddBooksByTag;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookID;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class AddFromStudyActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<GridView>{

	/**
	 * Page size, and also the threshold below which a response is taken as the final page.
	 */
	private static final int COUNT = 20;
	/**
	 * Count of pages already loaded; 0 means the next request starts at row 1. It is only advanced
	 * after a non-empty response.
	 */
	private int page;
	/**
	 * Set when the last response held fewer than COUNT books; a pull-up then completes without
	 * sending a request.
	 */
	private boolean atLastPage;

	/**
	 * Books the user has ticked, in tap order; this is the list that gets posted to the shelf.
	 */
	private ArrayList<Book> addBooks = new ArrayList<Book>();
	private PullToRefreshGridView mGridView;
	private BaseAdapter_AddFavoriteBook AddBookAdapter;
	private Bookshelf bookshelf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfromstudy);
		// initData must run first because both the title in initView and the request URL read
		// bookshelf, and the grid must exist before loadData because the response handler calls
		// mGridView.
		initData();
		initView();
		loadData();
	}

	private void loadData() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		getBooksNotOnShelf();
	}

	private void initData() {
		// The target shelf arrives as a Serializable under the key "extra"; its UTID and tag name
		// are used below.
		bookshelf = (Bookshelf) this.getIntent()
				.getSerializableExtra("extra");
	}

	private void initView(){
		
		// Guarded so that a failure while building the title does not stop the grid from being set
		// up.
		try {
			
			TextView addfromstudy = (TextView) findViewById(R.id.addfromstudy);
			addfromstudy.setText(String.format(getString(R.string.addfromstudy_addbookshelf), bookshelf.getTagName()));
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		initGridView();
	}
	
	
	private void initGridView(){
		
		AddBookAdapter = new BaseAdapter_AddFavoriteBook(this);
		mGridView = (PullToRefreshGridView) findViewById(R.id.gridview);
		mGridView.setShowIndicator(false);
		// BOTH enables pull-down (reload from page 0) and pull-up (next page), which arrive in the
		// two OnRefreshListener2 callbacks.
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView.setOnRefreshListener(this);
		mGridView.setAdapter(AddBookAdapter);
	
		mGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The child view's selected state acts as the toggle; the Book's flag and addBooks
				// are changed together so the adapter and the post see the same picks.
				View Selected = view.findViewById(R.id.selection);
				if (Selected.isSelected()) {
					Selected.setSelected(false);
					Book book = (Book) parent.getItemAtPosition(position);
					book.setSelected(false);
					addBooks.remove(book);
				}else{
					Selected.setSelected(true);
					Book book = (Book) parent.getItemAtPosition(position);
					book.setSelected(true);
					addBooks.add(book);
				}
			}

		});
	
	}
	
	
	/**
	 * Message dialog whose only button has no listener, so tapping it just dismisses the dialog.
	 */
	public void showAlertDialog(String message,String negativebutton){
        new AlertDialog.Builder(this)
        .setMessage(message)
        .setNegativeButton(negativebutton, null)
        .create().show();
    }

	
	private void getBooksNotOnShelf() {
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/GetALLUserTagBooksNotUTID?token=%1$s&UTID=%2$s&BeginRow=%3$d&EndRow=%4$d&top=%5$d&notrem=%6$d");
		// Placeholders are filled after signing, in this order: token, shelf UTID, row range, then
		// top and notrem as 0. With page 2 the range is rows 41 to 60.
		String format = String.format(url, MyApplicationUtil.getMyFeimangAccount().getToken(), bookshelf.getUTID(), getBeginRow(), getEndRow(), 0, 0);
		RequestParams params = new RequestParams();
		MyHttpClient.get(this, format, null, params, getResponseHandler());
	}

	protected MySimpleJsonHttpResponseHandler<ArrayList<Book>> getResponseHandler() {

		return new MySimpleJsonHttpResponseHandler<ArrayList<Book>>(this,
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
				try {
					
					mGridView.onRefreshComplete();

					// Fewer than COUNT rows means nothing follows, so 13 books sets atLastPage and
					// 20 books clears it.
					setAtLastPage(books.size() < COUNT);
					// An empty response leaves page, list and selection as they were.
					if (!books.isEmpty()) {

						setPage(getPage() + 1);
						setAllUserBooksView(books);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
	}

	private void setAllUserBooksView(ArrayList<Book> books) {
		// After a reset to 0 the first response lands here with page 1, so it replaces the old
		// items and drops the old picks instead of appending.
		if (getPage() == 1) {
			AddBookAdapter.getArrayList().clear();
			addBooks.clear();
		}

		AddBookAdapter.getArrayList().addAll(books);
		AddBookAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.onBackPressed();
			break;
			
		case R.id.setFavoriteBook:
			// With nothing ticked, a warning is shown instead of posting an empty list.
			if (addBooks.isEmpty()) {
				showAlertDialog("请先选择您想要放入的图书", "恩，知道了");
			}else{
				addBooksByTag();
			}
			break;

		default:
			break;
		}
	}
	
	
	private void addBooksByTag(){
		
		AddBooksByTag addBooksByTag = new AddBooksByTag();
		// The user ID field is filled with the account token, and each ticked book goes in as a
		// BookID.
		addBooksByTag.setUserID(MyApplicationUtil.getMyFeimangAccount().getToken());
		addBooksByTag.setToUTID(bookshelf.getUTID());
		for(Book book:addBooks){
			addBooksByTag.getBooksIds().add(new BookID(book.getBookID()));
		}
		
		//生成json
        try {
        	Gson gson = new Gson();
        	String json = gson.toJson(addBooksByTag);
			// The JSON body is encoded as UTF-8; the checked encoding exception from this
			// constructor is only logged.
			StringEntity entity = new StringEntity(json,"UTF-8");
			entity.setContentType(new BasicHeader("Content-Type","application/json"));
	        MyHttpClient.post_json(this, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/NewAddBooksByTag"), 
	        		entity, "application/json", getResponseHandler_AddBooksByTag());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	} 
	
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_AddBooksByTag() {
		
		// The progress dialog appears when the handler is built, which is just before the post is
		// sent.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				
				// Only code "10000" counts as success; any other code keeps the screen open with
				// the selection intact.
				if("10000".equals(baseJson.getCode())){
					
					MyToast.show_LONG(AddFromStudyActivity.this, "添加成功");
					// The launching intent is returned unchanged with RESULT_OK, so the caller can
					// tell that books were added.
					Intent intent = AddFromStudyActivity.this.getIntent();
					AddFromStudyActivity.this.setResult(RESULT_OK, intent);
					AddFromStudyActivity.this.finish();
				}else{
					MyToast.show_LONG(AddFromStudyActivity.this, "添加失败");
				}
				
			}
			
		};
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Resetting to page 0 makes the response refill from row 1, and setAllUserBooksView then
		// replaces the list.
		setPage(0);
		getBooksNotOnShelf();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// When the last page is already loaded, no request is sent and the spinner is stopped
		// right away.
		if (isAtLastPage()) {
			mGridView.onRefreshComplete(); 
		} else {
			getBooksNotOnShelf();
		}
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Rows are 1-based and inclusive: page 0 gives rows 1 to 20, and page 1 gives rows 21 to 40.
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
	

}
