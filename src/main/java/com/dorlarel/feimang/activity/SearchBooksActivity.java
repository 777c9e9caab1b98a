/*
 * Runs a search screen that looks up either books or study rooms and shows the results in two
 * paged pull-to-refresh lists. Typing updates the shared keyword, and the search button, whose
 * label doubles as a search/cancel toggle, starts the first request for whichever type button is
 * selected. Plain book search and the advanced popup query both send their results through one
 * handler, which fills the book adapter. Study rooms have their own request and handler. Each list
 * loads its next page when its last item becomes visible, and each adapter's page counter and
 * last-page flag decide whether a response replaces the list or is appended to it.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_SearchBook;
import com.dorlarel.feimang.adapter.BaseAdapter_SearchStudy;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.SearchBook;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

public class SearchBooksActivity extends MyBaseActivity implements
		View.OnClickListener

{
	/**
	 * Codes returned by getSelect for the selected type button; -1 there means no type button is
	 * selected.
	 */
	private final int Flag_searchBook = 1;
	private final int Flag_searchStudyBook = 2;
	private final int Flag_searchOwn = 0;
	private ImageButton Ibtnsearchown;
	private ImageButton Ibtnsearchbook;
	private ImageButton Ibtnsearchstudybook;
	private TextView searchTxt;
	private EditText searchEditText;
	/**
	 * Both result lists start with pull gestures disabled, so paging is driven only by their
	 * last-item-visible listeners.
	 */
	public PullToRefreshListView mPullRefreshBooksList;
	public PullToRefreshListView mPullRefreshStudyBookList;

	private BaseAdapter_SearchBook SearchBookAdapter;
	private BaseAdapter_SearchStudy SearchStudyAdapter;

	/**
	 * Trimmed text of the search box, kept up to date by EditTextWatcher and reused for every page
	 * request of both lists.
	 */
	private String keyword;
	/**
	 * Holds the current result-count header so the next book response can remove it before adding
	 * a fresh one.
	 */
	private View mHeaderView;
	// 高级查询 需要的字段
	private String mStr_BookName = "", mStr_Author = "", mStr_Publisher = "",
			mStr_PublishDate = "", mStr_ISBN = "";
	// JSON of the last advanced query; null after a plain book search.
	private String mAdvancedQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchbooks);
		initContentView();

	}

	private void initContentView() {

		Ibtnsearchown = (ImageButton) findViewById(R.id.ibtn_search_own);
		Ibtnsearchown.setVisibility(View.GONE);
		Ibtnsearchbook = (ImageButton) findViewById(R.id.ibtn_search_book);
		Ibtnsearchbook.setSelected(true);
		Ibtnsearchstudybook = (ImageButton) findViewById(R.id.ibtn_search_studybook);

		searchTxt = (TextView) findViewById(R.id.searchButton);
		searchTxt.setOnClickListener(this);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		// The watcher keeps the keyword field current and resets the button label, so the search
		// logic never reads the EditText directly.
		searchEditText.addTextChangedListener(new EditTextWatcher());
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Every editor action, whatever its actionId, goes through the same toggle
						// as the button, so pressing it during a shown search cancels that search
						// rather than starting a new one.
						onSearchButtonClick();
						return true;
					}
				});

		initBooksListView();
		initStudyBookListView();
	}

	private void initBooksListView() {
		SearchBookAdapter = new BaseAdapter_SearchBook(this);

		mPullRefreshBooksList = (PullToRefreshListView) findViewById(
				R.id.booksList).findViewById(R.id.listView);
		mPullRefreshBooksList.setShowIndicator(false);
		// With pull modes disabled, the refresh state is entered only by setRefreshing in the
		// last-item listener below.
		mPullRefreshBooksList.setMode(Mode.DISABLED);
		mPullRefreshBooksList
				.setOnRefreshListener(getOnBooksListRefreshListener());
		mPullRefreshBooksList
				.setOnLastItemVisibleListener(getOnBooksListLastItemVisibleListener());

		mPullRefreshBooksList.setAdapter(SearchBookAdapter);
		mPullRefreshBooksList
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent info = new Intent(SearchBooksActivity.this,
								BookDetailActivity.class);
						// Assumes every item in the book adapter is a Book; the detail screen
						// reads it back under the "extra" key.
						info.putExtra("extra",
								(Book)parent.getItemAtPosition(position));
						startActivity(info);
					}
				});
	}

	private PullToRefreshBase.OnLastItemVisibleListener getOnBooksListLastItemVisibleListener() {
		return new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Loads another page only when no load is pending and the previous response did
				// not mark the end of the results.
				if (!mPullRefreshBooksList.isRefreshing()
						&& !SearchBookAdapter.isAtLastPage()) {
					// The last-page flag is set before the request and serves as a busy guard:
					// later last-item events are ignored until the response handler sets it from
					// the result or onFailure clears it so the user can retry.
					SearchBookAdapter.setAtLastPage(true);
					mPullRefreshBooksList.setRefreshing(true);
					// A non-null advanced query means the current results came from the popup
					// form, so the next page must repeat that query rather than the plain keyword
					// search.
					if (mAdvancedQuery != null) {
						executeAdvancedQuery(mAdvancedQuery);
					} else {
						searchBook(keyword);
					}
				}
			}
		};
	}

	private OnRefreshListener<ListView> getOnBooksListRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// When no more pages exist, the refresh is ended through an empty AsyncTask, so
				// onRefreshComplete runs on the UI thread after this callback has returned instead
				// of inside it.
				if (SearchBookAdapter.isAtLastPage()) {
					new OnBooksListRefreshCompleteTask().execute();
				} else {
					searchBook(keyword);
				}
			}
		};
	}

	private void initStudyBookListView() {
		SearchStudyAdapter = new BaseAdapter_SearchStudy(this);

		mPullRefreshStudyBookList = (PullToRefreshListView) findViewById(
				R.id.studyBookList).findViewById(R.id.listView);
		mPullRefreshStudyBookList.setShowIndicator(false);
		mPullRefreshStudyBookList.setMode(Mode.DISABLED);
		mPullRefreshStudyBookList
				.setOnRefreshListener(getOnStudyBookListRefreshListener());
		mPullRefreshStudyBookList
				.setOnLastItemVisibleListener(getOnStudyBookListLastItemVisibleListener());

		mPullRefreshStudyBookList.setAdapter(SearchStudyAdapter);
		mPullRefreshStudyBookList
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Study room results open StudyBookActivity_v2 with the StudyBook passed
						// under the same "extra" key used for books.
						StudyBook data = ((StudyBook) parent.getItemAtPosition(position));
						Intent studybookview = new Intent(
								SearchBooksActivity.this,
								StudyBookActivity_v2.class);
						studybookview.putExtra("extra", data);
						startActivity(studybookview);
					}

				});
	}

	/**
	 * Same busy-guard pattern as the book list, but study paging always repeats the plain keyword
	 * search because study rooms have no advanced query.
	 */
	private PullToRefreshBase.OnLastItemVisibleListener getOnStudyBookListLastItemVisibleListener() {
		return new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!mPullRefreshStudyBookList.isRefreshing()
						&& !SearchStudyAdapter.isAtLastPage()) {
					SearchStudyAdapter.setAtLastPage(true);
					mPullRefreshStudyBookList.setRefreshing(true);
					searchStudy(keyword);
				}
			}
		};
	}

	private OnRefreshListener<ListView> getOnStudyBookListRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (SearchStudyAdapter.isAtLastPage()) {
					new OnStudyBookListRefreshCompleteTask().execute();
				} else {
					searchStudy(keyword);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back:
			onBackPressed();
			break;

		case R.id.navbtn_advancedsearch:
			// The advanced form is offered only while the book type is selected; the navigation
			// button's selected state is toggled each time the popup is opened.
			if (getSelect() == Flag_searchBook)
				// 设置点击下拉高级查询按钮状态
				v.setSelected(v.isSelected() ? false : true);
			else {
				Toast.makeText(SearchBooksActivity.this, "只有搜索图书才有高级搜索功能",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// 弹出 下拉查询面板
			dropAdvancedSearch(findViewById(R.id.nav_lyt));

			// With any other type selected, only the toast is shown and the popup is not opened.
			break;

		case R.id.searchButton:

			onSearchButtonClick();

			break;

		case R.id.empty_book:
			startActivity(new Intent(SearchBooksActivity.this,
					ManualImportActivity.class));
			break;

		case R.id.ibtn_search_book:
			clearTheSelect();
			v.setSelected(true);
			searchEditText.setHint("请输入书名、作者、出版社");
			// 设置 书籍Adapter 页码为 -1
			SearchBookAdapter.setPage(-1);
			// Page -1 tells the book response handler that the next result is a first page, so it
			// clears the old list before adding.
			break;

		case R.id.ibtn_search_studybook:
			clearTheSelect();
			v.setSelected(true);
			searchEditText.setHint("请输入书房名、用户名");
			// 设置 书房Adapter 页码为 0
			SearchStudyAdapter.setPage(0);
			// The study adapter counts from 0 instead, and setSearchStudyView clears on page 1,
			// which is the value after the first non-empty response.
			break;
		}
	}

	private void dropAdvancedSearch(View parent) {

		// 加载布局到 Inflater
		View dropASearch = this.getLayoutInflater().inflate(
				R.layout.advancedquery_headerview, null);

		// The popup is focusable so its EditTexts can take keyboard input; the empty
		// BitmapDrawable background is what lets an outside touch dismiss it on older Android
		// versions.
		PopupWindow dropASearch_popupWindow = new PopupWindow(dropASearch,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		initdropAdvancedSearch(dropASearch_popupWindow);

		// 设置点击窗口外边窗口消失
		dropASearch_popupWindow.setOutsideTouchable(true);

		// 设置动画效果
		dropASearch_popupWindow.setAnimationStyle(R.style.AnimTools);

		// 设置弹出窗口的背景为空图
		dropASearch_popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 显示在 nav_lyt 的正下方
		dropASearch_popupWindow.showAsDropDown(parent, 0, 0);

	}

	/**
	 * 初始化相关控件
	 * 
	 * @param popWindows
	 */

	private void initdropAdvancedSearch(final PopupWindow popWindows) {
		// Each opening inflates a new popup, and its fields are refilled from the values saved by
		// the last query so earlier input is kept.
		View ASView = popWindows.getContentView();

		Button queryBtn = (Button) ASView.findViewById(R.id.btn_Query);

		final EditText mEdit_ISBN = (EditText) ASView
				.findViewById(R.id.edit_ISBN);
		mEdit_ISBN.setText(mStr_ISBN);
		final EditText mEdit_BookName = (EditText) ASView
				.findViewById(R.id.edit_bookname);
		mEdit_BookName.setText(mStr_BookName);

		final EditText mEdit_Author = (EditText) ASView
				.findViewById(R.id.edit_author);
		mEdit_Author.setText(mStr_Author);
		final EditText mEdit_Publisher = (EditText) ASView
				.findViewById(R.id.edit_publisher);
		mEdit_Publisher.setText(mStr_Publisher);
		final EditText mEdit_PublishDate = (EditText) ASView
				.findViewById(R.id.edit_publishdate);
		mEdit_PublishDate.setText(mStr_PublishDate);
		// The price row in the shared header layout is hidden because this query sends no price
		// field.
		ASView.findViewById(R.id.TRow_Price).setVisibility(View.GONE);
		queryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStr_BookName = mEdit_BookName.getText().toString().trim();
				mStr_Author = mEdit_Author.getText().toString().trim();
				mStr_Publisher = mEdit_Publisher.getText().toString().trim();
				mStr_PublishDate = mEdit_PublishDate.getText().toString()
						.trim();
				mStr_ISBN = mEdit_ISBN.getText().toString().trim();

				// Concatenating the five trimmed fields gives an empty string only when every
				// field is empty, so a single filled field such as an ISBN is enough to run the
				// query.
				if ((mStr_BookName + mStr_Author + mStr_Publisher
						+ mStr_PublishDate + mStr_ISBN).equals("")) {
					Toast.makeText(SearchBooksActivity.this,
							"无效的输入,请输入相关信息之后在进行查询", Toast.LENGTH_SHORT).show();
				} else {
					// Shows the book list and hides the type chooser, the same view state the
					// search button produces.
					findViewById(R.id.booksList).setVisibility(View.VISIBLE);
					findViewById(R.id.LLyt_SearchType).setVisibility(View.GONE);

					// The five fields are sent as one JSON object, with empty fields included as
					// empty strings.
					JsonObject obj = new JsonObject();
					obj.addProperty("ISBN", mStr_ISBN);
					obj.addProperty("BookName", mStr_BookName);
					obj.addProperty("Author", mStr_Author);
					obj.addProperty("Publisher", mStr_Publisher);
					obj.addProperty("PubDate", mStr_PublishDate);
					// 设置 Adapter 的参数
					SearchBookAdapter.setPage(-1);
					// 开启progress显示
					MyProgressDialogUtil.showProgressDialog(
							SearchBooksActivity.this, null, null);
					// 执行查询
					mAdvancedQuery = obj.toString();
					// Storing the JSON first lets the last-item listener fetch later pages of this
					// same advanced query.
					executeAdvancedQuery(mAdvancedQuery);
					if (popWindows.isShowing()) {
						popWindows.dismiss();
					}
				}
			}
		});
	}

	/**
	 * 精确查找
	 * 
	 * @param searchStr
	 */
	private void executeAdvancedQuery(String searchStr) {
		// The whole JSON string is URL-encoded into the keyword parameter, and the page number
		// comes from the book adapter's paging state.
		String url = MyHttpClient
				.getAbsoluteUrl(String
						.format("/api/search/AccurateSearchBookEntity?keyword=%1$s&page=%2$d",
								Uri.encode(searchStr),SearchBookAdapter.getNextPage()));
		// Shares the plain book search's response handler, so advanced results land in the same
		// adapter and follow the same clear/append rules.
		MyHttpClient.get(this, url, null, null, getResponseHandler());
	}

	/**
	 * 清除点击的状态
	 */
	private void clearTheSelect() {
		Ibtnsearchown.setSelected(false);
		Ibtnsearchbook.setSelected(false);
		Ibtnsearchstudybook.setSelected(false);
	}

	/**
	 * 返回用户选择的是哪一个选项 0我的书籍，1书籍，2书房
	 * 
	 * @return 1 代表Book 2代表书房 0代表我的 -1代表错误
	 */
	private int getSelect() {
		// Checks the book button first, so if several buttons were selected at once the book type
		// would win.
		if (Ibtnsearchbook.isSelected())
			return Flag_searchBook;
		else if (Ibtnsearchstudybook.isSelected())
			return Flag_searchStudyBook;
		else if (Ibtnsearchown.isSelected())
			return Flag_searchOwn;
		else
			return -1;
	}

	/**
	 * 
	 * 执行搜索事件.
	 */
	private void onSearchButtonClick() {
		try {

			// The button label is the search state: the search label means no search is shown, the
			// cancel label means results are on screen.
			String status = searchTxt.getText().toString();
			Log.i("searchdbg", status);
			// Starting a search swaps the label to cancel and shows the progress dialog before any
			// request, so searchBook and searchStudy must dismiss it themselves when the keyword
			// is empty.
			if (status.equals("搜索")) {
				findViewById(R.id.LLyt_SearchType).setVisibility(View.GONE);
				Log.i("searchdbg", "");
				searchTxt.setText("取消");
				MyProgressDialogUtil.showProgressDialog(
						SearchBooksActivity.this, null, null);

				switch (getSelect()) {

				case Flag_searchOwn:
					break;

				case Flag_searchBook:
					findViewById(R.id.booksList).setVisibility(View.VISIBLE);
					// 设置 Adapter 中的参数。
					SearchBookAdapter.setPage(-1);
					// Clearing the advanced query makes later paging repeat this plain keyword
					// search.
					mAdvancedQuery = null;
					searchBook(keyword);
					break;

				case Flag_searchStudyBook:
					findViewById(R.id.studyBookList).setVisibility(View.VISIBLE);
					// 设置 Adapter 中的参数。
					SearchStudyAdapter.setPage(0);
					searchStudy(keyword);
					break;
				case -1:
					Toast.makeText(SearchBooksActivity.this, "选择出错！",
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else if (status.equals("取消")) {
				// Cancelling restores the type chooser and hides the list of the selected type; no
				// request is made and the adapter contents are kept.
				searchTxt.setText("搜索");

				findViewById(R.id.LLyt_SearchType).setVisibility(View.VISIBLE);
				switch (getSelect()) {
				case Flag_searchOwn:

					break;
				case Flag_searchBook:
					findViewById(R.id.booksList).setVisibility(View.GONE);
					break;
				case Flag_searchStudyBook:
					findViewById(R.id.studyBookList).setVisibility(View.GONE);
					break;
				case -1:
					Toast.makeText(SearchBooksActivity.this, "选择出错！",
							Toast.LENGTH_SHORT).show();
					break;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 搜索书籍
	 * 
	 * @param keyword
	 */
	private void searchBook(String keyword) {
		// An empty keyword sends no request, and dismissing the dialog here undoes the one shown
		// by the caller.
		if (TextUtils.isEmpty(keyword)) {
			MyProgressDialogUtil.dismissDialog();
		} else {
			String url = MyHttpClient
					.getAbsoluteUrl("/api/Search/ESSearchBook?keyword=%1$s&page=%2$d");
			// Formatting happens after getAbsoluteUrl, so the %1$s and %2$d placeholders are
			// filled in the full URL; for example, keyword "a b" is encoded as "a%20b".
			String actualUrl = String.format(url, Uri.encode(keyword),SearchBookAdapter.getNextPage());
			MyHttpClient.get(this, actualUrl, null, null, getResponseHandler());
		}
	}

	/**
	 * A new handler is created per request and closes over this activity's book list and adapter,
	 * which is why the plain and advanced book searches can share it.
	 */
	private MySimpleJsonHttpResponseHandler<SearchBook> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<SearchBook>(
				SearchBooksActivity.this, SearchBook.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, SearchBook errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// Clearing the busy flag on failure lets the next last-item event retry the same
				// page.
				SearchBookAdapter.setAtLastPage(false);
				mPullRefreshBooksList.onRefreshComplete();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, SearchBook searchBook) {
				super.onSuccess(statusCode, headers, rawJsonResponse, searchBook);	
				try {
					// The refresh indicator is ended first, so a failure later in this block still
					// leaves the list usable.
					mPullRefreshBooksList.onRefreshComplete();
					// removeHeaderView returns whether the view was actually attached, so the log
					// line appears only when an old header was really removed.
					if (mHeaderView != null) {
						// 删除之前的HeaderView
						if (mPullRefreshBooksList.getRefreshableView()
								.removeHeaderView(mHeaderView))
							Log.i("searchdbg", "删掉了之前的ListView 的HeaderView");
					}
					{
						// Every successful response, including later pages, rebuilds the header
						// from the server's total count.
						TextView headerView = new TextView(SearchBooksActivity.this);
						headerView.setText(String.format("共搜索出%1$s本书", searchBook.getTotal()));
						headerView.setGravity(Gravity.CENTER);
						headerView.setPadding(0, 20, 0, 20);
						headerView.setTextSize(15f);
						headerView.setTextColor(getResources().getColor(R.color.txt_notice_color));
						mHeaderView = headerView;
						mPullRefreshBooksList.getRefreshableView().addHeaderView(headerView);
					}
					// An empty page is the only end-of-results signal for books; any non-empty
					// page allows another request.
					if (searchBook.getMiniBookEntity().isEmpty()) {
						SearchBookAdapter.setAtLastPage(true);
					} else {
						SearchBookAdapter.setAtLastPage(false);
					}
					// Page -1 marks the first response after a new search: for example, a first
					// page of 10 books clears the old list, moves the page to 0 and adds the 10,
					// and the next page moves it to 1 and appends.
					if (SearchBookAdapter.getPage() == -1) {
						SearchBookAdapter.getArrayList().clear();
						SearchBookAdapter.notifyDataSetChanged();
					}
					// An empty page leaves the page counter unchanged, so an empty first response
					// only clears the list.
					if (!searchBook.getMiniBookEntity().isEmpty()) {
						SearchBookAdapter.setPage(SearchBookAdapter.getPage()+1);
						SearchBookAdapter.getArrayList().addAll(searchBook.getMiniBookEntity());
						SearchBookAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Study rooms come back as a bare JSON array, so the handler is built from a TypeToken for
	 * ArrayList<StudyBook> rather than a class.
	 */
	private MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>> getResponseHandler_SearchStudy() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>>(this,
				new TypeToken<ArrayList<StudyBook>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<StudyBook> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				// Clearing the busy flag on failure lets the user retry the same rows by scrolling
				// to the end again.
				SearchStudyAdapter.setAtLastPage(false);
				mPullRefreshStudyBookList.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<StudyBook> studyBooks) {
				super.onSuccess(statusCode, headers, rawJsonResponse,
						studyBooks);

				try {
					mPullRefreshStudyBookList.onRefreshComplete();
					// Fewer than 10 rooms counts as the last page; for example, 7 results set the
					// flag, while exactly 10 allow another request. The count is taken before the
					// user's own room is filtered out.
					if (studyBooks.size() < 10) {
						SearchStudyAdapter.setAtLastPage(true);
					} else {
						SearchStudyAdapter.setAtLastPage(false);
					}
					// A non-empty response advances the page before setSearchStudyView runs, so
					// that method sees page 1 on the first response of a search.
					if (!studyBooks.isEmpty()) {

						SearchStudyAdapter.setPage(SearchStudyAdapter.getPage() + 1);
						setSearchStudyView(studyBooks);

					} else if (SearchStudyAdapter.getPage() == 0) {
						// An empty first response (page still 0) clears old results; an empty
						// later page leaves the list as is.
						SearchStudyAdapter.getArrayList().clear();
						SearchStudyAdapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
	}

	/**
	 * 去掉当前用户自己的书房后显示搜索结果
	 * 
	 * @param studyBooks
	 */
	private void setSearchStudyView(ArrayList<StudyBook> studyBooks) {
		try {
			// An explicit Iterator is used so matching entries can be removed while looping
			// without a ConcurrentModificationException.
			Iterator<StudyBook> iterator = studyBooks.iterator();
			while (iterator.hasNext()) {
				StudyBook studyBook = iterator.next();
				try {
					// A room is dropped when its user ID equals the signed-in account's token; the
					// inner catch lets one entry that throws, such as one with a null user ID, be
					// skipped without stopping the loop.
					if (studyBook.getUserID().equals(
							MyApplicationUtil.getMyFeimangAccount().getToken())) {
						iterator.remove();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Page 1 means this is the first non-empty response of a search, so the previous search's
		// rooms are cleared before adding.
		if (SearchStudyAdapter.getPage() == 1) {
			SearchStudyAdapter.getArrayList().clear();
		}
		// On later pages the filtered rooms are appended after the existing ones.
		SearchStudyAdapter.getArrayList().addAll(studyBooks);
		SearchStudyAdapter.notifyDataSetChanged();
	}

	/**
	 * 搜索书房
	 * 
	 * @param keyword
	 */
	private void searchStudy(String keyword) {
		// As in searchBook, an empty keyword only dismisses the progress dialog shown by the
		// caller.
		if (TextUtils.isEmpty(keyword)) {
			MyProgressDialogUtil.dismissDialog();
		} else {
			String url = MyHttpClient
					.getAbsoluteUrl("/api/Search/SearchStudy?token=%1$s&keyword=%2$s&BeginRow=%3$d&EndRow=%4$d");
			// Unlike book search, the study request sends the account token and a row range from
			// the adapter instead of a page number.
			String actualUrl = String.format(
					url, MyApplicationUtil.getMyFeimangAccount().getToken(),
					Uri.encode(keyword),SearchStudyAdapter.getBeginRow(),SearchStudyAdapter.getEndRow());
			MyHttpClient.get(this, actualUrl, null, null,
					getResponseHandler_SearchStudy());
		}
	}

	/**
	 * Keeps the keyword field and the search label in step with the text box.
	 */
	class EditTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit resets the label to search, so the next button press or editor action
			// starts a new search instead of cancelling the one shown.
			searchTxt.setText("搜索");
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.i("searchdbg", "afterTextChanged:" + s.toString());
			// The keyword is stored trimmed, so text made only of spaces counts as empty both here
			// and in searchBook and searchStudy.
			keyword = s.toString().trim();
			// 如果 Edit 为空
			if (keyword.equals("")) {

				findViewById(R.id.LLyt_SearchType).setVisibility(View.VISIBLE);
				switch (getSelect()) {
				case Flag_searchOwn:

					break;
				case Flag_searchBook:
					findViewById(R.id.booksList).setVisibility(View.GONE);
					break;
				case Flag_searchStudyBook:
					findViewById(R.id.studyBookList).setVisibility(View.GONE);
					break;
				case -1:
					Log.d("" + this, "选择出错");

					break;
				}

			}

		}

	}

	/**
	 * doInBackground does nothing; the task exists only to run onPostExecute on the UI thread
	 * after the refresh callback that started it.
	 */
	private class OnBooksListRefreshCompleteTask extends
			AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Ends the refresh state started for the book list when no more pages exist.
			mPullRefreshBooksList.onRefreshComplete();
		}
	}

	/**
	 * Study-list counterpart of OnBooksListRefreshCompleteTask, with the same empty background
	 * step.
	 */
	private class OnStudyBookListRefreshCompleteTask extends
			AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshStudyBookList.onRefreshComplete();
		}
	}
}
