/*
 * Shows one tab of a book-browsing list in a pull-to-refresh list and fills it from the network
 * according to the tab tag's type and name. getData picks an endpoint and a response handler. The
 * tag and reader handlers prepend the returned books, and the ranking handler replaces the list.
 * The "推荐" tab instead stores each network page in a per-account SQLite cache and reads it back
 * through getDataDB, which also serves older cached pages on pull-up. The flags newdata,
 * newdataIsEmpty, recordCount and pagedb are shared between that handler and getDataDB and are set
 * before getDataDB is called.
 */
package com.dorlarel.feimang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseFragment;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.adapter.BaseAdapter_Taoshu;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookFeiMangActivity;
import com.dorlarel.feimang.bean.MyFeimangAccount;
import com.dorlarel.feimang.bean.RankingBook;
import com.dorlarel.feimang.bean.SearchBook;
import com.dorlarel.feimang.bean.TaoshuBookBean;
import com.dorlarel.feimang.bean.TaoshuTabTag;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * One tab's list; the tag must be set through newInstance or setTabTag before onActivityCreated,
 * which dereferences it without a null check.
 */
public class TaoshuFragment extends MyBaseFragment {
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private PullToRefreshListView mListView;
	private BaseAdapter_Taoshu mAdapter;
	private TaoshuTabTag mTabTag;
	private String mUid;
	private ImageView arrow;
	private View View_FeimangActivityBooks;
	/**
	 * Next recommendation page to request; replaced at view setup by the page saved in the
	 * account, and after each non-empty recommendation response by the server's page plus one.
	 */
	private int mPageRec = 1;
	private DbUtils db;
	/**
	 * Number of cache reads made by getDataDB; times ten, it is the threshold for the last-page
	 * check.
	 */
	private int pagedb = 0;
	/**
	 * Set after a non-empty recommendation page is cached, so getDataDB prepends the newest rows
	 * instead of appending older ones; cleared in getDataDB's delayed completion.
	 */
	private boolean newdata = false;
	/**
	 * Set when the recommendation request returned zero books, so getDataDB shows "no new data"
	 * instead of reading the cache.
	 */
	private boolean newdataIsEmpty = false;
	/**
	 * Size of the last non-empty recommendation page, used as the row limit for the newest cached
	 * books; 8 matches the request pagesize and is restored when the value is zero or below.
	 */
	private int recordCount = 8;
	/**
	 * These let an empty response trigger one retry from the first page, so two empty answers in a
	 * row end the loop.
	 */
	private boolean usersRecRetried = false;
	private boolean editableTagRetried = false;

	public BaseAdapter_Taoshu getAdapter() {
		return mAdapter;
	}

	public PullToRefreshListView getListView() {
		return mListView;
	}

	public void setTabTag(TaoshuTabTag tag) {
		mTabTag = tag;
	}

	/**
	 * The list is cleared and refetched only once the adapter exists; before the view is set up,
	 * the stored tag is picked up by onActivityCreated.
	 */
	public void setTabTagAndUpdate(TaoshuTabTag tag) {
		mTabTag = tag;
		if (mAdapter != null) {
			mAdapter.setTabTag(tag);
			mAdapter.getArrayList().clear();
			mAdapter.notifyDataSetChanged();
			getData();
		}
	}

	public TaoshuTabTag getTabTag() {
		return mTabTag;
	}

	public static TaoshuFragment newInstance(TaoshuTabTag tabTag) {
		TaoshuFragment tFragment = new TaoshuFragment();
		tFragment.mTabTag = tabTag;
		// The account token doubles as the user id in the recommendation URL and in the cache
		// database name.
		tFragment.mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		return tFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mImageLoader = ImageLoader.getInstance();
		mInflater = activity.getLayoutInflater();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.activity_pulltorefreshlistview, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The database must exist before getData, since a recommendation response writes to it,
		// and the view before getData, which uses the list and adapter.
		initSqliteDB();
		initFragmentView();
		// 用于请求页面中的数据
		getData();

		// 如果是推荐顺便获取菲芒活动的书籍
		if (mTabTag.getRtname() != null && mTabTag.getRtname().equals("推荐")) {
			getFeiMangActivity();
		}
	}

