/*
 * Shows a friend's study room: it loads the friend's profile from the server, fills a list header
 * with it, and then, if the profile allows, fetches two paged lists, bookshelves and book photos,
 * into two adapters that take turns on one pull-to-refresh list. The shelf and photo adapters only
 * exist after the profile request succeeds, because initHeaderView builds them. The loading flags,
 * the shelf page number and the photo row counter are shared between the fetch methods and their
 * network callbacks. Pulling down restarts from the profile request, and pulling up loads the next
 * page of whichever tab is selected. The header also offers follow and unfollow, chat, and links
 * to fans, followed users and followed shelves.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_BookShelfsInHome;
import com.dorlarel.feimang.adapter.BaseAdapter_TakeBooks;
import com.dorlarel.feimang.bean.Attention;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.BookPhtoto;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.HXUser;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.bean.TakeBooksEntity;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.fragment.StudyBookMoreDialogFragment;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * 好友书房界面
 *
 */
public class StudyBookActivity_v2 extends MyBaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * 关注书房需要的参数
	 */
	private StudyBook mStudyBook;
	/**
	 * 书架适配器
	 */
	private BaseAdapter_BookShelfsInHome mAdapter_BookShelfs;
	/**
	 * 书拍适配器
	 */
	private BaseAdapter_TakeBooks mAdapter_BookTakes;
	/**
	 * headerview
	 */
	private View mHeaderView;
	/**
	 * listview
	 */
	private PullToRefreshListView mListView;
	/**
	 * 书架
	 */
	private TextView mTtitle_BookShelfs;
	/**
	 * Title of the book-photo tab. Its selected state and the shelf title's decide which adapter
	 * the list shows and which list getData extends.
	 */
	private TextView mTtitle_BookTakes;
	/**
	 * 标题底部线栏
	 */
	private View mTitleBLine;
	/**
	 * 控制是否获取好友的书架或者书拍，防止重复获取
	 */
	private boolean mLock_BookTake = false, mLock_Bookshelf = false;

	/**
	 * 好友的studyentity实体信息
	 */
	private UserStudyEntity mStudyEntity;
	/**
	 * 当前分页
	 */
	private int mPage;
	/**
	 * 已从服务器获取的书拍行数（过滤前）
	 */
	private int mTakeRowCount = 0;
	/**
	 * Holds the account token. It is sent as selfuserid for photos and used as the follower in
	 * Attention bodies.
	 */
	private String mUid;
	private String huan;

	/**
	 * Puts the updated copy of a book photo returned by TakeBookDetailActivity back into the photo
	 * list, so the row reflects changes made on the detail screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TakeBookDetailActivity.requestCode:
				// -1 marks a result that carries no position; such results are ignored.
				int position = data.getIntExtra("extra", -1);
				BookPhtoto bookPhoto = (BookPhtoto) data
						.getSerializableExtra("extra_second");
				if (position != -1 && bookPhoto != null && mAdapter_BookTakes != null) {
					BookPhtoto oldBP = mAdapter_BookTakes.getItem(position);
					// The ID check confirms that the row at that position is still the same photo
					// before it is overwritten, since the list may have been reloaded meanwhile.
					if (oldBP != null && bookPhoto.getPhotoID().equals(oldBP.getPhotoID())) {
						mAdapter_BookTakes.getArrayList().set(position, bookPhoto);
						mAdapter_BookTakes.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Returns null until the profile request has succeeded.
	 */
	public UserStudyEntity getUserStudyEntity() {
		return mStudyEntity;
	}
	
	public StudyBook getStudyBook() {
		return mStudyBook;
	}

	/**
	 * Order matters: initData sets mStudyBook, which initView reads for the title, and initView
	 * creates the list that the profile callbacks use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		getFriendUserStudy();
	}

	private void initData() {
		// The launching intent must carry a StudyBook under "extra". Its user ID drives the
		// profile request, following and chat.
		mStudyBook = (StudyBook) getIntent().getSerializableExtra("extra");
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		// Shelf pages are 1-based.
		mPage = 1;
	}

	private void initView() {
		setContentView(R.layout.activity_studybook);
		((TextView) findViewById(R.id.title)).setText(mStudyBook.getStudyName());
		// 初始化标题按钮
		mTtitle_BookShelfs = (TextView) findViewById(R.id.Bookshelfs);
		mTtitle_BookTakes = (TextView) findViewById(R.id.BookTakes);
		mTitleBLine = findViewById(R.id.bottom_line);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.getRefreshableView().setDividerHeight(0);
		// With null, this only inflates and attaches the empty header. It is filled once the
		// profile arrives.
		initHeaderView(null);
		mListView.setOnRefreshListener(this);
		// BOTH enables pull-down, which reloads everything, and pull-up, which loads the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

	}

	/**
	 * With null, this creates the header. With an entity, it fills the header, wires its buttons,
	 * and builds fresh adapters for both tabs.
	 */
	private void initHeaderView(UserStudyEntity studyEntity) {
		if (studyEntity == null) {
			mHeaderView = getLayoutInflater().inflate(
					R.layout.headerview_studybook_others, null);
			mListView.getRefreshableView().addHeaderView(mHeaderView);
		} else {
			mStudyEntity = studyEntity;
			// 修改标题为书房名称
			((TextView) findViewById(R.id.title)).setText(mStudyEntity
					.getUserStudy().getStudyName());
			UserStudy userStudy = mStudyEntity.getUserStudy();

			ImageView roundHeadImage = (ImageView) mHeaderView
					.findViewById(R.id.roundHeadImage);
			ImageLoader.getInstance()
					.displayImage(
							userStudy.getUserHead(),
							roundHeadImage,
							MyApplicationUtil
									.getUserImageOptionsBySex(userStudy
											.getSex()));
			// The tag carries the avatar URL, which onClick hands to the image viewer.
			roundHeadImage.setTag(userStudy.getUserHead());
			roundHeadImage.setOnClickListener(this);

			TextView nickname = ((TextView) mHeaderView
					.findViewById(R.id.nickname));
			nickname.setText(userStudy.getNickName());

			TextView signature = ((TextView) mHeaderView
					.findViewById(R.id.signature));
			signature.setText(userStudy.getSignature());

			TextView city = (TextView) mHeaderView.findViewById(R.id.city);
			city.setText(userStudy.getUserDomicile());
			// Sex "2" shows the women mark and "1" the men mark. Any other value keeps 0, which
			// sets no drawable.
			int sex = 0;
			if ("2".equals(userStudy.getSex())) {
				sex = R.drawable.sexmark_women;
			} else if ("1".equals(userStudy.getSex())) {
				sex = R.drawable.sexmark_man;
			}
			city.setCompoundDrawablesWithIntrinsicBounds(0, 0, sex, 0);
			TextView bookCount = (TextView) mHeaderView
					.findViewById(R.id.book_count);
			bookCount.setText(String.format("%s本藏书", userStudy.getBookCount()));

			TextView attens = (TextView) mHeaderView.findViewById(R.id.attens);
			attens.setText(String.format("关注 %s", userStudy.getAttentionCount()));

			attens.setOnClickListener(this);
			TextView fans = (TextView) mHeaderView.findViewById(R.id.fans);
			fans.setText(String.format("粉丝 %s", userStudy.getFansCount()));
			fans.setOnClickListener(this);

			TextView attenshelfs = (TextView) mHeaderView
					.findViewById(R.id.attenshelfs);
			attenshelfs.setText(String.format("关注书架 %s",
					userStudy.getAttenTagCount()));
			attenshelfs.setOnClickListener(this);

			Button atten = (Button) mHeaderView.findViewById(R.id.atten);
			atten.setOnClickListener(this);
			// Button text and selected state mirror the follow state. changeAttenStatus reads
			// isSelected to choose between unfollow and follow.
			atten.setText(userStudy.isAttented() ? "取消关注" : "关注");
			atten.setSelected(userStudy.isAttented());

			Button chitchat = (Button) mHeaderView.findViewById(R.id.chitchat);
			chitchat.setOnClickListener(this);
			chitchat.setSelected(true);

			/**
			 * 判断是否可以继续获取“书拍”和“书架”内容，用于隐私设置
			 */
			mHeaderView.findViewById(R.id.BookOrTake).setVisibility(studyEntity.isThrough() ? View.VISIBLE: View.GONE);

			// 设置底部条宽度
			mTitleBLine.getLayoutParams().width = MyApplicationUtil.dp2px(70);
			// requestLayout applies the new 70dp width. The tab underline then moves in steps of
			// the same 70dp.
			mTitleBLine.requestLayout();

			mTtitle_BookShelfs.setOnClickListener(this);
			mTtitle_BookTakes.setOnClickListener(this);
			// 构建书拍和书架的适配器
			mAdapter_BookTakes = new BaseAdapter_TakeBooks(this);
			mAdapter_BookTakes.setPersionInfoNeed(false);
			mAdapter_BookShelfs = new BaseAdapter_BookShelfsInHome(this);
			mAdapter_BookShelfs.setShowDivider(true);

			mAdapter_BookTakes.setShowDivider(true);
			// 刚开始把几个按钮的状态调整好
			mTtitle_BookShelfs.setSelected(true);
			mTtitle_BookTakes.setSelected(false);
			mListView.setAdapter(mAdapter_BookShelfs);
			mAdapter_BookShelfs.notifyDataSetChanged();
		}
	}

	/**
	 * 获取好友的书房信息，再获取书架和书拍
	 */
	private void getFriendUserStudy() {
		// The template goes through getAbsoluteUrlWithSign first. Its positional placeholders are
		// filled afterwards with the token and the friend's user ID.
		String url = MyHttpClient
				.getAbsoluteUrlWithSign("/api/FM_UserFriend/GetFriendUserStudy?token=%1$s&friendid=%2$s");
		url = String.format(url, MyApplicationUtil
				.getMyFeimangAccount().getToken(), mStudyBook.getUserID());
		// The dialog is dismissed on failure, in the not-allowed branch, or by whichever list
		// fetch finishes first.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		MyHttpClient.get(this, url, null, null,
				new MySimpleJsonHttpResponseHandler_Refresh<UserStudyEntity>(
						UserStudyEntity.class) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							UserStudyEntity errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								rawJsonData, errorResponse);
						
						MyProgressDialogUtil.dismissDialog();
						mListView.onRefreshComplete();
						// On failure the header keeps whatever it showed before, and only the tab
						// state is reapplied.
						changeTATakesandTAshelfs(null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, UserStudyEntity studyEntity) {
						super.onSuccess(statusCode, headers, rawJsonResponse,
								studyEntity);
						mStudyEntity = studyEntity;
						initHeaderView(studyEntity);
						/**
						 * 判断是否可以继续获取“书拍”和“书架”内容，用于隐私设置
						 */
						if(studyEntity.isThrough())
						{
							// Both lists and the photo row counter start from zero, so the two
							// fetches below load their first pages.
							mAdapter_BookShelfs.getArrayList().clear();
							mAdapter_BookTakes.getArrayList().clear();
							mTakeRowCount = 0;
							// Both fetches run at the same time, each guarded by its own lock.
							getUserBookShelfs();
							getUserTakeBook();
						}else {
							mListView.onRefreshComplete();
							changeTATakesandTAshelfs(null);
							MyProgressDialogUtil.dismissDialog();
							// When the profile hides the lists, pull-to-refresh is turned off
							// entirely, including pull-down.
							mListView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
						//标记无内容显示
						findViewById(R.id.empty).setVisibility(studyEntity.isThrough() ?View.GONE : View.VISIBLE);
					}
				});
	}

	/**
	 * 获取当前页数据
	 */
	private void getData() {
		// Only the selected tab's list is extended; the other keeps its loaded data.
		if (mTtitle_BookShelfs.isSelected()) {
			getUserBookShelfs();
		} else if (mTtitle_BookTakes.isSelected()) {
			getUserTakeBook();
		}
	}

	/**
	 * The lock stops a second request while one is in flight. Both callbacks release it.
	 */
	private void getUserBookShelfs() {
		if(!mLock_Bookshelf)
		{
			mLock_Bookshelf = true;
			// privatebook is always sent as 1. The path is formatted before it is signed.
			String url = String
					.format("/api/FM_UserBook/GetUserStudyTagBooks?userid=%1$s&page=%2$d&privatebook=%3$d",
							mStudyEntity.getUserStudy().getUserID(), mPage , 1);
			url = MyHttpClient.getAbsoluteUrlWithSign(url);
	
			MyHttpClient.get(this, url, null, null,
					new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<Bookshelf>>(
							new TypeToken<ArrayList<Bookshelf>>() {
							}.getType()) {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								ArrayList<Bookshelf> errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									rawJsonData, errorResponse);
							Toast.makeText(
									StudyBookActivity_v2.this,
									String.format("书架信息获取失败！Code:%d,您可以尝试再次刷新,或者联系管理人员",
											statusCode), Toast.LENGTH_SHORT)
									.show();
							mLock_Bookshelf = false;
							mListView.onRefreshComplete();
							changeTATakesandTAshelfs("书架");
							MyProgressDialogUtil.dismissDialog();
						}
	
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								ArrayList<Bookshelf> response) {
							super.onSuccess(statusCode, headers, rawJsonResponse,
									response);
							mLock_Bookshelf = false;
							mListView.onRefreshComplete();
							changeTATakesandTAshelfs("书架");
							MyProgressDialogUtil.dismissDialog();
							// mPage advances only on a non-empty page. For example, after pages 1
							// and 2 load, the next pull asks for 3. An empty reply leaves mPage
							// unchanged, so later pulls ask for the same page again.
							if (response.size() != 0) {
								mPage++;
								// 给没有用户相关数据的书架设置用户相关数据
								for (Bookshelf bookshelf : response) {
									// Shelves that arrive without user data get the friend's
									// UserStudy, so rows can show the owner.
									if (bookshelf.getUserStudy() == null) {
										bookshelf.setUserStudy(mStudyEntity.getUserStudy());
									}
								}
								mAdapter_BookShelfs.getArrayList()
										.addAll(response);
								mAdapter_BookShelfs.notifyDataSetChanged();
							} else {
								Toast.makeText(StudyBookActivity_v2.this,
										"已加载完该用户的全部书架", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Loads the next ten-row window of the friend's book photos into the photo adapter, guarded by
	 * mLock_BookTake.
	 */
	private void getUserTakeBook() {
		if(!mLock_BookTake)
		{
			mLock_BookTake = true;
			String url = MyHttpClient
					.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/GetBookPhotographList");	
			RequestParams params = new RequestParams();
			params.put("fromuid",
					mStudyEntity.getUserStudy().getUserID());
			params.put("selfuserid", mUid);
			// The row window is 1-based and ten rows wide, starting after the rows already received.
			// For example, with 20 rows received, BeginRow is 21 and EndRow is 30.
			params.put("BeginRow", mTakeRowCount + 1);
			params.put("EndRow", mTakeRowCount + 10);
			// 判断adaper有数据吧
			if (!mAdapter_BookTakes.isEmpty()) {
				// Once the list has items, the ID of its first photo is also sent as maxPhotoid.
				params.put("maxPhotoid", mAdapter_BookTakes.getItem(0)
						.getPhotoID());
			}
			// With a GET, the params are sent as query parameters.
			MyHttpClient.get(
					this,
					url,
					null,
					params,
					new MySimpleJsonHttpResponseHandler_Refresh<TakeBooksEntity>(
							TakeBooksEntity.class) {
	
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								TakeBooksEntity errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									rawJsonData, errorResponse);
							mLock_BookTake = false;
							Toast.makeText(
									StudyBookActivity_v2.this,
									String.format("书拍信息获取失败！Code:%d,您可以尝试再次刷新,或者联系管理人员",
											statusCode), Toast.LENGTH_SHORT)
									.show();
	
							mListView.onRefreshComplete();
							changeTATakesandTAshelfs("书拍");
							MyProgressDialogUtil.dismissDialog();
						}
	
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, TakeBooksEntity response) {
							super.onSuccess(statusCode, headers, rawJsonResponse,
									response);
							mLock_BookTake = false;
							mListView.onRefreshComplete();
							changeTATakesandTAshelfs("书拍");
							MyProgressDialogUtil.dismissDialog();
							// An empty page shows a toast and leaves the row counter as it is, so
							// the next pull asks for the same window.
							if (response.getBookPhtotoList().isEmpty()) {
								Toast.makeText(StudyBookActivity_v2.this,
										"已加载完该用户的全部书拍", Toast.LENGTH_SHORT).show();
							} else {
								// The counter adds the raw row count before filtering, so windows
								// continue after every row the server sent. For example, if 10
								// rows arrive and 7 are approved, 7 are shown and the next
								// BeginRow is 11.
								mTakeRowCount += response.getBookPhtotoList().size();
								mAdapter_BookTakes.getArrayList().addAll(getFiltration(response.getBookPhtotoList()) );
								mAdapter_BookTakes.notifyDataSetChanged();
							}
						}
					});
		}
	}

	/**
	 * 对书拍列表进行再次过滤，只保留图书已被审批的书拍
	 * 
	 * @return 过滤后的书拍列表
	 */
	protected ArrayList<BookPhtoto> getFiltration(
			ArrayList<BookPhtoto> bookPhtotoList) {
		// Builds a new list holding only photos whose book isApproved, in their original order.
		// The input list is left as it is, and an empty input gives an empty result.
		ArrayList<BookPhtoto> result = new ArrayList<BookPhtoto>();
		for (BookPhtoto bookPhtoto : bookPhtotoList) {
			if (bookPhtoto.getBook().isApproved()) { // 已被批复的图书
				result.add(bookPhtoto);
			}
		}
		return result;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets the shelf page and reloads the profile, whose success path rebuilds both adapters
		// and refetches both lists.
		mPage = 1;
		getFriendUserStudy();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up appends the next page of the selected tab.
		getData();
	}

	@Override
	public void onClick(View v) {
		// One Intent is prepared up front and filled only by the cases that navigate.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.more:
			// The dialog receives mStudyEntity, which is null if the profile has not loaded.
			StudyBookMoreDialogFragment fragment = new StudyBookMoreDialogFragment(mStudyEntity);
			fragment.show(getFragmentManager(), "StudyBookMore");
			break;
		case R.id.roundHeadImage:
			// 跳到头像详情界面

			intent.setClass(StudyBookActivity_v2.this,
					anim_imagershower.class);
			// The URL was stored in the tag by initHeaderView.
			intent.putExtra("extra", (String) v.getTag());
			startActivity(intent);
			break;
		case R.id.fans:
			// 看看那些用户关注了TA
			intent.setClass(this, FansActivity.class);
			// The fans and followed-user screens get the StudyBook from the launching intent. The
			// followed-shelves screen gets the loaded UserStudy instead.
			intent.putExtra("extra", mStudyBook);
			startActivity(intent);
			break;
		case R.id.atten:
			// 关注或者取消关注
			changeAttenStatus((Button) v);
			break;
		case R.id.attens:
			// 看看那些用户TA关注了
			intent.setClass(this, AttentionActivity.class);
			intent.putExtra("extra", mStudyBook);
			startActivity(intent);
			break;
		case R.id.attenshelfs:
			// 看看TA关注了那些书架
			intent.setClass(this, BookshelfFollowedActivity.class);
			intent.putExtra("extra", mStudyEntity.getUserStudy());
			startActivity(intent);
			break;
		case R.id.chitchat:
			// 跳到聊天界面
			try {
				// The chat target is built from the StudyBook passed in, not from the loaded
				// profile. Any exception is printed, and the screen stays.
				HXUser hxUser = new HXUser();
				hxUser.setUserID(mStudyBook.getUserID());
				hxUser.setNickName(mStudyBook.getNickName());
				hxUser.setUserHead(mStudyBook.getUserHead());
				intent.setClass(this, EMChatActivity.class);
				intent.putExtra("extra", hxUser);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.BookTakes:
			// 点击书拍按钮
			// 刷新标题选中和动画
			mTtitle_BookShelfs.setSelected(false);
			mTtitle_BookTakes.setSelected(true);
			// 设置最新的adapter给listview
			mListView.setAdapter(mAdapter_BookTakes);
			mAdapter_BookTakes.notifyDataSetChanged();
			// The underline slides to one tab width, 70dp, matching the width set in
			// initHeaderView.
			mTitleBLine.animate()
					.translationX(1 * MyApplicationUtil.dp2px(70))
					.setDuration(100);
			break;
		case R.id.Bookshelfs:
			// 点击书架按钮
			mTtitle_BookShelfs.setSelected(true);
			mTtitle_BookTakes.setSelected(false);
			// 设置最新的adapter给listview
			mListView.setAdapter(mAdapter_BookShelfs);
			mAdapter_BookShelfs.notifyDataSetChanged();
			// Offset 0 puts the underline back under the shelf tab.
			mTitleBLine.animate()
					.translationX(0 * MyApplicationUtil.dp2px(70))
					.setDuration(100);
			break;
		default:
			break;

		}
	}

	/**
	 * 改变用户关注状态
	 * 
	 * @param v
	 */
	private void changeAttenStatus(final Button v) {
		// Serialises an Attention built from the token and the friend's user ID as a UTF-8 JSON
		// body. A selected button sends it by PUT to the cancel endpoint, and an unselected one by
		// POST to the add endpoint. Only response code 10000 toggles the button and adjusts the
		// fan count by one. Any other code shows a failure toast and changes nothing.
		final Attention attention = new Attention(mUid, mStudyBook.getUserID());
		try {
			StringEntity stringEntity = new StringEntity(new Gson().toJson(attention), "UTF-8");
			stringEntity
					.setContentType(new BasicHeader("Content-Type", "application/json"));
			if (v.isSelected()) {// 取消关注
				MyHttpClient
						.put_json(
								this,
								MyHttpClient
										.getAbsoluteUrlWithSign("/api/FM_UserFriend/NewCanelAttention"),
								stringEntity,
								"application/json",
								new MySimpleJsonHttpResponseHandler<BaseJson>(
										BaseJson.class) {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											String rawJsonResponse,
											BaseJson baseJson) {
										super.onSuccess(statusCode, headers,
												rawJsonResponse, baseJson);
										// The response code arrives as a string and is parsed
										// before the switch.
										switch (Integer.valueOf(baseJson
												.getCode())) {
										case 10000:
											Toast.makeText(
													StudyBookActivity_v2.this,
													"关注已取消", Toast.LENGTH_SHORT)
													.show();
											v.setSelected(false);
											v.setText("关注");
											// The fan count is stored as a string, so it is
											// parsed, decremented and stored back, for example
											// "12" to "11". The header text is then refreshed from
											// the stored value.
											mStudyEntity
													.getUserStudy()
													.setFansCount(
															Integer.toString(Integer
																	.parseInt(mStudyEntity
																			.getUserStudy()
																			.getFansCount()) - 1));
											TextView fans = (TextView) mHeaderView
													.findViewById(R.id.fans);
											fans.setText(String.format("粉丝 %s",
													mStudyEntity
															.getUserStudy()
															.getFansCount()));
											break;
										default:
											Toast.makeText(
													StudyBookActivity_v2.this,
													"操作失败", Toast.LENGTH_SHORT)
													.show();
											break;
										}
									}

								});
			} else {// 进行关注
				MyHttpClient
						.post_json(
								this,
								MyHttpClient
										.getAbsoluteUrlWithSign("/api/FM_UserFriend/NewAddAttention"),
								stringEntity,
								"application/json",
								new MySimpleJsonHttpResponseHandler<BaseJson>(
										BaseJson.class) {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											String rawJsonResponse,
											BaseJson baseJson) {
										super.onSuccess(statusCode, headers,
												rawJsonResponse, baseJson);
										switch (Integer.valueOf(baseJson
												.getCode())) {
										case 10000:
											Toast.makeText(
													StudyBookActivity_v2.this,
													"关注成功", Toast.LENGTH_SHORT)
													.show();
											v.setSelected(true);
											// Same string round-trip as the cancel path,
											// incrementing instead, for example "12" to "13".
											mStudyEntity
													.getUserStudy()
													.setFansCount(
															Integer.toString(Integer
																	.parseInt(mStudyEntity
																			.getUserStudy()
																			.getFansCount()) + 1));
											v.setText("取消关注");
											TextView fans = (TextView) mHeaderView
													.findViewById(R.id.fans);
											fans.setText(String.format("粉丝 %s",
													mStudyEntity
															.getUserStudy()
															.getFansCount()));
											break;
										default:
											Toast.makeText(
													StudyBookActivity_v2.this,
													"操作失败", Toast.LENGTH_SHORT)
													.show();
											break;
										}
									}
								});
			}
		} catch (UnsupportedEncodingException e) {
			// The StringEntity constructor declares this exception for the named charset. If it is
			// thrown, no request is sent.
			e.printStackTrace();
		}

	}

	/**
	 * Reapplies the current tab's selection and moves the underline to 0 or 70dp. The tab is read
	 * from the title views; if neither title is selected, nothing changes.
	 */
	private void changeTATakesandTAshelfs(String huan) {
		if (this.mTtitle_BookShelfs.isSelected()) {
			// Logs which tab was kept after a load finished.
			Log.i("dddddddddd", "书架");
			
			// 保持书架选中
			mTtitle_BookShelfs.setSelected(true);
			mTtitle_BookTakes.setSelected(false);
			mTitleBLine.animate()
					.translationX(0 * MyApplicationUtil.dp2px(70))
					.setDuration(100);
		} else if (this.mTtitle_BookTakes.isSelected()) {
			Log.i("dddddddddd", "书拍");
			// 保持书拍选中
			mTtitle_BookShelfs.setSelected(false);
			mTtitle_BookTakes.setSelected(true);
			mTitleBLine.animate()
					.translationX(1 * MyApplicationUtil.dp2px(70))
					.setDuration(100);
		}
	}
}
