/*
 * Lists the books fetched for the current user under a fixed header row, and lets the user act on
 * one of them or jump to the whole-network search. onCreate sends the request before initView
 * builds the list. The response handler writes into the adapter that initView creates, so it
 * relies on the reply arriving after initView has run. Tapping a book calls
 * showActionSheetDialog_TakeBook from the base class. Results of activities started from here come
 * back through onActivityResult, which forwards the result code to this page's caller.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.PrepareTakeBookTaken;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_TakeSearch;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.fragment.BookTakesFragment;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 只能搜到我的借书界面的书
 *
 */
@Deprecated
public class SearchBookActivity extends PrepareTakeBookTaken {
	private ListView mListView;
	private BaseAdapter_TakeSearch adapter;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("devtag","SearchBookActivity.onActivityResult");
		Log.i("devtag","requestCode:"+requestCode);
		Log.i("devtag","resultCode:"+resultCode);
		// Every result code is passed on as this activity's own result, whatever the request code.
		setResult(resultCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// On request code 534156 with RESULT_OK, the take-book list is flagged for refresh and
			// this page closes.
			case 534156:
				BookTakesFragment.hasNewBookTake = true;
				finish();
				break;

			default:
				break;
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchbook);
		
		getMyTakeBooks();
		initView();
	}
	
	private void initView() {
		View view =LayoutInflater.from(this).inflate(R.layout.layout_searchbook_item, null);
		mListView = (ListView) findViewById(R.id.havebookList);
		// The header takes position 0, so books start at position 1; getItemAtPosition maps
		// positions past the header to the right book.
		mListView.addHeaderView(view);
		adapter = new BaseAdapter_TakeSearch(this);
		mListView.setAdapter(adapter);
		mListView.setBackgroundColor(MyApplicationUtil.getColor(R.color.listview_background));
		mListView.setDividerHeight(6);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header row, which opens the whole-network search and closes
				// this page.
				if (position == 0) {
					Intent intent = new Intent(SearchBookActivity.this, SearchBookAllNetActivity.class);
					startActivity(intent);
					finish();
				} else {
					showActionSheetDialog_TakeBook((Book) parent.getItemAtPosition(position));
				}
			}
		});
	}
	
	private void getMyTakeBooks() {
		// The dialog is dismissed only in onSuccess; onFailure just defers to the base class.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		String uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/GetBookPhotoColList");
		RequestParams params = new RequestParams();
		// The same token is sent both as Fromuid and as token.
		params.put("Fromuid", uid);
		params.put("token", uid);
		MyHttpClient.get(this, url, null, params, getResponseHandler());
	}

	protected MySimpleJsonHttpResponseHandler<ArrayList<Book>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<Book>>(this,
				new TypeToken<ArrayList<Book>>() {}.getType()) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					ArrayList<Book> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<Book> books) {
				super.onSuccess(statusCode, headers, rawJsonResponse, books);
				MyProgressDialogUtil.dismissDialog();
				// Books are appended, not replaced, so each reply adds to the rows already shown.
				adapter.getArrayList().addAll(books);
				adapter.notifyDataSetChanged();
			}
		};
	}
}