	/**
	 * 获取菲芒活动的书籍
	 */
	private void getFeiMangActivity() {
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/TB_UserBook/GetFeiMangActivityList");
		MyHttpClient.get(mActivity, url, null, null, getResponseHandler_FeiMangActivity());
	}

	/**
	 * 初始化数据库
	 */
	private void initSqliteDB() {
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(getActivity());
		// One database per account token, so cached recommendations of different accounts stay
		// apart.
		config.setDbName(String.format("taoshu%1$s", mUid));
		db = DbUtils.create(config);
		db.configAllowTransaction(true);
		db.configDebug(true);
	}

	/**
	 * 初始化视图
	 */
	private void initFragmentView() {
		// A saved page resumes recommendations where the last session stopped; Integer.parseInt
		// throws if the stored text is not a number.
		String pageStr = MyApplicationUtil.getMyFeimangAccount().getTaoshuRec_Page();
		if (pageStr != null)
			this.mPageRec = Integer.parseInt(pageStr);

		mListView = (PullToRefreshListView) findViewById(R.id.attentionListView);
		arrow = (ImageView) findViewById(R.id.arrow);
		findViewById(R.id.llayout_empty).setVisibility(View.GONE);
		mAdapter = new BaseAdapter_Taoshu(mActivity, this, mTabTag);

		mListView.setAdapter(mAdapter);
		// Only the "推荐" tab allows pull-up, since only it has a cache of older pages to read.
		if (mTabTag.getRttype() == 1 && mTabTag.getRtname().equals("推荐")) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		ListView rListView = mListView.getRefreshableView();
		rListView.setBackgroundColor(MyApplicationUtil.getColor(R.color.listview_background));

		rListView.setDividerHeight(12);
		rListView.setHeaderDividersEnabled(false);
		mListView.setOnRefreshListener(getOnRefreshListener());
		mListView.setShowIndicator(false);
	}

