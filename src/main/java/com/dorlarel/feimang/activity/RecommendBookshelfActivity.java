/*
 * Shows one user's recommended books for the bookshelf passed in the intent, in a pull-to-refresh
 * list that is loaded 18 rows at a time. onCreate reads the shelf and the account token, builds
 * the views, then asks for the first page. Each successful page rebuilds the header and appends
 * the books to the adapter. The header shows follower heads on the user's own shelf, and the other
 * user's head, name and follow button on anyone else's. On one's own shelf, the bottom bar
 * switches mModes so books can be selected and their recommendations removed. On other shelves the
 * user can follow or unfollow, and the header count is adjusted locally.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_RecommendBookshelf;
import com.dorlarel.feimang.bean.AttentionBookshelf;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.BookReferrers;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.NewBookRecInfo;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.fragment.BookshelfFragment;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.dorlarel.feimang.util.RefreshCollection;
import com.dorlarel.feimang.view.RoundImageView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class RecommendBookshelfActivity extends MyBaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	public final static int RequestCode = 121;
	private PullToRefreshListView mListView;// listView
	/**
	 * Read from the "extra" intent extra. The title, header and request URL call getUserStudy() on
	 * it without checking for null, so the shelf must carry a UserStudy.
	 */
	public Bookshelf mBookshelf;
	private LinearLayout mBottomLayout;
	/**
	 * Inflated on the first successful response and reused afterwards. Ownership decides whether
	 * it comes from the "mine" or the "others" layout.
	 */
	private View mHeaderView;
	private BaseAdapter_RecommendBookshelf mAdapter;
	/**
	 * Any mode other than 0 makes the adapter selectable. In mode 1 the edit button submits the
	 * removal instead of switching mode.
	 */
	private int mMode;// 该书架当前所处的模式，默认是0，取消推荐为1，修改名字和简介为2
	/**
	 * Holds the account token, which is compared with user IDs and sent as the userid and fromuid
	 * values.
	 */
	private String mUid;

	public BaseAdapter_RecommendBookshelf getAdapter() {
		return mAdapter;
	}

	// 友盟分享授权返回调用
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The share service returns an SSO handler only for request codes it recognises. Other
		// results go straight to super.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService(
				"com.umeng.share").getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order matters: initView reads mBookshelf and mUid set by initData, and loadData
		// needs mAdapter created by initView.
		initData();
		initView();
		loadData();
	}

	private void loadData() {
		// The progress dialog is shown only for this first load, not for pull refreshes.
		MyProgressDialogUtil.showProgressDialog(this, null, "获取数据...");
		getRecommendUserBooks();// 获取用户图书推荐

	}

	private void initData() {
		mBookshelf = (Bookshelf) getIntent().getSerializableExtra("extra");
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
	}

	private void initView() {
		setContentView(R.layout.activity_bookshelf_recommend);
		// The bottom edit bar appears only when the shelf's user ID equals mUid. The top-right
		// share button follows the opposite rule.
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom);
		// 推荐编辑页底部 编辑菜单栏
		mBottomLayout
				.setVisibility(mBookshelf.getUserStudy() != null
						&& mBookshelf.getUserStudy().getUserID().equals(mUid) ? View.VISIBLE
						: View.GONE);

		// 别人书架的分享按钮
		findViewById(R.id.share_topright).setVisibility(
				mBookshelf.getUserStudy() != null
						&& mBookshelf.getUserStudy().getUserID().equals(mUid) ? View.GONE
						: View.VISIBLE);
		// 在标题中体现这本书谁在推荐:例如，我的推荐，某人的推荐。
		TextView title = (TextView) findViewById(R.id.title);
		// Uses "我" for the user's own shelf and the owner's nickname otherwise.
		title.setText(String.format(
				"%s的推荐",
				mBookshelf.getUserStudy()!=null&&mBookshelf.getUserStudy().getUserID().equals(mUid) ? "我": mBookshelf.getUserStudy().getNickName()));

		mAdapter = new BaseAdapter_RecommendBookshelf(this);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setShowIndicator(false);
		// Pulling down reloads from row 1 through onPullDownToRefresh. Pulling up appends the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置让Listview既能够上拉刷新和下拉刷新
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
	}

	/** 初始化用户的头部图像等 */
	private void initHeaderView(NewBookRecInfo bookRecInfo) {
		// 判断是否本人
		if (mBookshelf.getUserStudy().getUserID().equals(mUid)) {
			// The header is reused, so later pages update the same view instead of inflating a new
			// one.
			mHeaderView = mHeaderView != null ? mHeaderView
					: getLayoutInflater().inflate(
							R.layout.headerview_bookshelf_mine, null);

			LinearLayout headLists = (LinearLayout) mHeaderView
					.findViewById(R.id.headerlist);
			// 用户推荐列表
			ArrayList<UserStudy> followers = bookRecInfo.getUserStudyList();

			// With no followers no heads are shown. The attention count is still set, and the
			// header is still added to the list.
			headLists.removeAllViews();
			// Shows at most 8 heads, even when the response lists more followers.
			for (int i = 0; i < followers.size() && i < 8; i++) {
				View view = getLayoutInflater().inflate(R.layout.item_userhead,
						null);
				RoundImageView roundHeadImage = (RoundImageView) view
						.findViewById(R.id.roundHeadImage);
				ImageLoader.getInstance().displayImage(
						followers.get(i).getUserHead(), roundHeadImage,
						followers.get(i).getUserImageOptionsBySex());
				// The current user's own head gets no tag or listener, so tapping it does nothing.
				// Other heads carry their UserStudy, which onClick casts to open that user.
				if (!followers.get(i).getUserID().equals(mUid)) {
					// 不能点击本人
					roundHeadImage.setTag(followers.get(i));
					roundHeadImage.setOnClickListener(this);
				}
				headLists.addView(view);
			}
		} else {
			mHeaderView = mHeaderView != null ? mHeaderView
					: getLayoutInflater().inflate(
							R.layout.headerview_bookshelf_others, null);
			// 他人用户头像
			ImageView userHead = (ImageView) mHeaderView
					.findViewById(R.id.otherhead);
			// 设置监听，点击进入他人中心
			userHead.setOnClickListener(this);

			// onClick reads this tag in the otherhead case.
			userHead.setTag(bookRecInfo.getUserStudy());
			ImageLoader.getInstance().displayImage(
					bookRecInfo.getUserStudy().getUserHead(), userHead,
					MyApplicationUtil.getUserImageOptionsBySex(bookRecInfo
							.getUserStudy().getSex()));
			// 设置他人的昵称
			TextView nickName = (TextView) mHeaderView
					.findViewById(R.id.usernameinfo);
			nickName.setText(bookRecInfo.getUserStudy().getNickName());

			// 是否关注TextView
			TextView attenBtn = (TextView) mHeaderView
					.findViewById(R.id.attention);
			// 设置选择当前已是关注状态
			attenBtn.setText((bookRecInfo.getAttenStatus() == 1) ? "取消关注"
					: "关注");
			// Selected means "not following". changeAttenStatus and the response handler read it
			// to choose between follow and unfollow. For example, attenStatus 1 shows "取消关注",
			// leaves the button unselected, and a click posts to the unfollow endpoint.
			attenBtn.setSelected(bookRecInfo.getAttenStatus() != 1);
			attenBtn.setOnClickListener(this);
		}
		// 关注书架的人数
		TextView attenCount = (TextView) mHeaderView
				.findViewById(R.id.attention_count);
		attenCount.setText(MyApplicationUtil.getAttenStrOfBookshelf(bookRecInfo
				.getAttenTagCount()));
		// The whole response is tagged here so that a click can pass it on to
		// UserStudyAttenBookshelfActivity.
		attenCount.setTag(bookRecInfo);
		attenCount.setOnClickListener(this);
		// The header is added only while the ListView reports exactly one header. After the first
		// add the count is 2, so later pages don't add it again.
		if (mListView.getRefreshableView().getHeaderViewsCount() == 1) {
			mHeaderView.setOnClickListener(null);
			// 添加头部View
			mListView.getRefreshableView().addHeaderView(mHeaderView);
		}
	}

	/**
	 * 获取该书架的所有推荐图书 参数：BeginRow开始行
	 * EndRow结束行（BeginRow=1,EndRow=1的含义为获取1条上数据）
	 * 
	 * */
	private void getRecommendUserBooks() {
		String url = MyHttpClient
				.getAbsoluteUrlWithSign("/api/FM_UserBook/GetRecommendBookList_ThirdEdition?userid=%1$s&attenuserid=%2$s&BeginRow=%3$d&EndRow=%4$d");
		// Paging is derived from the adapter size: with nothing loaded it asks for rows 1 to 18,
		// and with 18 books loaded it asks for rows 19 to 36.
		String finalUrl = String.format(url,
				mUid,
				mBookshelf.getUserStudy().getUserID(),
				mAdapter.getCount() + 1,
				mAdapter.getCount() + 18);

		MyHttpClient.get(this, finalUrl, null,null,
				getResponseHandler_GetRecommendUserBooks());
	}

	private MySimpleJsonHttpResponseHandler<NewBookRecInfo> getResponseHandler_GetRecommendUserBooks() {
		return new MySimpleJsonHttpResponseHandler<NewBookRecInfo>(this,
				NewBookRecInfo.class) {
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					NewBookRecInfo errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				// Completing the refresh on failure too keeps the list from staying in its
				// refreshing state.
				mListView.onRefreshComplete();
			};

			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, NewBookRecInfo newBookRecInfo) {
				super.onSuccess(statusCode, headers, rawJsonResponse,
						newBookRecInfo);
				mListView.onRefreshComplete();// 加载完数据后才执行下次刷新

				// An empty page only shows a toast. The header is still rebuilt and nothing is
				// appended.
				if (newBookRecInfo.getNewRecommendBooks().size() == 0) {
					Toast.makeText(RecommendBookshelfActivity.this, "没有更多了...",
							Toast.LENGTH_SHORT).show();
				}
				// Runs for every successful page, pull-up pages included.
				initHeaderView(newBookRecInfo);
				mAdapter.getArrayList().addAll(
						newBookRecInfo.getNewRecommendBooks());
				mAdapter.notifyDataSetChanged();

			};
		};
	}

	/************ button View 点击监听 ***********/
	@Override
	public void onClick(View view) {
		// Handles clicks from the layout buttons and from the header views that registered this
		// activity as their listener.
		switch (view.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.compete:// 离开选择模式
			// 离开模式标志
			convertMode(0);
			break;
		case R.id.share:// 分享该书架
		case R.id.share_topright:// 分享该书架
			// 离开模式标志
			convertMode(0);
			// Going back to mode 0 before sharing clears any selection.
			BookshelfActivity.openShare(this, mBookshelf);
			break;
		case R.id.roundHeadImage:// 圆形头像
		case R.id.otherhead:// 跳转到指定用户的中心
			MyApplicationUtil.startStudyBookActivityBasedOnLimit(this,
					(UserStudy) view.getTag());
			break;
		case R.id.edit:// 点击编辑按钮切换到编辑模式
			// The edit button enters mode 1 first. A second tap while in mode 1 submits the
			// removal of the selected books.
			if (mMode != 1) {
				// 切换模式标志
				convertMode(1);
				break;
			} else {
				// 提交取消推荐请求
				cancelRecommandBooks();
				break;
			}
		case R.id.modify_description:
			// 切换至编辑模式
			convertMode(2);
			break;
		// Compares the displayed text with the text for zero followers. Only a non-zero count
		// opens the follower list, with extra set to true and the response attached.
		case R.id.attention_count:
			// 进入关注该书架的用户中心列表
			if (!((TextView) view).getText().equals(
					MyApplicationUtil.getAttenStrOfBookshelf(0))) {
				Intent intent = new Intent(this,
						UserStudyAttenBookshelfActivity.class);
				intent.putExtra("extra", true);
				intent.putExtra("extra_second",
						(NewBookRecInfo) view.getTag());
				startActivity(intent);
			} else {
				Toast.makeText(this, "该书架关注人数为0,不必查看该书架的关注人",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.attention:// 关注

			changeAttenStatus((TextView) view);
			break;
		default:
			break;
		}
	}

	public int getMode() {
		return mMode;
	}

	// 切换模式
	public void convertMode(int ToMode) {
		mMode = ToMode;
		TextView edit = (TextView) findViewById(R.id.edit);
		TextView compete = (TextView) findViewById(R.id.compete);

		// Every mode change drops the current selection, so switching between modes never keeps
		// selected books.
		mAdapter.clearSelection();
		mAdapter.setSelector(mMode == 2 ? R.drawable.edit_button
				: R.drawable.itemview_selection);

		edit.setText(mMode == 1 ? "取消推荐" : "编辑");
		edit.setCompoundDrawablesWithIntrinsicBounds(
				0,
				mMode == 1 ? R.drawable.bookshelf_disrec_grey_solid
						: R.drawable.bookshelf_edit_grey_hollow, 0, 0);
		// 不为浏览模式时可以选择
		mAdapter.setSelectable(mMode != 0);
		mAdapter.notifyDataSetChanged();
		// 不为浏览模式时才可以完成
		compete.setVisibility(mMode == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 关注/取消关注按钮 如果是关注： 应该判断书架是否有图书，没有图书是不应该关注的。
	 **/
	private void changeAttenStatus(TextView v) {
		// Because selected means "not following", only following is blocked on an empty shelf.
		// Unfollowing is always sent.
		if (v.isSelected() && mAdapter.isEmpty()) {// 该书架是否有图书，没有不必关注
			Toast.makeText(this, "该书架没有图书，不必关注。", Toast.LENGTH_SHORT).show();
		} else {
			String url = MyHttpClient
					.getAbsoluteUrlWithSign(v.isSelected() ? "/api/FM_UserTag/PostAttenUserTag_SecondEdition"
							: "/api/FM_UserTag/PostDelAttenUserTag_SecondEdition");
			AttentionBookshelf attentionBookshelf = new AttentionBookshelf();
			// AttenFlg "1" and UTID "0" are sent for both actions. The chosen endpoint decides
			// whether the request follows or unfollows.
			attentionBookshelf.setAttenFlg("1");
			attentionBookshelf.setAttenUserID(mBookshelf.getUserStudy()
					.getUserID());
			attentionBookshelf.setUserID(mUid);// 获取当前登录用户ID
			attentionBookshelf.setUTID("0");
			StringEntity post_json = null;
			try {
				// If the UTF-8 entity can't be built, the exception is caught before the handler
				// is created. No request is sent and no dialog is shown.
				post_json = new StringEntity(new Gson()
						.toJson(attentionBookshelf), "UTF-8");
				post_json.setContentType(new BasicHeader("Content-Type",
						"application/json"));

				MyHttpClient.post_json(this, url, post_json,
						"application/json",
						getResponseHandler_Bookshelf(v));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_Bookshelf(
			final TextView v) {
		// The dialog appears when the handler is built, which is just before the post is sent.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,
				BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);

				// The response code is parsed as an integer, and only 10000 counts as success.
				switch (Integer.valueOf(baseJson.getCode())) {
				case 10000:
					TextView Count = (TextView) mHeaderView
							.findViewById(R.id.attention_count);
					String StrNum = Count.getText().toString();
					// Assumes the count text is the number followed by exactly four characters.
					// For example, if it shows 5 plus the suffix, beforeNum is 5, and a successful
					// unfollow relabels it with the text for 4.
					int beforeNum = Integer.parseInt(StrNum.substring(0,
							StrNum.length() - 4));
					// v still holds its state from before the request. Unselected meant the user
					// was following, so success here means they have unfollowed.
					if (!v.isSelected()){
						Toast.makeText(RecommendBookshelfActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
						v.setSelected(true);
						v.setText("关注");
						Count.setText(MyApplicationUtil.getAttenStrOfBookshelf(beforeNum-1));
					}
					else {
						Toast.makeText(RecommendBookshelfActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
						v.setSelected(false);
						v.setText("取消关注");
						Count.setText(MyApplicationUtil.getAttenStrOfBookshelf(beforeNum+1));
					}
					
					break;
				default:
					Toast.makeText(RecommendBookshelfActivity.this, "发送请求失败", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
	}

	private void cancelRecommandBooks() {
		// With nothing selected, only a toast is shown and no request is sent.
		if (mAdapter.getSelectedBooks().size() == 0) {
			Toast.makeText(RecommendBookshelfActivity.this, "请先选择您要取消推荐的图书",
					Toast.LENGTH_SHORT).show();

		} else {
			// 发出删除请求
			ArrayList<BookReferrers.BookRefer> params = new ArrayList<BookReferrers.BookRefer>();
			for (BookReferrers.BookRefer br : mAdapter.getSelectedBooks()) {
				// Each entry sent carries only the book ID, mUid as fromuid, and URBID "0".
				BookReferrers.BookRefer newbr = new BookReferrers.BookRefer();
				newbr.setBookID(br.getBookID());
				newbr.setFromuid(mUid);
				newbr.setURBID("0");
				params.add(newbr);
			}
			StringEntity post_json = null;
			try {
				String json = new Gson().toJson(params);
				post_json = new StringEntity(json, "UTF-8");
				post_json.setContentType(new BasicHeader("Content-Type",
						"application/json"));

				MyHttpClient.post_json(this, MyHttpClient
						.getAbsoluteUrlWithSign("/api/FM_BookAssess/FM_UserRecommendBooks_Delete"),
						post_json, "application/json",
						getResponseHandler());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	protected MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,
				BaseJson.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);

				switch (Integer.valueOf(baseJson.getCode())) {
				case 10000:
					// 删除成功后刷新本地
					RefreshCollection.setRefreshHomeActivity(true);
					// The selected books must be removed before convertMode(0), because
					// convertMode clears the selection.
					mAdapter.getArrayList().removeAll(
							mAdapter.getSelectedBooks());
					mAdapter.notifyDataSetChanged();
					// RESULT_OK and the static flags tell the caller and BookshelfFragment to
					// reload their data.
					setResult(RESULT_OK);
					// 我的书架同步更新
					BookshelfFragment.NeedRefresh = true;

					MyToast.show_SHORT(RecommendBookshelfActivity.this, "取消成功");
					convertMode(0);
					break;
				default:
					MyToast.show_SHORT(RecommendBookshelfActivity.this, "操作失败");
					break;
				}
			}
		};

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Emptying the list first makes the following request start again at row 1. The adapter is
		// notified at once, so the list stays consistent until the response arrives.
		mAdapter.getArrayList().clear();
		mAdapter.notifyDataSetChanged();
		onPullUpToRefresh(null);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the page after the rows already in the adapter.
		getRecommendUserBooks();
	}
}
