/*
 * Lets the user choose one or more bookshelves (user tags) for a book and returns the choice to
 * the caller. initData records the IDs of the book's current tags, and getUserTags fetches all the
 * user's tags. The response handler gives each tag a sort letter through filledData, sorts the
 * list, puts it into the adapter, and then setTagsSelection re-marks the recorded entries. The
 * finish button moves through three states: it opens the create panel, it creates a shelf through
 * createBookshelf (a success refetches the tags), and it returns a PostUserBook of the selected
 * tags with RESULT_OK. mUTID_Bookshelfs holds the selection while the list is reloaded.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_BookshelfManagement;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookTag;
import com.dorlarel.feimang.bean.PostUserBook;
import com.dorlarel.feimang.bean.Tag;
import com.dorlarel.feimang.bean.TagName;
import com.dorlarel.feimang.listener.MaxLengthWatcher;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.view.widget.CharacterParser;
import com.dorlarel.feimang.view.widget.PinyinComparator;
import com.dorlarel.feimang.view.widget.SideBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

public class SelectMultiShelfActivity extends MyBaseActivity implements
		View.OnClickListener {

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private ListView mListView;

	private EditText mCreateBookshelf;
	private BaseAdapter_BookshelfManagement mAdapter;
	private TextView mCreateOrCompete;
	/**
	 * Read from "extra_second", default false. initView unboxes it to show or hide bottom_add, so
	 * initData must run first.
	 */
	private Boolean mDisplayBottomAdd;
	private Book mBook;

	/**
	 * Holds IDs, or tag names where the ID is "0", of shelves to mark as selected. It is filled
	 * from the incoming book and, before each reload, from the on-screen selection.
	 * setTagsSelection matches it against both UTID and name.
	 */
	private ArrayList<String> mUTID_Bookshelfs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectmultishelf_v2);
		// Order matters: initView needs mDisplayBottomAdd from initData, and getUserTags' handler
		// needs mAdapter and pinyinComparator from initView.
		initData();
		initView();
		getUserTags();
	}

	private void initData() {
		Intent intent = getIntent();
		mBook = (Book) intent.getSerializableExtra("extra");
		if (mBook != null && mBook.getPostUserBook() != null) {
			ArrayList<Tag> tag = mBook.getPostUserBook().getTags();
			if (tag != null) {
				mUTID_Bookshelfs = new ArrayList<String>();
				for (Tag tempTag : tag) {
					// UTID为0时以书架名称代替
					mUTID_Bookshelfs.add(tempTag.getUTID().equals("0") ? tempTag.getTagName() : tempTag.getUTID());
				}
			}
		}
		mDisplayBottomAdd = intent.getBooleanExtra("extra_second", false);
	}

	/*
	 * 初始化界面
	 */
	private void initView() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						Log.e("positionsdfsdfsdfs", "positionsdsfsdfsdfsdfs");
						// 该字母首次出现的位置
						int position = getPositionForSection(s.charAt(0));
						Log.e("position", "position" + position);
						// -1 means no entry starts with the touched letter, so the list does not
						// scroll.
						if (position != -1) {
							mListView.setSelection(position);
						}
					}
				});

		mListView = (ListView) findViewById(R.id.myBookTags);
		mListView.setDividerHeight(0);
		mAdapter = new BaseAdapter_BookshelfManagement(this);
		mAdapter.setDragableAndSelectable(false, true);
		mListView.setAdapter(mAdapter);

		mCreateOrCompete = (TextView) findViewById(R.id.finish);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped shelf. The label then becomes "新建" (new) when nothing is
				// selected and "完成" (done) otherwise, and onClick branches on that exact text.
				mAdapter.getItem(position).changeSelected();
				mAdapter.notifyDataSetChanged();
				mCreateOrCompete.setText(mAdapter.getSelectedItem().isEmpty() ? "新建"
						: "完成");
			}
		});
		mCreateBookshelf = (EditText) findViewById(R.id.createbookshelf);
		new MaxLengthWatcher(20, mCreateBookshelf);
		findViewById(R.id.bottom_add).setVisibility(
				mDisplayBottomAdd ? View.VISIBLE : View.GONE);
	}

	/**
	 * 
	 * 根据拼音获取其首次出现的位置
	 * 
	 * @param section
	 *            : 字母
	 * @return 首次出现的位置，没有时为-1
	 */
	public int getPositionForSection(int section) {

		// Returns the first index whose sort letter matches. Because the list is sorted by these
		// letters, that index starts the letter's group. For example, touching 'S' scrolls to the
		// first "S" entry, and '#' matches only tags whose names don't start with A–Z.
		for (int i = 0; i < mAdapter.getCount(); i++) {

			String sortStr = mAdapter.getArrayList().get(i)
					.getSortLetters();

			char firstChar = sortStr.toUpperCase().charAt(0);

			if (firstChar == section) {

				return i;

			}

		}

		return -1;

	}

	/**
	 * 
	 * 请求用户所有的标签
	 */
	private void getUserTags() {
		final String REL_URL = "/api/FM_UserBook/GetUserTags?str=%1$s";
		String url = MyHttpClient.getAbsoluteUrlWithSign(REL_URL);
		// The token is substituted into the %1$s placeholder of the URL returned by
		// getAbsoluteUrlWithSign.
		url = String.format(url, MyApplicationUtil.getMyFeimangAccount()
				.getToken());
		MyHttpClient.get(this, url, null, null, getResponseHandler_GetUserTags());
	}

	/**
	 * 
	 * 显示进度框，并返回处理用户标签的回调
	 */
	private MySimpleJsonHttpResponseHandler<ArrayList<BookTag>> getResponseHandler_GetUserTags() {
		// The progress dialog is shown each time a handler is built, that is, once per tag
		// request.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<ArrayList<BookTag>>(this,
				new TypeToken<ArrayList<BookTag>>() {
				}.getType()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<BookTag> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// filledData sets sort letters on the response's own objects and returns that same
				// list.
				ArrayList<BookTag> sourceDateList = filledData(response);
				// 根据a-z进行排序源数据
				Collections.sort(sourceDateList, pinyinComparator);
				Log.e("SelectMultiShelfActivity", "获取书架所有的SourceDateList"
						+ sourceDateList);
				// An empty response leaves the current list and selection untouched.
				if (!response.isEmpty()) {
					// On a reload, such as after creating a shelf, the new objects from the server
					// would lose the on-screen selection. It is captured here first. On the first
					// load the adapter is empty, so the IDs taken from the intent are kept.
					if (mAdapter.getCount() > 0) {
						mUTID_Bookshelfs = new ArrayList<String>();
						for (BookTag bookTag : mAdapter.getSelectedItem()) {
							mUTID_Bookshelfs.add("0".equals(bookTag.getUTID()) ? bookTag.getTagName() : bookTag.getUTID());
						}
					}
					mAdapter.setArrayList(sourceDateList);
					mAdapter.notifyDataSetChanged();
					// This must run after setArrayList so the marks land on the new objects.
					setTagsSelection();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<BookTag> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}
		};
	}

	/**
	 * Only sets the selected flag and never clears it. Matching by name as well as UTID lets an
	 * entry recorded by name (UTID "0") find its fetched counterpart.
	 */
	private void setTagsSelection() {
		if (mUTID_Bookshelfs != null) {
			for (BookTag bookTag : mAdapter.getArrayList()) {
				if (mUTID_Bookshelfs.contains(bookTag.getUTID())
						|| mUTID_Bookshelfs.contains(bookTag.getTagName())) {
					bookTag.setSelected(true);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * 为ListView填充数据
	 * 
	 * @param sortedList
	 * @return
	 */
	private ArrayList<BookTag> filledData(ArrayList<BookTag> sortedList) {
		// The sort letter is the first pinyin character upper-cased, or "#" when that character
		// isn't A–Z. For example, pinyin starting with "s" gives "S", and a name starting with a
		// digit gives "#".
		for (int i = 0; i < sortedList.size(); i++) {
			BookTag sortBookTag = sortedList.get(i);
			// 汉字转换成拼音
			String pinyin = characterParser
					.getSelling(sortedList.get(i).getTagName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			Log.e("SelectMultiShelfActivity2", "获取书架所有的date[]"
					+ sortedList.get(i).getTagName() + pinyin + sortString);

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortBookTag.setSortLetters(sortString.toUpperCase());
			} else {
				sortBookTag.setSortLetters("#");
			}
		}
		return sortedList;
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.finish:
			// State "新建" slides the create panel in and focuses it. The soft keyboard is toggled
			// once, 500 ms later, on the Timer's thread, and the timer then cancels itself. The
			// label switches to "完成" so the next tap creates the shelf.
			if (mCreateOrCompete.getText().equals("新建")) {
				View viewCreate = findViewById(R.id.create);
				Animation slideInRightAnimation = AnimationUtils
						.loadAnimation(this, R.anim.slide_in_right);
				viewCreate.startAnimation(slideInRightAnimation);
				viewCreate.setVisibility(View.VISIBLE);
				viewCreate.requestFocus();
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						timer.cancel();
					}
				}, 500);
				mCreateOrCompete.setText("完成");
			} else if (findViewById(R.id.create).getVisibility() == View.VISIBLE) {
				createBookshelf();
			} else if (!mAdapter.getSelectedItem().isEmpty()) {
				Log.e("完成时书架不为空", "11111111111111111111");
				PostUserBook postUserBook = new PostUserBook();
				for (BookTag bookTag : mAdapter.getSelectedItem()) {
					Tag tag = new Tag(bookTag);
					Log.e("选中的书架tag", tag+"");
					postUserBook.getTags().add(tag);
				}
				Intent intent = new Intent();
				intent.putExtra("extra", postUserBook);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			break;
		case R.id.bottom_add:
			// With no selection, the screen finishes with RESULT_OK and the string "nullshelf"
			// under "extra". Otherwise it behaves exactly like a tap on the finish button.
			if (mAdapter.getSelectedItem().isEmpty()) {
				Intent intent = new Intent();
				intent.putExtra("extra", "nullshelf");
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			mCreateOrCompete.performClick();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 创建新的书架
	 */
	private void createBookshelf() {
		final String REL_URL = "/api/FM_UserTag/AddUserTag";
		// The name is trimmed, and the keyboard is hidden before any branch, whatever the outcome.
		final String newBookshelfstr = mCreateBookshelf.getText().toString().trim();
		mCreateBookshelf.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCreateBookshelf.getWindowToken(), 0);
		// An empty name closes the panel and resets the label without a request.
		if (TextUtils.isEmpty(newBookshelfstr)) {
			findViewById(R.id.create).setVisibility(View.GONE);
			mCreateOrCompete.setText("新建");
		} else if (newBookshelfstr.contains("待分类")
				|| newBookshelfstr.contains("全部")
				|| newBookshelfstr.contains("推荐")) {
			// Names containing a reserved word get a toast, and the panel stays open for editing.
			Toast.makeText(this, "书架名称不能包含'全部','待分类','推荐'等字符！", Toast.LENGTH_SHORT)
					.show();
		} else {
			// A name equal to an existing shelf, ignoring case, selects that shelf locally and
			// returns without a request. The panel stays open with label "完成".
			for (BookTag bookTag : mAdapter.getArrayList()) {
				if (newBookshelfstr.equalsIgnoreCase(bookTag.getTagName())) {
					bookTag.setSelected(true);
					mAdapter.notifyDataSetChanged();
					return;
				}
			}
			// The token and name are sent as UTF-8 JSON in the POST body.
			TagName tagName = new TagName();
			tagName.setToken(MyApplicationUtil.getMyFeimangAccount().getToken());
			tagName.setTagName(newBookshelfstr);
			try {
				StringEntity entity = new StringEntity(
						new Gson().toJson(tagName), HTTP.UTF_8);
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				MyHttpClient.post_json(this, MyHttpClient.getAbsoluteUrlWithSign(REL_URL),
						entity, "application/json", getResponseHandler_AddUserTag());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_AddUserTag() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,
				BaseJson.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					java.lang.String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The code is parsed as an integer. 10000 closes the panel, sets the label by
				// current selection and refetches the tags, so the new shelf appears unselected.
				// 30001 and other codes are only logged, and the panel stays open.
				switch (Integer.valueOf(response.getCode())) {
				case 10000:
					com.umeng.socialize.utils.Log.i("franer", "添加书架成功");
					findViewById(R.id.create).setVisibility(View.GONE);
					mCreateOrCompete.setText(mAdapter.getSelectedItem().isEmpty() ? "新建"
							: "完成");
					getUserTags();
					break;
				case 30001:
					com.umeng.socialize.utils.Log.i("franer", "该书架已经存在");
					break;
				default:
					com.umeng.socialize.utils.Log.i("franer", "添加失败");
					break;
				}
			};
		};
	}

	
}
