/*
 * Shows the books of one shelf that have no tag, fetching them from the server in pages of 18 into
 * a pull-to-refresh grid. When the shelf belongs to the signed-in user, it also lets them select
 * books to delete or move to another shelf. onCreate reads the shelf and token, builds the views
 * and fetches the first page; pulling down clears the adapter and refetches, and pulling up
 * appends the next page. Delete and move send the selection as JSON requests in batches of 50. On
 * back press, once isDataDirty is set, the updated shelf goes back to the caller in the result
 * intent.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshDragableHeaderGridView;
import com.handmark.pulltorefresh.library.internal.DragableHeaderGridView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_CustomBookshelf;
import com.dorlarel.feimang.bean.AddBooksByTag;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookID;
import com.dorlarel.feimang.bean.BookTag;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.DeleteUserTagBook;
import com.dorlarel.feimang.iosdialog.ActionSheetDialog;
import com.dorlarel.feimang.iosdialog.ActionSheetDialog.OnSheetItemClickListener;
import com.dorlarel.feimang.iosdialog.ActionSheetDialog.SheetItemColor;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

public class UnclassifiedBookshelfActivity extends MyBaseActivity implements
		OnClickListener, OnRefreshListener2<DragableHeaderGridView> {

	/**
	 * Page size for each fetch; the request asks for rows BeginRow to EndRow, so with 18 books
	 * already loaded the next request covers rows 19 to 36.
	 */
	private static final int COUNT = 18;
	private ViewSwitcher mBtmViewSwitcher;
	private Bookshelf mBookshelf;
	private BaseAdapter_CustomBookshelf mAdapter;
	private PullToRefreshDragableHeaderGridView mGridView;
	private TextView mEditModeText;
	/**
	 * The signed-in account's token, compared with the shelf owner's user ID to decide whether
	 * edit controls show and whether private books are requested.
	 */
	private String mUid;
	/**
	 * Public request code for screens that start this one; nothing in this class reads it.
	 */
	public static final int RequestCode = 0xD4;
	/**
	 * Decides whether onBackPressed returns the updated shelf; it is assigned the result of
	 * performClick on the edit label after a delete or move succeeds.
	 */
	private boolean isDataDirty = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share SSO handler gets the result first so a social login started from the share
		// dialog can finish.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService(
				"com.umeng.share").getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler
					.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK or code 9 from the shelf picker opens the move confirmation; the chosen
		// tag arrives in the "extra" extra.
		if (resultCode == Activity.RESULT_OK || resultCode == 9) {
			switch (requestCode) {
			case R.id.move:
				final BookTag bookTag = (BookTag) data
						.getSerializableExtra("extra");
				new AlertDialog(this)
				.builder()
				.setMsg("是否将所选图书移动到书架:\n"+bookTag.getTagName())
				.setTitle("提示")
				.setPositiveButton("确认",
						new OnClickListener() {
							@Override
							public void onClick(View paramView) {
								moveBooksToTag(bookTag);
							}
						}).setNegativeButton("取消", null).show();
				
				break;

			default:
				break;
			}
		}
		/**
		 * 添加图书返回后刷新列表
		 */
		switch (requestCode) {
		case QueryImportActivity.RequestCode:
		case CaptureActivity_new.RequestCode:
		// Request code used by the manual-add sheet item in onClick.
		case 12347:
			onPullDownToRefresh(mGridView);
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initView, which reads mBookshelf and mUid for the title and the
		// owner checks.
		initData();
		initView();
		getUnclassifiedBooks();
	}

	private void initData() {
		mBookshelf = (Bookshelf) getIntent().getSerializableExtra("extra");
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
	}

	private void initView() {
		setContentView(R.layout.activity_custombookshelf);
		((TextView) findViewById(R.id.title)).setText(mBookshelf.getTagName());
		mBtmViewSwitcher = (ViewSwitcher) findViewById(R.id.bottom_viewswitcher);
		// Hides copylayout inside the bottom switcher; the switcher's other views stay as they
		// are.
		mBtmViewSwitcher.findViewById(R.id.copylayout).setVisibility(View.GONE);
		// Only the owner sees the bottom bar and the edit label; other users get the top-right
		// share button instead.
		mBtmViewSwitcher.setVisibility(
				mBookshelf.getUserStudy().getUserID().equals(mUid) ? View.VISIBLE
						: View.GONE);
		mEditModeText = (TextView) findViewById(R.id.edit);
		mEditModeText
				.setVisibility(mBookshelf.getUserStudy() != null
						&& mBookshelf.getUserStudy().getUserID().equals(mUid) ? View.VISIBLE
						: View.GONE);
		findViewById(R.id.share_topright).setVisibility(
				mBookshelf.getUserStudy().getUserID().equals(mUid) ? View.GONE
						: View.VISIBLE);

		mAdapter = new BaseAdapter_CustomBookshelf(this);

		mGridView = (PullToRefreshDragableHeaderGridView) findViewById(R.id.gridview);
		mGridView.setShowIndicator(false);
		// BOTH lets the user pull down to reload and pull up to load the next page.
		mGridView.setMode(Mode.BOTH);
		mGridView.setOnRefreshListener(this);
		mGridView.getRefreshableView().setAdapter(mAdapter);
	}

	/**
	 * 从服务器上获取图书列表
	 */
	private void getUnclassifiedBooks() {
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/GetUnclassifieUserBooks");
		final RequestParams params = new RequestParams();
		// Rows are 1-based and continue after what the adapter already holds; after a pull-down
		// clear the range is 1 to 18.
		params.put("BeginRow", mAdapter.getCount() + 1);
		params.put("EndRow", mAdapter.getCount() + COUNT);
		params.put("top", "0");
		params.put("token", mBookshelf.getUserStudy().getUserID());
		// privatebook is 0 when viewing one's own shelf and 1 otherwise.
		params.put("privatebook",
				mBookshelf.getUserStudy().getUserID().equals(mUid) ? 0 : 1);
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		MyHttpClient.get(this, url, null, params,new MySimpleJsonHttpResponseHandler<ArrayList<Book>>(
				new TypeToken<ArrayList<Book>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<Book> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				mGridView.onRefreshComplete();
				MyProgressDialogUtil.dismissDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<Book> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mGridView.onRefreshComplete();
				MyProgressDialogUtil.dismissDialog();
				// An empty page means the end of the list: the grid is left unchanged and a toast
				// says there is no more.
				if (!response.isEmpty()) {
					mAdapter.getArrayList().addAll(response);
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(UnclassifiedBookshelfActivity.this, "没有更多了...",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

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
			BookshelfActivity.openShare(this, mBookshelf);
			break;
		case R.id.edit:
			// The label text doubles as the edit-mode state. Edit turns selection on with nothing
			// selected and switches the bottom bar. Select all then selects every book. Done turns
			// selection off and switches the bar back. Taps cycle edit → select all → done → edit.
			switch (mEditModeText.getText().toString()) {
			case "编辑":
				mAdapter.setSelectable(true);
				mAdapter.selectTotalBooks(false);
				mBtmViewSwitcher.showNext();
				mEditModeText.setText("全选");
				break;
			case "完成":
				mEditModeText.setText("编辑");
				mAdapter.setSelectable(false);
				mBtmViewSwitcher.showNext();
				break;
			case "全选":
				mEditModeText.setText("完成");
				mAdapter.selectTotalBooks(true);
				break;
			}
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.remark: {
			Intent intent = new Intent(this, BookRemarkActivity.class);
			// The remark screen gets the loaded list plus the URL and params (without a row
			// range); IsArrayList marks the extra as a list.
			intent.putExtra("extra", mAdapter.getArrayList());

			RequestParams params = new RequestParams();
			params.put("top", "0");
			params.put("token", mUid);
			params.put("privatebook", 0);
			intent.putExtra("extra_second", MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/GetUnclassifieUserBooks"));
			intent.putExtra("extra_thrid", params);
			intent.putExtra("IsArrayList", true);

			// The view ID is used as the request code.
			startActivityForResult(intent, v.getId());
			break;
		}
		case R.id.addbook:
			new ActionSheetDialog(this).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("扫描添加", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(
									UnclassifiedBookshelfActivity.this,
									CaptureActivity_new.class);
							startActivityForResult(intent,
									CaptureActivity_new.RequestCode);
						}
					})
					.addSheetItem("查询添加", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(
									UnclassifiedBookshelfActivity.this,
									QueryImportActivity.class);
							startActivityForResult(intent,
									QueryImportActivity.RequestCode);
						}
					})
					.addSheetItem("手动添加", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(
									UnclassifiedBookshelfActivity.this,
									ManualImportActivity.class);
							// A new empty Bookshelf is passed as the extra for manual add.
							intent.putExtra("extra", new Bookshelf());
							startActivityForResult(intent,
									12347);
						}
					}).show();
			break;
		case R.id.delete:
			// With nothing selected, a toast is shown instead of the confirmation dialog.
			if (mAdapter.getSelectedBooks().isEmpty()) {
				Toast.makeText(this, "请先选择要编辑的图书", Toast.LENGTH_SHORT).show();
				break;
			}
			new AlertDialog(this)
					.builder()
					.setMsg("确认删除选中图书么？")
					.setTitle("警告")
					.setPositiveButton("确定",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									deleteStudyBooks();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.move: {
			if (mAdapter.getSelectedBooks().isEmpty()) {
				Toast.makeText(this, "请先选择要编辑的图书", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, SelectBookshelfActivity.class);
			intent.putExtra("extra", mBookshelf);
			// R.id.move doubles as the request code matched in onActivityResult.
			startActivityForResult(intent, R.id.move);
			break;
		}
		}
	}

	private void deleteStudyBooks() {
		DeleteUserTagBook deleTagBook = new DeleteUserTagBook();
		deleTagBook.setUserID(MyApplicationUtil.getMyFeimangAccount().getToken());
		deleTagBook.setFormUTID(mBookshelf.getUTID());
		final int COUNT = 50;
		ArrayList<Book> selectedBooks = mAdapter.getSelectedBooks();
		int sbSize = selectedBooks.size();
		// Selected books go out in chunks of 50, reusing one request object. Clearing it for each
		// chunk works because postToDel serializes it to JSON before returning. Example: 120 books
		// give chunks 0–49 (start), 50–99 and 100–119 (end, since 120 > 150 is false).
		for (int i = 0, I_end = selectedBooks.size(); i < I_end; i += COUNT) {
			deleTagBook.getBooksIds().clear();
			for (int j = i, J_end = Math.min(i + COUNT,
					selectedBooks.size()); j < J_end; j++) {
				deleTagBook.getBooksIds().add(
						new BookID(selectedBooks.get(j).getBookID()));
			}
			// isStart shows the progress dialog only for the first chunk; isEnd marks the chunk
			// whose success updates the list.
			postToDel(deleTagBook, i == 0, !(sbSize > i + COUNT));
		}
	}

	/**
	 * 将要删除的图书转换成Json提交到服务器DeleteStudyBooks
	 * 
	 */
	private void postToDel(DeleteUserTagBook deleteTagBook, final boolean isStart,
			final boolean isEnd) {
		try {
			if (isStart) {
				MyProgressDialogUtil.showProgressDialog(this, null, "提交数据中....");
			}
			StringEntity entity = new StringEntity(new Gson().toJson(deleteTagBook),
					HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));

			MyHttpClient.delete_json(this,
					MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/DeleteStudyBooks"), entity,
					"application/json",
					new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, BaseJson response) {
							super.onSuccess(statusCode, headers,
									rawJsonResponse, response);
							// Any code other than 10000 shows a failure toast for that chunk.
							switch (Integer.valueOf(response.getCode())) {
							case 10000:
								// Only the reply to the chunk sent with isEnd removes the selected
								// books from the adapter list and touches edit mode; other chunks'
								// success does nothing more.
								if (isEnd) {
									Toast.makeText(
											UnclassifiedBookshelfActivity.this,
											"操作成功", Toast.LENGTH_SHORT)
											.show();
									mAdapter.getArrayList().removeAll(
											mAdapter.getSelectedBooks());
									// Runs the edit label's click handling for whatever text it
									// currently shows; the boolean performClick returns becomes
									// isDataDirty.
									isDataDirty = mEditModeText
											.performClick();
								}
								break;
							default:
								Toast.makeText(UnclassifiedBookshelfActivity.this,
										"操作失败", Toast.LENGTH_SHORT).show();
								break;
							}
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将选中的图书移动到其他tag下
	 */
	private void moveBooksToTag(BookTag bookTag) {
		AddBooksByTag addBooksByTag = new AddBooksByTag();
		addBooksByTag.setUserID(MyApplicationUtil.getMyFeimangAccount().getToken());
		addBooksByTag.setToUTID(bookTag.getUTID());
		// Same 50-item batching as deleteStudyBooks, sending each chunk to the chosen tag's UTID.
		final int COUNT = 50;
		ArrayList<Book> selectedBooks = mAdapter.getSelectedBooks();
		int sbSize = selectedBooks.size();
		for (int i = 0, I_end = selectedBooks.size(); i < I_end; i += COUNT) {
			addBooksByTag.getBooksIds().clear();
			for (int j = i, J_end = Math.min(i + COUNT,
					selectedBooks.size()); j < J_end; j++) {
				addBooksByTag.getBooksIds().add(
						new BookID(selectedBooks.get(j).getBookID()));
			}
			postMove(addBooksByTag, i == 0, !(sbSize > i + COUNT));
		}
	}

	/**
	 * 提交服务器请求 分批提交
	 * 
	 * @param data
	 *            请求的参数
	 * @param isStart
	 *            是否是第一次提交
	 * @param isEnd
	 *            是否是最后一次提交
	 */
	private void postMove(AddBooksByTag data, final boolean isStart,
			final boolean isEnd) {
		try {
			if (isStart) {
				// The dialog opens once for the first chunk and is dismissed in the isEnd chunk's
				// success branch.
				MyProgressDialogUtil.showProgressDialog(this, null, "提交数据中.....");
			}
			StringEntity entity = new StringEntity(new Gson().toJson(data), HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/NewAddBooksByTag");
			MyHttpClient.post_json((UnclassifiedBookshelfActivity.this),
					url, entity, "application/json",
					new MySimpleJsonHttpResponseHandler<BaseJson>(BaseJson.class) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, BaseJson response) {
							super.onSuccess(statusCode, headers,
									rawJsonResponse, response);
							switch (Integer.valueOf(response.getCode())) {
							case 10000:
								if (isEnd) {
									MyProgressDialogUtil.dismissDialog();
									// The adapter drops the selected books itself here, then the
									// grid is redrawn.
									mAdapter.removeSelectedBooks();
									mAdapter.notifyDataSetChanged();
									isDataDirty = mEditModeText
											.performClick();
									// Sets RESULT_OK without data; onBackPressed replaces this
									// with the updated shelf when isDataDirty is true.
									setResult(Activity.RESULT_OK);
								}
								break;
							default:
								Toast.makeText(
										UnclassifiedBookshelfActivity.this,
										"操作失败", Toast.LENGTH_SHORT).show();
								break;
							}
						}
						
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if (isDataDirty) {
			Intent intent = getIntent();
			// The shelf carries the current adapter list back in the launching intent, so the
			// caller receives the changed book list.
			mBookshelf.setBookList(mAdapter.getArrayList());
			intent.putExtra("extra", mBookshelf);
			setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<DragableHeaderGridView> refreshView) {
		// Clearing first makes getUnclassifiedBooks request from row 1 again.
		mAdapter.getArrayList().clear();
		mAdapter.notifyDataSetChanged();
		onPullUpToRefresh(null);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<DragableHeaderGridView> refreshView) {
		// Both directions end in the same fetch; the row range comes from the adapter's current
		// count.
		getUnclassifiedBooks();
	}
}
