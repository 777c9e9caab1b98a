/*
 * Shows one book's header panel (cover, name, author, summary, up and down counts) above a
 * pull-to-refresh list, and the list holds one of four kinds of content chosen by an integer
 * intent extra: photos of the book, users who own it, shelves that contain it, or users who
 * recommend it. onCreate reads the intent, builds the views and the one matching adapter, then
 * fetches the first page. getData asks the server for a window of ten rows starting after what the
 * adapter already holds. Each response handler appends the page, writes the server total into the
 * header subtitle and sets atLastPage once the loaded count matches that total. Pulling down
 * clears the list and starts again, pulling up loads the next window, and onActivityResult swaps
 * an edited photo back into its row.
 */
package com.dorlarel.feimang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_BookReferrers;
import com.dorlarel.feimang.adapter.BaseAdapter_SearchStudyWithPage;
import com.dorlarel.feimang.adapter.BaseAdapter_ShelfContainsBook;
import com.dorlarel.feimang.adapter.BaseAdapter_TakeBooks;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookPhtoto;
import com.dorlarel.feimang.bean.BookReferrers;
import com.dorlarel.feimang.bean.BookStudysEntity;
import com.dorlarel.feimang.bean.SameBookshelfs;
import com.dorlarel.feimang.bean.TakeBooksEntity;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyImageUrlUtils;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import org.apache.http.Header;

/**
 * 用来做书部分信息的详细展示
 */
