/*
 * Shows the books of one user-defined bookshelf in a pull-to-refresh grid with a header, loading
 * them from the server page by page. The owner can also select, delete, copy or move books to
 * another shelf, and reorder them by dragging. The shelf arrives as the "extra" intent extra.
 * Ownership is decided by comparing its UserStudy user id with the account token kept in mUid, and
 * that decides the edit controls, the drag listener, the header layout and the privatebook flag.
 * Pages flow from getUserTagBooks through its response handler into the adapter's list, which
 * drag, delete and move then change in place. On leaving, onBackPressed first uploads a dragged
 * order and re-enters itself from the callbacks, or returns the updated shelf when isDataDirty is
 * set.
 */
package com.dorlarel.feimang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshDragableHeaderGridView;
import com.handmark.pulltorefresh.library.internal.DragableHeaderGridView;
import com.handmark.pulltorefresh.library.internal.DragableHeaderGridView.OnChanageListener;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_CustomBookshelf;
import com.dorlarel.feimang.bean.AttentionBookshelf;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookID;
import com.dorlarel.feimang.bean.BookTag;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.DeleteUserTagBook;
import com.dorlarel.feimang.bean.MoveTagBooks;
import com.dorlarel.feimang.bean.TagBookSeq;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.iosdialog.ActionSheetDialog;
import com.dorlarel.feimang.iosdialog.ActionSheetDialog.SheetItemColor;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.view.RoundImageView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

/**
 * Acts as the click listener for the header and toolbar views, and as the refresh listener for
 * both pull directions of the grid.
 */
