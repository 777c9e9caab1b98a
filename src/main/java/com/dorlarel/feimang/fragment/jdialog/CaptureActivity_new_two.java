/*
 * Scans book barcodes from the live camera preview with ZBar, looks each new ISBN up on the
 * server, and lets the user file the results. Each decoded frame is checked by
 * checkISBNLegalityAndAvailable, added to the horizontal list as a "查询中..." placeholder, and then
 * replaced in place by the server's book once the GET lookup returns. Pressing add_study posts the
 * recognised books, tagged with the shelf passed in the "extra" intent extra when there is one.
 * After a successful post it calls two push endpoints and finishes. Pressing xuanze_sheif hands
 * the whole list to ScanResultsPageActivity instead. The camera and the previewing/barcodeScanned
 * flags are shared by the preview callback, the autofocus loop and the lifecycle methods: onPause
 * releases the camera and onResume reopens it.
 */
package com.dorlarel.feimang.fragment.jdialog;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.CameraPreview;
import com.dorlarel.feimang.activity.ScanResultsPageActivity;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.PostUserBook;
import com.dorlarel.feimang.bean.PostUserBooks;
import com.dorlarel.feimang.bean.Tag;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.dorlarel.feimang.util.RefreshCollection;
import com.dorlarel.feimang.util.TaskGuide;
import com.dorlarel.feimang.view.CustomArrayAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

public class CaptureActivity_new_two extends MyBaseActivity implements android.view.View.OnClickListener {

	public static final int RequestCode = 9864;
	/**
	 * Only this value is checked in onActivityResult; requestCode_CaptureActivity1 is the one
	 * passed when launching ScanResultsPageActivity, and both hold 900.
	 */
	private static final int requestCode_CaptureActivity = 900;
	private static final int requestCode_CaptureActivity1 = 900;
	private String mUid;
	private MediaPlayer mediaPlayer;
	/**
	 * Cleared in init when the ringer is not in normal mode; this happens before initBeepSound, so
	 * no MediaPlayer is built in that case.
	 */
	private boolean playBeep = true; // 是否播放声音
	private boolean vibrate; // 是否震动
	private static final float BEEP_VOLUME = 0.10f; // 声音大小

	private Camera mCamera;

	private CameraPreview mPreview;
	private Handler autoFocusHandler;

	static {
		// Loads the native iconv library once, when the class is initialised, before any ZBar
		// ImageScanner is created.
		System.loadLibrary("iconv");
	}

	private ImageScanner scanner = null;
	private TaskGuide mTaskGuide;
	/**
	 * Maps each accepted ISBN to the number of times it was decoded again after the first time,
	 * starting at 0. Its size is the number of distinct books scanned, capped at 50 by
	 * checkISBNLegalityAndAvailable.
	 */
	private HashMap<String, Integer> mISBN_scaned = new HashMap<String, Integer>();

	/**
	 * Set when a frame yields a symbol. Together with previewing == false it is the condition
	 * barCodeScan needs before it restarts the preview.
	 */
	private boolean barcodeScanned = false;
	/**
	 * True while frames are being delivered; doAutoFocus only refocuses while it is set.
	 */
	private boolean previewing = true;

	private HorizontalListView listView;
	private CustomArrayAdapter mAdapter11;
	/**
	 * Books that getFilterBooksandyihaoBooks moved out of the post list (status 1, 2 or 3); they
	 * are later handed to ScanResultsPageActivity.
	 */
	private ArrayList<Book> newlist;
	/**
	 * Snapshot built by postUserBooks1: main adapter entries that are not "3", followed by every
	 * series (one-ISBN-many-books) candidate.
	 */
	private ArrayList<Book> booksss;

