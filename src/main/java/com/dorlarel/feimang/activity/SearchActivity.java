/*
 * Runs a search screen with three categories: the user's own tagged books, a general book search
 * and a study search. The chosen category decides which adapter the pull-to-refresh list shows and
 * which endpoint is called. The search button or the keyboard's search action calls doSearch,
 * which builds a signed URL for that category and sends it with a handler that appends the
 * returned batch to the category's adapter. Scrolling to the last item calls doSearch again for
 * the next page, gated by mLockSearch (set per request, cleared by every handler) and by the
 * adapter's last-page flag. For books, a popup builds a JSON condition, kept in mStrAdvancedQuery
 * so later pages repeat that query.
 */
package com.dorlarel.feimang.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.ResponseHandlerInterface;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_SearchBookWithPage;
import com.dorlarel.feimang.adapter.BaseAdapter_SearchOwnWithPage;
import com.dorlarel.feimang.adapter.BaseAdapter_SearchStudyWithPage;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.SearchBook;
import com.dorlarel.feimang.bean.SearchTagBook;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 查询
 */
public class SearchActivity extends MyBaseActivity
		implements OnClickListener, OnLastItemVisibleListener {

	/**
	 * Its text doubles as state: "搜索" means the next click starts a search, "取消" means it clears
	 * the shown results.
	 */
	private TextView mBtnSearch;
	private EditText mEditTextSearch;
	private ImageButton mIbtnSearchOwn,mIbtnSearchBook,mIbtnSearchStudy;
	private PullToRefreshListView mListView;
	
	private BaseAdapter_SearchOwnWithPage mAdapter_Own;
	private BaseAdapter_SearchBookWithPage mAdapter_Book;
	private BaseAdapter_SearchStudyWithPage mAdapter_Study;
	private View mViewHeader;
	
	/**
	 * mUid holds the account token, sent as fromuid in the own-book search and as token in the
	 * study search; mStrSearch mirrors the edit box through the text watcher.
	 */
	private String mUid,mStrSearch;
	private LinearLayout mLayout_SearchModel;
	/**
	 * Set before each request and cleared in every onSuccess and onFailure below, so repeated
	 * last-item callbacks cannot send a second request while one is pending.
	 */
	private boolean mLockSearch;//防止查询超过一次
	/**
	 * Holds a JSON string while an advanced query is active; typing, a plain search or the text
	 * watcher resets it to null so paging falls back to the keyword search.
	 */
	private String mStrAdvancedQuery;//当前高级查询条件，null表示普通查询
	/**
	 * Values returned by getSelectModel; -1 means none of the three category buttons is selected.
	 */
	private final int FLAG_SEARCH_BOOK = 1, FLAG_SEARCH_STUDY = 2, FLAG_SEARCH_OWN = 0;
	
	/**
	 * Last values entered in the advanced popup, kept so the popup is refilled when it is opened
	 * again.
	 */
	private String mStr_BookName = "", mStr_Author = "";
	private String mStr_Publisher = "", mStr_PublishDate = "";
	private String mStr_ISBN = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_search);

		// Read once here; the own-book and study requests reuse this token for every page.
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		
		mLayout_SearchModel = (LinearLayout) findViewById(R.id.LLyt_SearchType);
		mIbtnSearchOwn = (ImageButton) findViewById(R.id.ibtn_search_own);
		mIbtnSearchBook = (ImageButton) findViewById(R.id.ibtn_search_book);
		mIbtnSearchStudy = (ImageButton) findViewById(R.id.ibtn_search_studybook);
		
		// The book category starts selected, matching the book adapter set on the list below and
		// the highlighted book label.
		mIbtnSearchBook.setSelected(true);
		
		((TextView)findViewById(R.id.itxt_search_book)).setTextColor(MyApplicationUtil.getColor(R.color.app_maincolor));
		
		mBtnSearch = (TextView) findViewById(R.id.searchButton);
		mEditTextSearch = (EditText) findViewById(R.id.searchEditText);
		mEditTextSearch.addTextChangedListener(getSearchEditTextWatcher());
		mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
					return mBtnSearch.performClick();//触发搜索按钮的行为
				return false;
			}
		});
		
		mAdapter_Own = new BaseAdapter_SearchOwnWithPage(this);
		mAdapter_Book = new BaseAdapter_SearchBookWithPage(this);
		mAdapter_Study = new BaseAdapter_SearchStudyWithPage(this);
		
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.getRefreshableView().setDividerHeight(MyApplicationUtil.dp2px(6));
		mListView.setPadding(0, MyApplicationUtil.dp2px(6), 0, 0);
		mListView.setShowIndicator(false);
		// Mode.BOTH shows pull indicators at both ends; each response handler calls
		// onRefreshComplete to reset them.
		mListView.setMode(Mode.BOTH);
		mListView.setOnLastItemVisibleListener(this);
		mListView.setAdapter(mAdapter_Book);
		
		// After 200 ms the soft keyboard is toggled so it appears once the layout is up;
		// cancelling the timer inside the task ends its thread after the one run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 200);
	}
 
	private TextWatcher getSearchEditTextWatcher() {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit resets the button to "搜索", so the next click starts a fresh search
				// instead of clearing.
				mBtnSearch.setText("搜索");
				mStrSearch = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Old results would no longer match the new text, so they are cleared and the
				// advanced condition is dropped on every change.
				clearAdapterDataAndHeaderView();
				mStrAdvancedQuery = null;
				if (TextUtils.isEmpty(s.toString().trim())) {
					//输入为空时显示搜索类别
					mLayout_SearchModel.setVisibility(View.VISIBLE);
				}else{
					//隐藏空结果提示
					findViewById(R.id.empty).setVisibility(View.GONE);
				}
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id; the three category buttons share one branch that only changes the
		// selection.
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			
			case R.id.navbtn_advancedsearch://高级查询
				if(getSelectModel() == FLAG_SEARCH_BOOK){
					// Toggles the icon's selected state and opens the popup; other categories only
					// get a toast because the advanced endpoint returns books.
					v.setSelected(v.isSelected() ?false:true);
					dropAdvancedSearch(findViewById(R.id.nav_lyt));
				}else
					Toast.makeText(this, "只有搜索图书才有高级搜索功能", Toast.LENGTH_SHORT).show();
				break;
			case R.id.searchButton:
				// mStrSearch is null until the first edit, and TextUtils.isEmpty treats null and
				// "" alike, so both are refused here.
				if(TextUtils.isEmpty(mStrSearch)){
					Toast.makeText(this, "搜索条件不能为空！", Toast.LENGTH_SHORT).show();
					break;
				}
				this.searchButtonClick();
				break;
			case R.id.ibtn_search_own://搜索自己的
			case R.id.ibtn_search_book://搜索图书
			case R.id.ibtn_search_studybook://搜索共享图书
				setSelectedModel(v);
				break;
		}
	}

	/**
	 * 高级搜索的下拉界面
	 */
	private void dropAdvancedSearch( View parent) {
        // 获取高级搜索布局的视图
        LayoutInflater inflater = getLayoutInflater();
        View AdvancedSearchview = inflater.inflate(R.layout.advancedquery_headerview, null, false);
         
		// The last argument makes the popup focusable so its edit boxes can take input; outside
		// touches and the empty background drawable let a tap outside close it.
		final PopupWindow dropASearch_popupWindow = new PopupWindow(AdvancedSearchview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		initdropAdvancedSearch(dropASearch_popupWindow);
		dropASearch_popupWindow.setOutsideTouchable(true);
		dropASearch_popupWindow.setAnimationStyle(R.style.umeng_socialize_dialog_anim_fade);
		dropASearch_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		dropASearch_popupWindow.showAsDropDown(parent, 0 , 0);
	}
	private void initdropAdvancedSearch(final PopupWindow popWindows) {
		
		View ASView = popWindows.getContentView();
		Button mqueryBtn = (Button) ASView.findViewById(R.id.btn_Query);
		// 输入框的实例
		final EditText mEdit_ISBN = (EditText) ASView.findViewById(R.id.edit_ISBN);
		mEdit_ISBN.setText(mStr_ISBN);
		final EditText mEdit_BookName = (EditText) ASView.findViewById(R.id.edit_bookname);
		// mStrSearch is overwritten with the trimmed box text. The book-name field takes that
		// text, but a non-empty book name from a previous popup wins because it is set afterwards.
		mStrSearch = mEditTextSearch.getText().toString().trim();
		// 判断进入此方法是否是带参
		if (!mStrSearch.equals("")) {
			mEdit_BookName.setText(mStrSearch);
		}
		if (!mStr_BookName.equals("")) {
			mEdit_BookName.setText(mStr_BookName);
		}
		final EditText mEdit_Author = (EditText) ASView.findViewById(R.id.edit_author);
		mEdit_Author.setText(mStr_Author);
		final EditText mEdit_Publisher = (EditText) ASView.findViewById(R.id.edit_publisher);
		mEdit_Publisher.setText(mStr_Publisher);
		final EditText mEdit_PublishDate = (EditText) ASView.findViewById(R.id.edit_publishdate);
		mEdit_PublishDate.setText(mStr_PublishDate);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				mStr_BookName = mEdit_BookName.getText().toString().trim();
				mStr_Author = mEdit_Author.getText().toString().trim();
				mStr_Publisher = mEdit_Publisher.getText().toString().trim();
				mStr_PublishDate = mEdit_PublishDate.getText().toString().trim();
				mStr_ISBN = mEdit_ISBN.getText().toString().trim();
				// 判断输入的时候是否为空，为空乌用
				if((mStr_BookName+mStr_Author+mStr_Publisher+mStr_PublishDate+mStr_ISBN).equals("")){
					Toast.makeText(SearchActivity.this, "无效的输入,请输入相关信息之后在进行查询", Toast.LENGTH_SHORT).show();
				}else{
					// The category row is hidden so the results list has the space, as in the
					// normal search path.
					mLayout_SearchModel.setVisibility(View.GONE);
					//以下是接口要求构造的数据表达格式
					JsonObject obj = new JsonObject();
					obj.addProperty("ISBN", mStr_ISBN);
					obj.addProperty("BookName", mStr_BookName);
					obj.addProperty("Author", mStr_Author);
					obj.addProperty("Publisher", mStr_Publisher);
					obj.addProperty("PubDate", mStr_PublishDate);

					// 显示进度条，清除原有结果
					MyProgressDialogUtil.showProgressDialog(SearchActivity.this, "提示", "玩命加载中...");
					// Results are cleared before the request so the book adapter is back at its
					// first page and the count header is rebuilt by the handler.
					clearAdapterDataAndHeaderView();
					doAdvancedQuery(obj.toString());
					// 查询之后，如果popWindows没退出，退出
					if (popWindows.isShowing()) {
						popWindows.dismiss();
					}
				}
			}
		};
		mqueryBtn.setOnClickListener(listener);
	}
	
	/**
	 * 高级查询
	 * 
	 * @param searchStr
	 *            json格式查询条件
	 */
	private void doAdvancedQuery(String searchStr) {
		// Storing the JSON lets doSearch repeat this exact query when the list scrolls to its end,
		// asking for the adapter's next page each time.
		mStrAdvancedQuery = searchStr;
		mLockSearch = true;
		
		// The whole JSON string is URL-encoded into the keyword parameter; the page comes from the
		// book adapter, so paging state is shared with the keyword search.
		String url = MyHttpClient.getAbsoluteUrlWithSign(String.format("/api/FM_search/AccurateSearchBookEntity?keyword=%1$s&page=%2$d", 
				Uri.encode(searchStr), mAdapter_Book.getNextPage()));

		// 调用网络请求
		MyHttpClient.get(this, url, null, null, getResponseHandler_Books());
	}

	
	
	private void setSelectedModel(View v){
		// Exactly the clicked button ends up selected, so getSelectModel then returns its
		// category.
		mIbtnSearchOwn.setSelected(v == mIbtnSearchOwn);
		mIbtnSearchBook.setSelected(v == mIbtnSearchBook);
		mIbtnSearchStudy.setSelected(v == mIbtnSearchStudy);
		TextView txt_own = (TextView) findViewById(R.id.itxt_search_own),
				 txt_book = (TextView) findViewById(R.id.itxt_search_book),
				 txt_study = (TextView) findViewById(R.id.itxt_search_studybook);
		// All three labels are greyed first, then the switch recolors only the chosen one.
		txt_own.setTextColor(MyApplicationUtil.getColor(R.color.txt_gray_v2));
		txt_book.setTextColor(MyApplicationUtil.getColor(R.color.txt_gray_v2));
		txt_study.setTextColor(MyApplicationUtil.getColor(R.color.txt_gray_v2));
		ImageView AdSearch = (ImageView)findViewById(R.id.navbtn_advancedsearch);
		
		switch (getSelectModel()) {
			case -1:
				Log.w("devtag", "查询类别出错！");
				Toast.makeText(this, "选择的查询类别出错，请重新进入此界面进行查询！\n如果此提示重复喘息，请提交", Toast.LENGTH_SHORT).show();
				break;
			case FLAG_SEARCH_OWN:
				mEditTextSearch.setHint("请输入书名、作者、出版社");
				txt_own.setTextColor(MyApplicationUtil.getColor(R.color.app_maincolor));
				// The advanced-search icon is hidden in every category except books, matching the
				// guard in onClick.
				AdSearch.setVisibility(View.GONE);
				// Swapping adapters keeps each category's loaded results and paging state
				// separate; switching back shows what that adapter already holds.
				mListView.setAdapter(mAdapter_Own);
				break;
			case FLAG_SEARCH_BOOK:
				mEditTextSearch.setHint("请输入书名、作者、出版社");
				txt_book.setTextColor(MyApplicationUtil.getColor(R.color.app_maincolor));
				AdSearch.setVisibility(View.VISIBLE);
				mListView.setAdapter(mAdapter_Book);
				break;
			case FLAG_SEARCH_STUDY:
				mEditTextSearch.setHint("请输入书房名、用户名");
				txt_study.setTextColor(MyApplicationUtil.getColor(R.color.app_maincolor));
				AdSearch.setVisibility(View.GONE);
				mListView.setAdapter(mAdapter_Study);
				break;
		}
	}
	/**
	 * Checks book first, then study, then own; since setSelectedModel selects only one, the order
	 * matters only if several were selected some other way.
	 */
	private int getSelectModel(){
		return mIbtnSearchBook.isSelected() ? FLAG_SEARCH_BOOK :
			(mIbtnSearchStudy.isSelected() ? FLAG_SEARCH_STUDY :
				(mIbtnSearchOwn.isSelected() ? FLAG_SEARCH_OWN : -1)); 
	}
	
	private void searchButtonClick() {
		try {
			String searchBtnStatus = this.mBtnSearch.getText().toString();
			// The button text is the state switch, so changing either label string here breaks the
			// toggle unless the same string is changed where it is set.
			if (searchBtnStatus.equals("搜索")) {
				mLayout_SearchModel.setVisibility(View.GONE);
				
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);// 隐藏软键盘
				
				this.mBtnSearch.setText("取消");
				// A button search is always a keyword search, even right after an advanced query.
				mStrAdvancedQuery = null;
				doSearch();
			}else if (searchBtnStatus.equals("取消")) {
				// Cancel clears only the current category's adapter and shows the category row
				// again for a new choice.
				clearAdapterDataAndHeaderView();
				this.mBtnSearch.setText("搜索");
				mLayout_SearchModel.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Acts only on the adapter of the currently selected category; resetting setAtLastPage(false)
	 * is what lets doSearch request again after a category had reached its end.
	 */
	private void clearAdapterDataAndHeaderView(){
		this.findViewById(R.id.empty).setVisibility(View.GONE);
		switch (getSelectModel()) {
			case FLAG_SEARCH_OWN:
				this.mAdapter_Own.getArrayList().clear();
				// The count header is removed only when the list reports exactly two headers, the
				// count expected once the result-count header has been added. The study branch
				// skips this because its handler never adds one.
				if(mListView.getRefreshableView().getHeaderViewsCount() == 2)
					mListView.getRefreshableView().removeHeaderView(mViewHeader);
				this.mAdapter_Own.setAtLastPage(false);
				this.mAdapter_Own.notifyDataSetChanged();
				break;
			case FLAG_SEARCH_BOOK:
				this.mAdapter_Book.getArrayList().clear();
				if(mListView.getRefreshableView().getHeaderViewsCount() == 2)
					mListView.getRefreshableView().removeHeaderView(mViewHeader);
				this.mAdapter_Book.setAtLastPage(false);
				this.mAdapter_Book.notifyDataSetChanged();
				break;
			case FLAG_SEARCH_STUDY:
				this.mAdapter_Study.getArrayList().clear();
				this.mAdapter_Study.setAtLastPage(false);
				this.mAdapter_Study.notifyDataSetChanged();
				break;
		}
	}
	private void doSearch() {
		switch (getSelectModel()) {
		case -1:
			Log.w("devtag", "分类错误");
			Toast.makeText(this, "查询分类错误,请重新查询！\n若重复出现此消息，请联系后台管理员！", Toast.LENGTH_SHORT).show();
			break;
		case FLAG_SEARCH_OWN:
			// Reaching the end or having a request in flight shows "没有更多了" and sends nothing; this
			// same path runs on every last-item scroll.
			if(this.mAdapter_Own.isLastPage() || this.mLockSearch){
				Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
				return;
			}
			
			this.mLockSearch = true;
			
			// The placeholders are filled with String.format after the template goes through
			// getAbsoluteUrlWithSign; rows come from the adapter's begin and end, and a timestamp
			// is appended.
			String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/SearchTagBookList?fromuid=%1$s&bookname=%2$s&BeginRow=%3$d&EndRow=%4$d&datetime_deprecated=%5$s");
			String urlOwn = String.format(url, mUid, Uri.encode(mStrSearch), mAdapter_Own.getBeginRow(),
					mAdapter_Own.getEndRow(), MyApplicationUtil.getTimeStampStr());
			MyHttpClient.get(this, urlOwn, null, null, getResponseHandler_Own());
			break;
		case FLAG_SEARCH_BOOK:
			if(this.mAdapter_Book.isLastPage() || this.mLockSearch){
				Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
				return;
			}
			
			this.mLockSearch = true;
			
			// With an advanced condition stored, paging continues that query rather than the
			// keyword search; the lock is already set, and doAdvancedQuery sets it again.
			if (mStrAdvancedQuery != null) {
				doAdvancedQuery(mStrAdvancedQuery);
				break;
			}
			String urlBooks = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Search/ESSearchBook?keyword=%1$s&page=%2$d");
			// The keyword search pages by page number from the book adapter rather than by row
			// range.
			String str = String.format(urlBooks, Uri.encode(mStrSearch), mAdapter_Book.getNextPage());
			MyHttpClient.get(this, str, null, null, getResponseHandler_Books());
			break;
		case FLAG_SEARCH_STUDY:
			if(this.mAdapter_Study.isLastPage() || this.mLockSearch){
				Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
				return;
			}
			
			this.mLockSearch = true;
			
			// Studies page by row range like the own-book search but pass the token as token and
			// take the keyword as is.
			String urlStudys = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Search/SearchStudy?token=%1$s&keyword=%2$s&BeginRow=%3$d&EndRow=%4$d");
			String searstdurl = String.format(urlStudys, this.mUid, Uri.encode(mStrSearch), mAdapter_Study.getBeginRow(), mAdapter_Study.getEndRow());
			MyHttpClient.get(this,searstdurl,null,null,getResponseHandler_Studys());
			break;
		}
	}

	/**
	 * 获得查找私人书籍网络请求并处理信息
	 * 
	 * @return
	 */
	private ResponseHandlerInterface getResponseHandler_Own() {
		// The response body is parsed into SearchTagBook by the generic handler; the overrides run
		// after the base class handling.
		ResponseHandlerInterface responseHandler = new MySimpleJsonHttpResponseHandler<SearchTagBook>(this, SearchTagBook.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, SearchTagBook errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// Clearing the lock on failure too keeps paging from being blocked for good after
				// one failed request.
				mLockSearch = false;
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					SearchTagBook response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mLockSearch = false;
				mListView.onRefreshComplete();
				
				// An empty adapter means this is the first page, so the header with the total from
				// getCount is added once per search.
				if (mAdapter_Own.isEmpty()) {
					// 添加显示搜索结果数量的headerView
					TextView headerView = new TextView(SearchActivity.this);
					headerView.setText(String.format("共搜索出%1$s本书",response.getCount()));
					headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					headerView.setPadding(0, 10, 0, 10);
					headerView.setTextSize(14);
					headerView.setTextColor(getResources().getColor(R.color.black));
					mViewHeader = headerView;
					mListView.getRefreshableView().addHeaderView(headerView);
				}
				ArrayList<Book> bookList = response.getSearchTagBookList();
				try {
					// A batch shorter than 10, or null, marks the last page; e.g. 7 books set the
					// flag, so the next scroll shows the toast instead of sending. Exceptions in
					// this block are printed and swallowed.
					mAdapter_Own.setAtLastPage(bookList == null || bookList.size() < 10 ? true	: false);
					if (!bookList.isEmpty()) {
						mAdapter_Own.getArrayList().addAll(
								response.getSearchTagBookList());
						mAdapter_Own.notifyDataSetChanged();
					} // else no more for you to add
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		
		return responseHandler;
	}

	/**
	 * 获得查找图书网络请求并处理信息
	 * 
	 * @return
	 */
	private MySimpleJsonHttpResponseHandler<SearchBook> getResponseHandler_Books() {

		MySimpleJsonHttpResponseHandler<SearchBook> responseHandler = new MySimpleJsonHttpResponseHandler<SearchBook>(
				SearchActivity.this, SearchBook.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, 
					String rawJsonData, SearchBook errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mLockSearch = false;
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					SearchBook searchBook) {
				super.onSuccess(statusCode, headers, rawJsonResponse, searchBook);
				mLockSearch = false;
				mListView.onRefreshComplete();
				
				// The count header is added only while the book adapter's next page is 0, so later
				// pages of the same search do not add it again.
				if (mAdapter_Book.getNextPage() == 0) {
					// 添加显示搜索结果数量的headerView
					TextView headerView = new TextView(SearchActivity.this);
					headerView.setText(String.format("共搜索出%1$s本书", searchBook.getTotal()));
					headerView.setGravity(Gravity.CENTER_HORIZONTAL	| Gravity.CENTER_VERTICAL);
					headerView.setPadding(0, 5, 0, 5);
					headerView.setTextSize(14);
					headerView.setTextColor(getResources().getColor(R.color.black));
					mViewHeader = headerView;
					mListView.getRefreshableView().addHeaderView(headerView);
				}
				ArrayList<Book> bookList = searchBook.getMiniBookEntity();
				try {
					// The book threshold is 30: a batch of 30 leaves paging open, while 29 or
					// fewer ends it for this search.
					mAdapter_Book.setAtLastPage(bookList == null || bookList.size() < 30 ? true : false);
					if (!bookList.isEmpty()) {
						mAdapter_Book.getArrayList().addAll(
								searchBook.getMiniBookEntity());
						mAdapter_Book.notifyDataSetChanged();
					} // else no more for you to add
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		return responseHandler;
	}
	
	private MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>> getResponseHandler_Studys() {

		// A TypeToken supplies the generic list type for parsing, since a plain class object
		// cannot carry ArrayList<StudyBook>.
		MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>> responseHandler = new MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>>(
				SearchActivity.this, new TypeToken<ArrayList<StudyBook>>(){}.getType()) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, 
					String rawJsonData, ArrayList<StudyBook> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mLockSearch = false;
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					ArrayList<StudyBook> studyBooks) {
				super.onSuccess(statusCode, headers, rawJsonResponse, studyBooks);
				mLockSearch = false;
				mListView.onRefreshComplete();
				try {
					// Fewer than 10 studies marks the last page; no count header is built for this
					// category.
					mAdapter_Study.setAtLastPage(studyBooks.size() < 10);
					if (!studyBooks.isEmpty()) {
						mAdapter_Study.getArrayList().addAll(studyBooks);
						mAdapter_Study.notifyDataSetChanged();
					} // else no more for you to add
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		return responseHandler;
	}

	@Override
	public void onLastItemVisible() {
		// Scrolling to the bottom requests the next page of whichever category is selected; the
		// lock and last-page checks inside doSearch keep this from sending duplicate or useless
		// requests.
		doSearch();//调用性的内部就触发异步请求
	}
}
