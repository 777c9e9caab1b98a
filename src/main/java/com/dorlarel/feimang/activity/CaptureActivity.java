/*
 * Scans book barcodes with the camera, looks up each new code on the server and lists the results,
 * newest first. Decoded text reaches handleDecode, which skips repeats and passes new codes to
 * onResultHandler; the lookup reply is added to the list, and the preview restarts so the next
 * code can be read. The add button either posts the filtered books straight to the chosen
 * bookshelf and then sends two push requests, or opens ScanResultsPageActivity and handles its
 * reply in onActivityResult. The decode handler exists only between a successful initCamera and
 * onPause, and each path that ends a scan calls restartPreviewAfterDelay.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_Capture;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.PostUserBook;
import com.dorlarel.feimang.bean.PostUserBooks;
import com.dorlarel.feimang.bean.Tag;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.dorlarel.feimang.util.RefreshCollection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

public class CaptureActivity extends MyBaseActivity implements SurfaceHolder.Callback , View.OnClickListener{

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case requestCode_CaptureActivity:
			switch (resultCode) {
			case RESULT_OK:
				new AlertDialog.Builder(this)
				.setTitle("提示").setMessage("扫描的图书中有未识别的图书，是否查询添加？")
				.setPositiveButton("是",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						startActivity(new Intent(CaptureActivity.this,QueryImportActivity.class));
						CaptureActivity.this.finish();
					}
				}).setNegativeButton("否",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							CaptureActivity.this.finish();
						}
					}).create().show();
				break;
			case RESULT_CANCELED:
				break;
			case 9://9:查找图书
				setResult(9);
				CaptureActivity.this.finish();
				break;
			default:
				CaptureActivity.this.finish();
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Set in initCamera and cleared in onPause. While it is null no decoding runs and
	 * restartPreviewAfterDelay does nothing.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True from surfaceCreated until surfaceDestroyed. onResume uses it to choose between opening
	 * the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * This class only ever assigns null to this field and to characterSet, and both are passed as
	 * they are to CaptureActivityHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Both flags are set again on each onResume.
	 */
	private boolean playBeep;
	private boolean vibrate;

	/**
	 * Account token, sent as the token query parameter on the post requests.
	 */
	private String uid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		// Must run before any CameraManager.get() call in initCamera or onPause.
		CameraManager.init(this);

		inactivityTimer = new InactivityTimer(this);
		init();
	}

	private BaseAdapter_Capture captureAdapter;
	/**
	 * Read from the intent extra "extra". If it is missing, postUserBooks throws, catches the
	 * error and falls back to the results page.
	 */
	private Bookshelf bookshelf;

	private void init() {
		initData();
		initView();
	}

	/**
	 * Exceptions are swallowed here, so uid or bookshelf may be left null.
	 */
	private void initData() {
		try {
			uid = MyApplicationUtil.getMyFeimangAccount().getToken();
			bookshelf = (Bookshelf) getIntent().getSerializableExtra("extra");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		View view_temp = findViewById(R.id.CaptureView_Second);
		int width = MyApplicationUtil.getScreenWidth();
		// Integer math multiplies first. A 1080-pixel screen gives a frame 756 wide and 1080*28/30
		// = 1008 high.
		view_temp.getLayoutParams().width = width * 7 / 10;
		view_temp.getLayoutParams().height = width * 7 * 4 / 30;

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		initListView();
	}

	private void initListView() {
		captureAdapter = new BaseAdapter_Capture(this);
		ListView listView = (ListView) findViewById(R.id.ListView);
		listView.setAdapter(captureAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			this.finish();
			break;
		case R.id.add_study://加入书房
			// An empty scan list shows a prompt instead of posting.
			if (captureAdapter.getArrayList().isEmpty()) {
				showAlertDialog("提示", "请先扫描图书条形码","确定");
			} else {
				postUserBooks();
			}
			break;
		default:
			break;
		}
	}
	/** 加入书房：已选书架时直接提交，否则进入扫描结果页 */
	private void postUserBooks() {
		try {
			// Books are posted directly only when the bookshelf has a non-empty UTID and tag name.
			// A null bookshelf or field throws, and the catch opens the results page instead.
			if ((!bookshelf.getUTID().isEmpty() && (!bookshelf.getTagName().isEmpty()))) {
				ArrayList<Book> list =  getFilterBooks();
				postUserBooks(list);
			} else {
				startScanResultsPageActivityForResult();
			}
		} catch (Exception e) {
			e.printStackTrace();
			startScanResultsPageActivityForResult();
		}
	}

	private ArrayList<Book> getFilterBooks() {
		ArrayList<Book> filterList = new ArrayList<Book>();
		filterList.addAll(captureAdapter.getArrayList());
		for (Iterator<Book> iterator = filterList.iterator(); iterator.hasNext();) {
			try {
				Book book = iterator.next();
				if (book.getIsRepeat().equals("1") || book.getIsRepeat().equals("2")) {
					iterator.remove();
				} else {
					setBookshelf(book);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return filterList;
	}

	private void setBookshelf(Book book) {
		// Keeps an existing PostUserBook that has a non-blank BookID. When getPostUserBook returns
		// null, the exception is caught and a new one is built.
		try {
			if (!book.getPostUserBook().getBookID().trim().isEmpty()) {
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			// The tag uses the bookshelf UTID as both TagID and UTID.
			Tag tag = new Tag();
			tag.setTagID(bookshelf.getUTID());
			tag.setUTID(bookshelf.getUTID());
			tag.setTagName(bookshelf.getTagName());
			PostUserBook postUserBook = new PostUserBook();
			postUserBook.setBookID(book.getBookID());
			postUserBook.setUserBookStatus(book.getUserBookStatus());
			postUserBook.setSeq(book.getSeq());
			postUserBook.setBookName(book.getBookName());
			postUserBook.getTags().add(tag);
			book.setPostUserBook(postUserBook);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void postUserBooks(final ArrayList<Book> filterList) {
		final PostUserBooks postUserBooks = new PostUserBooks();
		postUserBooks.setUserID(uid);
		// Only books that carry a PostUserBook go into the payload.
		for (Book book : filterList) {
			PostUserBook temp_postUserBook = book.getPostUserBook();
			if (temp_postUserBook != null) {
				postUserBooks.getBooks().add(temp_postUserBook);
			}
		}
		try {

			String deprecated = "1564132654";
			String reqUrl = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/PostUserBooks_SecondEdition?token=%1$s&datetime_deprecated=%2$s");
			// The token fills %1$s and the fixed string fills %2$s.
			String url = String.format(reqUrl, uid, deprecated);
	        
			Gson gson = new Gson();	        
	        StringEntity entity = new StringEntity(gson.toJson(postUserBooks),"UTF-8");
	        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			MyHttpClient.post_json(this, url, entity ,"application/json"
					,getResponseHandler_PostUserBooks(postUserBooks));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_PostUserBooks(final PostUserBooks postUserBooks) {

		// The progress dialog opens when the handler is built, which is before the post is sent.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,BaseJson.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					BaseJson errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				MyToast.show_LONG(CaptureActivity.this, R.string.network_unavailable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// Only the reply code "10000" counts as success. That path marks the home screen
				// for refresh and then calls pushTheBook, which finishes this screen.
				if ("10000".equals(response.getCode())) {
					MyToast.show_LONG(CaptureActivity.this, "添加成功");
					RefreshCollection.setRefreshHomeActivity(true);
					pushTheBook(postUserBooks);
				} else {
					MyToast.show_LONG(CaptureActivity.this, "添加失败");
					RefreshCollection.setRefreshHomeActivity(false);
				}
			}
		};
	}

	/**
	 * Sends the same JSON payload to two push endpoints. The second one also carries the token and
	 * the current timestamp string.
	 */
	private void pushTheBook(final PostUserBooks postUserBooks) {
		//用户添加图书推送
		try {
	        
			Gson gson = new Gson();	        
	        StringEntity entity = new StringEntity(gson.toJson(postUserBooks),"UTF-8");
	        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			MyHttpClient.post_json(this, MyHttpClient.getAbsoluteUrlWithSign(
					"/api/FM_JPush/UserAddBookPush_SecondEdition")
					,entity ,"application/json"
					,getResponseHandler_UserRecBookPush_SecondEdition());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//标签添加图书推送
		try {
	        
			Gson gson = new Gson();	        
	        StringEntity entity = new StringEntity(gson.toJson(postUserBooks),"UTF-8");
	        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			MyHttpClient.post_json(this, String.format(MyHttpClient.getAbsoluteUrlWithSign(
					"/api/FM_JPush/TagAddBookPush_SecondEdition?token=%1$s&datetime_deprecated=%2$s"), uid, MyApplicationUtil.getTimeStampStr())
					,entity ,"application/json"
					,getResponseHandler_UserRecBookPush_SecondEdition());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Finishes with RESULT_OK right after queuing both pushes, without waiting for their
		// replies.
		setResult(RESULT_OK);
		CaptureActivity.this.finish();
	}
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_UserRecBookPush_SecondEdition() {
		// Each push builds its own handler, so each opens its own progress dialog.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The switch has only a default branch, so reply codes trigger no action here.
				switch (Integer.valueOf(response.getCode())) {
				default:
					break;
				}
			}

		};
	}
	/** 开始--多本图书，筛选添加页面 */
	private void startScanResultsPageActivityForResult() {
		// Passes the full, unfiltered scan list and waits for the reply under request code 900.
		Intent intent = new Intent(this,ScanResultsPageActivity.class);
		intent.putExtra("extra", captureAdapter.getArrayList());
		startActivityForResult(intent, requestCode_CaptureActivity);
	}

	public void showAlertDialog(String title,String message,String negativebutton) {
		new AlertDialog.Builder(this)
		.setTitle(title).setMessage(message)
		.setNegativeButton(negativebutton,null).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// After a pause the surface still exists, so the camera opens at once. On first start,
		// surfaceCreated opens it.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode, not in silent or vibrate mode. Vibration is
		// always on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the decode loop before the camera driver is closed beneath it.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/** * @param result
	 *            扫描结果 * @param barcode
	 *            位图 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Called with each decoded barcode. The list holds at most 50 books: at 49 a new scan is
		// still taken, at 50 an alert is shown. A new, non-empty code returns without restarting
		// the preview, because the lookup handler restarts it. Every other case, including the
		// limit and exceptions, restarts the preview here.
		inactivityTimer.onActivity();
		try {
			if (captureAdapter.getArrayList().size() < 50) {
				String resultString = result.getText().trim();
				if ((resultString.length() > 0) && !isContains(resultString)) {
					onResultHandler(resultString);
					return;
				}
			} else {
				showAlertDialog("提示", "扫描已达50本上限，请先加入书房再扫", "知道了");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		restartPreviewAfterDelay(0L);
	}

	private ArrayList<String> scaned_ISBN;
	/**
	 * Returns true for a code already seen. Otherwise it records the code and returns false.
	 * Scanning "X" twice gives false and then true. The list is never cleared, so a code stays
	 * ignored for the life of this activity even if its lookup failed.
	 */
	private boolean isContains(String temp) {
		try {
			if (scaned_ISBN == null) {
				scaned_ISBN = new ArrayList<String>();
			}
			for (String string : scaned_ISBN) {
				if (temp.equals(string)) {
					return true;//包含
				}
			}
			scaned_ISBN.add(temp);//不包含则记录
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			// Posts the restart message through the decode handler. Nothing is sent after onPause
			// has cleared it.
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
	}

	/** 条码扫描的处理
	 * @param scan_result */
	private void onResultHandler(final String scan_result) {
		String reqUrl = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Book/GetMinBookInfo?isbn=%1$s&token=%2$s");
		String uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		// The scanned text is URL-encoded. The local uid hides the field and is read fresh from
		// the account.
		String url = String.format(reqUrl, Uri.encode(scan_result),uid);
		
		MyHttpClient.get(this, url ,null,null, getResponseHandler(scan_result));
	}

	/** 获取该书的信息 */
	protected MySimpleJsonHttpResponseHandler<Book> getResponseHandler(final String scan_result) {
		return new MySimpleJsonHttpResponseHandler<Book>(this,Book.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, Book errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,errorResponse);
				restartPreviewAfterDelay(0L);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Book response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				try {
					String isRepeat = response.getIsRepeat();
					// "0" means the book was found in the library, "1" means it is already
					// collected, and "2" means no match, so the scanned ISBN is stored on the
					// reply. Any other value returns without adding the book, but the finally
					// block still runs and restarts the preview.
					if (isRepeat.equals("0")) {//结果一：书库中识别
						response.setIsRepeatText("√ 识别");
					} else if (isRepeat.equals("1")) {//结果二：已经收录
						response.setIsRepeatText("重复录入");
					}else if (isRepeat.equals("2")) {//结果三：未识别，没有书库匹配信息
						response.setISBN(scan_result);
						response.setIsRepeatText("未识别");
					} else {
						Log.i("scan_debug","何来return！?之后还会执行finally么？");
						return;
					}
					playBeepSoundAndVibrate();
					// Inserting at index 0 puts the newest scan at the top of the list.
					captureAdapter.getArrayList().add(0,response);
					captureAdapter.notifyDataSetChanged();
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Log.i("scan_debug","快告诉我,finally最后无论什么都是会执行的！");
					restartPreviewAfterDelay(0L);
				}
			}
		};
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the driver fails to open, no handler is created and no decoding starts. The handler
		// is created only when none exists.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (Exception ioe) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,characterSet);
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume registers the callback again and waits for a fresh surface.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null while the camera is closed.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Rewinds the beep after it plays so the next start() plays it from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private void initBeepSound() {
		// The player is created once, and only while the beep is enabled. If loading fails, the
		// player stays null and scans make no sound. The volume keys are bound to the music stream
		// the beep uses.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Called only when a lookup reply is added to the list. It vibrates for 200 ms.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final static int requestCode_CaptureActivity = 900;//扫描结果页的请求码

}