public class BookPartDetailActivity extends MyBaseActivity implements View.OnClickListener
	{

		/**
		 * Callers put one of these values in the intent's "extra_second" to choose the list;
		 * initView, the refresh listener and getData each switch on them, so a new value needs a
		 * case in all three.
		 */
		protected static final int Referrers = 7;
		protected static final int ShelfContainsBook = 6;
		protected static final int BookPossessors = 5;
		protected static final int TakeBooks = 4;
		/**
		 * Static so the static initHeaderView can use it without an activity instance.
		 */
		private static ImageLoader mImageLoader = ImageLoader.getInstance();
		private Book mBook;
		private View mHeaderView;
		private int mType;
		private PullToRefreshListView mListView;
		private BaseAdapter_TakeBooks mAdapter_TakeBooks;
		private BaseAdapter_ShelfContainsBook mAdapter_ShelfContainsBook;
		private BaseAdapter_BookReferrers mAdapter_BookReferrers;
		private BaseAdapter_SearchStudyWithPage mAdapter_StudyBook;
		private TextView subTitle;
		/**
		 * Holds the current account's token, which getData sends both as the token and, for some
		 * endpoints, as the user id parameters.
		 */
		private String mUid;
		/**
		 * Set by the response handlers when the loaded count equals the server total, and cleared
		 * only by a pull-down refresh.
		 */
		private boolean atLastPage = false;

		/**
		 * 放置ActivityResult的结果
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				super.onActivityResult(requestCode, resultCode, data);

				// Cancelled or failed returns are ignored, so the list keeps its current rows.
				if (resultCode == RESULT_OK)
					{
						switch (requestCode)
							{
							case 96:

								// -1 is the fallback when the extra is absent, and the check below
								// then skips the update.
								int position = data.getIntExtra("extra", -1);
								BookPhtoto bookPhoto = (BookPhtoto) data
										.getSerializableExtra("extra_second");

								if (position != -1 && bookPhoto != null && mAdapter_TakeBooks != null)
									{
										BookPhtoto oldBP = mAdapter_TakeBooks.getItem(position);
										// Comparing photo IDs keeps a stale position, for example
										// after the list was refreshed in the meantime, from
										// overwriting a different photo.
										if (oldBP != null && bookPhoto.getPhotoID().equals(oldBP.getPhotoID()))
											{
												mAdapter_TakeBooks.getArrayList().set(position, bookPhoto);
												mAdapter_TakeBooks.notifyDataSetChanged();
											}
									}
								break;
							}
					}
			}

		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				// The order matters: initView needs mType and mBook from initData, and getData
				// needs the adapter that initView creates for mType.
				initData();
				initView();
				getData();
			}

		private void initData()
			{
				Intent intent = getIntent();
				mBook = (Book) intent.getSerializableExtra("extra");
				// The default 0 matches no type constant, so no adapter is created and the mistake
				// is only logged.
				mType = intent.getIntExtra("extra_second", 0);
				mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
				if (mType == 0)
					{
						Log.e("devtag", "BookPartDetailActivity.mType 获取失败！,你应该在"
								+ "startActivity()之前调用Intent.putExtra(MyConstants.EXTRA_SECOND,XXX)。XXX为"
								+ "BookPartDetailActivity的顶部几个静态常量");
					}
			}

		@SuppressLint("InflateParams")
		private void initView()
			{
				setContentView(R.layout.activity_bookpartdetail);

				mListView = (PullToRefreshListView) findViewById(R.id.listview);
				// BOTH enables the pull-down and pull-up callbacks that the listener below relies
				// on.
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				mListView.setShowIndicator(false);
				mListView.getRefreshableView().setDividerHeight(0);
				mListView.setOnRefreshListener(getPullRefreshListener());

				mHeaderView = initHeaderView(this, mBook);

				TextView title = (TextView) findViewById(R.id.title);
				subTitle = (TextView) mHeaderView.findViewById(R.id.subtitle);

				// Only the adapter for mType is created and the other three stay null, so any code
				// that touches an adapter must switch on mType in the same way.
				switch (mType)
					{
					case TakeBooks:
						title.setText("本书的所有书拍");
						mAdapter_TakeBooks = new BaseAdapter_TakeBooks(this);
						mAdapter_TakeBooks.setShowDivider(false);
						mListView.setAdapter(mAdapter_TakeBooks);
						break;
					case BookPossessors:
						title.setText("拥有本书的用户");
						mAdapter_StudyBook = new BaseAdapter_SearchStudyWithPage(this);
						mListView.setAdapter(mAdapter_StudyBook);
						break;
					case ShelfContainsBook:
						title.setText("收录本书的书架");
						mAdapter_ShelfContainsBook = new BaseAdapter_ShelfContainsBook(this);
						mListView.setAdapter(mAdapter_ShelfContainsBook);
						break;
					case Referrers:
						title.setText("本书的推荐用户");
						mAdapter_BookReferrers = new BaseAdapter_BookReferrers(this);
						mListView.setAdapter(mAdapter_BookReferrers);
					}

				// The header carries the subtitle view that every response handler fills with the
				// server's total count.
				mListView.getRefreshableView().addHeaderView(mHeaderView);
			}

		/**
		 * 初始化这本书的基本信息面板
		 */
		public static View initHeaderView(Context context, Book book)
			{
				// Static and context-driven, so it builds the panel from any Book without needing
				// this activity's state; it inflates with a null parent because the view is
				// attached later as a list header.
				View headerView = LayoutInflater.from(context).inflate(R.layout.headerview_book_partdetail,
						null);

				/*
				 * 书封面
				 */
				ImageView bookCover = (ImageView) headerView.findViewById(R.id.bookcover);
				// Requests the large cover URL, which the image loader fetches and sets on the
				// ImageView asynchronously using the app-wide display options.
				mImageLoader.displayImage(book.getCover(MyImageUrlUtils.Size.LARGE), bookCover,
						MyApplicationUtil.getImageOptions());

				/*
				 * 书名
				 */
				TextView bookName = (TextView) headerView.findViewById(R.id.bookname);
				bookName.setText(book.getBookName());

				/*
				 * 作者
				 */
				TextView author = (TextView) headerView.findViewById(R.id.author);
				author.setText(book.getAuthor());

				/*
				 * 内容
				 */
				TextView summary = (TextView) headerView.findViewById(R.id.summary);
				summary.setText(book.getBookIntro());

				/*
				 * 顶
				 */
				TextView thumbsup = (TextView) headerView.findViewById(R.id.thumbsup);
				// String.valueOf is needed because setText with an int would treat the number as a
				// string resource id.
				thumbsup.setText(String.valueOf(book.getHighCount()));

				/*
				 * 臭
				 */
				TextView thumbsdown = (TextView) headerView.findViewById(R.id.thumbsdown);
				thumbsdown.setText(String.valueOf(book.getLowCount()));

				return headerView;
			}

		private PullToRefreshBase.OnRefreshListener2<ListView> getPullRefreshListener()
			{
				return new PullToRefreshBase.OnRefreshListener2<ListView>()
					{

						/**
						 * 重新刷新
						 */
						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
							{
								// Cleared first so that a fresh load is not refused by the "no
								// more" branch in getData.
								atLastPage = false;
								
								switch(mType)
									{
									case TakeBooks:
										// Clearing before getData matters: getData derives
										// BeginRow from the adapter's current count, so an empty
										// list makes the request start again at row 1.
										mAdapter_TakeBooks.getArrayList().clear();
										mAdapter_TakeBooks.notifyDataSetChanged();
										break;
									case BookPossessors:
										mAdapter_StudyBook.getArrayList().clear();
										mAdapter_StudyBook.notifyDataSetChanged();
										break;
									case ShelfContainsBook:
										mAdapter_ShelfContainsBook.getArrayList().clear();
										mAdapter_ShelfContainsBook.notifyDataSetChanged();
										break;
									case Referrers:
										mAdapter_BookReferrers.getArrayList().clear();
										mAdapter_BookReferrers.notifyDataSetChanged();
										break;
									default:
										break;
									}
								getData();
							}

						/**
						 * 这个是MODE为BOTH时有用
						 */
						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
							{
								// Loads the next ten-row window after the rows already shown.
								getData();
							}
					};
			}

		private void getData()
			{
				// When every row is already loaded, this shows a toast and ends the refresh
				// indicator and the dialog after a 1000 ms delay.
				if (atLastPage)
					{

						Toast.makeText(this, "没有更多~", Toast.LENGTH_SHORT).show();

						mListView.postDelayed(new Runnable()
							{

								@Override
								public void run()
									{
										mListView.onRefreshComplete();
										MyProgressDialogUtil.dismissDialog();
									}
							}, 1000);
					}

				// Each of the four handlers dismisses this dialog in both onSuccess and onFailure.
				MyProgressDialogUtil.showProgressDialog(this, null, null);

				/*
				 * 根据进入的类型向服务器请求不同的数据
				 */
				switch (mType)
					{
					case TakeBooks:
					{
						// 得到数据
						String url_mm = MyHttpClient
								.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/GetBookPhotographList");
						RequestParams params_mm = new RequestParams();
						// The window is the current count plus 1 through the current count plus
						// 10; for example, with 20 photos loaded the request asks for BeginRow 21
						// and EndRow 30.
						params_mm.put("BeginRow", mAdapter_TakeBooks.getCount() + 1);
						params_mm.put("EndRow", mAdapter_TakeBooks.getCount() + 10);
						params_mm.put("selfuserid", mUid);
						params_mm.put("token", mUid);
						params_mm.put("bookid", mBook.getBookID());
						MyHttpClient.get(this, url_mm, null, params_mm,getResponseHandler_GetTakeBookListOfBook() );
					}
						break;
					case BookPossessors:
					{
						String url_bp = MyHttpClient
								.getAbsoluteUrlWithSign("/api/FM_UserBook/NewGetSameBookUser");
						RequestParams params_bp = new RequestParams();
						params_bp.put("bookid", mBook.getBookID());
						// This case sizes the window from the backing list's size rather than
						// getCount(), but the arithmetic is the same.
						params_bp.put("BeginRow", mAdapter_StudyBook.getArrayList().size() + 1);
						params_bp.put("EndRow", mAdapter_StudyBook.getArrayList().size() + 10);
						params_bp.put("token", mUid);

						MyHttpClient.get(this, url_bp, null, params_bp,
								getResponseHandler_GetBookPossessors());
					}
						break;
					case ShelfContainsBook:
					{
						String url_sc = MyHttpClient
								.getAbsoluteUrlWithSign("/api/FM_UserTag/GetUserTagListbyBook_SecondEdition");
						RequestParams params_sc = new RequestParams();
						params_sc.put("token", mUid);
						params_sc.put("bookid", mBook.getBookID());
						// The same token is sent as token and as Fromuid.
						params_sc.put("Fromuid", mUid);
						params_sc.put("BeginRow", mAdapter_ShelfContainsBook.getCount() + 1);
						params_sc.put("EndRow", mAdapter_ShelfContainsBook.getCount() + 10);
						MyHttpClient.get(this, url_sc, null, params_sc,getResponseHandler_GetBookShelf());
					}

						break;
					case Referrers:
					{
						String url_re = MyHttpClient
								.getAbsoluteUrlWithSign("/api/FM_BookAssess/GetUserRecommendBooksList?BookID=%1$s&BeginRow=%2$d&EndRow=%3$d");
						String finalUrl = String.format(url_re, mBook.getBookID(),
								(mAdapter_BookReferrers.getCount() + 1), (mAdapter_BookReferrers.getCount() + 10));
						MyHttpClient.get(this, finalUrl, null, null,getResponseHandler_BookReferrers());
					}
						break;
					}
			}

		/**
		 * 得到了本书的所有书拍模块的Handler
		 */
		private MySimpleJsonHttpResponseHandler<TakeBooksEntity> getResponseHandler_GetTakeBookListOfBook()
			{
				// This base handler is given the activity as a context, while the two Refresh
				// handlers below get only the entity class.
				return new MySimpleJsonHttpResponseHandler<TakeBooksEntity>(this,TakeBooksEntity.class)

				{

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, TakeBooksEntity errorResponse)
						{
							super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
							// Ending the refresh here as well as on success keeps the list from
							// staying stuck in its refreshing state after an error.
							mListView.onRefreshComplete();
							MyProgressDialogUtil.dismissDialog();

						}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							TakeBooksEntity takebooksEntity)
						{
							super.onSuccess(statusCode, headers, rawJsonResponse, takebooksEntity);
							mListView.onRefreshComplete();
							MyProgressDialogUtil.dismissDialog();

							// An empty page leaves the adapter alone, and the total and the
							// last-page flag below are still updated.
							if (!takebooksEntity.getBookPhtotoList().isEmpty())
								{
									mAdapter_TakeBooks.addArrayList(takebooksEntity.getBookPhtotoList());
									mAdapter_TakeBooks.notifyDataSetChanged();
								}
							// The subtitle shows the server's total photo count, not the number
							// loaded so far.
							subTitle.setText(String.format("本书的所有书拍(%d)", takebooksEntity.getPhotoCount()));

							// For example, with a total of 25, the third page brings the adapter
							// to 25, atLastPage becomes true, and the next pull-up only shows the
							// toast.
							atLastPage = (takebooksEntity.getPhotoCount() == mAdapter_TakeBooks.getCount()) ? true
									: false;
						}
				};
			}

		/**
		 * 拥有本书的用户的处理模块Handler
		 */
		private MySimpleJsonHttpResponseHandler_Refresh<BookStudysEntity> getResponseHandler_GetBookPossessors()
			{
				return new MySimpleJsonHttpResponseHandler_Refresh<BookStudysEntity>(BookStudysEntity.class)

				{

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, BookStudysEntity errorResponse)
						{
							super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
							mListView.onRefreshComplete();
							MyProgressDialogUtil.dismissDialog();
						}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							BookStudysEntity studyBooks)
						{
							super.onSuccess(statusCode, headers, rawJsonResponse, studyBooks);
							mListView.onRefreshComplete();
							MyProgressDialogUtil.dismissDialog();

							// The new page is appended to the backing list, so rows loaded earlier
							// stay in place.
							if (!studyBooks.getBookStudys().isEmpty())
								{
									mAdapter_StudyBook.getArrayList().addAll(studyBooks.getBookStudys());
									mAdapter_StudyBook.notifyDataSetChanged();
								}
							// The total arrives as a String here, so it is compared below with
							// String.valueOf of the adapter count.
							subTitle.setText(String.format("收录本书的人(%s)", studyBooks.getStudyCount()));
							atLastPage = studyBooks.getStudyCount().equals(String.valueOf(mAdapter_StudyBook.getCount()));
						}

				};
			}

		/**
		 * 收录本书的书架的处理模块Handler
		 */
		private MySimpleJsonHttpResponseHandler<SameBookshelfs> getResponseHandler_GetBookShelf()
			{
				return new MySimpleJsonHttpResponseHandler<SameBookshelfs>(this,SameBookshelfs.class)

				{

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, SameBookshelfs errorResponse)
						{
							super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
							mListView.onRefreshComplete();
							MyProgressDialogUtil.dismissDialog();
						}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							SameBookshelfs shelfsContainsBook)
						{
							super.onSuccess(statusCode, headers, rawJsonResponse, shelfsContainsBook);
							mListView.onRefreshComplete();
							MyProgressDialogUtil.dismissDialog();
							// Same pattern as the other handlers: append the non-empty page, then
							// show the total and decide whether this is the last page.
							if (!shelfsContainsBook.getTags().isEmpty())
								{
									mAdapter_ShelfContainsBook.getArrayList().addAll(shelfsContainsBook.getTags());
									mAdapter_ShelfContainsBook.notifyDataSetChanged();
								}
							subTitle.setText(String.format("收录本书的书架(%s)", shelfsContainsBook.getTagsCount()));

							atLastPage = shelfsContainsBook.getTagsCount().equals(
									mAdapter_ShelfContainsBook.getCount());
						}

				};
			}

		/**
		 * 本书的推荐用户的处理模块Handler
		 */
		private MySimpleJsonHttpResponseHandler_Refresh<BookReferrers> getResponseHandler_BookReferrers()
			{
				return new MySimpleJsonHttpResponseHandler_Refresh<BookReferrers>(BookReferrers.class)

				{

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, BookReferrers errorResponse)
						{
							super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
							mListView.onRefreshComplete();
							MyProgressDialogUtil.dismissDialog();
						}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							BookReferrers response)
						{
							super.onSuccess(statusCode, headers, rawJsonResponse, response);
							mListView.onRefreshComplete();
							MyProgressDialogUtil.dismissDialog();
							// The recommenders from this page are added after those already
							// listed.
							if (!response.getRecommendBooks().isEmpty())
								{
									mAdapter_BookReferrers.getArrayList().addAll(response.getRecommendBooks());
									mAdapter_BookReferrers.notifyDataSetChanged();
								}
							subTitle.setText(String.format("推荐这本书的人(%s)", response.getRecommendCount()));
							// The recommend count is a String, so the adapter count is turned into
							// a String before the equals check.
							atLastPage = response.getRecommendCount()
									.equals(String.valueOf(mAdapter_BookReferrers.getCount()));
						}
				};
			}

		@Override
		public void onClick(View v)
			{
				// Only the back button is handled, and it goes through onBackPressed so it behaves
				// like the system back key.
				switch (v.getId())
					{
					case R.id.back:

						onBackPressed();

						break;
					}
			}
	}
