/*
 * Builds a book-discovery screen from two server requests: a banner list for the top pager and a
 * list of recommendation sections for the bottom container. refreshScrollView enters both request
 * paths as pending in loadState and sends both GETs. Each response handler, on success or failure,
 * marks its own path done and calls completeLoadData, which closes the progress dialog and ends
 * the pull-to-refresh once MyApplicationUtil.getActivityLoadState accepts the map. Bottom sections
 * are chosen per item by TNID and inflated into Bottom_Content; banner pages are plain views whose
 * backgrounds arrive asynchronously, paired with indicator dots that are recoloured on page
 * change. Both onCreate and a pull gesture go through loadData.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.ActionRels;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.FindConfigRecBook;
import com.dorlarel.feimang.bean.FriendDynamics;
import com.dorlarel.feimang.bean.GetIndexConfig_S;
import com.dorlarel.feimang.bean.GuessLikeBooks;
import com.dorlarel.feimang.bean.NewsBooks;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.bean.TagBooks;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 书籍发现
 */
public class BooksActivity extends MyBaseActivity implements
		OnClickListener,OnRefreshListener<ScrollView> {

	/**
	 * Maps each request path to whether its response has arrived: refreshScrollView seeds entries
	 * with false and the handlers flip them to true. Keys must match the handler strings character
	 * for character, including query strings and trailing slashes.
	 */
	private HashMap<String, Boolean> loadState = new HashMap<String, Boolean>();
	private LayoutInflater mLayoutInflater;
	/**
	 * Receives one inflated section per bottom item; it is emptied on each refresh before the
	 * bottom request is sent, so sections do not pile up across refreshes.
	 */
	private LinearLayout Bottom_Content;// 底部的内容
	private PullToRefreshScrollView mPullRefreshScrollView;// 下拉刷新控件
	/**
	 * Holds the account token read in initContentView, and the bottom request sends it as both
	 * token and Userid.
	 */
	private String uid;// 用户账号
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_books);
		// resetActivityLayout looks up the root view by id, so it must follow setContentView.
		// initContentView then finds the views and registers the refresh listener before loadData
		// starts the requests whose callbacks use them.
		resetActivityLayout();
		initContentView();
		loadData();
	}

	private void initContentView() {
		// Read once, so a token change later is not seen by the bottom request until the activity
		// is created again.
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		Bottom_Content = (LinearLayout) findViewById(R.id.content);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.new_activity_books);
		// The activity itself is the listener; its onRefresh simply calls loadData again.
		mPullRefreshScrollView.setOnRefreshListener(this);
		mLayoutInflater = getLayoutInflater();
	}

	private void loadData() {
		// The dialog is attached to the hosting activity returned by getParent(), as onBackPressed
		// also defers to the host. It is dismissed either in setChildView or in completeLoadData.
		MyProgressDialogUtil.showProgressDialog(getParent(), null, null);
		refreshScrollView();
	}

	/**
	 * 刷新页面的顶部和底部内容
	 */
	private void refreshScrollView() {
		// Both paths are entered as pending before either request is sent, so whichever response
		// arrives first still finds the other one recorded as not done.
		loadState.put("/api/FindConfig/GetIndexConfig?top=0", false);
		loadState.put("/api/FindConfig/GetFindConfigRecBook_SecondEdition",
				false);
		getIndexConfig_s();// 顶部的内容
		// Old sections are removed here rather than in the handler. The banner request was already
		// sent a line earlier, but its callback only touches the ViewPager and dot row, not this
		// container.
		Bottom_Content.removeAllViews();
		GetFindConfigRecBook_SecondEdition();// 底部的内容
	}

	/**
	 * 获取底部的内容
	 */
	private void GetFindConfigRecBook_SecondEdition() {
		String url = MyHttpClient
				.getAbsoluteUrl("/api/FindConfig/GetFindConfigRecBook_SecondEdition");
		RequestParams params = new RequestParams();
		// token and Userid both carry uid; datetime is the current time in whole seconds, e.g.
		// 5500 ms since the epoch becomes 5.
		params.put("token", uid);
		params.put("datetime", System.currentTimeMillis() / 1000);
		params.put("Userid", uid);
		MyHttpClient.get(this, url, null, params,
				GetFindConfigRecBook_responseHandler());
	}

	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<FindConfigRecBook>> GetFindConfigRecBook_responseHandler() {
		// The anonymous TypeToken subclass captures the generic type ArrayList<FindConfigRecBook>
		// so the base handler can parse the JSON array into it, which a plain class literal cannot
		// express.
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<FindConfigRecBook>>(
				new TypeToken<ArrayList<FindConfigRecBook>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<FindConfigRecBook> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				// A failure is recorded as done too; without this the path would stay false in
				// loadState and the completion check could never pass.
				loadState
						.put("/api/FindConfig/GetFindConfigRecBook_SecondEdition",
								true);
				completeLoadData();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<FindConfigRecBook> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// Sections are built before the path is marked done, so they are already in place
				// when completeLoadData may close the dialog and end the refresh.
				setChildView(response);
				loadState
						.put("/api/FindConfig/GetFindConfigRecBook_SecondEdition",
								true);
				completeLoadData();
			}
		};
	}
	
	/**
	 * 设置底部的子布局
	 */
	private void setChildView(ArrayList<FindConfigRecBook> response) {
		// Items are added in response order. TNID 1 selects the guess-you-like section and 2 the
		// friend-activity section; every other value, e.g. 7, is built as a tag section of new
		// books.
		for (FindConfigRecBook findCRBook : response) {
			switch (findCRBook.getTNID()) {
			case 1:
				// 猜你喜欢
				setGuessLayout(findCRBook);
				break;
			case 2:
				// 好友动态
				setFriendsLayout(findCRBook);
				break;
			default:
				// 剩下的都是新书推荐
				setNewBookRecommendLayout(findCRBook);
				break;
			}
		}
		// Dismissed here once all sections exist, independent of loadState, so the dialog can
		// close before the banner response arrives.
		MyProgressDialogUtil.dismissDialog();
	}
	/**
	 * 设置猜你喜欢的布局
	 */
	private void setGuessLayout(FindConfigRecBook findCRBook) {
		// A section whose book list is empty is skipped entirely, so no bare header appears;
		// otherwise the whole section is clickable.
		if (findCRBook.getGuessLikeBooks().getBooks().size() == 0)
			return;
		LinearLayout guesslike = (LinearLayout) mLayoutInflater.inflate(
				R.layout.activity_books_bottomhalf_guesslike, null);
		guesslike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(BooksActivity.this,
						GuessLikeActivity.class));

			}
		});
		TextView title = (TextView) guesslike.findViewById(R.id.title);
		title.setText(findCRBook.getTagName());
		setGuessLikeBooksView_New(
				(LinearLayout) guesslike.findViewById(R.id.GuessLikeBooks),
				findCRBook.getGuessLikeBooks());
		Bottom_Content.addView(guesslike);
	}
	
	/**
	 * 设置好友动态的布局
	 */
	private void setFriendsLayout(final FindConfigRecBook findCRBook) {
		// Unlike the other sections this one is added even when the dynamics list is empty, and
		// only its header, not the whole section, opens FriendDynamicsActivity with the tag name.
		LinearLayout friend = (LinearLayout) mLayoutInflater.inflate(
				R.layout.activity_books_bottomhalf_friendrecommand, null);
		TextView title = (TextView) friend.findViewById(R.id.title);
		title.setText(findCRBook.getTagName());
		friend.setTag(findCRBook.getFriendDynamics());

		friend.findViewById(R.id.FriendRecommand_header).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(BooksActivity.this,
								FriendDynamicsActivity.class);
						intent.putExtra("TagName", findCRBook.getTagName());
						startActivity(intent);
					}
				});
		setFriendRecommandBooksView_New(
				(LinearLayout) friend.findViewById(R.id.FriendRecommandBooks),
				findCRBook.getFriendDynamics());
		Bottom_Content.addView(friend);
	}
	
	/**
	 * 设置好友动态列表
	 */
	private void setFriendRecommandBooksView_New(LinearLayout Layout,
			ArrayList<FriendDynamics> friendDynamics) {
		// Cleared first, so calling it again on the same layout replaces rows instead of appending
		// them.
		Layout.removeAllViews();
		for (FriendDynamics friendDynamic : friendDynamics) {
			// Exactly one book uses the single-book card, which can also show a recommendation
			// reason; any other count, including zero, goes to the multi-book card.
			if (friendDynamic.getBookCount() == 1) {
				Layout.addView(setFriendDynamicsView_one(friendDynamic));
			} else {
				Layout.addView(setFriendDynamicsView_more(friendDynamic));
			}
		}
	}
	
	/**
	 * 设置好友动态多本书的布局
	 */
	private View setFriendDynamicsView_more(FriendDynamics friendDynamic) {
		// Kept final because the per-slot click listeners read it later; each listener looks up
		// its book by a fixed index at click time.
		final ArrayList<ActionRels> actionRels = friendDynamic.getActionRels();

		View view = mLayoutInflater.inflate(R.layout.layout_friendactionbook_more,
				null);
		final UserStudy userStudy = friendDynamic.getUserStudy();
        
		//设置用户信息
		view.findViewById(R.id.user_info).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(BooksActivity.this,
	                        StudyBookActivity_v2.class);
	                StudyBook studyBook = new StudyBook();
	                studyBook.setUserID(userStudy.getUserID());
	                studyBook.setNickName(userStudy.getNickName());
	                intent.putExtra("extra", studyBook);
	                startActivity(intent);
			}
		});
		//设置用户头像
		ImageLoader.getInstance().displayImage(userStudy.getUserHead(),
				(ImageView)view.findViewById(R.id.roundHeadImage), MyApplicationUtil.getImageOptions());
       
		//设置用户名
		TextView userName= (TextView) view.findViewById(R.id.userName);
		userName.setText(userStudy.getNickName());
		
		//设置时间
		TextView time= (TextView) view.findViewById(R.id.time);
		time.setText(friendDynamic.getStringDate());

		//设置动作
		TextView action= (TextView) view.findViewById(R.id.action);
		// The text uses the reported count, which can exceed the four slots; e.g. a count of 6
		// reads as six books while only four covers appear.
		action.setText("添加了"+friendDynamic.getBookCount()+"本书到书房");
		
		// 从第四本书依次向前填充
		switch (friendDynamic.getBookCount()) {
		case 1:
			break;
		default:
			ImageView Cover4 = (ImageView) view.findViewById(R.id.four_Cover);
			Book book4=actionRels.get(3).getBook();
			ImageLoader.getInstance()
	                .displayImage(actionRels.get(3).getBook().getCover(), Cover4,
	                        MyApplicationUtil.getImageOptions());
			view.findViewById(R.id.four).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BooksActivity.this,
							BookDetailActivity.class);
					intent.putExtra("extra", actionRels.get(3).getBook());
					startActivity(intent);
				}
			});
			TextView BookName4 = (TextView) view.findViewById(R.id.four_BookName);
			BookName4.setText(actionRels.get(3).getBook().getBookName());
		case 3:
			ImageView Cover3 = (ImageView) view.findViewById(R.id.three_Cover);

			ImageLoader.getInstance()
					.displayImage(actionRels.get(2).getBook().getCover(),
							Cover3, MyApplicationUtil.getImageOptions());
		    view.findViewById(R.id.three).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BooksActivity.this,
							BookDetailActivity.class);
					intent.putExtra("extra", actionRels.get(2).getBook());
					startActivity(intent);
				}
			});
		    TextView BookName3 = (TextView) view.findViewById(R.id.three_BookName);
			BookName3.setText(actionRels.get(2).getBook().getBookName());
		case 2:
			ImageView Cover2 = (ImageView) view.findViewById(R.id.two_Cover);

			ImageLoader.getInstance()
					.displayImage(actionRels.get(1).getBook().getCover(),
							Cover2, MyApplicationUtil.getImageOptions());
			 view.findViewById(R.id.two).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BooksActivity.this,
								BookDetailActivity.class);
						intent.putExtra("extra", actionRels.get(1).getBook());
						startActivity(intent);
					}
				});
			 TextView BookName2 = (TextView) view.findViewById(R.id.two_BookName);
			 BookName2.setText(actionRels.get(1).getBook().getBookName());
			 break;
		}
		    // Slot one is filled for every count, after the switch, from index 0.
		    ImageView Cover1 = (ImageView) view.findViewById(R.id.one_Cover);
		
		    ImageLoader.getInstance()
			        .displayImage(actionRels.get(0).getBook().getCover(),
					        Cover1, MyApplicationUtil.getImageOptions());
		    view.findViewById(R.id.one).setOnClickListener(new OnClickListener() {
	
		    	@Override
		    	public void onClick(View v) {
		    		Intent intent = new Intent(BooksActivity.this,
		    				BookDetailActivity.class);
		    		intent.putExtra("extra", actionRels.get(0).getBook());
		    		startActivity(intent);
		    	}
	   	});
		    TextView BookName1 = (TextView) view.findViewById(R.id.one_BookName);
		    BookName1.setText(actionRels.get(0).getBook().getBookName());
		 
		// A second fall-through hides unused slots with INVISIBLE, which keeps their space so the
		// row keeps its layout: count 2 hides three and then four, count 3 hides only four, any
		// other count hides none.
		switch (friendDynamic.getBookCount()) {
		case 2:
			view.findViewById(R.id.three).setVisibility(View.INVISIBLE);
		case 3:
			view.findViewById(R.id.four).setVisibility(View.INVISIBLE);
		default:
			break;
		}
		
		return view;
	}
	/**
	 * 设置好友动态只有一本书的布局
	 */
	private View setFriendDynamicsView_one(FriendDynamics friendDynamic) {
		View view = mLayoutInflater.inflate(R.layout.layout_friendactionbook_one,
				null);
		final UserStudy userStudy = friendDynamic.getUserStudy();
		// Only the first action entry is read, since this card shows a single book.
		ActionRels actionRels= friendDynamic.getActionRels().get(0);
        
		//设置用户信息
		view.findViewById(R.id.user_info).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(BooksActivity.this,
	                        StudyBookActivity_v2.class);
	                StudyBook studyBook = new StudyBook();
	                studyBook.setUserID(userStudy.getUserID());
	                studyBook.setNickName(userStudy.getNickName());
	                intent.putExtra("extra", studyBook);
	                startActivity(intent);
			}
		});
		final Book book= actionRels.getBook();
		//设置用户头像
		ImageLoader.getInstance().displayImage(userStudy.getUserHead(),
				(ImageView)view.findViewById(R.id.roundHeadImage), MyApplicationUtil.getImageOptions());
       
		//设置用户名
		TextView userName= (TextView) view.findViewById(R.id.userName);
		userName.setText(userStudy.getNickName());
		
		//设置时间
		TextView time= (TextView) view.findViewById(R.id.time);
		time.setText(friendDynamic.getStringDate());
        
		//设置动作
		TextView action= (TextView) view.findViewById(R.id.action);
		TextView reason=(TextView) view.findViewById(R.id.recommend_reason);
		//actionFlg为0是添加书到书房
		if(friendDynamic.getActionFlg()==0){
			action.setText("添加了1本书到书房");
			reason.setVisibility(View.GONE);
		}else{
			action.setText("推荐了1本书");
			reason.setText(actionRels.getBookReview().getReviewContent());
		}
		
		//设置图书体栏
		//封面
		ImageView Cover = (ImageView) view.findViewById(R.id.Cover);
				ImageLoader.getInstance()
						.displayImage(book.getCover(), Cover,
								MyApplicationUtil.getImageOptions());
		//书名
		TextView BookName= (TextView) view.findViewById(R.id.BookName);
		BookName.setText(book.getBookName());
				
		//设置描述
		TextView explain= (TextView) view.findViewById(R.id.explain);
		// The description line is cleared for every card.
		explain.setText("");
		//作者以及作者出版信息
		TextView Author= (TextView) view.findViewById(R.id.author);
		// A static helper on Book composes the author and publication line from the book.
		Author.setText(Book.getAuthorAndPublisherDate(book));
		view.findViewById(R.id.bookcontent).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail screen receives a new Book carrying only the BookID, whereas the
				// multi-book card and the list rows pass the full book object.
				Book bookintent = new Book();
				bookintent.setBookID(book.getBookID());
                Intent intent = new Intent(BooksActivity.this,
                        BookDetailActivity.class);
                intent.putExtra("extra", bookintent);
                startActivity(intent);
				 
			}
		});
		return view;
	}
	/**
	 * 设置新书推荐的布局
	 */
	private void setNewBookRecommendLayout(final FindConfigRecBook findCRBook) {
		// Empty tag sections are skipped; a click passes the TNID and tag name so NewbookActivity
		// can show the same tag.
		if (findCRBook.getTagBooks().isEmpty())
			return;
		LinearLayout newBooksSection = (LinearLayout) mLayoutInflater.inflate(
				R.layout.activity_books_bottomhalf_newsbook, null);
		newBooksSection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BooksActivity.this,
						NewbookActivity.class);
				intent.putExtra("tnid", findCRBook.getTNID());
				intent.putExtra("TagName", findCRBook.getTagName());
				startActivity(intent);

			}
		});
		TextView title = (TextView) newBooksSection.findViewById(R.id.title);
		title.setText(findCRBook.getTagName());
		setNewBooksRecommedView_New(
				(LinearLayout) newBooksSection.findViewById(R.id.GetNewsIndexList),
				findCRBook.getTagBooks());
		Bottom_Content.addView(newBooksSection);
	}
	private void setNewBooksRecommedView_New(LinearLayout Layout,
			ArrayList<TagBooks> TagBooks) {
		Layout.removeAllViews();
		for (TagBooks tagBooks : TagBooks) {
			// Reuses the guess-like row layout; setBookViewTagBook fills its BookAccording line
			// with the tag book's grounds.
			View view = mLayoutInflater.inflate(R.layout.layou_guesslikebook,
					null);
			setBookViewTagBook(tagBooks, view);
			Layout.addView(view);
		}
	}

	/**
	 * 获取获取首页配置
	 */
	private void getIndexConfig_s() {

		String url = MyHttpClient
				.getAbsoluteUrl("/api/FindConfig/GetIndexConfig?top=0");
		// No request params: top=0 sits in the URL, and that whole string is also the loadState
		// key.
		MyHttpClient.get(this, url, null, null, getResponseHandler());
	}

	protected MySimpleJsonHttpResponseHandler_Refresh<ArrayList<GetIndexConfig_S>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<GetIndexConfig_S>>(
				new TypeToken<ArrayList<GetIndexConfig_S>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<GetIndexConfig_S> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				loadState.put("/api/FindConfig/GetIndexConfig?top=0", true);
				completeLoadData();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse,
					ArrayList<GetIndexConfig_S> configs) {
				super.onSuccess(statusCode, headers, rawJsonResponse, configs);
				// On success the path is marked done and the completion check runs before the
				// banner is built, so the dialog may close first.
				loadState.put("/api/FindConfig/GetIndexConfig?top=0", true);
				completeLoadData();
				// Any exception while building the banner is only printed, and an empty list
				// leaves the pager as it was.
				try {
					if (!configs.isEmpty())
						setIndexConfigView(configs);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * 数据加载完成
	 */
	private void completeLoadData() {
		// Runs after every response. Only when getActivityLoadState accepts the map does it
		// dismiss the dialog, empty the map and end the pull-to-refresh animation; emptying means
		// the next refresh starts from a fresh map.
		if (MyApplicationUtil.getActivityLoadState(loadState)) {
			MyProgressDialogUtil.dismissDialog();
			loadState.clear();
			mPullRefreshScrollView.onRefreshComplete();
		}
	}

	private void setIndexConfigView(ArrayList<GetIndexConfig_S> configs) {
		ViewPager viewPager = (ViewPager) findViewById(R.id.ViewPager);
		// Each refresh installs a new adapter, and getPages rebuilds the dot row at the same time,
		// so dots and pages stay equal in number.
		viewPager.setAdapter(new BannerPagerAdapter(getPages(configs)));
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int arg0) {
				setDotSelected(arg0);
			}
		});
		// A new adapter starts at page 0, so the first dot is highlighted to match.
		setDotSelected(0);
	}

	private void setDotSelected(int selected) {
		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.ViewGroup);
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View stateView = viewGroup.getChildAt(i);
			// The cast requires each dot background to be a GradientDrawable, which depends on
			// what dot_page inflates to. The selected index turns green and the rest grey; e.g.
			// selecting 2 of 4 colours dot 2 and greys dots 0, 1 and 3.
			GradientDrawable graDrawable = (GradientDrawable) stateView
					.getBackground();

			if (selected == i) {
				graDrawable.setColor(Color.parseColor("#33ad6c"));
			} else {
				graDrawable.setColor(Color.parseColor("#d5d5d7"));
			}
		}

	}

	/**
	 * Banner集合
	 */
	private View[] getPages(ArrayList<GetIndexConfig_S> configs) {
		((LinearLayout) findViewById(R.id.ViewGroup)).removeAllViews();
		int len = configs.size();
		View[] views = new View[len];
		for (int i = 0; i < views.length; i++) {
			try {
				// Each page is a bare View whose background is set only when the banner bitmap
				// arrives, so until then, or if loading fails, the page is blank.
				final View view = new View(this);
				views[i] = view;
				ImageLoader.getInstance().loadImage(
						configs.get(i).getConBanner(),
						MyApplicationUtil.getImageOptions(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {

							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								view.setBackgroundDrawable(new BitmapDrawable(
										getResources(), arg2));

							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {

							}
						});
				// The config is stored as the tag so the click listener reads it back from the
				// clicked view.
				view.setTag(configs.get(i));
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GetIndexConfig_S indexConfig_S = (GetIndexConfig_S) v
								.getTag();
						// ClientType 1 opens a book with ConParameters as its BookID, 2 opens a
						// user's study with it as UserID, and any other type does nothing on
						// click.
						switch (indexConfig_S.getClientType()) {
						case 1:
							// 点击的是书籍
							Book book = new  Book();
							book.setBookID(indexConfig_S.getConParameters());
							Intent intent = new Intent(BooksActivity.this,
									BookDetailActivity.class);
							intent.putExtra("extra", book);
							startActivity(intent);
							break;
						case 2:
							// 点击的是用户
							StudyBook studyBook = new StudyBook();
							studyBook.setUserID(indexConfig_S.getConParameters());
							Intent intent2 = new Intent(BooksActivity.this,
									StudyBookActivity_v2.class);
							intent2.putExtra("extra", studyBook);
							startActivity(intent2);
							break;
						default:
							break;
						}

					}
				});
				// One dot per page, added in page order, so dot i matches page i in
				// setDotSelected.
				increatADot();// 添加状态小圆圈
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return views;
	}

	/**
	 * 新增一个点
	 */
	private void increatADot() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 5 is converted with dp2px and used as the left and right margin, so neighbouring dots sit
		// apart.
		params.setMargins(MyApplicationUtil.dp2px(5), 0,
				MyApplicationUtil.dp2px(5), 0);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(params);
		// This drawable is the background that setDotSelected later casts to GradientDrawable and
		// recolours.
		imageView.setBackgroundResource(R.drawable.dot_page);
		((LinearLayout) findViewById(R.id.ViewGroup)).addView(imageView);
	}

	/**
	 * 猜你喜欢
	 */
	private void getGuessLikeBooks() {
		String url = MyHttpClient
				.getAbsoluteUrl("/api/FindConfig/GetGuessLikeBooks2?token=%1$s&top=%2$d");
		// %1$s receives the account token and %2$d the count 3, so a token t gives a query of
		// token=t&top=3.
		url = String.format(url, MyApplicationUtil.getMyFeimangAccount()
				.getToken(), 3);
		MyHttpClient.get(this, url, null, null,
				getResponseHandler_GetGuessLikeBooks());
	}

	/**
	 * 猜你喜欢的回调函数
	 */
	private MySimpleJsonHttpResponseHandler_Refresh<GuessLikeBooks> getResponseHandler_GetGuessLikeBooks() {
		return new MySimpleJsonHttpResponseHandler_Refresh<GuessLikeBooks>(
				GuessLikeBooks.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, GuessLikeBooks response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// Marks its key done and runs the completion check before filling views; an empty
				// or unparsable result hides the GuessLike block instead.
				loadState.put("/api/FindConfig/GetGuessLikeBooks", true);
				completeLoadData();
				if (this.isEmpty(response)) {
					findViewById(R.id.GuessLike).setVisibility(View.GONE);
				} else {
					setGuessLikeBooksView(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				loadState.put("/api/FindConfig/GetGuessLikeBooks", true);
				completeLoadData();
			}

			// Returns false only when the book list exists and is non-empty; a null response or
			// list throws inside the try and is reported as empty.
			private boolean isEmpty(GuessLikeBooks response) {
				try {
					if (!response.getBooks().isEmpty()) {
						return false;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		};
	}

	/**
	 * 设置猜你喜欢的布局_New
	 */
	private void setGuessLikeBooksView_New(LinearLayout Layout,
			GuessLikeBooks likeBooks) {
		Layout.removeAllViews();

		ArrayList<Book> Books = likeBooks.getBooks();
		for (Book book : Books) {
			View view = mLayoutInflater.inflate(R.layout.layou_guesslikebook,
					null);
			// The reason line is hidden here even though setBookView still fills its text.
			view.findViewById(R.id.BookAccording).setVisibility(View.GONE);
			setBookView(book, view);
			Layout.addView(view);

		}
	}

	/**
	 * 设置猜你喜欢的布局
	 */
	private void setGuessLikeBooksView(GuessLikeBooks likeBooks) {
		// Unlike the _New variant, this writes into the activity's own GuessLikeBooks container
		// and keeps the reason line visible.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.GuessLikeBooks);
		linearLayout.removeAllViews();
		ArrayList<Book> books = likeBooks.getBooks();
		for (Book book : books) {
			View view = getLayoutInflater().inflate(R.layout.layou_guesslikebook,
					null);
			setBookView(book, view);
			linearLayout.addView(view);

		}
	}

	/**
	 * 设置好友推荐列表
	 */
	private void setFriendRecommandView(View view, Book book) {
		// Each field below is set in its own try, so a failure on one field still lets the others
		// show.
		view.setTag(book);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BooksActivity.this,
						BookDetailActivity.class);
				intent.putExtra("extra", (Book) v.getTag());
				startActivity(intent);

			}
		});
		try {
			ImageView Cover = (ImageView) view.findViewById(R.id.Cover);
			ImageLoader.getInstance()
					.displayImage(book.getCover(), Cover,
							MyApplicationUtil.getImageOptions());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			TextView BookName = (TextView) view.findViewById(R.id.BookName);
			BookName.setText(book.getBookName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			TextView Author = (TextView) view.findViewById(R.id.Author);
			Author.setText(String.format("作者:%1$s", book.getAuthor()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			StringBuilder builder = new StringBuilder();
			// Publisher and publication date are joined by "/" only when both are non-empty: "P"
			// and "D" give "P/D", only "D" gives "D", and neither gives an empty label.
			if (!TextUtils.isEmpty(book.getPublisher()))
				builder.append(book.getPublisher());
			if (!TextUtils.isEmpty(book.getPubDate())) {
				if (!TextUtils.isEmpty(builder))
					builder.append("/");
				builder.append(book.getPubDate());
			}
			TextView Publisher = (TextView) view.findViewById(R.id.Publisher);
			Publisher.setText(builder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			TextView StudyCount = (TextView) view.findViewById(R.id.StudyCount);
			StudyCount.setText(String.format("%1$d人推荐这本书", book.getStudyCount()));
			// The book also goes on the count label, so tapping the count opens the readers of
			// that book instead of the book detail.
			StudyCount.setTag(book);
			StudyCount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击推荐这本书的人
					Intent intent = new Intent(BooksActivity.this,
							GetSameBookStudyActivity.class);
					intent.putExtra("extra", (Book) v.getTag());
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置标签书籍的内容布局
	 */
	private void setBookViewTagBook(TagBooks tagBook, View view) {
		final Book book = tagBook.getBook();
		view.setTag(book);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BooksActivity.this,
						BookDetailActivity.class);
				intent.putExtra("extra", (Book) v.getTag());
				startActivity(intent);
			}
		});
		ImageView Cover = (ImageView) view.findViewById(R.id.Cover);
		ImageLoader.getInstance()
				.displayImage(book.getCover(), Cover,
						MyApplicationUtil.getImageOptions());
		TextView BookName = (TextView) view.findViewById(R.id.BookName);
		BookName.setText(book.getBookName());
		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		// The average is halved for the rating bar, e.g. 8.6 shows as 4.3.
		ratingBar.setRating((float) book.getAverage() / 2);
		TextView Author = (TextView) view.findViewById(R.id.Author);
		Author.setText(Book.getAuthorAndPublisherDate(book));
		TextView BookAccording = (TextView) view.findViewById(R.id.BookAccording);
		// There is no try block here, unlike setBookView, so a missing view or book makes the
		// whole call throw.
		BookAccording.setText(tagBook.getBookGrounds());
	}

	/**
	 * 设置books内容布局
	 */
	private void setBookView(final Book book, View view) {
		view.setTag(book);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BooksActivity.this,
						BookDetailActivity.class);
				intent.putExtra("extra", (Book) v.getTag());
				startActivity(intent);
			}
		});
		// One try covers every field, so the first failure skips all fields after it.
		try {
			ImageView Cover = (ImageView) view.findViewById(R.id.Cover);
			ImageLoader.getInstance()
					.displayImage(book.getCover(), Cover,
							MyApplicationUtil.getImageOptions());
			TextView BookName = (TextView) view.findViewById(R.id.BookName);
			BookName.setText(book.getBookName());
			RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
			ratingBar.setRating((float) book.getAverage() / 2);
			TextView Author = (TextView) view.findViewById(R.id.Author);
			Author.setText(Book.getAuthorAndPublisherDate(book));
			TextView BookAccording = (TextView) view
					.findViewById(R.id.BookAccording);
			// Here the reason line shows the book's CorBookName.
			BookAccording.setText(book.getCorBookName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新书推荐
	 */
	private void getNewsIndexList() {
		String url = MyHttpClient
				.getAbsoluteUrl("/api/FindConfig/GetNewsIndexList/");
		RequestParams params = new RequestParams();
		// The row window 0 to 3 and top 3 are all sent as strings.
		params.put("BeginRow", "0");
		params.put("EndRow", "3");
		params.put("top", "3");
		MyHttpClient.get(this, url, null, params,
				getResponseHandler_GetNewsIndexList());
	}

	/**
	 * 新书推荐回调函数
	 */
	private MySimpleJsonHttpResponseHandler_Refresh<NewsBooks> getResponseHandler_GetNewsIndexList() {
		return new MySimpleJsonHttpResponseHandler_Refresh<NewsBooks>(
				NewsBooks.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, NewsBooks response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The key keeps the trailing slash so it matches the request path exactly.
				loadState.put("/api/FindConfig/GetNewsIndexList/", true);
				completeLoadData();
				if (this.isEmpty(response)) {
					findViewById(R.id.NewsBook).setVisibility(View.GONE);
				} else {
					setNewsIndexListView(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				loadState.put("/api/FindConfig/GetNewsIndexList/", true);
				completeLoadData();
			}

			// Same rule as the guess-like check: only a present, non-empty list counts as not
			// empty.
			private boolean isEmpty(NewsBooks response) {
				try {
					if (!response.getNewsBooks().isEmpty()) {
						return false;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		};
	}

	/**
	 * 设置新书推荐
	 */
	private void setNewsIndexListView(NewsBooks newsBooks) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.GetNewsIndexList);
		linearLayout.removeAllViews();
		ArrayList<Book> books = newsBooks.getNewsBooks();
		for (Book book : books) {
			View view = getLayoutInflater().inflate(R.layout.layou_guesslikebook,
					null);
			setBookView(book, view);
			linearLayout.addView(view);

		}
	}

	/**
	 * 好友推荐
	 */
	private void getFriendRecommandBooks() {
		String url = MyHttpClient
				.getAbsoluteUrl("/api/FindConfig/FriendRecommandBooks");
		RequestParams params = new RequestParams();
		// The token is read fresh from the account here rather than from the cached uid.
		params.put("token", MyApplicationUtil.getMyFeimangAccount().getToken());
		params.put("BeginRow", "0");
		params.put("EndRow", "3");
		params.put("top", "3");
		MyHttpClient.get(this, url, null, params,
				getResponseHandler_FriendRecommandBooks());
	}

	/**
	 * 好友推荐回调函数
	 */
	private MySimpleJsonHttpResponseHandler_Refresh<NewsBooks> getResponseHandler_FriendRecommandBooks() {
		// Friend recommendations are parsed into NewsBooks and read through getNewsBooks, just
		// like the new-books list.
		return new MySimpleJsonHttpResponseHandler_Refresh<NewsBooks>(
				NewsBooks.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, NewsBooks response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				loadState.put("/api/FindConfig/FriendRecommandBooks", true);
				completeLoadData();
				if (this.isEmpty(response)) {
					findViewById(R.id.FriendRecommand).setVisibility(View.GONE);
				} else {
					setFriendRecommandBooksView(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				loadState.put("/api/FindConfig/FriendRecommandBooks", true);
				completeLoadData();
			}

			private boolean isEmpty(NewsBooks response) {
				try {
					if (!response.getNewsBooks().isEmpty()) {
						return false;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		};
	}

	/**
	 * 设置好友推荐列表
	 */
	private void setFriendRecommandBooksView(NewsBooks newsBooks) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.FriendRecommandBooks);
		linearLayout.removeAllViews();
		ArrayList<Book> books = newsBooks.getNewsBooks();
		for (Book book : books) {
			View view = getLayoutInflater().inflate(
					R.layout.getview_friendrecommandbook, null);
			setFriendRecommandView(view, book);
			linearLayout.addView(view);

		}
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the hosting activity, and super is not called, so the default finish
		// of this activity is skipped.
		getParent().onBackPressed();
	}

	private final class BannerPagerAdapter extends PagerAdapter {

		private View[] views;

		public BannerPagerAdapter(View[] views) {
			this.views = views;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built up front; instantiateItem only attaches the stored view and returns
			// that view as the page key.
			View view = views[position];
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the same stored view so it can be attached again when the page comes back,
			// since a view can have only one parent.
			container.removeView(views[position]);
		}

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View v1, Object v2) {
			// Identity comparison works because instantiateItem returns the view itself as the
			// key.
			return v1 == v2;
		}
	}

	private void resetActivityLayout() {

		// Hands setContentView_Override the parent of the root view found after setContentView,
		// together with a freshly inflated copy of the same layout.
		MyApplicationUtil
				.setContentView_Override(findViewById(R.id.new_activity_books)
						.getParent(), this.getLayoutInflater().inflate(
						R.layout.new_activity_books, null));

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id to the full list screens; the NewsBook case opens NewbookActivity
		// without the tnid and TagName extras that the section click adds.
		switch (v.getId()) {
		case R.id.FriendRecommand:
			startActivity(new Intent(this, FriendRecommandActivity.class));
			break;
		case R.id.GuessLike:

			startActivity(new Intent(this, GuessLikeActivity.class));
			break;
		case R.id.NewsBook:
			startActivity(new Intent(this, NewbookActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull shows the dialog again and restarts both requests; completeLoadData later ends
		// the refresh animation.
		loadData();		
	}

	
}
