/*
 * Fetches the books related to the Book passed in, using its ID and ISBN, and adds them to a grid.
 * onCreate reads the book, builds the grid and then sends a single request. getResponseHandler
 * shows the progress dialog while it builds the handler, and a non-empty result is appended to the
 * adapter's list. Tapping a grid cell passes that Book on to BookDetailActivity under the same
 * "extra" key.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_Newbook;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.Books;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Grid of books related to the Book passed in the "extra" intent extra. Tapping a book opens
 * BookDetailActivity with that book.
 */
public class BookRelatedActivity extends MyBaseActivity implements View.OnClickListener {
	private BaseAdapter_Newbook NewbookAdapter;
	private GridView gridView;
	/**
	 * The book whose relations are shown. initData reads it and must run before loadResource,
	 * because the request uses its ID and ISBN.
	 */
	private Book book;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newbook);
		initData();
		initContentView();
		loadResource();
	}
	
	private void initData(){
		book=(Book) getIntent().getSerializableExtra("extra");
	}
	
	private void loadResource(){
		getBookRelated();
	}
	
	private void initContentView(){
		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText("相关推荐");
		initGridView();
	}
	
	private void initGridView() {
		NewbookAdapter = new BaseAdapter_Newbook(this);
		gridView = (GridView) findViewById(R.id.GridView);
		gridView.setAdapter(NewbookAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BookRelatedActivity.this, BookDetailActivity.class);
				// The grid's items come from the adapter list, which setFriendRecommandBooksView
				// fills with Book objects, so the cast holds.
				Book book = (Book) parent.getItemAtPosition(position);
				intent.putExtra("extra", book);
				startActivity(intent);
			}
		});
	}
	
	private void getBookRelated() {
		String url = MyHttpClient.getAbsoluteUrl("/api/UserBook/GetBookRelated");
		RequestParams params = new RequestParams();
		params.put("bookids", book.getBookID());
		params.put("isbn", book.getISBN());
		MyHttpClient.get(this, url, null, params, getResponseHandler());
	}
	
	protected MySimpleJsonHttpResponseHandler<Books> getResponseHandler() {
		// The dialog appears when the handler is created, which happens as the request is sent.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<Books>(BookRelatedActivity.this, Books.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Books books) {
				super.onSuccess(statusCode, headers, rawJsonResponse, books);
				// An empty result adds nothing, so the grid stays as it was.
				if(!books.getBooks().isEmpty()){
					setFriendRecommandBooksView(books.getBooks());
				}
			}
		};
	}

	private  void setFriendRecommandBooksView(ArrayList<Book> books) {
		// Appends rather than replaces. This screen sends only one request, so the list starts
		// empty and ends up holding just this response.
		NewbookAdapter.getArrayList().addAll(books);
		NewbookAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:onBackPressed();break;
		default:	break;
		}
	}
}
