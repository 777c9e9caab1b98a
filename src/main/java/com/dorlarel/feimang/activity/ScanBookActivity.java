/*
 * Reads book barcodes from the camera preview and looks the ISBN up on the server. Each preview
 * frame goes to the zbar scanner. When a 978-prefixed ISBN-13 is read, the preview stops and a
 * signed request fetches the matching books; a hit opens BookScanedForTakeBookActivity, while a
 * miss or a failed request restarts scanning. The camera is opened in onResume and released in
 * onPause. The previewing flag, shared by the frame callback, the autofocus loop and restartScan,
 * says whether scanning and focusing continue.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import org.apache.http.Header;

/**
 * 发布书拍-扫码选书(SelectOneBookActivity 的第一个标签页): 扫描图书的 ISBN 条形码, 查询到的图书交给
 * BookScanedForTakeBookActivity 选择并拍照。
 */
@SuppressWarnings("deprecation")
public class ScanBookActivity extends MyBaseActivity {

	static {
		// The native library is loaded once, when the class is first used, before any scanner is
		// created.
		System.loadLibrary("iconv");
	}

	private Camera mCamera;
	private CameraPreview mPreview;
	private FrameLayout mPreviewLayout;
	private Handler autoFocusHandler;
	private ImageScanner scanner;
	/**
	 * True while frames are being scanned. It is cleared when a code is found and on pause, which
	 * also ends the autofocus loop.
	 */
	private boolean previewing = false;
	private String mUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanbook);
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		autoFocusHandler = new Handler();
		scanner = new ImageScanner();
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		mPreviewLayout = (FrameLayout) findViewById(R.id.cameraPreview);
	}

	/**
	 * 相机只在本页可见时占用, 这样选书之后的拍照页面可以打开相机
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (Exception e) {
			// 没有可用的相机: 不显示预览
			e.printStackTrace();
		}
		// If Camera.open threw, mCamera is null here, and the preview view shows nothing.
		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		mPreviewLayout.addView(mPreview);
		previewing = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			previewing = false;
			// The frame callback is cleared before release, so previewCb no longer runs against
			// this camera.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
		mPreviewLayout.removeView(mPreview);
		mPreview = null;
	}

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);
			// Only a scan result of 1 stops the preview. Any other result ignores the frame, and
			// scanning goes on with the next one.
			if (scanner.scanImage(barcode) == 1) {
				// 查询期间停止预览
				previewing = false;
				camera.stopPreview();
				String decodedISBN = null;
				// If several symbols come back, the data of the last one is kept.
				for (Symbol sym : scanner.getResults()) {
					decodedISBN = sym.getData();
				}
				// Thirteen digits starting with 978 pass, for example 9787111213826. Any other
				// code, such as one starting 690, restarts scanning at once without a request.
				if (decodedISBN != null && Pattern.matches("978[0-9]{10}", decodedISBN)) {
					getBooks(decodedISBN);
				} else {
					restartScan();
				}
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		private Runnable doAutoFocus = new Runnable() {
			public void run() {
				if (previewing && mCamera != null) {
					mCamera.autoFocus(autoFocusCB);
				}
			}
		};

		public void onAutoFocus(boolean success, Camera camera) {
			// Each focus result schedules the next attempt one second later. The runnable ends the
			// loop once previewing is false or the camera has been released.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	/**
	 * 重新开始预览和扫码
	 */
	private void restartScan() {
		// The previewing check stops a second start while the preview is already running. A null
		// camera after a failed open also leaves the scan stopped.
		if (mCamera != null && !previewing) {
			mCamera.setPreviewCallback(previewCb);
			mCamera.startPreview();
			previewing = true;
			mCamera.autoFocus(autoFocusCB);
		}
	}

	private void getBooks(String isbn) {
		// The signed URL template is filled with the ISBN, the account token and the current
		// timestamp, in that order.
		String url = String.format(MyHttpClient.getAbsoluteUrlWithSign(MyHttpClient.GetMiniBookList),
				isbn, mUid, MyApplicationUtil.getTimeStampStr());
		MyHttpClient.get(this, url, null, null, getResponseHandler(isbn));
	}

	@SuppressWarnings("serial")
	private MySimpleJsonHttpResponseHandler<ArrayList<Book>> getResponseHandler(final String isbn) {
		return new MySimpleJsonHttpResponseHandler<ArrayList<Book>>(this,
				new TypeToken<ArrayList<Book>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, ArrayList<Book> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				Toast.makeText(ScanBookActivity.this, "查询失败,请重新扫描", Toast.LENGTH_SHORT).show();
				restartScan();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					ArrayList<Book> books) {
				super.onSuccess(statusCode, headers, rawJsonResponse, books);
				// An empty or missing list means the server knows no book with this ISBN. The user
				// is told and scanning restarts.
				if (books == null || books.isEmpty()) {
					Toast.makeText(ScanBookActivity.this, String.format("未识别ISBN编码%s的图书", isbn),
							Toast.LENGTH_SHORT).show();
					restartScan();
					return;
				}
				// BookScanedForTakeBookActivity 以第一本书的 ISBN 作副标题
				for (Book book : books) {
					book.setISBN(isbn);
				}
				Intent intent = new Intent(ScanBookActivity.this, BookScanedForTakeBookActivity.class);
				intent.putExtra("extra", books);
				// Scanning is not restarted here. onPause releases the camera for the next screen,
				// and onResume reopens it on return.
				startActivity(intent);
			}
		};
	}
}