	/**
	 * 下拉、上拉刷新的监听
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> getOnRefreshListener() {

		return new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both branches call getData, so pull-down refetches for every tab.
				if (!(mTabTag.getRttype() == 1
						&& (mTabTag.getRtname().equals("推荐") || mTabTag.getRtname().equals("读者热推")))) {
					getData();
				} else
					getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up on other tabs loads nothing and only ends the refresh a second later.
				if (mTabTag.getRttype() == 1 && mTabTag.getRtname().equals("推荐")) {
					getDataDB();
				} else
					mListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							mListView.onRefreshComplete();
						}
					}, 1000);
			}
		};
	}

	/**
	 * 获取SQLite的数据
	 */
	private void getDataDB() {
		try {
			// There is no cache table before the first save, so the data is fetched from the
			// network instead, unless the network has just returned nothing.
			if (!db.tableIsExist(Book.class)) {
				if (newdataIsEmpty) {
					newdataIsEmpty = false;
					mListView.onRefreshComplete();
				} else
					getData();

			} else if (newdataIsEmpty && mAdapter.getArrayList().size() > 0) {
				// The network had no new books but the list already shows some, so only a toast
				// appears and the flag is cleared with the delayed completion.
				Toast.makeText(getActivity(), "没有新数据", Toast.LENGTH_SHORT).show();
				mListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mListView.onRefreshComplete();
						newdataIsEmpty = false;
					}
				}, 1000);
			} else {
				if (recordCount <= 0)
					recordCount = 8;
				newdataIsEmpty = false;
				List<Book> cachedBooks = (List<Book>) db.findAll(Selector.from(Book.class));
				// For example, 25 cached books with pagedb 3 gives 25 < 30, so the last page is
				// reported; a fresh network page skips this check.
				if (cachedBooks.size() < (pagedb * 10) && !newdata) {

					Toast.makeText(getActivity(), "已经到最后一页了", Toast.LENGTH_SHORT).show();
					mListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							mListView.onRefreshComplete();
						}
					}, 1000);
				} else {
					// The newdata read takes the newest recordCount rows by descending id, which
					// matches the server's order because the page was saved reversed. The other
					// read skips the books already shown: 19 rows including the activity row gives
					// offset 18 and the next 10.
					List<Book> bookList = null;
					if (newdata)
						bookList = (List<Book>) db
								.findAll(Selector.from(Book.class).orderBy("id", true).limit(recordCount));
					else
						// The offset counts the books alone, not the activity row among them.
						bookList = (List<Book>) db.findAll(Selector.from(Book.class).orderBy("id", true)
								.offset(mAdapter.getArrayList().size() - (mAdapter.getPosition_FeiMangAct() == -1 ? 0 : 1)).limit(10));
					// Counted on both reads, so a fresh network page also raises the last-page
					// threshold.
					pagedb++;
					if (newdata) {
						// New books go to the top, above what the list already holds.
						mAdapter.getArrayList().addAll(0, bookList);
						// The activity strip is handed over with the count of new books only while
						// the adapter reports no activity row; otherwise no delayed completion is
						// posted here.
						if (mAdapter.getPosition_FeiMangAct() == -1) {
							mAdapter.setBooksView_FeiMangAct(View_FeimangActivityBooks, bookList.size());
							mListView.postDelayed(new Runnable() {

								@Override
								public void run() {
									newdata = false;
									mListView.onRefreshComplete();
								}
							}, 1000);
						}

					} else {
						// Older cached books are appended, and the adapter is refreshed together
						// with the delayed completion.
						mAdapter.getArrayList().addAll(bookList);
						mListView.postDelayed(new Runnable() {

							@Override
							public void run() {
								newdata = false;
								mAdapter.notifyDataSetChanged();
								mListView.onRefreshComplete();
							}
						}, 1000);
					}

				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求页面中的数据
	 */
	public void getData() {
		String tabTagName;
		// A fragment without a tag cannot build any request, so it logs and returns.
		if (mTabTag == null) {
			Log.e("franer", "mTabTag 为空!");
			return;
		}
		// A tag id of 0 marks a user's free tag, whose name comes from the user relation; the name
		// keys the per-tag page counter.
		if (mTabTag.getRtid() != 0)
			tabTagName = mTabTag.getRtname();
		else
			tabTagName = mTabTag.getUserrel().getFreeTagName();
		if (mTabTag.getRttype() == 1) {
			if (mTabTag.getRtname().equals("推荐")) {
				// The list is scrolled to the top because new recommendations are prepended there.
				mListView.getRefreshableView().smoothScrollToPosition(0);
				String url = MyHttpClient
						.getAbsoluteUrlWithSign("/api/TB_UserBook/GetTB_RecommendUserBookList?fromuid=%1$s&page=%2$d&pagesize=8");
				String finalUrl = String.format(url, mUid, mPageRec);
				Log.e("TaoshuFragment接口推荐", "============");
				MyHttpClient.get(mActivity, finalUrl, null, null, getResponseHandler_Rec());
			} else if (mTabTag.getRtname().equals("读者热推")) {
				// Rows are requested 18 per page from 1-based positions: saved page 2 gives rows
				// 37 to 54.
				int beginRow = MyApplicationUtil.getTaoshuPageNumByTag(tabTagName) * 18;
				String url = MyHttpClient
						.getAbsoluteUrlWithSign("/api/TB_UserBook/GetUserRecommendsTop?BeginRow=%1$d&EndRow=%2$d");
				String finalUrl = String.format(url, beginRow + 1, beginRow + 18);
				MyHttpClient.get(mActivity, finalUrl, null, null, getResponseHandler_UsersRec());
			} else {
				if (mTabTag.getRtname().endsWith("热榜")) {
					String url = MyHttpClient.getAbsoluteUrlWithSign("/api/TB_UserBook/GetRankingBooks");
					MyHttpClient.get(mActivity, url, null, null, getResponseHandler_Hot());
				} else {
					if (mTabTag.getRtname().endsWith("童书节")) {
						// This tag fetches rows 0 to 1000 in one request, so the old list is
						// cleared first rather than accumulated.
						mAdapter.getArrayList().clear();
						mAdapter.notifyDataSetChanged();
						String url = MyHttpClient
								.getAbsoluteUrlWithSign("/api/TB_UserBook/GetFixedTagBookList?RTID=%1$d&BeginRow=%2$d&EndRow=%3$d");
						String finalUrl = String.format(url, mTabTag.getRtid(), 0, 1000);
						MyHttpClient.get(mActivity, finalUrl, null, null, getResponseHandler_UsersRec());
					} else {
						int beginRow = MyApplicationUtil.getTaoshuPageNumByTag(tabTagName) * 18;
						Log.e("TAOSHUACTIVITY3333", "beginRow" + beginRow);
						String url = MyHttpClient
								.getAbsoluteUrlWithSign("/api/TB_UserBook/GetFixedTagBookList?RTID=%1$d&BeginRow=%2$d&EndRow=%3$d");
						String finalUrl = String.format(url, mTabTag.getRtid(), beginRow + 1, beginRow + 18);
						MyHttpClient.get(mActivity, finalUrl, null, null, getResponseHandler_UsersRec());
					}
				}
			}
		} else if (mTabTag.getRttype() == 2) {
			// Editable tags search by keyword; the name is URL-encoded and the saved tag page is
			// the page number, 10 books per page.
			String urlBooks = String.format(
					MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Search/SearchBookbyTag?keyword=%1$s&page=%2$d&pagesize=10"),
					Uri.encode(tabTagName), MyApplicationUtil.getTaoshuPageNumByTag(tabTagName));
			MyHttpClient.get(mActivity, urlBooks, null, null, getResponseHandler_editableTag());
		}
	}

	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<BookFeiMangActivity>> getResponseHandler_FeiMangActivity() {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<BookFeiMangActivity>>(
				new TypeToken<ArrayList<BookFeiMangActivity>>() {
				}.getType()) {
			// Failure of the activity request is ignored; the list works without the strip.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					ArrayList<BookFeiMangActivity> errorResponse) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					ArrayList<BookFeiMangActivity> response) {
				// With no activity books the field keeps its previous view, which may be null.
				if (response.size() == 0)
					return;
				final View bookView_BookFMActivity = mInflater.inflate(R.layout.getview_feimangactivitybook, null);
				LinearLayout bookContent = (LinearLayout) bookView_BookFMActivity.findViewById(R.id.bookContent);
				// Each activity book becomes a tile opening its detail page, with the Book passed
				// as the "extra" extra.
				for (int i = 0; i < response.size(); i++) {
					final Book book = response.get(i).getBook();
					final View bookView = mInflater.inflate(R.layout.getview_removefavoritebook, null);
					bookView.setBackgroundColor(getResources().getColor(R.color.white));
					bookView.findViewById(R.id.selection).setVisibility(View.GONE);
					bookView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity, BookDetailActivity.class);

							intent.putExtra("extra", book);
							startActivity(intent);
						}
					});
					ImageView cover = (ImageView) bookView.findViewById(R.id.Cover);
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cover.getLayoutParams();
					params.setMargins(MyApplicationUtil.dp2px(3.0F), 0, MyApplicationUtil.dp2px(3.0F), 0);
					cover.setLayoutParams(params);
					mImageLoader.displayImage(book.getCover(), cover, MyApplicationUtil.getImageOptions());
					TextView bookName = (TextView) bookView.findViewById(R.id.BookName);
					bookName.setText(book.getBookName());
					bookContent.addView(bookView);
				}
				// The strip's refresh button reloads the current tab through getData.
				bookView_BookFMActivity.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 刷新书单
						getData();
					}
				});
				// The view is only stored here; it reaches the list when getDataDB next merges a
				// fresh network page.
				View_FeimangActivityBooks = bookView_BookFMActivity;
			}
		};
	}

	private MySimpleJsonHttpResponseHandler<SearchBook> getResponseHandler_editableTag() {
		return new MySimpleJsonHttpResponseHandler<SearchBook>(mActivity, SearchBook.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					SearchBook errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SearchBook searchBook) {
				super.onSuccess(statusCode, headers, rawJsonResponse, searchBook);
				mListView.onRefreshComplete();
				ArrayList<Book> books = searchBook.getMiniBookEntity();
				// An empty page means the tag is exhausted. The counter is reset and the request
				// repeated from the start, but not twice in a row.
				if (!(books.isEmpty())) {
					editableTagRetried = false;
					// Results go to the top of the list, ahead of earlier pages.
					mAdapter.getArrayList().addAll(0, books);
					mAdapter.notifyDataSetChanged();
				} else {
					MyApplicationUtil.clearTaoshuPageNumByTag(
							mTabTag.getRtid() != 0 ? mTabTag.getRtname() : mTabTag.getUserrel().getFreeTagName());
					if (!editableTagRetried) {
						editableTagRetried = true;
						Toast.makeText(getActivity(), "标签下的图书已浏览完毕，重新获取~", Toast.LENGTH_SHORT).show();
						getData();
					} else {
						editableTagRetried = false;
					}
				}
			}
		};
	}

	private MySimpleJsonHttpResponseHandler_Refresh<TaoshuBookBean> getResponseHandler_Rec() {
		return new MySimpleJsonHttpResponseHandler_Refresh<TaoshuBookBean>(TaoshuBookBean.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					TaoshuBookBean errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				Log.e("TaoshuFragment接口失败后", "============" + errorResponse);
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, TaoshuBookBean response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				Log.e("TaoshuFragment111", "============" + response.getUserBooks());
				// When an activity row is present, the adapter receives null and -1 for it before
				// the new page is merged.
				if (mAdapter.getPosition_FeiMangAct() != -1)
					mAdapter.setBooksView_FeiMangAct(null, -1);
				// A zero count flags the empty case and lets getDataDB decide between "no new
				// data" and reading the cache.
				if (response.getBooksCount() == 0) {
					newdataIsEmpty = true;
					getDataDB();
				} else {
					Log.e("TaoshuFragment", "============" + response.getUserBooks());
					try {
						ArrayList<Book> bookList = new ArrayList<Book>();
						ArrayList<Book> tmpBookList = response.getUserBooks();
						// The page is reversed before saving so the first server book gets the
						// highest generated id: [A, B, C] is saved as C, B, A, and a descending-id
						// read returns A, B, C.
						recordCount = tmpBookList.size();
						for (int i = tmpBookList.size() - 1; i >= 0; i--)
							bookList.add(tmpBookList.get(i));
						db.saveBindingIdAll(bookList);
						// 只保留最新的500条
						String sql = "delete from com_dorlarel_feimang_bean_Book where id in (SELECT id FROM com_dorlarel_feimang_bean_Book ORDER BY id DESC limit 500,-1)";
						// In SQLite "limit 500,-1" skips the newest 500 rows and returns all
						// others, so with 520 rows the 20 oldest are deleted.
						db.execNonQuery(sql);
					} catch (DbException e2) {
						e2.printStackTrace();
					}
					// The flag must be set before getDataDB so the newest cached rows are
					// prepended rather than older ones appended.
					newdata = true;// 标记有新获取的数据
					getDataDB();
					// The next page is saved to the account, so initFragmentView resumes from it
					// after a restart.
					mPageRec = response.getPage() + 1;
					saveMyFeimangAccount(Integer.toString(mPageRec));
					mListView.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<Book>> getResponseHandler_UsersRec() {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<Book>>(
				new TypeToken<ArrayList<Book>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					ArrayList<Book> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<Book> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mListView.onRefreshComplete();
				Log.e("热门读者response","============"+response.size());
				// Reader and fixed-tag results are prepended, so the latest page shows first.
				if (!(response.isEmpty())) {
					usersRecRetried = false;
					mAdapter.getArrayList().addAll(0, response);
					mAdapter.notifyDataSetChanged();
				} else {
					// This resets the page counter, clears the list and requests again from the
					// first page, but not twice in a row.
					MyApplicationUtil.clearTaoshuPageNumByTag(
							mTabTag.getRtid() != 0 ? mTabTag.getRtname() : mTabTag.getUserrel().getFreeTagName());
					// The list is cleared in either case, so after two empty answers the tab ends
					// up empty.
					mAdapter.getArrayList().clear();
					if (!usersRecRetried) {
						usersRecRetried = true;
						mAdapter.notifyDataSetChanged();
						getData();
					} else {
						usersRecRetried = false;
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
	}

	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<RankingBook>> getResponseHandler_Hot() {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<RankingBook>>(
				new TypeToken<ArrayList<RankingBook>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					ArrayList<RankingBook> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					ArrayList<RankingBook> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mListView.onRefreshComplete();
				// The ranking list replaces everything: the book list is cleared and the adapter
				// receives the ranking books.
				mAdapter.getArrayList().clear();
				mAdapter.setmHotList(response);
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * The page text is set on the shared account object and then the whole account is persisted.
	 */
	private void saveMyFeimangAccount(String str) {
		MyFeimangAccount myFeimangAccount = MyApplicationUtil.getMyFeimangAccount();
		myFeimangAccount.setTaoshu_page(str);
		MyApplicationUtil.saveMyFeimangAccount();
	}
}
