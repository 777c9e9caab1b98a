/*
 * Manages the user's own shelves in a list, with the system shelves left out. A tap opens
 * BookShelfManagementDialogFragment, which calls back into deleteUserTagDialog, updateUserTag and
 * getAdapter. Create and rename share one name dialog and one name check, and every change goes to
 * the server as JSON, updating the list only when the reply code is "10000". While sorting, a
 * touch listener moves rows under the finger and marks the order as changed; leaving sort mode
 * then posts the whole list once.
 */
package com.dorlarel.feimang.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_BookshelfManagement;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.BookTag;
import com.dorlarel.feimang.bean.DeleteUserTag;
import com.dorlarel.feimang.bean.TagName;
import com.dorlarel.feimang.fragment.BookShelfManagementDialogFragment;
import com.dorlarel.feimang.iosdialog.ActionSheetDialog;
import com.dorlarel.feimang.iosdialog.ActionSheetDialog.OnSheetItemClickListener;
import com.dorlarel.feimang.iosdialog.ActionSheetDialog.SheetItemColor;
import com.dorlarel.feimang.listener.MaxLengthWatcher;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

/**
 * 书架管理: my own shelves (the system shelves, UTID "0", are left out). "+" creates a shelf, a
 * tap opens BookShelfManagementDialogFragment (private, rename, delete), "排序" lets the rows be
 * dragged and "完成" saves the order.
 */