public class CustomBookshelfActivity extends MyBaseActivity implements
		OnClickListener,
		OnRefreshListener2<DragableHeaderGridView> {

	private PullToRefreshDragableHeaderGridView mGridView;
	private BaseAdapter_CustomBookshelf mAdapter;
	/**
	 * Shelf passed in by the caller. Its UTID identifies the shelf in every request, and it is
	 * sent back with the current book list when isDataDirty is set.
	 */
	private Bookshelf mBookshelf;
	/**
	 * Stays null until the first non-empty page arrives. Being non-null is also what stops
	 * initHeaderView from running again.
	 */
	private View mHeaderView;
	/**
	 * Its label, one of "编辑", "全选" or "完成", is the state of the edit mode that onClick switches
	 * on.
	 */
	private TextView mEditModeText;
	/**
	 * showNext swaps the bottom bar when edit mode is entered and again when it is left.
	 */
	private ViewSwitcher mBtmViewSwitcher;
	/**
	 * Account token, used as the user id in requests and compared against shelf and follower user
	 * ids.
	 */
	private String mUid;
	/**
	 * Set from performClick's return after a successful move or delete. It makes onBackPressed
	 * return the shelf with RESULT_OK.
	 */
	private boolean isDataDirty;
	private TextView attenCount,attenBtn;
	public static final int RequestCode = 861;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the Umeng share SSO handler. A handler exists only when the
		// request code belongs to an SSO login flow.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode) ;  
		if(ssoHandler != null){  
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);  
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Copy and move results are accepted when the result code is either RESULT_OK or 9.
		if(resultCode == RESULT_OK || resultCode == 9){
			switch (requestCode) {
			case R.id.copy:
				moveOrCopyBooksToTag(data,true);
				break;
			case R.id.move:
				moveOrCopyBooksToTag(data,false);
				break;

			default:
				break;
			}
		}
		// A return from any of the four add-book screens reloads the grid from the first row,
		// whatever the result code.
		switch (requestCode) {
		case R.id.addbook:
			// Passing null is fine, because onPullDownToRefresh does not use its argument.
			onPullDownToRefresh(null);
			break;

		default:
			break;
		}
	}
	/**
	 * 移动或者复制图书
	 * @param data
	 * @param isCopy
	 */
	private void moveOrCopyBooksToTag(Intent data,final boolean isCopy){
		// The target shelf picked in SelectBookshelfActivity, read from the "extra" extra.
		final BookTag bookTag = (BookTag) data.getSerializableExtra("extra");
		new AlertDialog(CustomBookshelfActivity.this).builder()
		.setMsg(String.format("是否将所选图书%1$s到书架:\n%2$s",isCopy ? "复制":"移动",bookTag.getTagName()))
		.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				MoveTagBooks moveTagBooks = new MoveTagBooks();
				moveTagBooks.setUserID(mUid);
				// The source is this shelf's UTID and the target is the picked shelf's UTID.
				moveTagBooks.setFormUTID(mBookshelf.getUTID());
				moveTagBooks.setToUTID(bookTag.getUTID());
				ArrayList<Book> selectedBooks = mAdapter.getSelectedBooks();
				int sbSize = selectedBooks.size();
				// The selection is sent in batches of at most 50 ids. For 120 books, batches start
				// at 0, 50 and 100. Only the first batch opens the progress dialog, and only the
				// last (120 <= 150) is treated as the end. The same MoveTagBooks is reused for
				// every batch. This works because postMoveOrCopy serializes it to JSON before
				// returning, and only then is the id list cleared for the next batch.
				for (int I = 0, I_end = selectedBooks.size(); I < I_end; I += 50) {
					moveTagBooks.getBooksIds().clear();
					for (int J = I, J_end = Math.min(I + 50, selectedBooks.size()); J < J_end; J++) {
						moveTagBooks.getBooksIds().add(
								new BookID(selectedBooks.get(J).getBookID()));
					}
					postMoveOrCopy(moveTagBooks,I == 0, sbSize <= I + 50,isCopy);
				}
			}
		})
		.setNegativeButton("取消", null).show();
	}
	/**
	 * 移动或者复制图书到新的书架
	 * @param moveTagBooks
	 * @param isStart
	 * @param isEnd
	 * @param isCopy
	 */
	private void postMoveOrCopy(MoveTagBooks moveTagBooks,boolean isStart,final boolean isEnd,final boolean isCopy){
		// The request is posted asynchronously, and its result is handled only in the response
		// handler below.
		try {
			if (isStart) {
				MyProgressDialogUtil.showProgressDialog(this, null, "提交数据中.....");
			}
			StringEntity entity = new StringEntity(new Gson().toJson(moveTagBooks), HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			// The copy flag picks the endpoint: NewAddBooksByTag for a copy, MoveTagBooks for a
			// move.
			MyHttpClient.post_json(CustomBookshelfActivity.this,
					MyHttpClient.getAbsoluteUrlWithSign(isCopy ? "/api/FM_UserBook/NewAddBooksByTag":"/api/FM_UserBook/MoveTagBooks"),
					entity,
					"application/json",
					new MySimpleJsonHttpResponseHandler<BaseJson>(CustomBookshelfActivity.this, BaseJson.class) {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								String rawJsonData, BaseJson errorResponse) {
							super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
							super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
							// The server's code arrives as a string and is parsed here; 10000 is
							// the only code treated as success.
							switch (Integer.valueOf(baseJson.getCode())) {
							case 10000:
								// Only the last batch's success dismisses the dialog, shows the
								// toast and leaves the selection state. Earlier batches succeed
								// silently.
								if (isEnd) {
									MyProgressDialogUtil.dismissDialog();
									Toast.makeText(CustomBookshelfActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
									// performClick advances onClick's edit-label state machine by
									// one step. It returns true when the view has a click
									// listener, and that result marks the data as changed.
									isDataDirty = mEditModeText.performClick();
									if (!isCopy) {
										// A move drops the selected books from this shelf's local
										// list. A copy leaves them in place.
										mAdapter.removeSelectedBooks();
									}
								}
								break;
							default:
								// Every batch with a non-success code shows its own failure toast.
								Toast.makeText(CustomBookshelfActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
								break;
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters. initView reads mBookshelf and mUid set by initData, and
		// getUserTagBooks needs the adapter that initView creates.
		initData();
		initView();
		getUserTagBooks();
	}

	private void initData() {
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		// Cast from the "extra" Serializable; the code below assumes it is present.
		mBookshelf = (Bookshelf) getIntent().getSerializableExtra("extra");
	}
	private void initView() {
		setContentView(R.layout.activity_custombookshelf);
		mAdapter = new BaseAdapter_CustomBookshelf(this);
		((TextView) findViewById(R.id.title)).setText(mBookshelf.getTagName());//设置当前自定义书架的名字
		mBtmViewSwitcher = (ViewSwitcher) findViewById(R.id.bottom_viewswitcher);
		mEditModeText = (TextView) findViewById(R.id.edit);
		// The edit button and bottom bar are shown only to the owner. The top-right share button
		// is shown in the opposite case, or when the shelf has no UserStudy.
		mBtmViewSwitcher.setVisibility(mBookshelf.getUserStudy() != null
				&& mBookshelf.getUserStudy().getUserID().equals(mUid) ? View.VISIBLE : View.GONE);
		mEditModeText.setVisibility(mBookshelf.getUserStudy() != null
				&& mBookshelf.getUserStudy().getUserID().equals(mUid) ? View.VISIBLE : View.GONE);
		findViewById(R.id.share_topright).setVisibility(mBookshelf.getUserStudy() == null
				|| !mBookshelf.getUserStudy().getUserID().equals(mUid) ? View.VISIBLE : View.GONE);
		mGridView = (PullToRefreshDragableHeaderGridView) findViewById(R.id.gridview);
		final DragableHeaderGridView dhGV = mGridView.getRefreshableView();
		// Dragging starts off. Edit mode turns it on and "完成" turns it off again.
		dhGV.setDragable(false);
		dhGV.setDragResponseMS(1600);
		// Only the owner gets a drag listener, so only the owner can set isDragged.
		if (mBookshelf.getUserStudy()!=null && mBookshelf.getUserStudy().getUserID().equals(mUid)) {
			dhGV.setOnChangeListener(new OnChanageListener() {
				// Captures the adapter's list object. This stays valid because refreshes clear and
				// refill that same list rather than replace it.
				ArrayList<Book> data = mAdapter.getArrayList();

				@Override
				public void onChange(int from, int to) {
					// Marks that the new order must be uploaded when the screen is left.
					isDragged = true;
					// Grid positions include the header cells, so the offset is columns times
					// header count. With 3 columns and one header, moving from 5 to 3 becomes list
					// index 2 to 0.
					int OffsetCount = dhGV.getNumColumns() * dhGV.getHeaderViewCount();
					int i = from - OffsetCount;
					int toPos = to - OffsetCount;
					// Moves that start or end inside the header rows are ignored.
					if(i < 0 || toPos < 0){
						return;
					}
					// Adjacent swaps bubble the dragged book to its target. For 2 to 0 the code
					// swaps (2,1) and then (1,0), so the book lands at 0 and books 0 and 1 shift
					// right by one.
					if (i < toPos) {
						for (; i < toPos; i++) {
							Book temp_i = data.get(i);
							data.set(i, data.get(i + 1));
							data.set(i + 1, temp_i);
						}
					} else if (i > toPos) {
						for (; i > toPos; i--) {
							Book temp_i = data.get(i);
							data.set(i, data.get(i - 1));
							data.set(i - 1, temp_i);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		}
		mGridView.setShowIndicator(false);// 去掉了滚动条
		// In BOTH mode, pulling down reloads from row 1 and pulling up fetches the next page.
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);// 开启双向刷新
		mGridView.setOnRefreshListener(this);// 设置刷新监听
	}

	/**
	 * Fills the header from the first non-empty response: a follower strip for the owner, or the
	 * owner's profile and follow button for others. The same view is reused and is added to the
	 * grid only once.
	 */
	@SuppressLint("InflateParams")
	private void initHeaderView(final Bookshelf bookshelf) {
		((TextView) findViewById(R.id.title)).setText(bookshelf.getTagName());//设置头部的名称
		if (bookshelf.getUserStudy().getUserID().equals(mUid)) {
			mHeaderView = mHeaderView != null ? mHeaderView :
				getLayoutInflater().inflate(R.layout.headerview_bookshelf_mine,
					null);
			LinearLayout headLists = (LinearLayout) mHeaderView.findViewById(R.id.headerlist);
			ArrayList<UserStudy> followers = bookshelf.getUserStudyList();
			headLists.removeAllViews();
			// At most 8 follower avatars are shown.
			for (int i = 0; i < bookshelf.getUserStudyList().size() && i < 8;i++) {
				View view = getLayoutInflater().inflate(R.layout.item_userhead, null);
				RoundImageView roundHeadImage = (RoundImageView) view.findViewById(R.id.roundHeadImage);
				ImageLoader.getInstance().displayImage(
						followers.get(i).getUserHead(),
						roundHeadImage,
						MyApplicationUtil.getUserImageOptionsBySex(followers.get(i).getSex()));
				// The viewer's own avatar is not clickable. Other avatars carry their UserStudy as
				// a tag, which onClick uses to open that user's study.
				if(!followers.get(i).getUserID().equals(mUid)){
					roundHeadImage.setTag(followers.get(i));
					roundHeadImage.setOnClickListener(CustomBookshelfActivity.this);
				}
				headLists.addView(view);
			}
			// The owner's header is hidden when the shelf has no followers.
			mHeaderView.setVisibility(bookshelf.getUserStudyList().size() == 0 ? View.GONE : View.VISIBLE);//如果没有关注人则隐藏界面
		} else {
			mHeaderView = mHeaderView != null ? mHeaderView  : getLayoutInflater().inflate(
					R.layout.headerview_bookshelf_others, null);
			ImageView userHead = (ImageView) mHeaderView.findViewById(R.id.otherhead);//头像
			userHead.setOnClickListener(CustomBookshelfActivity.this);
			userHead.setTag(bookshelf.getUserStudy());
			ImageLoader.getInstance().displayImage(bookshelf.getUserStudy().getUserHead(),userHead,bookshelf.getUserStudy().getUserImageOptionsBySex());
			TextView nickName = (TextView) mHeaderView.findViewById(R.id.usernameinfo);//昵称
			nickName.setText(bookshelf.getUserStudy().getNickName());
			attenBtn = (TextView)mHeaderView.findViewById(R.id.attention);//关注按钮
			// AttenStatus "1" shows "取消关注" with the button unselected. Otherwise it shows "关注"
			// with the button selected, and changeAttenStatus reads the selection to choose follow
			// or unfollow.
			attenBtn.setText(bookshelf.getAttenStatus().equals("1")?"取消关注":"关注");
			attenBtn.setSelected(!bookshelf.getAttenStatus().equals("1"));
			attenBtn.setTag(bookshelf);
			attenBtn.setOnClickListener(CustomBookshelfActivity.this);
		}
		attenCount = (TextView) mHeaderView.findViewById(R.id.attention_count);//关注人数
		attenCount.setText(MyApplicationUtil.getAttenStrOfBookshelf(bookshelf.getTagAttenCount()));
		attenCount.setTag(bookshelf);
		attenCount.setOnClickListener(this);
		// A header count of zero means the header has not been added yet, which prevents adding it
		// twice.
		if (mGridView.getRefreshableView().getHeaderViewCount() == 0) {
			mHeaderView.setOnClickListener(null);
			mGridView.getRefreshableView().addHeaderView(mHeaderView);
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<DragableHeaderGridView> refreshView) {
		// Clearing the list makes getCount zero, so the following request starts again at row 1.
		mAdapter.getArrayList().clear();
		mAdapter.notifyDataSetChanged();
		onPullUpToRefresh(null);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<DragableHeaderGridView> refreshView) {
		getUserTagBooks();
	}

	private void getUserTagBooks() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Userbook/GetUserTagBooks_SecondEdition");
		RequestParams params = new RequestParams();
		params.put("token", MyApplicationUtil.getTimeStampStr());
		params.put("userid", mUid);
		params.put("utid", mBookshelf.getUTID());
		// Requests a window of 18 rows after those already loaded. With 0 loaded this is rows 1 to
		// 18, and with 18 loaded it is rows 19 to 36.
		params.put("BeginRow", mAdapter.getCount() + 1);
		params.put("EndRow", mAdapter.getCount() + 18);
		// Falls back to the viewer's own id when the shelf has no owner id.
		params.put("fromuid", mBookshelf.getUserStudy()!=null && !TextUtils.isEmpty(mBookshelf.getUserStudy().getUserID()) ? mBookshelf.getUserStudy().getUserID() : mUid);
		// privatebook is 1 only when the shelf has an owner who is not the viewer, and 0
		// otherwise.
		if(mBookshelf.getUserStudy()!=null && !mBookshelf.getUserStudy().getUserID().equals(mUid)){
			params.put("privatebook", 1);
		}else{
			params.put("privatebook", 0);
		}
		MyHttpClient.get(CustomBookshelfActivity.this, url, null, params,getResponseHandler_GetUserTagBooks());
	}

	private MySimpleJsonHttpResponseHandler_Refresh<Bookshelf> getResponseHandler_GetUserTagBooks() {
		return new MySimpleJsonHttpResponseHandler_Refresh<Bookshelf>(Bookshelf.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					Bookshelf errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// Both outcomes end the pull animation and close the dialog opened in
				// getUserTagBooks.
				mGridView.onRefreshComplete();
				MyProgressDialogUtil.dismissDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Bookshelf bookshelf) {
				super.onSuccess(statusCode, headers, rawJsonResponse, bookshelf);
				mGridView.onRefreshComplete();
				MyProgressDialogUtil.dismissDialog();
				// An empty or missing page is taken to mean that everything is loaded, and nothing
				// is appended.
				if (bookshelf.getBookList() == null || bookshelf.getBookList().isEmpty()) {
					Toast.makeText(CustomBookshelfActivity.this, "已加载完全部图书...", Toast.LENGTH_SHORT).show();
				} else {
					// The header and the adapter are attached on the first non-empty page, with
					// the header first.
					if (mHeaderView == null) {
						initHeaderView(bookshelf);
					}
					if (mGridView.getRefreshableView().getAdapter() == null) {
						mGridView.getRefreshableView().setAdapter(mAdapter);
					}
					mAdapter.getArrayList().addAll(bookshelf.getBookList());
					mAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * onClick switches on this text, so a caller must set one of the three labels to keep edit
	 * mode working.
	 */
	public void setEditTextModeStr(String str) {
		mEditModeText.setText(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.share:
		case R.id.share_topright:
			BookshelfActivity.openShare(this, mBookshelf);// 分享
			break;
		case R.id.roundHeadImage:
		case R.id.otherhead:
			MyApplicationUtil.startStudyBookActivityBasedOnLimit(
					CustomBookshelfActivity.this, (UserStudy) v.getTag());
			break;
		case R.id.edit:
			// Edit mode cycles 编辑 → 全选 → 完成 → 编辑. Entering it enables selection and clears all
			// selections, swaps the bar, disables refresh and enables dragging. 全选 selects every
			// book, and 完成 undoes the entry steps.
			switch (mEditModeText.getText().toString()) {
			case "编辑":
				mAdapter.setSelectable(true);
				mAdapter.selectTotalBooks(false);
				mBtmViewSwitcher.showNext();
				mEditModeText.setText("全选");
				mGridView.setMode(PullToRefreshBase.Mode.DISABLED);//关闭双向刷新
				mGridView.getRefreshableView().setDragable(true);//开启拖动
				break;
			case "全选":
				mEditModeText.setText("完成");
				mAdapter.selectTotalBooks(true);
				break;
			case "完成":
				mEditModeText.setText("编辑");
				mAdapter.setSelectable(false);
				mBtmViewSwitcher.showNext();
				mGridView.setMode(PullToRefreshBase.Mode.BOTH);//开启双向刷新
				mGridView.getRefreshableView().setDragable(false);//关闭拖动
				break;

			default:
				break;
			}
			// The grid is redrawn after every label change, so the selection marks follow the new
			// state.
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.remark:
			// Passes the loaded list together with the same book URL and params, with fromuid as
			// the viewer and privatebook 0, so the remark screen can make the same request.
			Intent intent = new Intent(this, BookRemarkActivity.class);
			intent.putExtra("extra",mAdapter.getArrayList());
			RequestParams params = new RequestParams();
			params.put("token", MyApplicationUtil.getTimeStampStr());
			params.put("userid", mUid);
			params.put("utid", mBookshelf.getUTID());
			params.put("fromuid", mUid);
			params.put("privatebook", 0);
			intent.putExtra("extra_second", MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Userbook/GetUserTagBooks_SecondEdition"));
			intent.putExtra("extra_thrid", params);
			intent.putExtra("IsArrayList", false);
			startActivityForResult(intent, v.getId());
			break;
			//添加图书、删除图书、移动图书、复制图书
		case R.id.addbook:
			// All four add sources use the request code R.id.addbook, so returning from any of
			// them triggers the reload in onActivityResult.
			new ActionSheetDialog(CustomBookshelfActivity.this).builder()
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.addSheetItem("扫描添加", SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					Intent intent = new Intent(CustomBookshelfActivity.this,CaptureActivity_new.class);
					intent.putExtra("extra",mBookshelf);
					startActivityForResult(intent, R.id.addbook);//扫描添加图书
				}
			})
			.addSheetItem("查询添加", SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					Intent intent = new Intent(CustomBookshelfActivity.this,QueryImportActivity.class);
					intent.putExtra("extra",mBookshelf);
					startActivityForResult(intent, R.id.addbook);//查询添加图书
				}
			})
			.addSheetItem("手动添加", SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					Intent intent = new Intent(CustomBookshelfActivity.this,ManualImportActivity.class);
					intent.putExtra("extra",mBookshelf);
					startActivityForResult(intent, R.id.addbook);//手动添加数据
				}
			})
			.addSheetItem("从其他书架添加", SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() { 
				@Override
				public void onClick(int which) {
					Intent intent = new Intent(CustomBookshelfActivity.this,AddFromStudyActivity.class);
					intent.putExtra("extra",mBookshelf);
					startActivityForResult(intent, R.id.addbook);//从其他书架添加图书
				}
			})
			.show();
			break;
		case R.id.delete:
			// Delete, copy and move each stop with a toast when nothing is selected.
			if (mAdapter.getSelectedBooks().isEmpty()) {
				Toast.makeText(this, "请先选择要编辑的图书", Toast.LENGTH_SHORT).show();
				break;
			}
			new AlertDialog(this).builder().setMsg("确认删除选中图书么？")
			.setTitle("警告").setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteUserTagBook();
				}
			})
			.setNegativeButton("取消", null).show();
			break;
		case R.id.copy://复制图书
			if (mAdapter.getSelectedBooks().isEmpty()) {
				Toast.makeText(this, "请先选择要复制的图书", Toast.LENGTH_SHORT).show();
				break;
			}
			intent = new Intent(CustomBookshelfActivity.this, SelectBookshelfActivity.class);
			intent.putExtra("extra", mBookshelf);
			startActivityForResult(intent,R.id.copy);
			break;
		case R.id.move://移动图书
			if (mAdapter.getSelectedBooks().isEmpty()) {
				Toast.makeText(this, "请先选择要移动的图书", Toast.LENGTH_SHORT).show();
				break;
			}
			intent = new Intent(CustomBookshelfActivity.this, SelectBookshelfActivity.class);
			intent.putExtra("extra", mBookshelf);
			startActivityForResult(intent,R.id.move);
			break;
		case R.id.attention_count://打开关注人列表
			// The follower list opens only when the label differs from the text shown for a count
			// of zero.
			if(!((TextView)v).getText().equals(MyApplicationUtil.getAttenStrOfBookshelf(0))){
				intent = new Intent(CustomBookshelfActivity.this,UserStudyAttenBookshelfActivity.class);
				intent.putExtra("extra",false);//第一个extra标志是全部关注列表和带分享书单的关注列表
				intent.putExtra("extra_second", mBookshelf);
				startActivity(intent);
			}else{
				Toast.makeText(CustomBookshelfActivity.this, "该书架关注人数为0,不必查看该书架的关注人",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.attention:
			changeAttenStatus((TextView) v,(Bookshelf) v.getTag());
			break;
		}
	}
	/**
	 * 屏幕按下后退键时,更新拖动后的结果到服务器
	 */
	protected boolean isDragged;
	@Override
	public void onBackPressed() {
		// After a drag, the rest of the shelf is fetched first so the uploaded order covers every
		// book. The callbacks then clear isDragged and call onBackPressed again, which takes the
		// dirty or plain exit path.
		if (isDragged) {
			MyProgressDialogUtil.showProgressDialog(this, null, null);
			String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Userbook/GetUserTagBooks_SecondEdition");// 数据请求Api
			RequestParams params = new RequestParams();
			params.put("token", MyApplicationUtil.getTimeStampStr());
			params.put("userid", mUid);
			params.put("utid", mBookshelf.getUTID());
			// Starts after the rows already shown and ends at 65535. With 36 loaded, rows 37 to
			// 65535 are requested, so books not yet paged in keep their place after the reordered
			// ones.
			params.put("BeginRow", mAdapter.getCount() + 1);
			params.put("EndRow", 65535);
			params.put("fromuid", mBookshelf.getUserStudy().getUserID());
			params.put("privatebook", 0);
			MyHttpClient.get(CustomBookshelfActivity.this, url, null, params,
				new MySimpleJsonHttpResponseHandler_Refresh<Bookshelf>(Bookshelf.class) {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, Bookshelf errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData,
								errorResponse);
						MyProgressDialogUtil.dismissDialog();
						// The flag is cleared before re-entering onBackPressed, so the second call
						// does not repeat the upload.
						isDragged = false;
						onBackPressed();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Bookshelf bookshelf) {
						super.onSuccess(statusCode, headers, rawJsonResponse, bookshelf);
						isDragged = false;
						MyProgressDialogUtil.dismissDialog();
						ArrayList<Book> list = new ArrayList<Book>();
						// Combines the reordered local books with the fetched remainder, in
						// display order.
						list.addAll(mAdapter.getArrayList());
						if (bookshelf.getBookList() != null) {
							list.addAll(bookshelf.getBookList());
						}
						// The combined list is turned into TagBookSeq entries and posted as JSON
						// to UpdateUserTagBookSeq.
						ArrayList<TagBookSeq> tbs = TagBookSeq.getSortedList(list);
						String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/UpdateUserTagBookSeq");// 数据更新Api
						StringEntity entity = null;
						try {
							String json = new Gson().toJson(tbs);
							entity = new StringEntity(json, HTTP.UTF_8);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
						MyHttpClient.post_json(CustomBookshelfActivity.this, url, entity, "application/json",getResponseHandler_UpdateUserTagBookSeq());
					}
			});
			// the activity is closed by the callbacks once the new order has been sent
			return;
		} else if (isDataDirty) {
			// Returns the shelf with its current local list through the intent that started this
			// activity.
			Intent intent = getIntent();
			mBookshelf.setBookList(mAdapter.getArrayList());
			intent.putExtra("extra", mBookshelf);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_UpdateUserTagBookSeq() {
		return new MySimpleJsonHttpResponseHandler<BaseJson>(CustomBookshelfActivity.this,BaseJson.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					BaseJson errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				// Success and failure both re-enter onBackPressed. isDragged is already false by
				// then, so the activity closes either way.
				onBackPressed();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				Log.i("shelfdebug", "拖拽成功！");
				onBackPressed();
			}
		};
	}
	/**
	 * 改变关注状态
	 * @param v
	 * @param bs
	 */
	private void changeAttenStatus(final TextView v,final Bookshelf bs) {
		// A selected button means not yet following, as set in initHeaderView. Selected takes the
		// follow endpoint, and unselected takes the unfollow endpoint.
		AttentionBookshelf data = new AttentionBookshelf();
		data.setUTID(mBookshelf.getUTID());
		data.setUserID(mUid);
		// The empty-shelf check applies only on the follow path, when the button is
		// selected.
		if (v.isSelected() && mAdapter.isEmpty()) {
			Toast.makeText(this, "该书架任何图书，不必关注。", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the unfollow path sets AttenFlg to "0". It also redraws the count from the shelf's
		// stored value before the request is sent.
		if (!v.isSelected()) {//为已关注状态
			data.setAttenFlg("0");
			attenCount.setText(MyApplicationUtil.getAttenStrOfBookshelf(bs.getTagAttenCount()));
		}
		try {
			StringEntity entity = new StringEntity(new Gson().toJson(data),HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			MyHttpClient.post_json(this,
					MyHttpClient.getAbsoluteUrlWithSign(v.isSelected() ? "/api/FM_UserTag/PostAttenUserTag_SecondEdition": "/api/FM_UserTag/PostDelAttenUserTag_SecondEdition"),
					entity,
					"application/json",
					new MySimpleJsonHttpResponseHandler<BaseJson>(this,	BaseJson.class) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, BaseJson baseJson) {
							super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
							switch (Integer.valueOf(baseJson.getCode())) {
							case 10000:
								// The toast and label are chosen from the state before the toggle
								// on the next line.
								Toast.makeText(	CustomBookshelfActivity.this,v.isSelected() ? "关注":"取消关注操作成功", Toast.LENGTH_SHORT).show();
								v.setText(v.isSelected() ? "取消关注":"关注");
								v.setSelected(!v.isSelected());
								// The count is adjusted after the toggle. When a follow succeeds,
								// selected goes from true to false and "5" becomes "6". When an
								// unfollow succeeds, it goes the other way.
								bs.setTagAttenCount(Integer.toString(Integer.parseInt(bs.getTagAttenCount()) + (v.isSelected() ? -1 : 1)));
								attenCount.setText(MyApplicationUtil.getAttenStrOfBookshelf(bs.getTagAttenCount()));
								break;
							default:
								Toast.makeText(CustomBookshelfActivity.this, "操作失败",Toast.LENGTH_SHORT).show();
								break;
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the selection in batches of at most 50 ids through postToDel, reusing one bean in the
	 * same way as moveOrCopyBooksToTag. Only the first batch opens the dialog, and only the last
	 * one finishes.
	 */
	private void deleteUserTagBook() {
		DeleteUserTagBook deleTagBook = new DeleteUserTagBook();
		deleTagBook.setUserID(mUid);
		deleTagBook.setFormUTID(mBookshelf.getUTID());
		ArrayList<Book> selectedBooks = mAdapter.getSelectedBooks();
		int sbSize = selectedBooks.size();
		for (int I = 0, I_end = selectedBooks.size(); I < I_end; I += 50) {
			deleTagBook.getBooksIds().clear();
			for (int J = I, J_end = Math.min(I + 50, selectedBooks.size()); J < J_end; J++) {
				deleTagBook.getBooksIds().add(
						new BookID(selectedBooks.get(J).getBookID()));
			}
			postToDel(deleTagBook, I == 0, sbSize <= I + 50);
		}
	}
	private void postToDel(DeleteUserTagBook deleteTagBook,boolean isStart, final boolean isEnd) {
		try {
			if (isStart) {
				MyProgressDialogUtil.showProgressDialog(this, null, "提交数据中....");
			}
			StringEntity entity = new StringEntity(new Gson().toJson(deleteTagBook),HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			// Sent as a JSON-bodied DELETE with the application context.
			MyHttpClient.delete_json(
					MyApplicationUtil.getMyApplication(),
					MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/DeleteUserTagBook"), 
					entity,
					"application/json",
					new MySimpleJsonHttpResponseHandler<BaseJson>(BaseJson.class) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, BaseJson baseJson) {
							super.onSuccess(statusCode, headers,
									rawJsonResponse, baseJson);
							switch (Integer.valueOf(baseJson.getCode())) {
							case 10000:
								// On the last batch's success, the selected books are removed
								// locally and edit mode is advanced, which sets isDataDirty from
								// performClick's return.
								if (isEnd) {
									Toast.makeText(CustomBookshelfActivity.this,
											"操作成功", Toast.LENGTH_SHORT)
											.show();
									mAdapter.removeSelectedBooks();
									isDataDirty = mEditModeText
											.performClick();
								}
								break;
							default:
								Toast.makeText(CustomBookshelfActivity.this,
										"操作失败", Toast.LENGTH_SHORT).show();
								break;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