	// 选择的书架
	private Bookshelf mBookshelf;
	/**
	 * Set to first visible position + 4 each time scrolling settles.
	 */
	private int yidongSelection = 0;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only logs the returned data; no state changes here.
		if (requestCode == requestCode_CaptureActivity && resultCode == RESULT_OK) {
			Log.e("onActivityResult", "选择书架的data" + data);
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_new);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mCamera is null only after onPause released it, and mPreview is non-null once initView
		// has run. On the first resume after onCreate this block is skipped. The old preview view
		// is swapped out because it was bound to the released camera.
		if (mCamera == null && mPreview != null) {
			mCamera = getCameraInstance();
			FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
			preview.removeView(mPreview);
			mPreview = new CameraPreview(CaptureActivity_new_two.this, mCamera, previewCb, autoFocusCB);
			preview.addView(mPreview);
			previewing = true;
		}
		// The guide is fetched once per activity instance; the scanning guide is shown only while
		// task "9" is in progress.
		if (mTaskGuide == null) {
			mTaskGuide = TaskGuide.getInstance(this);
			if (mTaskGuide.isTaskDoing("9")) {
				mTaskGuide.displayGuide_ScanBook();
			}
		}

	}

	private void init() {
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initData();
		initBeepSound();
		initView();
	}

	/**
	 * Any exception here is swallowed, which can leave mUid or mBookshelf null. A null mBookshelf
	 * sends add_study down the untagged "未分类" path.
	 */
	private void initData() {
		try {
			mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
			mBookshelf = (Bookshelf) getIntent().getSerializableExtra("extra");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {

		autoFocusHandler = new Handler();
		// May be null when the camera cannot be opened (see getCameraInstance); the preview is
		// still built with that value.
		mCamera = getCameraInstance();
		// 实例化扫描器
		scanner = new ImageScanner();
		// 扫描器设置
		scanner.setConfig(0, Config.X_DENSITY, 3);
		// Density 3 makes ZBar sample every third pixel row and column, trading some accuracy for
		// speed on each frame.
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		Log.e("mCamera1111111111111111==", "" + mCamera);
		mPreview = new CameraPreview(CaptureActivity_new_two.this, mCamera, previewCb, autoFocusCB);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addView(mPreview);
		listView = (HorizontalListView) findViewById(R.id.ListView);
		mAdapter11 = new CustomArrayAdapter(this);
		listView.setAdapter(mAdapter11);
		listView.setSelection(0);
		// 监听HorizontalListView的滚动状态

		listView.setOnScrollListener(new HorizontalListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AdapterView<?> view, int scrollState) {
				switch (scrollState) {
				// On state 0 the position four items past the first visible one is recorded; for
				// example, first visible 2 gives yidongSelection 6.
				case 0:
					int firstVisibleItem = view.getFirstVisiblePosition();
					yidongSelection = firstVisibleItem + 4;
					Log.e("setOnScrollListener", "firstVisibleItem" + firstVisibleItem + "yidongSelection" + yidongSelection);
					break;

				default:
					break;
				}

			}

			@Override
			public void onScroll(AdapterView<?> view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	public static Camera getCameraInstance() {

		Camera c = null;
		try {
			// Opens the first back-facing camera; failures such as the camera being in use are
			// logged and yield null.
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("mCamera1111111111111111==", "" + e);
		}
		return c; // returns null if camera is unavailable
	}

	// 检测ISBN合法性
	private boolean checkISBNLegalityAndAvailable(String isbn) {
		// Returns true only for a 13-digit code starting with 978 that has not been accepted
		// before and while fewer than 50 distinct ISBNs are stored. Repeats bump the stored count
		// and return false. The toast fires when the old count % 4 == 2: after the first scan
		// stores 0, the 4th, 8th and 12th decodes show it. This keeps the continuously rescanned
		// barcode from flooding the screen.
		boolean legal = true;
		if (mISBN_scaned.size() >= 50) {
			AlertDialog mAlertDialog = new AlertDialog(this).builder();
			mAlertDialog.setTitle("提示").setMsg("您已经扫描了50本图书" + ",请先添加至自己的书房，再扫描更多的图书!").setPositiveButton("好", null).show();
			return false;
		}
		Pattern pattern = Pattern.compile("978[0-9]{10}");
		Matcher matcher = pattern.matcher(isbn);
		if (matcher.matches()) {
			if (mISBN_scaned.keySet().contains(isbn)) {
				int Count = mISBN_scaned.get(isbn);
				if (Count % 4 == 2) {
					Toast noticeToast = Toast.makeText(this, String.format("ISBN编码%s已扫描过！", isbn), Toast.LENGTH_SHORT);
					noticeToast.setGravity(Gravity.CENTER, 0, 0);
					noticeToast.show();
				}
				mISBN_scaned.put(isbn, ++Count);
				legal = false;
			} else {
				mISBN_scaned.put(isbn, 0);
			}
			return legal;
		} else {
			return false;
		}

	}

	/**
	 * 从包好重负过滤掉未识别和重复录入和一号多书的数据
	 * 
	 * @param list
	 */
	private ArrayList<Book> getFilterBooksandyihaoBooks(ArrayList<Book> list) {

		// Moves each book whose status is "1", "2" or "3" from the passed list into a fresh
		// newlist and returns the same list object, now holding only the rest. For example,
		// statuses [0, 2, 3] leave list [0] and newlist [2, 3]. A book whose getIsRepeat throws is
		// logged and stays in list.
		newlist = new ArrayList<Book>();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			try {
				Book book = (Book) it.next();
				if (book.getIsRepeat().equals("2") || book.getIsRepeat().equals("1") || book.getIsRepeat().equals("3")) {
					newlist.add(book);
					it.remove();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.flash_mode:
			changeFlashMode(v);
			break;
		// 整理至书房
		case R.id.add_study:
			postUserBooks1(R.id.add_study);
			break;
		// 放到书架上
		case R.id.xuanze_sheif:
			if (mAdapter11.getArrayList().isEmpty()) {
				AlertDialog mAlertDialog = new AlertDialog(this).builder();
				mAlertDialog.setTitle("提示").setMsg("请先扫描图书条形码").setPositiveButton("确定", null).show();
			} else {
				// The preview is stopped because this branch always leaves the screen via
				// postUserBooks1.
				mCamera.stopPreview();

				postUserBooks1(R.id.xuanze_sheif);
			}
			break;
		default:
			break;
		}
	}

	private void changeFlashMode(View v) {
		// The selected state tracks the torch: selecting turns it on and shows the flash_off icon.
		// mCamera must be open, because its parameters are read and written directly.
		ImageView img = (ImageView) v;
		String mode;
		int resId;
		if (!img.isSelected()) {
			mode = Camera.Parameters.FLASH_MODE_TORCH;
			resId = R.drawable.flash_off;
			img.setSelected(true);
		} else {
			mode = Camera.Parameters.FLASH_MODE_OFF;
			resId = R.drawable.flash_on;
			img.setSelected(false);
		}
		Camera.Parameters parameter = mCamera.getParameters();
		parameter.setFlashMode(mode);
		mCamera.setParameters(parameter);
		img.setImageResource(resId);
	}

	private void postUserBooks1(int addStudy) {
		// The main-list entry of a multi-book ISBN has status "3" (see getResponseHandler) and is
		// skipped. Its candidates come from getSeriesBooks instead, so each candidate appears
		// exactly once.
		booksss = new ArrayList<Book>();
		for (Book book : mAdapter11.getArrayList()) {
			if ((!book.getIsRepeat().equals("3"))) {
				booksss.add(book);
			}
		}
		booksss.addAll(mAdapter11.getSeriesBooks());
		Log.e("所有的书", "booksss" + booksss);
		if (addStudy == R.id.add_study) {
			// After this call booksss, and the returned list, hold only status-"0" books, and
			// newlist holds the others.
			ArrayList<Book> filterBooksandyihaoBooks = getFilterBooksandyihaoBooks(booksss);
			Log.e("过滤掉后所有的书", "filterBooksandyihaoBooks" + filterBooksandyihaoBooks);
			if (!filterBooksandyihaoBooks.isEmpty()) {
				if (mBookshelf == null) {
					Iterator it = filterBooksandyihaoBooks.iterator();
					while (it.hasNext()) {
						Book book = (Book) it.next();
						PostUserBook postUserBook = new PostUserBook();
						postUserBook.setBookID(book.getBookID());
						postUserBook.setUserBookStatus(book.getUserBookStatus());
						postUserBook.setSeq(book.getSeq());
						postUserBook.setBookName(book.getBookName());
						// Without a shelf, the PostUserBook carries no Tag; only the book's
						// postTags text is set.
						book.setPostTags("未分类");
						book.setPostUserBook(postUserBook);
					}
					Log.e("提交接口", "postUserBooks" + filterBooksandyihaoBooks);
					postUserBooks(filterBooksandyihaoBooks);
				} else {
					Log.e("提交接口自己的mBookshelf", "postUserBooks" + filterBooksandyihaoBooks);
					setBookshelf(filterBooksandyihaoBooks);
					postUserBooks(filterBooksandyihaoBooks);
				}
				
				// postUserBooks runs asynchronously, so this activity can finish before its
				// response arrives. The leftover books are shown on the results page.
				if (newlist.size() > 0) {
					
					Log.e("调到ScanResultsPageActivity", "newlist" + newlist);
					Intent intent = new Intent(this, ScanResultsPageActivity.class);
					intent.putExtra("extra", newlist);
					startActivityForResult(intent, requestCode_CaptureActivity1);
					finish();
				}
			} else if (newlist.size() > 0) {
				// 跳转去扫码扫描结果界面
				Intent intent = new Intent(this, ScanResultsPageActivity.class);
				// No book could be posted, but some need user attention on the results page.
				intent.putExtra("extra", newlist);
				startActivityForResult(intent, requestCode_CaptureActivity1);

				finish();

			} else {
				AlertDialog mAlertDialog = new AlertDialog(this).builder();
				// Setting barcodeScanned and clearing previewing satisfies barCodeScan's guard, so
				// continuing restarts the stopped preview.
				mAlertDialog.setTitle("提示").setMsg("您未添加过的图书").setPositiveButton("继续扫码", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						barcodeScanned = true;
						previewing = false;
						barCodeScan();
					}
				}).show();

			}
		}
		// Independent of the add_study branch: every scanned book, unfiltered, goes to the results
		// page.
		if (addStudy == R.id.xuanze_sheif) {
			// 跳转去扫码扫描结果界面
			Intent intent = new Intent(this, ScanResultsPageActivity.class);
			intent.putExtra("extra", booksss);
			startActivityForResult(intent, requestCode_CaptureActivity1);
			finish();
		}
	}

	private void setBookshelf(ArrayList<Book> books) {
		for (Book book : books) {
			setBookshelf(book);
		}
	}

	private void setBookshelf(Book book) {

		try {
			// Books that already carry a PostUserBook with a non-blank BookID keep it. If
			// getPostUserBook() is null, the resulting exception is caught and a new one is built.
			if (!book.getPostUserBook().getBookID().trim().isEmpty()) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Tag tag = new Tag();
		try {
			// The shelf's UTID fills both TagID and UTID. Because the PostUserBook is built in
			// finally, the book still gets one even when reading the shelf throws, with a Tag
			// missing those fields.
			tag.setTagID(mBookshelf.getUTID());
			tag.setUTID(mBookshelf.getUTID());
			tag.setTagName(mBookshelf.getTagName());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			PostUserBook postUserBook = new PostUserBook();
			postUserBook.setBookID(book.getBookID());
			postUserBook.setUserBookStatus(book.getUserBookStatus());
			postUserBook.setSeq(book.getSeq());
			postUserBook.setBookName(book.getBookName());
			postUserBook.getTags().add(tag);
			book.setPostUserBook(postUserBook);
		}
	}

	private void postUserBooks(ArrayList<Book> books) {
		PostUserBooks postUserBooks = new PostUserBooks();
		postUserBooks.setUserID(mUid);
		// Books without an attached PostUserBook are left out of the request body.
		for (Book book : books) {
			PostUserBook postUserBook = book.getPostUserBook();
			if (postUserBook != null) {
				postUserBooks.getBooks().add(postUserBook);
			}
		}
		try {
			String FM_UserBook_PostUserBooks = "/api/FM_UserBook/PostUserBooks_SecondEdition?token=%1$s&datetime_deprecated=%2$s";
			// The template is signed while its placeholders are still unfilled, and only then
			// formatted with the token and a fresh timestamp.
			String url = String.format(MyHttpClient.getAbsoluteUrlWithSign(FM_UserBook_PostUserBooks), mUid, MyApplicationUtil.getTimeStampStr());
			StringEntity entity = new StringEntity(new Gson().toJson(postUserBooks), HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

			// The handler factory shows the progress dialog while the arguments are evaluated,
			// before the request is issued. An exception anywhere above skips both the request and
			// the dialog.
			MyHttpClient.post_json(this, url, entity, "application/json", getResponseHandler_PostUserBooks(postUserBooks));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_PostUserBooks(final PostUserBooks postUserBooks) {
		MyProgressDialogUtil.showProgressDialog(CaptureActivity_new_two.this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseJson errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				MyToast.show_LONG(CaptureActivity_new_two.this, R.string.network_unavailable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);

				// "10000" is the only code treated as success; only then are the push endpoints
				// called, through pushTheBook.
				if ("10000".equals(baseJson.getCode())) {
					MyToast.show_LONG(CaptureActivity_new_two.this, "添加成功");
					RefreshCollection.setRefreshHomeActivity(true);
					pushTheBook(postUserBooks);

				} else {
					MyToast.show_LONG(CaptureActivity_new_two.this, "添加失败");
					RefreshCollection.setRefreshHomeActivity(false);
				}
			}

		};
	}

	private void pushTheBook(PostUserBooks postUserBooks) {

		try {
			// Both push calls send the same JSON body that was posted to PostUserBooks.
			StringEntity entity = new StringEntity(new Gson().toJson(postUserBooks), HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

			String FM_JPush_UserAddBookPush_SecondEdition = "/api/FM_JPush/UserAddBookPush_SecondEdition";
			MyHttpClient.post_json(this, MyHttpClient.getAbsoluteUrlWithSign(FM_JPush_UserAddBookPush_SecondEdition), entity, "application/json",
					getResponseHandler_UserRecBookPush_SecondEdition());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			StringEntity entity = new StringEntity(new Gson().toJson(postUserBooks), HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			// Unlike postUserBooks, this URL is formatted with the token and timestamp before it
			// is signed.
			String FM_JPush_TagAddBookPush_SecondEdition = "/api/FM_JPush/TagAddBookPush_SecondEdition?token=%1$s&datetime_deprecated=%2$s";
			String mUid = CaptureActivity_new_two.this.mUid;
			String time = MyApplicationUtil.getTimeStampStr();
			MyHttpClient.post_json(this, MyHttpClient.getAbsoluteUrlWithSign(String.format(FM_JPush_TagAddBookPush_SecondEdition, mUid, time)), entity,"application/json",
					getResponseHandler_UserRecBookPush_SecondEdition());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The result is set and the activity finishes right after both requests are issued,
		// without waiting for their responses.
		setResult(RESULT_OK);
		finish();

	}

	// 推荐图书
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_UserRecBookPush_SecondEdition() {
		// Each call shows a progress dialog, so pushTheBook opens one per request. The success
		// handler reads the code, but no case acts on it.
		MyProgressDialogUtil.showProgressDialog(CaptureActivity_new_two.this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);

				switch (Integer.valueOf(baseJson.getCode())) {
				default:
					break;
				}

			}

		};
	}

	@Override
	protected void onPause() {
		// Clearing previewing stops the doAutoFocus loop. The preview callback is removed before
		// release so that no frame reaches a released camera. A null mCamera afterwards is the
		// signal onResume uses to reopen it.
		previewing = false;
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the beep player created by initBeepSound.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	private void onResultHandler(String scanResult) {
		// 获取ISBN对应的图书列表
		String FM_Book_GetBookList = "/api/FM_Book/GetMiniBookList?isbn=%1$s&token=%2$s&datetime_deprecated=%3$s";
		// The signed template gets the ISBN, token and timestamp. The handler keeps scanResult so
		// the reply can be matched back to its placeholder.
		String url = String.format(MyHttpClient.getAbsoluteUrlWithSign(FM_Book_GetBookList), scanResult, mUid, MyApplicationUtil.getTimeStampStr());
		MyHttpClient.get(this, url, null, null, getResponseHandler(scanResult));
	}

	protected MySimpleJsonHttpResponseHandler_Refresh<ArrayList<Book>> getResponseHandler(final String scanResult) {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<Book>>(new TypeToken<ArrayList<Book>>() {
		}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ArrayList<Book> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<Book> books) {
				super.onSuccess(statusCode, headers, rawJsonResponse, books);
				Book book;
				// An empty result becomes a synthetic status-"2" (unrecognised) book. Its ISBN is
				// set below so that swapEmptyBook can still find the placeholder.
				if (books.isEmpty()) {
					book = new Book();
					book.setIsRepeat("2");
				} else {
					book = books.get(0);
				}
				switch (book.getIsRepeat()) {
				case "0":
					book.setIsRepeatText("√ 识别");
					break;
				case "1":
					book.setIsRepeatText("重复录入");
					break;
				case "2":
					book.setISBN(scanResult);
					book.setIsRepeatText("未识别");
					break;
				default:
					break;
				}
				// When several books share the ISBN, every candidate, including the one already
				// chosen, is relabelled "一号多书" with status "3" and added to the series list. The
				// chosen book then replaces the placeholder but is skipped by postUserBooks1.
				if (books.size() > 1) {
					for (Book mbook : books) {
						mbook.setISBN(scanResult);
						mbook.setIsRepeatText("一号多书");
						mbook.setIsRepeat("3");
					}
					Log.e("aaaaaaaaaaaaaaaaaaaaaaaa", "books" + books);
					mAdapter11.getSeriesBooks().addAll(books);

				}
				playBeepSoundAndVibrate();
				swapEmptyBook(scanResult, book);

				if (mTaskGuide != null) {
					if (mTaskGuide.isTaskDoing("9")) {
						mTaskGuide.dismiss();
					}
				}

			}
		};
	}

	private void swapEmptyBook(String strISBN, Book book) {
		// Replaces the first entry with a matching ISBN in place, keeping its position even after
		// newer scans were inserted ahead of it. If no entry matches, the list is left unchanged.
		ArrayList<Book> books = mAdapter11.getArrayList();
		for (int i = 0; i < books.size(); i++) {
			if (books.get(i).getISBN().equals(strISBN)) {
				books.remove(i);
				books.add(i, book);
				mAdapter11.notifyDataSetChanged();
				break;
			}
		}
	}

	// 接触上锁，重启预览
	private void barCodeScan() {
		// Runs only after a frame decoded (barcodeScanned) and the preview was stopped. It
		// re-registers the frame callback and restarts the autofocus loop.
		if (barcodeScanned && !previewing) {
			barcodeScanned = false;
			mCamera.setPreviewCallback(previewCb);
			mCamera.startPreview();
			previewing = true;
			mCamera.autoFocus(autoFocusCB);
		}
	}

	// 设置预览回调函数
	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Y800 is single-channel grayscale, so ZBar reads only the leading luminance plane of
			// the preview buffer at the current preview size.
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			// 使用ZBar扫描器进行扫描
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = scanner.scanImage(barcode);

			// Only a scan result of exactly 1 is acted on; other results leave the preview
			// running.
			if (result == 1) {
				previewing = false;
				// 停止预览
				mCamera.stopPreview();
				// 设置扫描结果
				SymbolSet syms = scanner.getResults();
				// When several symbols are present, the last one's data wins.
				String decodedISBN = null;
				for (Symbol sym : syms) {
					decodedISBN = sym.getData();
					barcodeScanned = true;
				}

				// ISBN合法且之前未扫描过
				if (checkISBNLegalityAndAvailable(decodedISBN)) {
					// The placeholder goes to the front of the list, with its ISBN shown as the
					// name, until onResultHandler's reply swaps it out.
					Book book = new Book();
					book.setISBN(decodedISBN);
					book.setBookName(decodedISBN);
					book.setIsRepeat("2");
					book.setIsRepeatText("查询中...");
					mAdapter11.getArrayList().add(0, book);
					mAdapter11.notifyDataSetChanged();
					onResultHandler(decodedISBN);

				}
				// Called whether or not the code was accepted; the flags set above make the
				// preview restart at once.
				barCodeScan();
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		// Simulates continuous focus: each finished focus attempt schedules another one 1000 ms
		// later through doAutoFocus.
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			// The check stops the loop once scanning is paused or the camera has been released.
			if (previewing && mCamera != null) {
				mCamera.autoFocus(autoFocusCB);
			}
		}
	};

	private void initBeepSound() {
		// 按系统声音播放
		if (playBeep && mediaPlayer == null) {
			// 设置音频流的类型
			mediaPlayer = new MediaPlayer();
			// The beep plays on the music stream at BEEP_VOLUME (10%). If loading or preparing
			// throws IOException, mediaPlayer is left null and playBeepSoundAndVibrate stays
			// silent.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// 播放完成监听，自动处理了重复播放
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		// Called after each successful lookup; the completion listener rewinds the clip so every
		// start plays it from the beginning.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L; // 震动时间

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

}
