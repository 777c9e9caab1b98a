/*
 * Loads the signed-in user's favourite books from the server into a grid and lets the user tap
 * books to mark them for removal, collecting them in removeBooks. The delete button posts the
 * marked book IDs as JSON, and a success code drops those books from the grid and reports
 * RESULT_OK to the caller. Tapping a cell past the end of the book list opens
 * AddFavoriteBookActivity only while fewer than 10 books are held. When that screen returns
 * RESULT_OK, this activity finishes with RESULT_OK as well.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_RemoveFavoriteBook;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.DeleteUserFavouritesBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * 移出最爱书架
 * 
 */
public class RemoveFavoriteBookActivity extends MyBaseActivity implements View.OnClickListener {

	/**
	 * Its getArrayList() backs the grid: it is filled by setFavoriteBooksView, trimmed after a
	 * successful delete, and its size decides both whether a tap hits a book and whether adding is
	 * allowed.
	 */
	private BaseAdapter_RemoveFavoriteBook FavoriteBookAdapter;
	/**
	 * Books currently marked for removal; remove and removeAll match entries through Book.equals.
	 */
	private ArrayList<Book> removeBooks = new ArrayList<Book>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results count; the R.id.addbook request code matches the one passed to
		// startActivityForResult below, so a successful add also closes this screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.addbook:
				try {
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_removefavoritebook);
		initContentView();
		// Runs after initGridView, so the adapter exists before the response is applied to it.
		getFavoriteBooks();
	}

	private void initContentView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.RemoveFavoriteBook).setOnClickListener(this);
		initGridView();
	}

	private void initGridView() {
		FavoriteBookAdapter = new BaseAdapter_RemoveFavoriteBook(this);
		GridView gridView = (GridView) findViewById(R.id.GridView);
		gridView.setAdapter(FavoriteBookAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// 如果不是当前页最后一个Item为添加按钮(普通的Item)
				if (position < FavoriteBookAdapter.getArrayList().size()) {
					// The Selected view's selected state is toggled together with membership in
					// removeBooks, so the mark shown and the set of books to delete change
					// together.
					View Selected = v.findViewById(R.id.Selected);
					if (Selected.isSelected()) {
						Selected.setSelected(false);
						removeBooks.remove(l.getItemAtPosition(position));
					} else {
						Selected.setSelected(true);
						removeBooks.add((Book) l.getItemAtPosition(position));
					}
				} else {
					// The cap is 10: with 9 books the add screen opens, with 10 only the alert
					// appears.
					if (FavoriteBookAdapter.getArrayList().size() < 10) {
						Intent intent = new Intent(RemoveFavoriteBookActivity.this, AddFavoriteBookActivity.class);
						// Hands the current book list to the add screen.
						intent.putExtra("extra", FavoriteBookAdapter.getArrayList());
						startActivityForResult(intent, R.id.addbook);
					} else {
						showAlertDialog("最爱书架最多只能有10本书，当前已经有10本啦，先移出一些再添加吧！", "好，我知道了");
					}
				}
			}
		});
	}

	public void showAlertDialog(String message, String negativebutton) {
		new AlertDialog.Builder(this)//
				.setMessage(message)//
				.setNegativeButton(negativebutton, null)//
				.create()//
				.show();
	}

	/**
	 * Builds a comma-joined ID string, for example books 3 and 7 give "3,7"; the emptiness check
	 * skips the comma before the first ID.
	 */
	private void deleteUserFavouritesBook() {
		DeleteUserFavouritesBook deleteUserFavouritesBook = new DeleteUserFavouritesBook();
		deleteUserFavouritesBook.setToken(MyApplicationUtil.getMyFeimangAccount().getToken());
		deleteUserFavouritesBook.setBookids(new StringBuilder());
		for (Book book : removeBooks) {
			if (!TextUtils.isEmpty(deleteUserFavouritesBook.getBookids())) {
				deleteUserFavouritesBook.getBookids().append(",");
			}
			deleteUserFavouritesBook.getBookids().append(book.getBookID());
		}
		StringEntity entity;
		try {
			// Gson serializes the bean as the JSON body; if UTF-8 were unsupported, the exception
			// is only printed and no request is sent.
			entity = new StringEntity(new Gson().toJson(deleteUserFavouritesBook), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			String url = MyHttpClient.getAbsoluteUrl("/api/UserBook/DeleteUserFavouritesBook");
			MyHttpClient.post_json(this, url, entity, "application/json", getResponseHandler_DeleteUserFavouritesBook());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_DeleteUserFavouritesBook() {
		// The progress dialog appears when the handler is built, just before the request goes out.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// Only code "10000" is handled; any other code leaves the grid and the selection
				// unchanged.
				if ("10000".equals(response.getCode())) {
					MyToast.show_LONG(RemoveFavoriteBookActivity.this, "移出最爱书架成功");
					FavoriteBookAdapter.getArrayList().removeAll(removeBooks);
					FavoriteBookAdapter.notifyDataSetChanged();
					removeBooks.clear();
					// Tells the caller the favourites changed even if the user then leaves with
					// the back button.
					setResult(RESULT_OK);
				}
			}
		};
	}

	private void getFavoriteBooks() {
		String url = MyHttpClient.getAbsoluteUrl("/api/UserBook/GetUserFavouritesBook/");
		// The account token is appended as the final path segment of the URL.
		url = new StringBuilder(url).append(MyApplicationUtil.getMyFeimangAccount().getToken()).toString();
		MyHttpClient.get(this, url, null, null, getResponseHandler());
	}

	protected MySimpleJsonHttpResponseHandler<ArrayList<Book>> getResponseHandler() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		// The TypeToken keeps the generic element type, so a top-level JSON array is parsed into
		// ArrayList<Book>.
		return new MySimpleJsonHttpResponseHandler<ArrayList<Book>>(this, new TypeToken<ArrayList<Book>>() {
		}.getType()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData, ArrayList<Book> Books) {
				super.onSuccess(statusCode, headers, rawJsonData, Books);
				setFavoriteBooksView(Books);
			}
		};
	}

	private void setFavoriteBooksView(ArrayList<Book> books) {
		// Appends without clearing; the list is loaded only once, from onCreate.
		FavoriteBookAdapter.getArrayList().addAll(books);
		FavoriteBookAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.RemoveFavoriteBook:
			// With nothing marked, an alert is shown and no request is made.
			if (removeBooks.isEmpty()) {
				showAlertDialog("请先选择要移出的图书。", "知道了");
			} else {
				deleteUserFavouritesBook();
			}
			break;
		}
	}
}
