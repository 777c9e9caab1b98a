/*
 * Shows the books passed in through the Intent as a selectable list, lets the user attach shelf
 * tags to selected books through a picker started for a result, and uploads the books to the
 * server. onCreate runs initData, initContentView and count in that order, because each step reads
 * what the one before it filled: the book list, then the adapter. On "complete", getFilterBooks
 * drops books whose IsRepeat is "2" and gives the rest a PostUserBook, and postUserBooks builds
 * and sends the JSON request. On success, the handler sends two push requests and sets the
 * activity result. hasUnKnowBook links the filter step to that result choice.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_ScanResults;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.IntegrationAction;
import com.dorlarel.feimang.bean.PostUserBook;
import com.dorlarel.feimang.bean.PostUserBooks;
import com.dorlarel.feimang.bean.Tag;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.dorlarel.feimang.util.RefreshCollection;
import com.dorlarel.feimang.util.TaskGuide;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

/**
 * 扫描结果书籍管理的activity
 *
 */
public class ScanResultsPageActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Holds the displayed book list; every batch edit and the upload read it through
     * getArrayList().
     */
    private BaseAdapter_ScanResults mAdapter;
    private TextView mScanedCount;
    private String uid;
    private ArrayList<Book> books;//从Intent中传递来的所有书籍
    /**
     * Set only in getFilterBooks and read only in the upload success handler; nothing here resets
     * it to false.
     */
    private boolean hasUnKnowBook = false;//是否有IsRepeat为2的书籍
    private boolean hasUnKnowBook1 = false;
    private boolean hasYIhaoBook = false;
    private boolean hasShiBieBook = false;
	private TaskGuide mTaskGuide;
    private ArrayList<Book> shiBielist;
    private ArrayList<Book> weiShibielist;
    private ArrayList<Book> yiHaoduolist;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanresultspage);
        // initData must come first: initContentView copies books into the adapter, and count reads
        // the adapter.
        initData();
        initContentView();
		count();
	}

	public void count() {
		// With 10 books of which 7 are recognised, the text shows 10, 7 and 3.
		int totalcount = mAdapter.getCount();
		int discerncount = mAdapter.getDiscernCount();
		mScanedCount.setText(String.format("共扫描%d本书，其中%d本已识别，%d本未识别", totalcount, discerncount, totalcount -
				discerncount));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled picker, change nothing.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case R.id.chooseshelfforallbooks:
				addPostUserBook(data);
				break;
			case R.id.getView_Addshelf:
				// The picker returns either the string "nullshelf" or a PostUserBook, so equals is
				// tested before the cast is tried.
				if (!data.getSerializableExtra("extra").equals("nullshelf")) {
					PostUserBook postUserBook = (PostUserBook) data.getSerializableExtra("extra");
					mAdapter.setBookPostTags(postUserBook);
				}else{
					mAdapter.setBookPostTags(null);
				}
				// Redraws the rows so the new tag text shows.
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 批量添加标签时，生成 组合后的字符串。没有就设为“未分类”
	 */
	private void addPostUserBook(Intent data) {
		if(data!=null){
			ArrayList<Book> AllBooks = mAdapter.getArrayList();
			//将选中部分实例化post
			for (Book book : AllBooks) {
				if (book.isSelected()) {
					new PostUserBook(book);
				}
			}
			//选择的有标签
			if(!data.getSerializableExtra("extra").equals(new String("nullshelf"))){
				//组合选择的标签名。
				PostUserBook postUserBook = (PostUserBook) data.getSerializableExtra("extra");
				// Tag names are joined with a trailing space each, so tags A and B give "A B ".
				ArrayList<Tag> tags = postUserBook.getTags();
				String postTag = "";
				for (Tag tag : tags) {
					postTag += tag.getTagName() + " ";
				}
				for (Book book : AllBooks) {
					if (book.isSelected()) {
						// Every selected book gets the same tags list instance, and each selected
						// book is expected to have a PostUserBook already.
						book.getPostUserBook().setTags(tags);// TODO 测试能否实现DeepClone
						book.setPostTags(postTag);
					}
				}
			}else{//选择的无标签
				for (Book book : AllBooks) {
					if (book.isSelected()) {
						book.getPostUserBook().setTags(null);// TODO 测试能否实现DeepClone
						book.setPostTags("未分类");
					}
				}	
			}
			mAdapter.notifyDataSetChanged();
		}else{Toast.makeText(this, "批量选择书架失败,请您重新选择！", Toast.LENGTH_SHORT).show();}
	}
	private void initData() {
		// The account token is used as the user id, both in request URLs and in the PostUserBooks
		// payload.
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		// Expects an ArrayList of Book under the "extra" key; initContentView adds all of it to
		// the adapter.
		books = (ArrayList<Book>) getIntent().getSerializableExtra("extra");
		Log.e("ScanResultsPageActivity", "四种类型的书应该是" + books);
	}

	private void initContentView() {
		mScanedCount = (TextView) findViewById(R.id.count);
		mAdapter = new BaseAdapter_ScanResults(this);
		mAdapter.getArrayList().addAll(books);
		// 为listView添加adapter
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check makes the guide get fetched and shown only on the first resume, not on
		// every return to this page.
		if (mTaskGuide == null) {
			mTaskGuide = TaskGuide.getInstance(this);
			// Task id "9" is checked again after a successful upload, where its progress is
			// updated.
			if (mTaskGuide.isTaskDoing("9")) {
				mTaskGuide.displayGuide_ScanBookResult(findViewById(R.id.complete));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.complete:
				// Filtering runs first, so the request holds only books not marked "2", each
				// completed with a PostUserBook.
				postUserBooks(getFilterBooks());
				break;
			case R.id.chooseshelfforallbooks:
				// Opens the multi-shelf picker only when at least one book is selected; its result
				// returns to addPostUserBook through onActivityResult, with the same id used as
				// the request code.
				if(mAdapter.getArrayList().isEmpty()||!hasSelectedBooks()){
					Toast.makeText(this, "您的扫描图书列表为空，或未选中任何图书。请重新操作", Toast.LENGTH_SHORT).show();
					break;
				}
				startActivityForResult(new Intent(this, SelectMultiShelfActivity.class), R.id.chooseshelfforallbooks);
				break;
			case R.id.selectall:
				TextView selectAll = (TextView) v;
				// The label doubles as state: "全选" selects every book, any other text deselects
				// them all, and the label is flipped afterwards.
				boolean selection = selectAll.getText().equals("全选");
				// A fresh ViewHolder is used only to call setBookPostInfo on each selected book
				// that already has a PostUserBook.
				BaseAdapter_ScanResults.ViewHolder holder = mAdapter.new ViewHolder();
				for (Book book : mAdapter.getArrayList()) {
					book.setSelected(selection);
					if (book.isSelected()) {
						if (book.getPostUserBook() != null)
							holder.setBookPostInfo(book);
					}
				}
				selectAll.setText(selection ? "取消全选" : "全选");
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 判断列表中是否有选中的图书
	 * @return
	 */
	private boolean hasSelectedBooks(){
		boolean hasData = false;
		for (Book book : mAdapter.getArrayList()) {
			if(book.isSelected()){
				hasData = true;
				break;
			}
		}
		return hasData;
	}

	
	/**
	 * 重写系统返回键，返回RESULT_CANCELED
	 */
	@Override
	public void onBackPressed() {
		// The caller sees RESULT_CANCELED when the user leaves without uploading.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	/**
	 * 遍历adapter列表，去掉IsRepeat为2的图书，其余图书补全PostUserBook
	 * 
	 * @return
	 */
	private ArrayList<Book> getFilterBooks() {
		ArrayList<Book> list = new ArrayList<Book>();
		// Works on a copy, so removing books here leaves the adapter's rows in place, though
		// setclassified still changes the shared Book objects.
		list.addAll(mAdapter.getArrayList());
		for (Iterator<Book> iterator = list.iterator(); iterator.hasNext();) {
			try {
				Book book = iterator.next();
				// With three books of which one has IsRepeat "2", two are returned. If reading
				// IsRepeat throws, the catch only logs it, so that book stays in the list without
				// being completed.
				if (book.getIsRepeat().equals("2")) {
					iterator.remove();
					hasUnKnowBook = true;
					continue;
				} else {
					Log.e("setclassified(book)", "book" + book);
					setclassified(book);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 图书没有PostUserBook时，根据图书信息创建一个
	 * 
	 * @param book
	 */
	private void setclassified(Book book) {
		try {
			// A PostUserBook with a non-blank book id is kept as it is; a null PostUserBook or a
			// null id throws here, is logged, and falls through to the creation step.
			if (!book.getPostUserBook().getBookID().trim().isEmpty()) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
		// Only a missing PostUserBook is built from the book's fields; an existing one with a
		// blank id is left unchanged.
		if (book.getPostUserBook() == null) {
			PostUserBook postUserBook = new PostUserBook();
			postUserBook.setBookID(book.getBookID());
			postUserBook.setUserBookStatus(book.getUserBookStatus());
			postUserBook.setSeq(book.getSeq());
			postUserBook.setBookName(book.getBookName());
			book.setPostUserBook(postUserBook);
			Log.e("setclassified(book)之后", "book" + book);

		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * 上架
	 * //TODO 上架前、Post添加是否完整？
	 * @param list
	 */
	private void postUserBooks(ArrayList<Book> list) {
		PostUserBooks postUserBooks = new PostUserBooks();
		postUserBooks.setUserID(uid);
		postUserBooks.setActionFlg(1);
		
		// Books without a PostUserBook are skipped; the rest get id, status and name refreshed
		// from the book, and Seq forced to "0".
		for (Book book : list) {
			PostUserBook postUserBook = book.getPostUserBook();
			if (postUserBook == null) {
				continue;
			}
			postUserBook.setBookID(book.getBookID());
			postUserBook.setUserBookStatus(book.getUserBookStatus());
			postUserBook.setSeq("0");
			postUserBook.setBookName(book.getBookName());
			
			if (postUserBook != null) {
				postUserBooks.getBooks().add(postUserBook);
			}
		}
		Log.e("postUserBooks(ArrayList<Book> list)", "list" + list);
		try {
			// The URL is signed first and then formatted: the token fills %1$s and a fixed literal
			// fills %2$s.
			String url = String
					.format(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/PostUserBooks_SecondEdition?token=%1$s&datetime_deprecated=%2$s"),
							uid, "154684133");
			// Gson serialises the whole PostUserBooks object, including user id and action flag,
			// as the UTF-8 JSON body.
			StringEntity entity = new StringEntity(new Gson().toJson(postUserBooks), "UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			MyHttpClient.post_json(this, url, entity, "application/json",getResponseHandler_PostUserBooks(postUserBooks));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_PostUserBooks(final PostUserBooks postUserBooks) {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// Only code "10000" counts as success; any other code shows a failure toast and
				// keeps the page open.
				if ("10000".equals(baseJson.getCode())) {
					MyToast.show_LONG(ScanResultsPageActivity.this, "添加成功");
					RefreshCollection.RefreshHomeActivity = true;
					pushTheBook(postUserBooks);//上传成功后，进行极光推送
					// 完成添加书任务
					if (mTaskGuide != null && mTaskGuide.isTaskDoing("9")) {
						IntegrationAction task = mTaskGuide.getTaskById("9");
						if (task != null) {
							task.setIsComplete("0.8");
							mTaskGuide.displayUserNewGuide_Congratulation("9");
						}
					} else {
						// Outside the guide, the result code tells the caller what happened:
						// RESULT_OK if books marked "2" were left out, otherwise 9.
						if (hasUnKnowBook) {
							setResult(RESULT_OK);// 列表中有未知图书时返回RESULT_OK
						} else {
						setResult(9);// 传“9”，判断向上刷新
						}
						
						finish();
					}
				} else {
					MyToast.show_LONG(ScanResultsPageActivity.this, "添加失败");
				}
			}
		};
	}
	
	//若添加成功，将list上传极光推送接口
	private void pushTheBook(PostUserBooks postUserBooks) {
		try {
			// Both push requests send the same JSON body as the upload; the second also adds the
			// token and the current timestamp to its URL.
			StringEntity entity = new StringEntity(new Gson().toJson(postUserBooks), "UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			MyHttpClient.post_json(this, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_JPush/UserAddBookPush_SecondEdition"),entity, "application/json", getResponseHandler_UserRecBookPush_SecondEdition());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			StringEntity entity = new StringEntity(new Gson().toJson(postUserBooks), "UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			MyHttpClient.post_json(this,String.format(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_JPush/TagAddBookPush_SecondEdition?token=%1$s&datetime_deprecated=%2$s"), uid, MyApplicationUtil.getTimeStampStr()), entity, "application/json", getResponseHandler_UserRecBookPush_SecondEdition());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_UserRecBookPush_SecondEdition() {
		// Each call opens a progress dialog, and pushTheBook calls it twice.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// The code is parsed as an integer, but the switch has only a default branch, so
				// the reply is otherwise ignored.
				switch (Integer.valueOf(baseJson.getCode())) {
				default:
					break;
				}
			}
		};
	}
}
