/*
 * Builds a pull-to-refresh screen of recommended reading groups, each a card holding up to several
 * study-book cards with their first four books, loaded from the server. onCreate reads the user
 * id, rebuilds the layout, wires the refresh view and calls loadData. loadData shows a progress
 * dialog, marks the config request pending in loadState and fires the GET. Each response handler
 * marks its endpoint finished and calls completeLoadData, which closes the dialog and ends the
 * refresh once all entries are done. The page and atLastPage fields drive the paged list request
 * used when pulling up, and the attention buttons toggle their selected state from the server's
 * reply.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.MyApplication;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.Attention;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.ConfigRecStudy;
import com.dorlarel.feimang.bean.RecommendationStudy;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.view.RoundImageView;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class RecommendActivity extends MyBaseActivity
		implements
		PullToRefreshBase.OnRefreshListener2<ScrollView>,View.OnClickListener {
	/**
	 * Rows requested per page; page n covers rows n*10+1 through n*10+10.
	 */
	private static final int COUNT = 10;// 加载下一页的数据量

	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Set once a page comes back with fewer than COUNT items; onPullUpToRefresh then only ends the
	 * refresh instead of requesting more.
	 */
	private boolean atLastPage;
	/**
	 * Zero-based page index read by getBeginRow and getEndRow; it advances only after a full page
	 * arrives.
	 */
	private int page;
	/**
	 * Maps each endpoint path to whether its request has finished: false when sent, true in the
	 * callback, and cleared once completeLoadData sees every entry done.
	 */
	private HashMap<String, Boolean> loadState=new HashMap<String, Boolean>();
	/**
	 * Read once in onCreate and sent as the Userid parameter of the config request.
	 */
	private String uid;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		// Must run before loadData, because getFindConfigRecStudy_SecondEdition puts uid into its
		// request parameters.
		uid=MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy().getUserID();
		resetActivityLayout();
		initContentView();
		loadData();
	}

	private void initContentView() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_recommend);
		mPullRefreshScrollView.setOnRefreshListener(this);
		// Only pulling from the start is enabled, so a pull-down reaches onPullDownToRefresh, and
		// the render methods see PULL_FROM_START and replace the whole list rather than appending.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void loadData() {
		// The dialog is attached to the grandparent activity, so this screen must be hosted two
		// levels deep inside parent activities or getParent() returns null here.
		MyProgressDialogUtil.showProgressDialog(getParent().getParent(),null,null);
		// 刷新书城界面数据
		loadState.put("/api/FindConfig/GetFindConfigRecStudy_SecondEdition", false);
		getFindConfigRecStudy_SecondEdition();
	}
	
	
	
	/**
	 * 新版书城推荐接口
	 */
	private void getFindConfigRecStudy_SecondEdition(){
		String url=MyHttpClient.getAbsoluteUrl("/api/FindConfig/GetFindConfigRecStudy_SecondEdition");
		RequestParams params=new RequestParams();
		params.put("Userid", uid);
		params.put("token", "123156415453145216");
		params.put("datetime", "156746187145");
		// Sent with no extra headers; the handler parses the JSON body into a list of
		// ConfigRecStudy.
		MyHttpClient.get(this, url, null, params, getResponseHandler_SecondEditon());
	}
	
	/**
	 * The anonymous TypeToken subclass keeps the full generic type ArrayList<ConfigRecStudy>, so
	 * the handler can parse the body into that list.
	 */
	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<ConfigRecStudy>> getResponseHandler_SecondEditon(){
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<ConfigRecStudy>>(new TypeToken<ArrayList<ConfigRecStudy>>() {}.getType()) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData,
					ArrayList<ConfigRecStudy> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// Failure also marks the endpoint finished, otherwise the progress dialog and
				// refresh spinner would never close.
				loadState.put("/api/FindConfig/GetFindConfigRecStudy_SecondEdition", true);
				completeLoadData();
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse,
					ArrayList<ConfigRecStudy> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (!response.isEmpty()) {
					Log.i("franer", response.get(0).toString());
				}
				Log.i("franer", "response.size():"+response.size());
				// Completion runs before rendering, so the dialog and spinner close even if
				// building the views throws.
				loadState.put("/api/FindConfig/GetFindConfigRecStudy_SecondEdition", true);
				completeLoadData();

				// An empty result leaves the views already on screen untouched.
				if (!response.isEmpty()) {
					setFindConfigRecStudy_SecondEdition(response);
				}
			}
			
		};
	}
	
	/**
	 * 设置视图
	 * @param response
	 */
	private void setFindConfigRecStudy_SecondEdition(ArrayList<ConfigRecStudy> response){
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.GetRecommendationStudyList);
		// In the start-pull mode the list is rebuilt from scratch; in any other mode new cards are
		// appended and another header is added on each call.
		if (mPullRefreshScrollView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			viewGroup.removeAllViews();
		}
		
		View view_head = getLayoutInflater().inflate(R.layout.studyroom_header, null);
		
		view_head.findViewById(R.id.similar_logo).setOnClickListener(this);
		view_head.findViewById(R.id.nearby_logo).setOnClickListener(this);
		view_head.findViewById(R.id.familiar_logo).setOnClickListener(this);
		
		viewGroup.addView(view_head);
		
		for (ConfigRecStudy studyList : response) {
			View view = getLayoutInflater().inflate(
					R.layout.layou_recommendstudy, null);
			// The tag carries the item so the click listener can read it back from the clicked
			// view.
			view.setTag(studyList);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecommendActivity.this,
							RecommendationStudyActivity.class);
					// The putExtra overload that takes an object needs ConfigRecStudy to be
					// Serializable or Parcelable.
					intent.putExtra("extra",(ConfigRecStudy)v.getTag());
					startActivity(intent);
				}
			});

			// Each field sits in its own try, so a missing view or null value skips only that
			// field and the card is still added.
			try {
				TextView tv = (TextView) view.findViewById(R.id.TagName);
				tv.setText(studyList.getTagName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// A null book list throws here and is caught, leaving the card without study
				// books.
				if (!studyList.getStudyBooksEntity().isEmpty()) {
					setStudyBooks(
							(ViewGroup) view
									.findViewById(R.id.StudyBooks),
									studyList.getStudyBooksEntity());

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewGroup.addView(view);
		}
	}

	/**
	 * 获取推荐实体列表接口
	 */
	private void getRecommendationStudyList() {
		// Requests one page of recommendations using the row window computed from page.
		String url = MyHttpClient
				.getAbsoluteUrl("/api/FindConfig/GetRecommendationStudyList");
		RequestParams params = new RequestParams();
		// For example, page 2 sends BeginRow 21 and EndRow 30.
		params.put("BeginRow", getBeginRow());
		params.put("EndRow", getEndRow());
		params.put("top", "0");
		params.put("token", MyApplicationUtil.getMyFeimangAccount().getToken());
		MyHttpClient.get(this, url, null, params, getResponseHandler());
	}

	protected MySimpleJsonHttpResponseHandler_Refresh<ArrayList<RecommendationStudy>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<RecommendationStudy>>(new TypeToken<ArrayList<RecommendationStudy>>() {}.getType()) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBytes, Throwable throwable) {
				super.onFailure(statusCode, headers, responseBytes, throwable);
				loadState.put("/api/FindConfig/GetRecommendationStudyList", true);
				completeLoadData();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse,
					ArrayList<RecommendationStudy> studyLists) {
				super.onSuccess(statusCode, headers, rawJsonResponse,
						studyLists);
				loadState.put("/api/FindConfig/GetRecommendationStudyList", true);
				completeLoadData();

				try {
					// A short page such as 7 items, or a null list, marks the end so further
					// pull-ups stop requesting.
					if (studyLists == null || !(studyLists.size() >= COUNT)) {
						setAtLastPage(true);//已经到列表最后一页
					}else {
						// A full page of 10 advances page, so after page 0 the next request covers
						// rows 11 to 20.
						setPage(getPage()+1);//增加一页用于下次加载
						//第一页时，可能不成完整的一页
						if (mPullRefreshScrollView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START) {
							setAtLastPage(false);//未到列表最后一页,仍可加载下一页
						}
					}

					// A null list reaches this check only after the page logic above, and the
					// exception is caught by the surrounding try.
					if (!studyLists.isEmpty()) {
						setRecommendationStudyListView(studyLists);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * MyApplicationUtil.getActivityLoadState decides from the map whether everything is done; only
	 * then is the dialog closed, the map emptied for the next load, and the pull spinner stopped.
	 */
	private void completeLoadData() {
		if (MyApplicationUtil.getActivityLoadState(loadState)) {
			MyProgressDialogUtil.dismissDialog();
			loadState.clear();
			mPullRefreshScrollView.onRefreshComplete();
		}
	}

	/**
	 * Renders the paged list the same way as the config list, but a card click first converts the
	 * RecommendationStudy into a ConfigRecStudy for the detail screen.
	 */
	private void setRecommendationStudyListView(
			ArrayList<RecommendationStudy> studyLists) {
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.GetRecommendationStudyList);
		if (mPullRefreshScrollView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			viewGroup.removeAllViews();
		}
		
		View view_head = getLayoutInflater().inflate(R.layout.studyroom_header, null);
		
		view_head.findViewById(R.id.similar_logo).setOnClickListener(this);
		view_head.findViewById(R.id.nearby_logo).setOnClickListener(this);
		view_head.findViewById(R.id.familiar_logo).setOnClickListener(this);
		
		viewGroup.addView(view_head);
		
		for (RecommendationStudy studyList : studyLists) {
			View view = getLayoutInflater().inflate(
					R.layout.layou_recommendstudy, null);
			view.setTag(studyList);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecommendActivity.this,
							RecommendationStudyActivity.class);
					RecommendationStudy study = (RecommendationStudy) v.getTag();
					ConfigRecStudy configRecStudy = new ConfigRecStudy();
					// The string SRID becomes the numeric STNID, so it must hold a decimal integer
					// for parseInt.
					configRecStudy.setSTNID(Integer.parseInt(study.getSRID()));
					configRecStudy.setTagName(study.getTagName());
					intent.putExtra("extra", configRecStudy);
					startActivity(intent);
				}
			});

			try {
				TextView tv = (TextView) view.findViewById(R.id.TagName);
				tv.setText(studyList.getTagName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (!studyList.getStudyBooks().isEmpty()) {
					setStudyBooks(
							(ViewGroup) view
									.findViewById(R.id.StudyBooks),
									studyList.getStudyBooks());

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewGroup.addView(view);
		}
	}

	/**
	 * 书吧视图
	 */
	private void setStudyBooks(ViewGroup viewGroup,
			ArrayList<StudyBook> studyBooks) {
		// Adds one card per study book to the given group, filling name, book count, avatar,
		// nickname, signature, attention state and up to four book slots.
		for (StudyBook studyBook : studyBooks) {
			// 抹去自己的书吧
			try {
				// Cards whose user id equals the account token value are skipped; a null user id
				// throws, is caught, and the card is still shown.
				if (studyBook.getUserID().equals(
						MyApplicationUtil.getMyFeimangAccount().getToken())) {
					continue;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			View view = getLayoutInflater().inflate(R.layout.layou_studybook,
					null);
			view.setTag(studyBook);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Keeps a static reference to this card's attention button before opening the
					// study-book screen.
					MyApplication.tempView=v.findViewById(R.id.AttentionState);
					Intent intent = new Intent(RecommendActivity.this,
							StudyBookActivity_v2.class);
					intent.putExtra("extra",(StudyBook)v.getTag());
					startActivity(intent);
				}
			});

			// 读吧名
			try {
				TextView tv = (TextView) view.findViewById(R.id.StudyName);
				tv.setText(studyBook.getStudyName());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 书的数量
			try {
				TextView tv = (TextView) view.findViewById(R.id.BookCount);
				tv.setText(studyBook.getBookCount() + "本书");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 用户头像
			try {
				RoundImageView imageView = (RoundImageView) view
						.findViewById(R.id.roundHeadImage);
				ImageLoader.getInstance().displayImage(
						studyBook.getUserHead(), imageView,
						MyApplicationUtil.getImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 用户昵称
			try {
				TextView tv = (TextView) view.findViewById(R.id.NickName);
				tv.setText(studyBook.getNickName());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 用户签名
			try {
				TextView tv = (TextView) view.findViewById(R.id.Signature);
				tv.setText(studyBook.getSignature());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//关注状态
			try {
				View AttentionState=view.findViewById(R.id.AttentionState);
				AttentionState.setTag(studyBook);
				// The button's selected state decides the action: a selected button sends a cancel
				// request, an unselected one sends an add request.
				AttentionState.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (v.isSelected()) {
							cancelAttention(v);
						}else {
							addAttention(v);
						}
					}
				});
				// Only the string "1" marks the book as followed; a null state throws after the
				// listener is set, so the button keeps its layout default.
				if (studyBook.getAttentionState().equals("1")) {
					AttentionState.setSelected(true);
				}else {
					AttentionState.setSelected(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 书
			try {
				ArrayList<Book> UserBookList = studyBook.getUserBookList();
				if (UserBookList != null && !UserBookList.isEmpty()) {
					// All four slots are hidden first and then shown one per book, so with 2 books
					// slots one and two are visible while three and four stay invisible but keep
					// their space.
					View rl_book_one=view.findViewById(R.id.one);
					rl_book_one.setVisibility(View.INVISIBLE);
					View rl_book_two=view.findViewById(R.id.two);
					rl_book_two.setVisibility(View.INVISIBLE);
					View rl_book_three=view.findViewById(R.id.three);
					rl_book_three.setVisibility(View.INVISIBLE);
					View rl_book_four=view.findViewById(R.id.four);
					rl_book_four.setVisibility(View.INVISIBLE);
					// The i<4 bound caps the display at four books; any more are ignored.
					for (int i = 0; i < UserBookList.size()&&i<4; i++) {
						switch (i) {
						case 0:
							rl_book_one.setVisibility(View.VISIBLE);
							setBookView(UserBookList.get(i), rl_book_one);
							break;
						case 1:
							rl_book_two.setVisibility(View.VISIBLE);
							setBookView(UserBookList.get(i), rl_book_two);
							break;
						case 2:
							rl_book_three.setVisibility(View.VISIBLE);
							setBookView(UserBookList.get(i), rl_book_three);
							break;
						case 3:
							rl_book_four.setVisibility(View.VISIBLE);
							setBookView(UserBookList.get(i), rl_book_four);
							break;

						default:
							break;
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			viewGroup.addView(view);
		}
	}
	/**
	 * Builds a JSON body from the account token and the tagged book owner's id and POSTs it; the
	 * handler selects the button only on success.
	 */
	private void addAttention(View v) {
		Attention attention = new Attention();
		attention.setFormuid(MyApplicationUtil.getMyFeimangAccount().getToken());
		attention.setAttentionuid(((StudyBook)v.getTag()).getUserID());
		try {
			StringEntity entity = new StringEntity(new Gson().toJson(attention),
					"UTF-8");
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			MyHttpClient.post_json(this,MyHttpClient.getAbsoluteUrl("/api/UserFriend/AddAttention"), entity, "application/json",
					getResponseHandler_AddAttention(v));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same body as addAttention, but sent with PUT to the cancel endpoint; the handler deselects
	 * the button on success.
	 */
	private void cancelAttention(View v) {
		Attention attention = new Attention();
		attention.setFormuid(MyApplicationUtil.getMyFeimangAccount().getToken());
		attention.setAttentionuid(((StudyBook)v.getTag()).getUserID());
		try {
			StringEntity entity = new StringEntity(new Gson().toJson(attention),
					"UTF-8");
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			MyHttpClient.put_json(this,MyHttpClient.getAbsoluteUrl("/api/UserFriend/CanelAttention"), entity, "application/json",
					getResponseHandler_CanelAttention(v));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_AddAttention(final View v){
		// The dialog is shown when the handler is built, which is just before the request is sent.
		MyProgressDialogUtil.showProgressDialog(getParent().getParent(),null,null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// The code string is parsed as an integer, so a non-numeric code throws; only
				// 10000 counts as success and selects the button.
				switch (Integer.valueOf(baseJson.getCode())) {
				case 10000:
					Toast.makeText(RecommendActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
					v.setSelected(true);
					break;
				default:
					Toast.makeText(RecommendActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_CanelAttention(final View v){
		MyProgressDialogUtil.showProgressDialog(getParent().getParent(),null,null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// Only 10000 counts as success and clears the selection; any other code leaves the
				// button selected.
				switch (Integer.valueOf(baseJson.getCode())) {
				case 10000:
					Toast.makeText(RecommendActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
					v.setSelected(false);
					break;
				default:
					Toast.makeText(RecommendActivity.this, "取消关注失败",Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	/**
	 * Binds one book slot: the tag and click open the book detail screen, then the name and cover
	 * image are filled.
	 */
	private void setBookView(Book b, View v) {
		v.setTag(b);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecommendActivity.this,
						BookDetailActivity.class);
				intent.putExtra("extra",
						(Book) v.getTag());
				startActivity(intent);
			}
		});
		// 书名
		try {
			TextView tv = (TextView) v.findViewById(R.id.BookName);
			tv.setText(b.getBookName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 封面
		ImageView iv = (ImageView) v.findViewById(R.id.Cover);
		try {
			ImageLoader.getInstance().displayImage(b.getCover(), iv,MyApplicationUtil.getImageOptions());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses go to the parent activity, which hosts this screen.
		getParent().onBackPressed();
	}

	/**
	 * Passes the current root's parent and a freshly inflated activity_recommend to
	 * MyApplicationUtil, and runs before initContentView looks up the refresh view.
	 */
	private void resetActivityLayout() {
		MyApplicationUtil.setContentView_Override(findViewById(
				R.id.activity_recommend).getParent(), getLayoutInflater()
				.inflate(R.layout.activity_recommend, null));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// At the last page no request is made, so the spinner has to be stopped here directly.
		if (isAtLastPage()) {
			mPullRefreshScrollView.onRefreshComplete();
		}else {
			getRecommendationStudyList();
		}
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
	/**
	 * One-based and inclusive: page 0 gives rows 1 to 10.
	 */
	public int getBeginRow() {
		return page * COUNT + 1;
	}

	public int getEndRow() {
		return page * COUNT + COUNT;
	}

	public boolean isAtLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}

	@Override
	public void onClick(View v) {
		// Only the three header icons register this listener; any other id falls through and does
		// nothing.
		switch (v.getId()) {
		case R.id.similar_logo:
			startActivity(new Intent(this, SimilarActivity.class));
			break;
		case R.id.nearby_logo:
			startActivity(new Intent(this, NearbyActivity.class));
			break;
		case R.id.familiar_logo:
			startActivity(new Intent(this, FamiliarActivity.class));
			break;
		}
	}
}
