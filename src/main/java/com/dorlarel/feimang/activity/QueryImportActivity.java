/*
 * Searches a remote book catalogue by keyword or by an advanced form (ISBN, title, author,
 * publisher, date), shows the paged results in a pull-to-refresh list, lets the user put selected
 * books on shelves, and posts the chosen books to the server. searchBook and executeAdvancedQuery
 * both request getNextPage() and share one response handler. That handler clears the list and
 * rebuilds the header when page is -1, then appends each batch and advances page while batches are
 * full. keyword, advancedword and isAdvancedMode remember the last query so pull and last-item
 * events can repeat it. Shelf choices come back through onActivityResult into the adapter's Book
 * objects. The complete button posts books that have a PostUserBook, and on success two push
 * requests follow before the activity finishes with RESULT_OK.
 */
package com.dorlarel.feimang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_QueryImport;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.PostUserBook;
import com.dorlarel.feimang.bean.PostUserBooks;
import com.dorlarel.feimang.bean.SearchBook;
import com.dorlarel.feimang.bean.Tag;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.dorlarel.feimang.util.RefreshCollection;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

public class QueryImportActivity extends MyBaseActivity implements
		View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>,PullToRefreshBase.OnLastItemVisibleListener{
	
	public static final int RequestCode = 5124; //请求码
	private static final int COUNT=20;
	/**
	 * Index of the last page loaded for the current query; -1 means nothing is loaded yet, so
	 * getNextPage() asks for page 0. The success handler raises it only when a batch holds 30 or
	 * more books.
	 */
	private int page = -1;
	
	private BaseAdapter_QueryImport QueryImportAdapter;
	
	/**
	 * Footer appended under the final page of results; it is kept here so a fresh search at page
	 * -1 can remove it again.
	 */
	private View mFooterView; 
	/**
	 * Header showing the total hit count; it is replaced on every fresh search.
	 */
	private View mHeaderView;
	private PullToRefreshListView mListView;
	
	/**
	 * These five values hold what was last typed into the advanced search popup, so reopening the
	 * popup restores them.
	 */
	private String mStr_BookName = "";
	private String mStr_Author = "";
	private String mStr_Publisher ="";
	private String mStr_PublishDate= "";
	private String mStr_ISBN= "";
	/**
	 * Holds the account token rather than an id: it is sent as the token query parameter and as
	 * the UserID of the posted books.
	 */
	private String uid;
	
	private EditText searchEditText;
	
	/**
	 * JSON text of the advanced fields, kept so paging and pull-down can resend the same query.
	 */
	private String advancedword;
	private String keyword;
			
	/**
	 * True when a batch came back with fewer than 30 books. onLastItemVisible also sets it early
	 * to block duplicate loads while a request is running.
	 */
	private boolean atLastPage;
	/**
	 * Chooses which stored query the refresh and last-item callbacks repeat.
	 */
	private boolean isAdvancedMode;
	/**
	 * Shelf passed in under "extra". When it is present, the batch shelf button is hidden and the
	 * shelf is forwarded to ManualImportActivity.
	 */
	private Bookshelf mBookshelf;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Request codes are view ids: the batch shelf button starts SelectMultiShelfActivity, and
	    // getView_Addshelf is the code for a single book's shelf choice.
	    if(resultCode == RESULT_OK){ //只处理成功返回的结果
	    	switch (requestCode) {
			case R.id.round_btn_chooseBooksShelf:
				addPostUserBook(data);
				break;
			case R.id.getView_Addshelf:
				// The "extra" value is either the marker string "nullshelf" or a PostUserBook, so
				// both cases share one key.
				if(!data.getSerializableExtra("extra").equals("nullshelf")){
					PostUserBook postUserBook = (PostUserBook) data.getSerializableExtra("extra");
					QueryImportAdapter.setTheBookPostTags(postUserBook);
				}else {
					QueryImportAdapter.setTheBookPostTags(null);
				}
				QueryImportAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}		
	    }
	}
	
	//添加多本书进入书架
	private void addPostUserBook(Intent data) {
		// Applies the shelf picked in SelectMultiShelfActivity to every selected book in the
		// adapter's list.
		if(data!=null &&!data.equals("")){
			 ArrayList<Book> AllBooks = QueryImportAdapter.getArrayList();
			 for (Book book : AllBooks) {
				 if (book.isSelected()){	
					 @SuppressWarnings("unused")
					 PostUserBook postUserBook = new PostUserBook(book);		
				 }
			 }
			 // Tag names are joined with a trailing space each, so tags "A" and "B" give "A B ",
			 // which becomes the book's postTags label.
			 if(!data.getSerializableExtra("extra").equals("nullshelf")){
				PostUserBook postUserBook = (PostUserBook) data.getSerializableExtra("extra");
				ArrayList<Tag> tags =postUserBook.getTags();
				String posttag = "";
				for (Tag tag : tags) {
					posttag +=(tag.getTagName()+" ");
				}
				Log.e("所有的书架信息","psttag"+posttag);
				//查询选中的图书将它们加入选中的书架中去
				 for (Book book : AllBooks) {
					 if (book.isSelected()){
						 book.setTags(tags);
						 book.setPostTags(posttag);
						 Log.e("所有的书带书架的名字","name"+book.getBookName());
					 }
				 }
				 //再次遍历适配器中的图书设置标签
				 for (int i = 0; i < AllBooks.size(); i++) {
					 Book book = QueryImportAdapter.getArrayList().get(i);
					 if (book.isSelected()){
						 book.setTags(tags);
						 book.setPostTags(posttag);
						 Log.e("所有的书带书架的名字","name"+book.getBookName());
					 }
				 }

			}else {  
				 // With "nullshelf", each selected book's PostUserBook loses its tags and the
				 // label becomes "未分类".
				 for (Book book : AllBooks) {
					 if (book.isSelected()){
						 book.getPostUserBook().setTags(null);
						 book.setPostTags("未分类");
						 Log.e("所有的书带未分类的名字","name"+book.getBookName());
					 }
				 }
			}
			 // Redraws the rows so their shelf labels show the new values.
			 QueryImportAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "批量选择书架失败,请您重新选择！", Toast.LENGTH_SHORT).show();
		}
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queryimport);
		
		// getData must run first because initView reads mBookshelf to decide whether the batch
		// shelf button is shown.
		getData();
		initView();
	}

	private void getData() {
		// Reads the token of the logged-in account.
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		mBookshelf=	(Bookshelf) getIntent().getSerializableExtra("extra");
	}

	private void initView() {
		
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {	
				// Like the search button: a new keyword restarts at page -1 and leaves advanced mode.
				setPage(-1);
				keyword = v.getText().toString().trim();
				isAdvancedMode = false;
				searchBook(keyword);
				return true;
			}});
		
		if(mBookshelf!=null){
			findViewById(R.id.round_btn_chooseBooksShelf).setVisibility(View.GONE);
		}
		
		QueryImportAdapter = new BaseAdapter_QueryImport(this);
		mListView =  (PullToRefreshListView) findViewById(R.id.listview);
		
		mListView.setShowIndicator(false);
		// Pull gestures are off; further pages load through onLastItemVisible, which starts the
		// refresh indicator itself.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mListView.setBackgroundColor(MyApplicationUtil.getColor(R.color.listview_background));
		mListView.getRefreshableView().setDividerHeight(MyApplicationUtil.dp2px(6));
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
		
		mListView.setAdapter(QueryImportAdapter);
		
		// One-shot timer: after 1500 ms it focuses the search box, opens the soft keyboard and
		// then cancels itself.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		        InputMethodManager inputManager = 
		        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		        searchEditText.requestFocus();
		        inputManager.showSoftInput(searchEditText, 0);
		        timer.cancel();
		    }
		}, 1500);
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		// Dispatches the screen's buttons by view id.
		switch (v.getId()) {
		
		case R.id.navbtn_advancedsearch:
			// Toggles the button's selected look, empties the current results and drops the
			// advanced form under the navigation bar.
			v.setSelected(!v.isSelected());
			QueryImportAdapter.clearData();
			QueryImportAdapter.notifyDataSetChanged();
			dropAdvancedSearch(findViewById(R.id.navi_LLyt));
			break;
			
		case R.id.back:
			onBackPressed();
			break;
			
		case R.id.searchButton:
			// Unlike the editor action, the button shows a progress dialog first. searchBook
			// dismisses it again when the input is empty.
			setPage(-1);
			keyword=  searchEditText.getText().toString().trim();
			MyProgressDialogUtil.showProgressDialog(QueryImportActivity.this,
					null, null);
			this.isAdvancedMode=false;
			searchBook(keyword);
			break;
		
		case R.id.jumpToManualImport:
			Intent intent = new  Intent(QueryImportActivity.this, ManualImportActivity.class);
			if(mBookshelf!=null){
				intent.putExtra("extra", mBookshelf);
			}
			startActivity(intent);
			break;
			
		case R.id.round_btn_chooseBooksShelf:
			 // The shelf picker opens only if at least one book is selected. Its result returns
			 // under this view id to onActivityResult.
			 Boolean ischoosed =false;
			 for (Book book : QueryImportAdapter.getArrayList()) {
				 if (book.isSelected()){
				     ischoosed = true;
				     break;
				 }
			 }
			if(ischoosed){
				Intent intent_choosebsh = new Intent(this, SelectMultiShelfActivity.class);
				startActivityForResult(intent_choosebsh, R.id.round_btn_chooseBooksShelf);
			}else {
				Toast.makeText(QueryImportActivity.this, "您未选中任何图书", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.complete_btn:
			// An empty list means there is nothing to post, so the user is asked to search again.
			if(QueryImportAdapter.getArrayList().isEmpty()){
				Toast.makeText(QueryImportActivity.this, "书本列表为空，请重新搜索!", Toast.LENGTH_SHORT).show();
			}else {
				postUserBooks();
			}
			
			break;
		}
	}
	
	//高级搜索弹窗
	private void dropAdvancedSearch(View parent) {
		// A new popup is built on each open. Focusable with a background drawable, it is dismissed
		// by touches outside it.
		PopupWindow  dropASearch_popupWindow = new PopupWindow(
				getLayoutInflater().inflate(R.layout.advancedquery_headerview, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initdropAdvancedSearch(dropASearch_popupWindow);
		dropASearch_popupWindow.setFocusable(true);
		dropASearch_popupWindow.setOutsideTouchable(true);
		dropASearch_popupWindow.setAnimationStyle(R.style.AnimTools);
		dropASearch_popupWindow.setBackgroundDrawable(new BitmapDrawable());	
		dropASearch_popupWindow.showAsDropDown(parent, 0, 0);
	}
	
	private void initdropAdvancedSearch(final PopupWindow popWindows) {
		View ASView = popWindows.getContentView();
		Button  queryBtn		= (Button) ASView.findViewById(R.id.btn_Query); //搜索高级搜索的内容
		final EditText	mEdit_ISBN		= (EditText) ASView.findViewById(R.id.edit_ISBN);
		mEdit_ISBN.setText(mStr_ISBN);
		
		final EditText	mEdit_BookName	= (EditText) ASView.findViewById(R.id.edit_bookname);
		// Prefill order: the search box text goes into the title field, but a stored mStr_BookName
		// overrides it. Box "java" with stored "" shows "java"; with stored "python" it shows
		// "python".
		keyword = searchEditText.getText().toString().trim();
		if(!keyword.equals("")){
			mEdit_BookName.setText(keyword);
		}
		if(!mStr_BookName.equals("")){
			mEdit_BookName.setText(mStr_BookName);
		}
		
		final EditText	mEdit_Author	= (EditText) ASView.findViewById(R.id.edit_author);
		mEdit_Author.setText(mStr_Author);
		
		final EditText	mEdit_Publisher	= (EditText) ASView.findViewById(R.id.edit_publisher);
		mEdit_Publisher.setText(mStr_Publisher);
		
		final EditText	mEdit_PublishDate= (EditText) ASView.findViewById(R.id.edit_publishdate);
		mEdit_PublishDate.setText(mStr_PublishDate);
		
		queryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStr_BookName = mEdit_BookName.getText().toString().trim();
				mStr_Author = mEdit_Author.getText().toString().trim();
				mStr_Publisher = mEdit_Publisher.getText().toString().trim();
				mStr_PublishDate = mEdit_PublishDate.getText().toString().trim();
				mStr_ISBN =mEdit_ISBN.getText().toString().trim();
				// The joined string is empty only when all five trimmed fields are empty.
				if((mStr_BookName+mStr_Author+mStr_Publisher+mStr_PublishDate+mStr_ISBN).isEmpty()){
					Toast.makeText(QueryImportActivity.this,
							"无效的输入,请输入相关信息之后在进行查询", Toast.LENGTH_SHORT).show();
				}else{
					//构造json字符串
					JsonObject obj = new JsonObject();  
				    obj.addProperty("ISBN", mStr_ISBN);  
				    obj.addProperty("BookName", mStr_BookName);  
				    obj.addProperty("Author", mStr_Author);  
				    obj.addProperty("Publisher", mStr_Publisher); 
				    obj.addProperty("PubDate", mStr_PublishDate); 
				advancedword = obj.toString();
				isAdvancedMode = true;
				// Resetting to -1 makes the request ask for page 0, and the handler treats the
				// response as a fresh result set.
				setPage(-1);
			    MyProgressDialogUtil.showProgressDialog(QueryImportActivity.this,
					null, null);
				executeAdvancedQuery(advancedword);
				if(popWindows.isShowing()){
					popWindows.dismiss();
				}
				}
			}
		});
	}
	
	//设置查询条件(传入条件参数)
	private void executeAdvancedQuery(String word){
		// The JSON text is percent-encoded with Uri.encode and sent as the keyword parameter. The
		// response goes through the same handler as plain searches.
		String absurl = MyHttpClient
				.getAbsoluteUrlWithSign(String.format("/api/FM_search/AccurateSearchBookEntity?keyword=%1$s&page=%2$d", Uri.encode(word), getNextPage()));
		MyHttpClient.get(this, absurl, null, null, getResponseHandler());
	}
	
	//将存储的book对象转成postUserBook对象
	private void postUserBooks() {
		
		// Only books whose getPostUserBook() is non-null are sent, each wrapped in a new
		// PostUserBook built from the Book.
		final ArrayList<Book> list = QueryImportAdapter.getArrayList();
		final  PostUserBooks postUserBooks = new PostUserBooks();
		postUserBooks.setUserID(uid);
		
		for (Book book : list) {
			if (book != null&&book.getPostUserBook()!=null) {
				Log.e("判断哪些书都被选","bookName"+book.getBookName()+"postUserBook"+book.getPostUserBook().getTags());
				PostUserBook postUserBook = new PostUserBook(book);
				if(postUserBook!=null){
				  postUserBooks.getBooks().add(postUserBook);
				}
			}
		}
		
		Log.e("postUserBooks", new Gson().toJson(postUserBooks).toString());
		try {
			// The %1$s and %2$s placeholders pass through getAbsoluteUrlWithSign unchanged and are
			// filled by String.format afterwards with the token and a fixed value.
			String url =  String.format(
					MyHttpClient.getAbsoluteUrlWithSign
					("/api/FM_UserBook/PostUserBooks_SecondEdition?token=%1$s&datetime_deprecated=%2$s"), 
					uid,
					"15641231524");
			// The body is the Gson JSON encoded as UTF-8. If the encoding throws, the error is
			// only printed and no request is sent.
			StringEntity entity = new StringEntity(new Gson().toJson(postUserBooks), "UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			MyHttpClient.post_json(QueryImportActivity.this,
								   url, 
								   entity,
								   "application/json", 
								   getResponseHandler_PostUserBooks(postUserBooks));
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
	
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_PostUserBooks(final PostUserBooks postUserBooks) {
		// The progress dialog appears as the handler is built, which is right before the post
		// starts.
		MyProgressDialogUtil.showProgressDialog(QueryImportActivity.this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(QueryImportActivity.this,
				BaseJson.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonData, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonData, baseJson);
				// The code is compared as the string "10000". On success the home screen is
				// flagged to refresh, the push requests start, and the activity returns RESULT_OK
				// and finishes.
				if ("10000".equals(baseJson.getCode())) {
					MyToast.show_LONG(QueryImportActivity.this, "添加成功");
					RefreshCollection.RefreshHomeActivity = true;
					pushTheBook(postUserBooks);
					setResult(RESULT_OK);
					finish();
				} else {
					new AlertDialog.Builder(QueryImportActivity.this)
					.setMessage("添加失败")
					.setNegativeButton("知道了", null)
					.create()
					.show();
					
				}
			}
		};
	}
	
	//POST完图书推送书架信息给服务器
	private void pushTheBook(PostUserBooks postUserBooks) {
		
		// Removes books flagged IsRepeat from the same object that was just posted. The i--
		// rechecks the slot an element shifted into: flags [true,true,false] remove index 0 twice
		// and keep the last.
		for (int i = 0; i < postUserBooks.getBooks().size(); i++) {
			if(postUserBooks.getBooks().get(i).IsRepeat()){
				postUserBooks.getBooks().remove(i);
				i--;
			}
		}
		try {
			StringEntity entity1 = new StringEntity(new Gson().toJson(postUserBooks), "UTF-8");	
			entity1.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			// The first push goes to a signed URL with no token parameter.
			MyHttpClient.post_json(QueryImportActivity.this,MyHttpClient.getAbsoluteUrlWithSign("/api/FM_JPush/UserAddBookPush_SecondEdition"), entity1,"application/json",getResponseHandler_UserRecBookPush_SecondEdition());
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}	
		
		try { 
			StringEntity entity2 =  new StringEntity(new Gson().toJson(postUserBooks), "UTF-8");
			entity2.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			// The second push sends the same body with the token and the current timestamp string.
			String url = String.format(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_JPush/TagAddBookPush_SecondEdition?token=%1$s&datetime_deprecated=%2$s"), uid, MyApplicationUtil.getTimeStampStr());
			MyHttpClient.post_json(QueryImportActivity.this,url,entity2,"application/json", getResponseHandler_UserRecBookPush_SecondEdition());
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
	
	//推送请求的回调
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_UserRecBookPush_SecondEdition() {
		// Each call shows the progress dialog again. On success, code 10000 needs no further
		// action.
		MyProgressDialogUtil.showProgressDialog(QueryImportActivity.this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(QueryImportActivity.this,
				BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonData, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonData, baseJson);
				switch (Integer.valueOf(baseJson.getCode())) {
					case 10000:		
						break;
				}
			}
		};
	}
	
	/*查询图书*/
	private  void  searchBook(String word){
		// Empty or null input closes any progress dialog, shows a toast near the top of the screen
		// and sends no request.
		if (TextUtils.isEmpty(word)) {  
			  MyProgressDialogUtil.dismissDialog();
          	  Toast toast = Toast.makeText(getApplicationContext(), "请输入要搜索的内容", Toast.LENGTH_SHORT); 
              toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150); 
              toast.show();  
          	  return;  
          }else {  
		     //隐藏键盘
		     InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		     // Hides the keyboard from the focused view before the request goes out.
		     if(imm.isActive()){   //隐藏键盘
		         imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		     }
		     try{
		     	// Same URL pattern as the advanced query: the signed template is filled with the
		     	// encoded keyword and getNextPage().
		     	String url = String.format(
		     			MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Search/ESSearchBook?keyword=%1$s&page=%2$d"), 
		     			Uri.encode(word),
		     			getNextPage());   		    
		     	MyHttpClient.get(QueryImportActivity.this, url, null, null, getResponseHandler());	     
		    }catch(Exception e){
		     	e.printStackTrace();
		    }
         }
	}
	
	/*搜索图书回调接口*/
	protected MySimpleJsonHttpResponseHandler<SearchBook> getResponseHandler() {

		return new MySimpleJsonHttpResponseHandler<SearchBook>(this,SearchBook.class){
			@Override
			public void onFailure(int statusCode,
								  Header[] headers,
								  Throwable throwable,
								  String rawJsonData,
								  SearchBook errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// Failure only stops the refresh indicator, so page and list stay as they were.
				mListView.onRefreshComplete();
			}
			@SuppressLint("ResourceAsColor")
			@Override
			public void onSuccess(int statusCode,
								  Header[] headers,
								  String rawJsonData,
								  SearchBook searchBook) { 
				super.onSuccess(statusCode, headers, rawJsonData, searchBook);
				try{				
					mListView.onRefreshComplete();
					// Page -1 marks a fresh result set: old books, the old footer and the old
					// header are removed before anything is added.
					if(getPage()==-1 ){
						QueryImportAdapter.getArrayList().clear();  //刷新列表清空数据
						//删除之前的FooterView
						if(mFooterView!=null){
							if (mListView.getRefreshableView().removeFooterView(mFooterView)) {
								Log.i("franer", "删掉了之前的ListView 的FooterView");
							}
						}
				    }
					if (mHeaderView!=null && getPage()==-1) {
						Log.i("franer", "删掉了之前的ListView 的HeaderView");
						mListView.getRefreshableView().removeHeaderView(mHeaderView);
					}	
					if(getPage()==-1){
					    TextView headerView = new TextView(QueryImportActivity.this);
					    // With a total of 45 the header reads "共搜索出45本书".
					    headerView.setText(String.format("%1$s", "共搜索出"+searchBook.getTotal()+"本书"));  //手动添加的TextView	
					    headerView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
					    headerView.setPadding(0, 10, 0, 10);
					    headerView.setTextSize(15);
					    headerView.setTextColor( getResources().getColor(R.color.txt_notice_color));
					    mHeaderView = headerView;
					    mListView.getRefreshableView().addHeaderView(headerView);
					}
					// A batch under 30 counts as the final page and page is not advanced. Trace:
					// page -1 asks for 0; 30 books set page to 0 so the next request asks for 1;
					// 12 books then mark the last page.
					if (searchBook.getMiniBookEntity().size() < 30) {
						setAtLastPage(true);
						QueryImportAdapter.getArrayList().addAll(searchBook.getMiniBookEntity());
						
						// The footer is added only while the list holds exactly one footer view,
						// so repeated short pages don't stack footers. A fresh search removes it
						// and resets the count.
						if (mListView.getRefreshableView().getFooterViewsCount()==1){
							TextView footerView = new TextView(QueryImportActivity.this);							
							SpannableString footerTxt = new SpannableString("没找到想要录入的图书 点击转入手动录入>");
							// The text has 20 characters: 0-10 is the "not found" phrase in the
							// notice colour, and 10-20 is the space plus the link phrase in bold.
							footerTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_notice_color)), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							footerTxt.setSpan(new StyleSpan(Typeface.BOLD), 10, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							footerView.setText(footerTxt);
							footerView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
							footerView.setPadding(0, 5, 0, 120);
						    mFooterView = footerView;
						    footerView.setTextColor( getResources().getColor(R.color.app_maincolor));
						    // Tapping the footer opens manual entry, passing the fixed shelf when
						    // there is one, as the jumpToManualImport button does.
						    footerView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new  Intent(QueryImportActivity.this, ManualImportActivity.class);
									if(mBookshelf!=null){
										intent.putExtra("extra", mBookshelf);
									}
									startActivity(intent);
								}
							});
						    mListView.getRefreshableView().addFooterView(footerView);
						}
					} else {
						setAtLastPage(false);
						setPage(getPage() + 1);
						QueryImportAdapter.getArrayList().addAll(searchBook.getMiniBookEntity());
					}	
					QueryImportAdapter.notifyDataSetChanged();
				}catch(Exception e){
					// Any exception is only printed, so the list may be left partly updated.
					e.printStackTrace();
				}
			}
		};
	}
  
	public Bookshelf getBookShelf(){
		return mBookshelf;
	}
	
	public PullToRefreshListView getPullRefreshListView(){
		return mListView;
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// At the last page nothing is requested, and the empty task ends the indicator once it
		// finishes.
		if(isAtLastPage()){
			   new OnRefreshCompleteTask().execute();
		}else {
			if(isAdvancedMode){
				executeAdvancedQuery(advancedword);
			}else {
				searchBook(keyword);
			}
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts the current query from the first page.
		setPage(-1);
		Log.i("franer", isAdvancedMode+"");
		Log.i("franer", "PullDown");
		if(isAdvancedMode){
			executeAdvancedQuery(advancedword);
		}else {
			searchBook(keyword);
		}
	}
	
	/**
	 * Does no background work; onPostExecute runs on the main thread after execute returns, so
	 * onRefreshComplete happens outside the refresh callback.
	 */
	private class OnRefreshCompleteTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}				
		@Override
		protected void onPostExecute(String[] result) {
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onLastItemVisible() {
		// atLastPage is set before the request so repeated callbacks send nothing more. A full
		// batch in the response sets it back to false.
		if (!mListView.isRefreshing() && !isAtLastPage()) {
			setAtLastPage(true);
			mListView.setRefreshing(true);
			if(isAdvancedMode){
				executeAdvancedQuery(advancedword);
			}else {
				searchBook(keyword);
			}
		}
	}

	public int getPage()
	{
		return page;
	}
	
	/**
	 * Page number for the next request, so 0 after a reset to -1.
	 */
	public int getNextPage()
	{
		return page + 1;
	}
	
	public void setPage(int page)
	{
		this.page = page;
	}
	
	public boolean isAtLastPage()
	{
		return atLastPage;
	}
	public void setAtLastPage(boolean atLastPage)
	{
		this.atLastPage = atLastPage;
	}
}