public class BookshelfManageActivity extends MyBaseActivity implements
		View.OnClickListener {

	private ListView mListView;
	private BaseAdapter_BookshelfManagement mAdapter;
	private TextView mSort;
	private String mUid;
	/** 排序中: rows follow the finger and taps open nothing. */
	private boolean mSorting;
	/**
	 * Set by any row move and cleared when the order is sent, so pressing "完成" without a move
	 * sends nothing.
	 */
	private boolean mSeqChanged;
	/**
	 * The row being dragged, or INVALID_POSITION when no drag is under way.
	 */
	private int mDragPosition = AdapterView.INVALID_POSITION;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelfmanagement);
		// The private switch is sent by BookShelfManagementDialogFragment without telling this
		// screen, so the caller reloads its shelves after every visit.
		setResult(RESULT_OK);
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		initView();
		getUserTags();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		mSort = (TextView) findViewById(R.id.sort);
		mSort.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setDividerHeight(0);
		mAdapter = new BaseAdapter_BookshelfManagement(this);
		// Rows start neither draggable nor selectable; the sort button turns dragging on and off.
		mAdapter.setDragableAndSelectable(false, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while sorting, so dragging cannot open the shelf dialog.
				if (!mSorting) {
					new BookShelfManagementDialogFragment(BookshelfManageActivity.this,
							mAdapter.getItem(position)).show(getFragmentManager(),
							"BookShelfManagement");
				}
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false outside sort mode leaves scrolling and item clicks to the
				// ListView.
				if (!mSorting) {
					return false;
				}
				// pointToPosition returns INVALID_POSITION when the finger is not over a row.
				int position = mListView.pointToPosition((int) event.getX(),
						(int) event.getY());
				// DOWN records the starting row, MOVE shifts the row, and UP, CANCEL and every
				// other action end the drag.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDragPosition = position;
					break;
				case MotionEvent.ACTION_MOVE:
					// The dragged shelf takes the place of the row under the finger.
					if (mDragPosition != AdapterView.INVALID_POSITION
							&& position != AdapterView.INVALID_POSITION
							&& position != mDragPosition) {
						ArrayList<BookTag> tags = mAdapter.getArrayList();
						// For example, [A, B, C] with a drag from row 0 and the finger over row 2:
						// removing A gives [B, C], and adding it at 2 gives [B, C, A].
						// mDragPosition then becomes 2, so the next move continues from there.
						tags.add(position, tags.remove(mDragPosition));
						mDragPosition = position;
						mSeqChanged = true;
						mAdapter.notifyDataSetChanged();
					}
					break;
				default:
					mDragPosition = AdapterView.INVALID_POSITION;
					break;
				}
				// Consuming every event while sorting stops the ListView from scrolling or firing
				// item clicks during a drag.
				return true;
			}
		});
	}

	/**
	 * BookShelfManagementDialogFragment redraws the list through it after a private switch.
	 */
	public BaseAdapter_BookshelfManagement getAdapter() {
		return mAdapter;
	}

	/**
	 * 获取我的书架
	 */
	private void getUserTags() {
		String url = MyHttpClient.getAbsoluteUrlWithSign(MyHttpClient.GetUserTags);
		// The signed URL template takes only the token.
		url = String.format(url, mUid);
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		MyHttpClient.get(this, url, null, null,
				new MySimpleJsonHttpResponseHandler<ArrayList<BookTag>>(this,
						new TypeToken<ArrayList<BookTag>>() {
						}.getType()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, ArrayList<BookTag> tags) {
						super.onSuccess(statusCode, headers, rawJsonResponse, tags);
						ArrayList<BookTag> myTags = new ArrayList<BookTag>();
						if (tags != null) {
							for (BookTag tag : tags) {
								// Shelves with UTID "0" are left out, so they can never be
								// renamed, deleted or included in the saved order from here.
								if (!"0".equals(tag.getUTID())) {
									myTags.add(tag);
								}
							}
						}
						// The whole list is replaced, which is also how a newly created shelf
						// appears.
						mAdapter.setArrayList(myTags);
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Asks whether the shelf's books go with it, then deletes the shelf.
	 */
	public void deleteUserTagDialog(final BookTag bookTag) {
		// Both choices delete the shelf; the first sends isDelBook 0 and the second sends 1.
		new ActionSheetDialog(this)
				.builder()
				.addSheetItem(String.format("删除书架[%s]，保留其中的图书", bookTag.getTagName()),
						SheetItemColor.Blue, new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								deleteUserTag(bookTag, 0);
							}
						})
				.addSheetItem(String.format("删除书架[%s]及其中的图书", bookTag.getTagName()),
						SheetItemColor.Blue, new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								deleteUserTag(bookTag, 1);
							}
						}).show();
	}

	/**
	 * The body carries the token, the shelf's name, its UTID and isDelBook as JSON, sent with an
	 * HTTP DELETE.
	 */
	private void deleteUserTag(final BookTag bookTag, int isDelBook) {
		DeleteUserTag deleteUserTag = new DeleteUserTag();
		deleteUserTag.setToken(mUid);
		deleteUserTag.setTagName(bookTag.getTagName());
		deleteUserTag.setUTID(bookTag.getUTID());
		deleteUserTag.setIsDelBook(isDelBook);
		try {
			// If StringEntity throws UnsupportedEncodingException, the trace is printed and no
			// request is sent.
			StringEntity entity = new StringEntity(new Gson().toJson(deleteUserTag), HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			MyProgressDialogUtil.showProgressDialog(this, null, "提交数据中....");
			MyHttpClient.delete_json(this,
					MyHttpClient.getAbsoluteUrlWithSign(MyHttpClient.DeleteUserTag), entity,
					"application/json", new MySimpleJsonHttpResponseHandler<BaseJson>(this,
							BaseJson.class) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, BaseJson baseJson) {
							super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
							if ("10000".equals(baseJson.getCode())) {
								// Only the local list changes on success; the shelves are not
								// fetched again.
								mAdapter.getArrayList().remove(bookTag);
								mAdapter.notifyDataSetChanged();
								MyToast.show_SHORT(BookshelfManageActivity.this, "删除成功");
							} else {
								MyToast.show_SHORT(BookshelfManageActivity.this, "删除失败");
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the shelf's new name, then renames it.
	 */
	public void updateUserTag(BookTag bookTag) {
		showTagNameDialog(bookTag);
	}

	/**
	 * One name dialog for both jobs: with a shelf it renames that shelf, with null it creates a
	 * new one.
	 */
	private void showTagNameDialog(final BookTag bookTag) {
		// A new EditText is made for each dialog, and the positive button's listener reads from
		// it.
		final EditText editText = new EditText(this);
		editText.setSingleLine(true);
		new MaxLengthWatcher(20, editText);
		if (bookTag != null) {
			editText.setText(bookTag.getTagName());
			// Places the cursor after the old name.
			editText.setSelection(editText.getText().length());
		}
		new android.app.AlertDialog.Builder(this)
				.setTitle(bookTag == null ? "新建书架" : "重命名书架")
				.setView(editText)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimming makes a name of only spaces empty, and checkTagName then drops
						// it.
						String name = editText.getText().toString().trim();
						// The dialog closes either way; a refused name simply sends nothing.
						if (!checkTagName(name, bookTag)) {
							return;
						}
						if (bookTag == null) {
							addUserTag(name);
						} else {
							postUpdateUserTag(bookTag, name);
						}
					}
				}).show();
	}

	/**
	 * An empty or unchanged name is dropped silently; the system shelves' words and another
	 * shelf's name (ignoring case) are refused with a toast.
	 */
	private boolean checkTagName(String name, BookTag except) {
		// For example, renaming "小说" to "小说" returns false with no toast, "全部书" gets the
		// reserved-word toast, and "abc" while another shelf is named "ABC" gets the exists toast.
		// A shelf can change only the case of its own name, because the loop skips except by
		// identity.
		if (TextUtils.isEmpty(name)
				|| (except != null && name.equals(except.getTagName()))) {
			return false;
		}
		// The reserved words are matched anywhere in the name, not only as the whole name.
		if (name.contains("待分类") || name.contains("全部") || name.contains("推荐")) {
			MyToast.show_SHORT(this, "书架名称不能包含'全部','待分类','推荐'等字符！");
			return false;
		}
		for (BookTag tag : mAdapter.getArrayList()) {
			if (tag != except && name.equalsIgnoreCase(tag.getTagName())) {
				MyToast.show_SHORT(this, "该书架已经存在");
				return false;
			}
		}
		return true;
	}

	/**
	 * 新建书架
	 */
	private void addUserTag(String name) {
		// The body holds only the token and the new name.
		TagName tagName = new TagName();
		tagName.setToken(mUid);
		tagName.setTagName(name);
		try {
			StringEntity entity = new StringEntity(new Gson().toJson(tagName), HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			MyProgressDialogUtil.showProgressDialog(this, null, null);
			MyHttpClient.post_json(this,
					MyHttpClient.getAbsoluteUrlWithSign(MyHttpClient.AddUserTag), entity,
					"application/json", new MySimpleJsonHttpResponseHandler<BaseJson>(this,
							BaseJson.class) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, BaseJson baseJson) {
							super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
							if ("10000".equals(baseJson.getCode())) {
								// The new shelf's UTID comes only with the list, so it is fetched
								// again.
								getUserTags();
							} else if ("30001".equals(baseJson.getCode())) {
								MyToast.show_SHORT(BookshelfManageActivity.this, "该书架已经存在");
							} else {
								MyToast.show_SHORT(BookshelfManageActivity.this, "添加失败");
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重命名书架: the shelf is sent with its new name, as BookShelfManagementDialogFragment sends
	 * it with its new type. The row keeps its old name until the server accepts the new one.
	 */
	private void postUpdateUserTag(final BookTag bookTag, final String name) {
		// The shelf is serialized with Gson, and the new name is added as the TagName member; the
		// other members are sent as Gson produced them.
		JsonObject json = new Gson().toJsonTree(bookTag).getAsJsonObject();
		json.addProperty("TagName", name);
		try {
			StringEntity entity = new StringEntity(json.toString(), HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			MyProgressDialogUtil.showProgressDialog(this, null, "提交数据中....");
			MyHttpClient.post_json(this,
					MyHttpClient.getAbsoluteUrlWithSign(MyHttpClient.UpdateUserTag), entity,
					"application/json", new MySimpleJsonHttpResponseHandler<BaseJson>(this,
							BaseJson.class) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, BaseJson baseJson) {
							super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
							if ("10000".equals(baseJson.getCode())) {
								// The local shelf object takes the new name only on success, so a
								// failure leaves the row unchanged.
								bookTag.setTagName(name);
								mAdapter.notifyDataSetChanged();
								MyToast.show_SHORT(BookshelfManageActivity.this, "修改成功");
							} else {
								MyToast.show_SHORT(BookshelfManageActivity.this, "修改失败");
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存排序. The adapter numbers each shelf's Seq by its row whenever its list is read.
	 */
	private void updateUserTagSeq() {
		try {
			StringEntity entity = new StringEntity(new Gson().toJson(mAdapter.getArrayList()),
					HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			MyProgressDialogUtil.showProgressDialog(this, null, "提交数据中....");
			MyHttpClient.post_json(this,
					MyHttpClient.getAbsoluteUrlWithSign(MyHttpClient.UpdateUserTagSeq), entity,
					"application/json", new MySimpleJsonHttpResponseHandler<BaseJson>(this,
							BaseJson.class) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, BaseJson baseJson) {
							super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
							// The result is only shown as a toast; the local order is kept even
							// when saving fails.
							MyToast.show_SHORT(BookshelfManageActivity.this,
									"10000".equals(baseJson.getCode()) ? "排序已保存" : "排序保存失败");
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.add:
			showTagNameDialog(null);
			break;
		case R.id.sort:
			// Each press toggles sort mode, and the button text flips between "排序" and "完成".
			mSorting = !mSorting;
			mSort.setText(mSorting ? "完成" : "排序");
			mAdapter.setDragable(mSorting);
			mAdapter.notifyDataSetChanged();
			// Only leaving sort mode after at least one move posts the order: drag and then press
			// 完成 sends one request, while entering and leaving without a drag sends none.
			if (!mSorting && mSeqChanged) {
				// The flag is cleared before the request, so a failed save is not sent again
				// unless rows are moved again.
				mSeqChanged = false;
				updateUserTagSeq();
			}
			break;
		default:
			break;
		}
	}

}
