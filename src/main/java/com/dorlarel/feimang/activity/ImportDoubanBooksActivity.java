/*
 * Lets the user pick which Douban shelves (wish, read, reading) to import, pages through that
 * Douban user's collections 100 at a time, then posts the chosen books' ISBNs to the app server.
 * The three shelf views act as toggles through their selected state, which both getStatus and
 * importDoubanBooks read. Tapping Import starts a chain: getCollections fetches one page, and its
 * success handler appends it to mDoubanCollection and then either requests the next page or calls
 * importDoubanBooks. The Import button stays unclickable from the tap until a failure or rejection
 * handler re-enables it or the screen finishes.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.DoubanCollection;
import com.dorlarel.feimang.bean.DoubanCollections;
import com.dorlarel.feimang.bean.ImportDoubanBooks;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class ImportDoubanBooksActivity extends MyBaseActivity implements View.OnClickListener{
	/**
	 * Douban user id from the "extra" intent extra; it fills the first placeholder of the
	 * collections URL.
	 */
	private String doubanID;
	/**
	 * Offset of the next page to request; reset to 0 on each Import and raised by 100 per page.
	 */
	private int bookstart;
	private View read_want;
	private View read_complete;
	private View read_doing;
	private StringBuilder status;
	
	/**
	 * Gathers every fetched page across the request chain; cleared on each Import so a retry does
	 * not add the same books twice.
	 */
	private ArrayList<DoubanCollection> mDoubanCollection;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_importdoubanbooks);
		initData();
		
		initContentView();
	}

	private void initData(){
		 doubanID = getIntent().getStringExtra("extra");
		 bookstart  = 0;
		 mDoubanCollection = new ArrayList<DoubanCollection>();
	}
	
	private void initContentView(){
		findViewById(R.id.Import).setOnClickListener(this);
		findViewById(R.id.Cancel).setOnClickListener(this);
		
		read_want = findViewById(R.id.read_want);
		// All three shelves start selected, so an Import without toggling covers every status.
		read_want.setSelected(true);
		read_want.setOnClickListener(this);
		read_complete = findViewById(R.id.read_complete);
		read_complete.setSelected(true);
		read_complete.setOnClickListener(this);
		read_doing = findViewById(R.id.read_doing);
		read_doing.setSelected(true);
		read_doing.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.read_want:updateReadView(v);break;
		case  R.id.read_complete:updateReadView(v);break;
		case  R.id.read_doing:updateReadView(v);break;
		case  R.id.Import:{
			// The built text is empty only when no shelf is selected.
			StringBuilder tempStatus = getStatus();
			if (TextUtils.isEmpty(tempStatus)) {
				showAlertDialog("请选择要导入的图书", "知道了");
			}else {
				// Disabling the button stops a second, overlapping page chain from starting.
				v.setClickable(false);
				MyProgressDialogUtil.showProgressDialog(this, null, "正在获取豆瓣数据");
				status = tempStatus;
				bookstart = 0;
				mDoubanCollection.clear();
				getCollections();
			}
			break;
		}
		case  R.id.Cancel:{
			// Cancel also reports RESULT_OK, so the caller cannot tell it from a successful import
			// by result code alone.
			setResult(RESULT_OK);
			this.onBackPressed();
			break;
		}
		default:
			break;
		}
	
	}
	
	public void showAlertDialog(String message, String btnName){
		new AlertDialog.Builder(this).setMessage(message)
		.setNegativeButton(btnName, null).create().show();
	}

	/**
	 * 获取导入图书的类型
	 * @return
	 */
	private StringBuilder getStatus() {
		// Joins the keys of the selected shelves with no separator; for example, wish and reading
		// give "wishreading".
		StringBuilder status_temp = new StringBuilder();
		
		if(read_want.isSelected())
			status_temp.append("wish");
		
		if(read_complete.isSelected())
			status_temp.append("read");
		
		if(read_doing.isSelected())
			status_temp.append("reading");
		
		return status_temp;
	}
	
	
	private void getCollections(){
		// %1$s takes doubanID and %2$s takes bookstart, and the feimang.douban.api system property
		// can replace the base URL; with bookstart 200 the request asks for items 200 to 299.
		String url = String.format(System.getProperty("feimang.douban.api", "https://api.douban.com/") + "v2/book/user/%1$s/collections?apikey=YOUR_DOUBAN_API_KEY&start=%2$s&count=100",doubanID,bookstart);
		MyHttpClient.get(ImportDoubanBooksActivity.this, url, null, null, getResponseHandler_save());
	}
	
	protected MySimpleJsonHttpResponseHandler<DoubanCollections> getResponseHandler_save() {
		return new MySimpleJsonHttpResponseHandler<DoubanCollections>(this, DoubanCollections.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
				super.onFailure(statusCode, headers, responseBytes, throwable);
				Toast.makeText(ImportDoubanBooksActivity.this, "获取豆瓣图书失败,请重新获取内容", Toast.LENGTH_SHORT).show();
				findViewById(R.id.Import).setClickable(true);
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DoubanCollections doubanCollections) {
				super.onSuccess(statusCode, headers, rawJsonResponse, doubanCollections);
				// A total of zero ends the chain without calling the import service.
				if (doubanCollections.getTotal() == 0) {
					MyToast.show_SHORT(ImportDoubanBooksActivity.this, "你的豆瓣账号暂无藏书");
					findViewById(R.id.Import).setClickable(true);
				}else {
					mDoubanCollection.addAll(doubanCollections.getCollections());
					// Another page is requested while this page's start plus 100 does not exceed
					// the total and the page was not empty. With total 250: start 0 gives
					// 100<=250, start 100 gives 200<=250, start 200 gives 300>250, so three pages
					// are fetched and then imported.
					if ((doubanCollections.getStart()+100) <=doubanCollections.getTotal() && !doubanCollections.getCollections().isEmpty()) 
					{
						// The offset advances from the local counter, not from the start value the
						// server returned.
						bookstart = bookstart + 100;
						
						getCollections();
					}else {
						Log.i("devtag", "到了最后一页开始导入自己书房");
						Log.i("devtag", "authorization.getCollections().size():"+doubanCollections.getCollections().size());
						importDoubanBooks(mDoubanCollection);
					}
				}
			}
		};
	}

	/**
	 * 导入豆瓣图书
	 * @param doubanCollections
	 */
	private void importDoubanBooks(ArrayList<DoubanCollection> doubanCollections) {
			MyProgressDialogUtil.showProgressDialog(this, null, "正在导入豆瓣图书");
			ImportDoubanBooks import_temp = new ImportDoubanBooks();
			import_temp.setToken(MyApplicationUtil.getMyFeimangAccount().getToken());
			for (DoubanCollection doubanCollection : doubanCollections) {
				// Every shelf is fetched, so the shelf choice takes effect only here: books on a
				// deselected shelf are skipped.
				if(doubanCollection.getStatus().equals("wish") && !read_want.isSelected()
						||doubanCollection.getStatus().equals("read") && !read_complete.isSelected()
						||doubanCollection.getStatus().equals("reading") && !read_doing.isSelected())
					continue;
				String  isbn13 = doubanCollection.getBook().getIsbn13();
				String  isbn10 = doubanCollection.getBook().getIsbn10();
				
				Log.i("devtag", doubanCollection.getBook_id()+".getStatus()"+doubanCollection.getStatus());
				// ISBN-13 is preferred and ISBN-10 is the fallback; a book with neither is left
				// out of the request.
				if (!TextUtils.isEmpty(isbn13)) {
					import_temp.getIsbns().add(isbn13);
				}else {
					if (!TextUtils.isEmpty(isbn10)) {
						import_temp.getIsbns().add(doubanCollection.getBook().getIsbn10());
					}
				}
			}
			Log.i("devtag", "importBooks.toString():"+import_temp.toString());
			try {
				StringEntity entity = null;
				// The body is the Gson serialisation of the token plus the ISBN list, sent as
				// UTF-8 JSON to a signed URL.
				entity = new StringEntity(new Gson().toJson(import_temp), "UTF-8");
				entity.setContentType(new BasicHeader("Content-Type",
						"application/json"));
				MyHttpClient.post_json(this, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/ImportDoubanBooks"), 
						entity, "application/json", getResponseHandler_ImportDoubanBooks());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_ImportDoubanBooks() {
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
				super.onFailure(statusCode, headers, responseBytes, throwable);
				findViewById(R.id.Import).setClickable(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				Log.i("devtag", "baseJson.getCode():"+baseJson.getCode());
				// Only the code string "10000" counts as success; any other code keeps the screen
				// open with Import enabled for a retry.
				if("10000".equals(baseJson.getCode())){
					MyToast.show_SHORT(ImportDoubanBooksActivity.this, "导入豆瓣图书成功");
					setResult(RESULT_OK);
					ImportDoubanBooksActivity.this.finish();
				}else{
					MyToast.show_SHORT(ImportDoubanBooksActivity.this, "导入豆瓣图书失败");
					findViewById(R.id.Import).setClickable(true);
				}
			}
		};
	}

	/**
	 * Flips the selected state, which is the only record of whether a shelf is chosen.
	 */
	private void updateReadView(View child){
		if(child.isSelected()){
			child.setSelected(false);
		}else{
			child.setSelected(true);
		}
	}
}
