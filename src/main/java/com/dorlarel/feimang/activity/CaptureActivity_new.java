/*
 * Scans book barcodes from the live camera preview with ZBar and looks each new ISBN up on the
 * server. It lists the results, then either hands them to a results page or posts them straight to
 * the chosen bookshelf. Each frame goes through previewCb, and a decoded ISBN enters the adapter
 * as a placeholder row that the lookup answer later replaces. Every hit stops the preview, and
 * barCodeScan restarts it only when barcodeScanned is true and previewing is false. The camera is
 * released in onStop and reopened in onRestart, and onActivityResult decides whether the list is
 * kept, cleared or the screen closes.
 */
package com.dorlarel.feimang.activity;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_Capture;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class CaptureActivity_new extends MyBaseActivity implements View.OnClickListener {
	private TaskGuide mTaskGuide;

	static {
		// Loaded once when the class is initialized, before initView creates any ImageScanner.
		System.loadLibrary("iconv");
	}

	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;

	private BaseAdapter_Capture mAdapter;
	private String mUid;
	private Bookshelf mBookshelf;

	private boolean playBeep = true;
	private boolean vibrate;
	private MediaPlayer mediaPlayer;
	private static final long VIBRATE_DURATION = 200L;

	private static final float BEEP_VOLUME = 0.10f;




	private ImageScanner scanner = null;
	/**
	 * Maps each ISBN accepted since the last clear to how many times it was read again. Its size
	 * caps a batch at 50, and onActivityResult empties it together with the adapter lists.
	 */
	private HashMap<String, Integer> mISBN_scaned = new HashMap<String, Integer>();
	/**
	 * Together with previewing, this gates barCodeScan: the preview restarts only when a code was
	 * taken (true) and the preview is stopped (previewing false).
	 */
	private boolean barcodeScanned = false;
	private boolean previewing = true;

	public static final int RequestCode = 9864;
	/**
	 * Request code for ScanResultsPageActivity; onActivityResult reacts only to this code.
	 */
	private static final int requestCode_CaptureActivity = 900;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
									final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 9 is passed on to this activity's caller and closes the screen. Result 10 keeps
		// the scanned list. Any other result clears the list, the multi-book list and the repeat
		// counts, so a new batch starts.
		if (requestCode == requestCode_CaptureActivity) {
			switch (resultCode) {
				case 9:
					setResult(9);
					finish();
					break;
				case 10:
					break;
				default:
					mAdapter.getArrayList().clear();
					mAdapter.getSeriesBooks().clear();
					mISBN_scaned.clear();
					mAdapter.notifyDataSetChanged();
					break;
			}
			if (resultCode != 9) {
				// add_study stopped the preview before opening the results page; scanning goes on.
				barcodeScanned = true;
				previewing = false;
				barCodeScan();
			}
		}
	}

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_new);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The guide is fetched once per instance, so the scan-book guide can show only on the
		// first resume, and only while task "9" is in progress.
		if (mTaskGuide == null) {
			mTaskGuide = TaskGuide.getInstance(this);
			if (mTaskGuide.isTaskDoing("9")) {
				mTaskGuide.displayGuide_ScanBook();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Opens the camera that onStop released, before onActivityResult may restart its preview.
		// The old preview view holds the released camera, so a new one takes its place. A torch
		// that was on is lit again.
		mCamera = getCameraInstance();
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.removeView(mPreview);
		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		preview.addView(mPreview);
		ImageView flash = (ImageView) findViewById(R.id.flash_mode);
		if (mCamera != null && flash.isSelected()) {
			flash.setSelected(false);
			changeFlashMode(flash);
		}
	}

	private void init() {
		// Get the AudioManager
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Any ringer mode other than normal turns the beep off for this screen. This runs before
		// initBeepSound, which reads playBeep.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// 提取数据
		initData();
		// 提示音
		initBeepSound();
		// 视图
		initView();
	}

	private void initData() {
		try {
			mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
			// The extra may be absent. A null mBookshelf makes add_study open the results page
			// instead of posting directly. Exceptions are only logged, leaving the fields null.
			mBookshelf = (Bookshelf) this.getIntent().getSerializableExtra("extra");
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		// / Instance barcode scanner
		scanner = new ImageScanner();
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		// The preview gets the same frame and focus callbacks that barCodeScan registers again
		// after each hit.
		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addView(mPreview);
		// Adapter
		mAdapter = new BaseAdapter_Capture(this);
		ListView listView = (ListView) findViewById(R.id.ListView);
		listView.setAdapter(mAdapter);
	}

	/**
	 * Returns null when Camera.open throws, for instance when another app holds the camera; the
	 * exception is only logged.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (final Exception e) {

			e.printStackTrace();
		}
		return c;
	}

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(final byte[] data, final Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// The frame is wrapped as a grayscale Y800 image of the preview size. The default NV21
			// preview data begins with exactly this luminance plane.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = scanner.scanImage(barcode);

			// Only a scan result of exactly 1 is acted on; other values leave the preview running
			// for the next frame. The preview is stopped first so no more frames arrive while this
			// hit is handled.
			if (result == 1) {
				previewing = false;
				mCamera.stopPreview();
				SymbolSet syms = scanner.getResults();
				String decodedISBN = null;
				// If several symbols were decoded, the last one's data is used.
				for (final Symbol sym : syms) {
					decodedISBN = sym.getData();
					barcodeScanned = true;
				}
				// Only a new, well-formed ISBN gets a placeholder row with status "2". The row
				// carries its ISBN so that swapEmptyBook can replace it when the lookup answers.
				if (checkISBNLegalityAndAvailable(decodedISBN)) {
					final Book book = new Book();
					book.setISBN(decodedISBN);
					book.setBookName(decodedISBN);
					book.setIsRepeat("2");
					book.setIsRepeatText("查询中...");
					mAdapter.getArrayList().add(0, book);
					mAdapter.notifyDataSetChanged();
					onResultHandler(decodedISBN);
				}
				// The preview restarts for the next code whether or not the ISBN was accepted.
				barCodeScan();
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		// Each completed focus posts a new one 1000 ms later. It runs only while previewing and
		// while a camera is held, so stopping the preview or releasing the camera ends the loop
		// until barCodeScan calls autoFocus again.
		private Runnable doAutoFocus = new Runnable() {
			public void run() {
				if (previewing && mCamera != null) {
					mCamera.autoFocus(autoFocusCB);
				}
			}
		};

		public void onAutoFocus(final boolean success, final Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	/**
	 * Accepts an ISBN only when fewer than 50 are held, it is 13 digits starting with 978, and it
	 * is new; an accepted one is stored with count 0. A repeat bumps the count and toasts only
	 * when the old count mod 4 is 2. Reads 2, 3 and 4 see counts 0, 1 and 2, so the 4th read
	 * toasts, then the 8th, 12th and so on. At the limit, the alert shows on every further read.
	 */
	private boolean checkISBNLegalityAndAvailable(final String str_ISBN) {
		if (mISBN_scaned.size() >= 50) {
			new AlertDialog(this).builder().setTitle("提示")
					.setMsg("您已经扫描了50本图书,请先添加至自己的书房，再扫描更多的图书!")
					.setPositiveButton("好", null).show();
			return false;
		} else if (!Pattern.matches("978[0-9]{10}", str_ISBN)) {
			return false;
		} else if (mISBN_scaned.keySet().contains(str_ISBN)) {
			int Count = mISBN_scaned.get(str_ISBN);
			if (Count % 4 == 2) {
				final Toast noticeToast = Toast.makeText(this,
						String.format("ISBN编码%s已扫描过！", str_ISBN),
						Toast.LENGTH_SHORT);
				noticeToast.setGravity(Gravity.CENTER, 0, 0);
				noticeToast.show();
			}
			mISBN_scaned.put(str_ISBN, ++Count);
			return false;
		}

		mISBN_scaned.put(str_ISBN, 0);
		return true;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// Back
		case R.id.back:
			finish();
			break;
		// FlashLight
		case R.id.flash_mode:
			changeFlashMode(v);
			break;
		// Add study
		case R.id.add_study:
			// An empty list only gets an alert and the preview keeps running. Otherwise the
			// preview stops here before the books are handed on.
			if (mAdapter.getArrayList().isEmpty()) {
				new AlertDialog(this).builder().setTitle("提示")
						.setMsg("请先扫描图书条形码").setPositiveButton("确定", null)
						.show();
				return;
			}
			previewing = false;
			mCamera.stopPreview();
			postUserBooks();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the torch from the button's selected state. Unselected turns the torch on and shows
	 * the flash_off image; selected turns it off and shows flash_on. onRestart clears the
	 * selection before calling this, so the torch is lit again on the new camera.
	 */
	private void changeFlashMode(final View v) {
		String flashMode;
		int resId;
		ImageView img = (ImageView) v;
		if (!img.isSelected()) {
			flashMode = Camera.Parameters.FLASH_MODE_TORCH;
			resId = R.drawable.flash_off;
			img.setSelected(true);
		} else {
			flashMode = Camera.Parameters.FLASH_MODE_OFF;
			resId = R.drawable.flash_on;
			img.setSelected(false);
		}
		Camera.Parameters parameter = mCamera.getParameters();
		parameter.setFlashMode(flashMode);
		mCamera.setParameters(parameter);
		img.setImageResource(resId);
	}

	private void postUserBooks() {
		Log.e("CaptureActivity_new", "mBookshelf != null" + mBookshelf+"mAdapter.getSeriesBooks().isEmpty()"+mAdapter.getSeriesBooks().isEmpty());
		// Without a target bookshelf, or when any ISBN returned several books, the list goes to
		// ScanResultsPageActivity. Rows with status "3" are left out because each one is also in
		// the series list appended next. For example, an ISBN with 3 matches shows one "3" row and
		// puts all 3 in the series list, so each book is sent once.
		if (mBookshelf == null || !mAdapter.getSeriesBooks().isEmpty()) {
			ArrayList<Book> books = new ArrayList<Book>();
			for (Book book : mAdapter.getArrayList()) {
				if (!book.getIsRepeat().equals("3")) {
					books.add(book);
				}
			}
			Log.e("CaptureActivity_new", "mAdapter.getSeriesBooks()"+mAdapter.getSeriesBooks());
			books.addAll(mAdapter.getSeriesBooks());
			Intent intent = new Intent(this, ScanResultsPageActivity.class);
			intent.putExtra("extra", books);
			startActivityForResult(intent, requestCode_CaptureActivity);
			return;
		}
		Log.e("CaptureActivity_new", "mAdapter.getSeriesBooks()"+mAdapter.getSeriesBooks());
		// With a bookshelf and no multi-book ISBNs, the chosen books get post data for that shelf
		// and are sent directly.
		ArrayList<Book> recognitionBooks = mAdapter.getArrayListWithType(0);// 只选择已识别的图书
		if (!recognitionBooks.isEmpty()) {
			setBookshelf(recognitionBooks);
			postUserBooks(recognitionBooks);
		} else {
			new AlertDialog(this)
					.builder()
					.setTitle("提示")
					.setMsg("您扫描的图书中,还没有识别到且未添加过的图书")
					.setPositiveButton("继续扫码", new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							// Uses the same flag pair as onActivityResult, so barCodeScan restarts
							// the preview that add_study stopped.
							barcodeScanned = true;
							previewing = false;
							barCodeScan();
						}
					}).show();
		}
	}

	private void setBookshelf(final ArrayList<Book> books) {
		for (final Book book : books) {
			setBookshelf(book);
		}
	}

	/**
	 * Builds post data for one book unless it already carries some with a non-blank book ID; if
	 * that check throws, the book is treated as not prepared. The shelf's UTID fills both the tag
	 * ID and the UTID. The finally block attaches the post data even if reading the shelf throws,
	 * and the tag then holds only the fields set before the failure.
	 */
	private void setBookshelf(final Book book) {
		try {
			if (!book.getPostUserBook().getBookID().trim().isEmpty()) {
				return;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		Tag tag = new Tag();
		try {
			tag.setTagID(mBookshelf.getUTID());
			tag.setUTID(mBookshelf.getUTID());
			tag.setTagName(mBookshelf.getTagName());
		} catch (final Exception e) {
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

	/**
	 * Collects the post data of the books that have it into one payload for the current token and
	 * posts it as UTF-8 JSON. In the signed URL, %1$s takes the token and %2$s a timestamp. Any
	 * exception while building or sending is only logged.
	 */
	private void postUserBooks(final ArrayList<Book> books) {
		final PostUserBooks postUserBooks = new PostUserBooks();
		postUserBooks.setUserID(mUid);
		for (final Book book : books) {
			final PostUserBook postUserBook = book.getPostUserBook();
			if (postUserBook != null) {
				postUserBooks.getBooks().add(postUserBook);
			}
		}
		try {

			String url = String
					.format(MyHttpClient
							.getAbsoluteUrlWithSign("/api/FM_UserBook/PostUserBooks_SecondEdition?token=%1$s&datetime_deprecated=%2$s"),
							mUid, MyApplicationUtil.getTimeStampStr());

			StringEntity entity;
			entity = new StringEntity(new Gson().toJson(postUserBooks), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			MyHttpClient.post_json(this, url, entity, "application/json",
					getResponseHandler_PostUserBooks(postUserBooks));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_PostUserBooks(
			final PostUserBooks postUserBooks) {
		// The progress dialog opens when the handler is built, just before the request is sent.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,
				BaseJson.class) {

			@Override
			public void onFailure(final int statusCode, final Header[] headers,
					final Throwable throwable, final String rawJsonData,
					final BaseJson errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				MyToast.show_LONG(CaptureActivity_new.this,
						R.string.network_unavailable);
			}

			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final String rawJsonResponse, final BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// Only code "10000" counts as success. It flags the home screen for refresh and
				// triggers the push notices, which close this screen.
				if ("10000".equals(baseJson.getCode())) {
					MyToast.show_LONG(CaptureActivity_new.this, "添加成功");
					RefreshCollection.setRefreshHomeActivity(true);
					pushTheBook(postUserBooks);
				}else{
					MyToast.show_LONG(CaptureActivity_new.this, "添加失败");
					RefreshCollection.setRefreshHomeActivity(false);
				}
			}
		};
	}

	/* 通知服务器已添加图书 */
	private void pushTheBook(final PostUserBooks postUserBooks) {
		// The same payload goes to two push endpoints, and only the second URL carries token and
		// timestamp. Only encoding exceptions are caught for each.
		try {
			StringEntity entity = new StringEntity(
					new Gson().toJson(postUserBooks), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			MyHttpClient
					.post_json(
							this,
							MyHttpClient
									.getAbsoluteUrlWithSign("/api/FM_JPush/UserAddBookPush_SecondEdition"),
							entity, "application/json",
							getResponseHandler_UserRecBookPush_SecondEdition());
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			StringEntity entity = new StringEntity(
					new Gson().toJson(postUserBooks), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			MyHttpClient
					.post_json(
							this,
							String.format(MyHttpClient
									.getAbsoluteUrlWithSign("/api/FM_JPush/TagAddBookPush_SecondEdition?token=%1$s&datetime_deprecated=%2$s"),
									mUid, MyApplicationUtil.getTimeStampStr()),
							entity,
							"application/json",
							getResponseHandler_UserRecBookPush_SecondEdition());
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The screen closes right after both requests are queued, without waiting for either
		// answer.
		setResult(RESULT_OK);
		finish();
	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_UserRecBookPush_SecondEdition() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,
				BaseJson.class) {

			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final String rawJsonResponse, final BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// Every branch takes no action, so a success response only gets the base handling.
				switch (Integer.valueOf(baseJson.getCode())) {
				case 10000:
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Released while the screen is hidden so that other apps can use the camera; onRestart
		// opens it again. The pending focus step is dropped so it never reaches the new camera
		// before its preview runs.
		if (mCamera != null) {
			autoFocusHandler.removeCallbacksAndMessages(null);
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@SuppressWarnings("deprecation")
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null) {
			// The camera may already be null after onStop. Clearing previewing makes any focus
			// step still queued skip autoFocus.
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void onResultHandler(final String scanResult) {
		// Looks up the scanned ISBN. The handler keeps that ISBN so the answer can find its
		// placeholder row.
		String url = String
				.format(MyHttpClient
						.getAbsoluteUrlWithSign("/api/FM_Book/GetMiniBookList?isbn=%1$s&token=%2$s&datetime_deprecated=%3$s"),
						scanResult, mUid,MyApplicationUtil.getTimeStampStr());
		MyHttpClient.get(this, url, null, null, getResponseHandler(scanResult));
	}

	@SuppressWarnings("serial")
	protected MySimpleJsonHttpResponseHandler_Refresh<ArrayList<Book>> getResponseHandler(
			final String scanResult) {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<Book>>(
				new TypeToken<ArrayList<Book>>() {
				}.getType()) {

			@Override
			public void onFailure(final int statusCode, final Header[] headers,
					final Throwable throwable, final String rawJsonData,
					final ArrayList<Book> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}

			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final String rawJsonResponse, final ArrayList<Book> books) {
				super.onSuccess(statusCode, headers, rawJsonResponse, books);
				Book book;
				// An empty answer becomes a blank book with status "2"; otherwise only the first
				// book drives the row. A status "2" book also gets the scanned ISBN, so later ISBN
				// comparisons in swapEmptyBook still have a value to match.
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
				}
				Log.e("CaptureActivity_new", "books"+books);
				// More than one match overrides the label chosen above. Every returned book,
				// including the one placed in the row, gets status "3" and the scanned ISBN and
				// joins the series list that postUserBooks reads.
				if (books.size() > 1) {
					for (Book mbook : books) {
						mbook.setISBN(scanResult);
						mbook.setIsRepeatText("一号多书");
						mbook.setIsRepeat("3");
					}
					mAdapter.getSeriesBooks().addAll(books);
				}
				// The beep, the row swap and the guide dismissal happen only after a successful
				// lookup; a failed lookup leaves the placeholder's querying label in place.
				playBeepSoundAndVibrate();
				swapEmptyBook(scanResult, book);
				if (mTaskGuide != null && mTaskGuide.isTaskDoing("9")) {
					mTaskGuide.dismiss();
				}
			}

		};
	}

	/**
	 * Replaces the first row whose ISBN equals the scanned one, keeping its position. If the list
	 * was cleared in the meantime, nothing changes.
	 */
	private void swapEmptyBook(final String strISBN, final Book book) {
		ArrayList<Book> books = mAdapter.getArrayList();
		for (int i = 0; i < books.size(); i++) {
			if (books.get(i).getISBN().equals(strISBN)) {
				books.remove(i);
				books.add(i, book);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Acts only when a code was taken and the preview is stopped. It then clears the flag,
	 * registers previewCb again, starts the preview and restarts the focus loop.
	 */
	private void barCodeScan() {
		if (barcodeScanned && !previewing) {
			// 扫码成功，重新开始预览
			barcodeScanned = false;
			mCamera.setPreviewCallback(previewCb);
			mCamera.startPreview();
			previewing = true;
			mCamera.autoFocus(autoFocusCB);
		}
	}

	private void initBeepSound() {
		// The player is prepared once, only when the ringer is normal. An IOException leaves
		// mediaPlayer null, so no beep plays.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (final IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(final MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private void playBeepSoundAndVibrate() {
		// The beep plays only if initBeepSound prepared a player.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

}
