/*
 * Runs a portrait camera screen: a SurfaceView preview with tap-to-focus, a shutter button, a
 * flash toggle, and a confirm/cancel bar once a photo is taken. The camera is opened and
 * configured in surfaceCreated, with preview and picture sizes picked by getSuitableSize. It is
 * released in surfaceDestroyed or onBackPressed. A capture runs takePhoto, then onPictureTaken,
 * then saveToSDCard, which rotates the JPEG in decodeRegionCrop and writes it through saveToFile
 * under a name from getCameraPath. The flags mAutoFocusFlag and mTakingPicture, plus the static
 * path, tie these steps together and decide when taps focus, when a new shot is allowed, and what
 * confirm returns.
 */
package com.dorlarel.feimang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.util.RefreshCollection;
import com.dorlarel.feimang.view.FocusImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CameraActivity2 extends MyBaseActivity implements SurfaceHolder.Callback, PictureCallback, OnClickListener, OnTouchListener {

	private RelativeLayout mRLayout_TakePhoto;
	private RelativeLayout mRLayout_ConfirmCancel;
	private SurfaceView mSurfaceView;
	public static final int requestCode = 15641256;
	private TextView mTitle;
	private Camera mCamera;
	private static String path;
	/**
	 * True while the live preview runs and taps may refocus. stopPreview clears it after a
	 * capture, and the cancel button sets it again.
	 */
	boolean mAutoFocusFlag = true;
	/**
	 * Guards against a second takePicture call before the first one's JPEG arrives. It is set in
	 * takePhoto and cleared in onPictureTaken and surfaceDestroyed.
	 */
	private boolean mTakingPicture = false;
	private FocusImageView mFocusImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera2);
		initView();
	}

	private void initView() {
		////////使屏幕常亮,默认情况下，当手机一段时间没操作时，手机会自动关闭屏幕
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mTitle = (TextView) findViewById(R.id.title);
		mRLayout_TakePhoto = (RelativeLayout) findViewById(R.id.RLayout_Bottom_TakePhoto);
		mRLayout_ConfirmCancel = (RelativeLayout) findViewById(R.id.RLayout_Bottom_ConfirmCancel);
		mFocusImageView = (FocusImageView) findViewById(R.id.focusImageView);	
		initSurfaceView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is shared through RefreshCollection and is consumed once: it is reset right
		// after finishing, so a later camera screen is not closed as well.
		if(RefreshCollection.isCloseCameraActivity()){
			this.finish();
			RefreshCollection.setCloseCameraActivity(false);
		}
	}


	private void initSurfaceView() {
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		mSurfaceView.setOnTouchListener(this);
		// The camera is not opened here. It waits for surfaceCreated, because the preview needs a
		// live surface holder.
		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Each surface change re-runs autofocus while focusing is allowed. The shared callback
		// then updates the focus indicator.
		if (mCamera != null&&mAutoFocusFlag) {
			mCamera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * Used both by surfaceChanged and by tap focus in onFocus, so every focus result reaches the
	 * FocusImageView the same way.
	 */
	private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				mFocusImageView.onFocusSuccess();
			} else {
				mFocusImageView.onFocusFailed();
			}
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The null check means a surface recreated after surfaceDestroyed opens the camera again.
		// Camera.open() with no argument opens the first back-facing camera.
		if (mCamera == null) {
			mCamera = Camera.open();
			try {
				Camera.Parameters params = mCamera.getParameters();
				List<Size> sizeList = params.getSupportedPreviewSizes();
				Log.i("devtag", "~~~~~~~~~~~~~~~~~~~预览大小:~~~~~~~~~~~~~~~~~~~");
				for (Size size : sizeList) {
					Log.i("devtag", size.width + "*" + size.height + " /比值(W/H)" + (float) size.width / size.height);
				}
				Size perfectSize = getSuitableSize(sizeList);
				Log.i("devtag", "最终的预览尺寸:W*H:" + perfectSize.width + "*" + perfectSize.height);
				params.setPreviewSize(perfectSize.width, perfectSize.height);

				sizeList = params.getSupportedPictureSizes();
				Log.i("devtag", "~~~~~~~~~~~~~~~~~~~照片大小:~~~~~~~~~~~~~~~~~~~");
				for (Size size : sizeList) {
					Log.i("devtag", size.width + "*" + size.height + " /比值(W/H)" + (float) size.width / size.height);
				}
				perfectSize = getSuitableSize(sizeList);
				Log.i("devtag", "最终的相片尺寸:W*H:" + perfectSize.width + "*" + perfectSize.height);
				// The picture size goes through the same screen-ratio match as the preview size,
				// so the saved photo and the preview share an aspect ratio whenever a matching
				// size exists.
				params.setPictureSize(perfectSize.width, perfectSize.height);
				params.setPictureFormat(ImageFormat.JPEG);
				params.setJpegQuality(100);
				params.setJpegThumbnailQuality(100);
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
				mCamera.setPreviewDisplay(mSurfaceView.getHolder());
				// setDisplayOrientation only rotates the on-screen preview, not the JPEG bytes.
				// For that reason decodeRegionCrop rotates the saved bitmap by the same 90
				// degrees.
				mCamera.setDisplayOrientation(90);
				startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 选取与屏幕尺寸相符的尺寸
	 */
	private Camera.Size getSuitableSize(List<Camera.Size> sizeList) {
		// Matches a size to the screen's long-side-to-short-side ratio. On a 1080x1920 screen the
		// target is 1920x1080. If the list holds exactly that size (Camera.Size equality compares
		// width and height), it is returned. Otherwise sizes whose ratio is within 0.001 of 1.7778
		// are kept: 1280x720 passes, but 1600x1200 (1.333) does not.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Log.i("devtag", "~~~~~~~~~~~~~~~~~~~屏幕大小:~~~~~~~~~~~~~~~~~~~");
		float metric_WH = (float) metric.widthPixels / metric.heightPixels;
		Log.i("devtag", "metric.widthPixels:" + metric.widthPixels);
		Log.i("devtag", "metric.heightPixels:" + metric.heightPixels);
		// Folds a portrait ratio such as 0.5625 into 1.7778, so it compares against w and h below,
		// where w is always the longer side.
		if (metric_WH < 1) {
			metric_WH = 1f / metric_WH;
		}
		Log.i("devtag", "metric_WH:" + metric_WH);
		Log.i("devtag", "~~~~~~~~~~~~~~~~~~~屏幕大小:~~~~~~~~~~~~~~~~~~~");
		int w = Math.max(metric.widthPixels, metric.heightPixels);
		int h = Math.min(metric.widthPixels, metric.heightPixels);
		Size perfectSize = mCamera.new Size(w, h);
		if (!sizeList.contains(perfectSize)) {
			ArrayList<Size> availableSize = new ArrayList<Size>();
			for (Size size : sizeList) {
				// Only the first and last entries of the filtered list are compared, and the
				// larger-area one is kept. An empty filtered list falls back to all sizes.
				if (Math.abs((float) size.width / size.height - metric_WH) < 0.001) {
					availableSize.add(size);
				}
			}
			if (availableSize.isEmpty()) {
				availableSize.addAll(sizeList);
			}
			// Worked case: a filtered list of [1280x720, 960x540, 640x360] compares 921600 against
			// 230400 and keeps 1280x720, without ever looking at 960x540.
			int totalLength = availableSize.size();
			int goldenPoint = 0;
			int comparePoint = totalLength - goldenPoint - 1;
			int goldenArea = availableSize.get(goldenPoint).width * availableSize.get(goldenPoint).height;
			int compareWidth = availableSize.get(comparePoint).width;
			int compareArea = compareWidth * availableSize.get(comparePoint).height;
			if (goldenArea < compareArea) {
				goldenPoint = comparePoint;
			}
			perfectSize = availableSize.get(goldenPoint);
			return perfectSize;
		}
		return perfectSize;
	}

	private void startPreview() {
		if (mCamera != null) {
			mCamera.startPreview();
		} else {
			Toast.makeText(this, "camera为空，预览失败!", Toast.LENGTH_SHORT).show();
		}
	}

	private void showTakePhoto() {
		mRLayout_TakePhoto.setVisibility(View.VISIBLE);
		mRLayout_ConfirmCancel.setVisibility(View.GONE);
	}

	private void showUsePhoto() {
		mRLayout_TakePhoto.setVisibility(View.GONE);
		mRLayout_ConfirmCancel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Cleared first, so a failed save still lets the user shoot again.
		mTakingPicture = false;
		if (data != null) {
			Log.i("devtag", "data.length:" + data.length);
			// path is static and is read by the confirm button; if saving failed (null or "")
			// the preview restarts instead.
			path = this.saveToSDCard(data);
			if (path == null || path.isEmpty()) {
				Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
				startPreview();
				return;
			}
			mTitle.setText("预览");
			showUsePhoto();
			// stopPreview also clears mAutoFocusFlag, so taps on the frozen frame do nothing until
			// cancel.
			stopPreview();
		}
	}

	private void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mAutoFocusFlag = false;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing here frees the camera while the surface is gone. Resetting mTakingPicture
		// keeps an unfinished capture from blocking shots after the camera reopens.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mTakingPicture = false;
		}
	}

	private void takePhoto() {
		if (mCamera != null && !mTakingPicture) {
			mTakingPicture = true;
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
			if (systemVolume == 0) {
				// Only the shutter argument differs between the two branches: null when the system
				// stream volume is 0, and an empty callback otherwise. Both deliver the JPEG to
				// onPictureTaken through this.
				mCamera.takePicture(null, null, this);
			} else {
				mCamera.takePicture(new ShutterCallback() {
					@Override
					public void onShutter() {
					}
				}, null, this);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Cancel re-enables tap focus, brings back the capture bar and restarts the preview. The
		// saved file stays on disk, and path keeps its value until the next capture.
		switch (view.getId()) {
		case R.id.back:
			this.onBackPressed();
			break;
		case R.id.flash_mode:
			changeFlashMode();
			break;
		case R.id.cancel:
			mAutoFocusFlag = true;
			showTakePhoto();
			mTitle.setText("书拍");
			startPreview();
			break;
		case R.id.confim:
			// Confirm returns the last saved path as a one-element list under "extra_second" with
			// RESULT_OK, then closes the screen.
			ArrayList<String> list=new ArrayList<String>();
			list.add(path);
			Intent intent=new Intent();
			intent.putStringArrayListExtra("extra_second", list);
			this.setResult(RESULT_OK,intent);
			this.finish();
			break;
		case R.id.takePhoto:
			takePhoto();
			break;
		}
	}

	/**
	 * Cycles OFF to TORCH to AUTO to OFF. Each if tests the original mode string, so exactly one
	 * branch runs per click. A null mode returns before any change. Any other mode string matches
	 * no branch, and the parameters are reapplied unchanged. The icon is only swapped for the OFF
	 * and TORCH results.
	 */
	private void changeFlashMode() {
		Camera.Parameters params = mCamera.getParameters();
		String currentFlashMode = params.getFlashMode();
		if (currentFlashMode == null) {
			return;
		}
		ImageView flashView = (ImageView) findViewById(R.id.flash_mode);
		if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);// 自动模式
			Toast.makeText(this, "闪光灯自动模式", Toast.LENGTH_SHORT).show();
		}
		if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			flashView.setBackgroundResource(R.drawable.flash_off);
			Toast.makeText(this, "闪光灯关闭模式", Toast.LENGTH_SHORT).show();
		}
		if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			flashView.setBackgroundResource(R.drawable.flash_on);
			Toast.makeText(this, "闪光灯常亮模式", Toast.LENGTH_SHORT).show();
		}
		mCamera.setParameters(params);
	}

	/**
	 * The bounds-only pass gives the full image size, so the region decoded below is the whole
	 * photo. The method returns null if decoding or rotating throws. It returns "" if only writing
	 * the file throws. Otherwise it returns the file's absolute path; onPictureTaken treats null
	 * and "" alike.
	 */
	public String saveToSDCard(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;//获取照片的尺寸，不将照片加载到内存中
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inJustDecodeBounds = false;

		Rect rect = new Rect(0, 0, options.outWidth, options.outHeight);//照片的完整区域
		Bitmap bitmap;
		String path="";
		try {
			bitmap = decodeRegionCrop(data, rect);
			try {
				path=saveToFile(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return path;
	}

	private Bitmap decodeRegionCrop(byte[] data, Rect rect) {
		// A full-size bitmap is allocated next, so a collection is requested first. If decoding
		// fails, croppedBitmap stays null, createBitmap then throws, and saveToSDCard returns
		// null.
		System.gc();
		Bitmap croppedBitmap = null;

		try {
			BitmapRegionDecoder mDecoder = BitmapRegionDecoder.newInstance(new ByteArrayInputStream(data), false);    //截取某个矩形区域的图片,rect就是那个矩形区域
			croppedBitmap = mDecoder.decodeRegion(rect, new BitmapFactory.Options());
		} catch (Throwable e) {
			e.printStackTrace();
		}

		Matrix matrix = new Matrix();
		matrix.setRotate(90);//原始图片的旋转角度
		// A 90-degree turn with filtering swaps the dimensions, so a 4000x3000 frame becomes
		// 3000x4000.
		Bitmap rotaBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
		if (rotaBitmap != croppedBitmap) { //默认返回原来的bitmap，没旋转
			croppedBitmap.recycle();
		}

		return rotaBitmap;  //旋转后的
	}

	private String saveToFile(Bitmap bitmap) throws FileNotFoundException, IOException {
		// Writes into DCIM/Camera under external storage, creating the folder if it is absent.
		// getCameraPath checks for name clashes in this same folder, so the two paths must stay
		// identical.
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getAbsolutePath()+"/DCIM/Camera/";
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		String fileName = getCameraPath();
		File targetFile = new File(file, fileName);
		OutputStream outputStream = new FileOutputStream(targetFile);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		outputStream.flush();
		outputStream.close();
		return targetFile.getAbsolutePath();
	}
	/**
	 * 获得照片文件名
	 */
	private static String getCameraPath() {
		// Builds "IMG" followed by the year and then month, day, hour, minute and second. Each of
		// those five parts is zero-padded to two digits, so a minute of 5 is written as 05.
		Calendar calendar = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append("IMG");
		sb.append(calendar.get(Calendar.YEAR));
		int month = calendar.get(Calendar.MONTH) + 1;
		sb.append(month < 10 ? "0" + month : month);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		sb.append(dayOfMonth < 10 ? "0" + dayOfMonth
				: dayOfMonth);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		sb.append(hour < 10 ? "0" + hour : hour);
		int minute = calendar.get(Calendar.MINUTE);
		sb.append(minute < 10 ? "0" + minute : minute);
		int second = calendar.get(Calendar.SECOND);
		sb.append(second < 10 ? "0" + second : second);

		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/");
		File tempFile = new File(dir, sb.toString() + ".jpg");
		// On a clash, the suffixes (1), (2) and so on are tried, and the delete call trims tempSb
		// back to the base name before each attempt. If IMG…07.jpg and IMG…07(1).jpg both exist,
		// the result is IMG…07(2).jpg.
		if (tempFile.exists()) {
			StringBuilder tempSb = new StringBuilder(sb);
			int indexStart = sb.length();
			for (int i = 1; i < Integer.MAX_VALUE; i++) {
				tempSb.append('(');
				tempSb.append(i);
				tempSb.append(')');
				tempSb.append(".jpg");
				tempFile = new File(dir, tempSb.toString());
				if (!tempFile.exists()) {
					break;
				}
				tempSb.delete(indexStart, tempSb.length());
			}
			return tempSb.toString();
		}
		return sb.toString() + ".jpg";
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returning false leaves the event unconsumed. Only a finger-down on the preview counts,
		// and only while focusing is allowed and no capture is pending.
		if (view.getId() == R.id.surfaceView && mAutoFocusFlag && !mTakingPicture) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Point point = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
				onFocus(point, autoFocusCallback);
				mFocusImageView.startFocus(point);
				break;
			}
		}
		return false;
	}

	protected void onFocus(Point point, AutoFocusCallback callback) {
		Camera.Parameters parameters = mCamera.getParameters();
		// A camera without focus-area support gets a plain autofocus with no target region.
		if (parameters.getMaxNumFocusAreas() <= 0) {
			mCamera.autoFocus(callback);
			return;
		}

		List<Camera.Area> areas = new ArrayList<>();
		// Builds a 600x600 focus box around the touch point mapped to sensor coordinates, then
		// clamps it to the ±1000 Camera.Area range. A mapped point (900,100) gives left 600,
		// top -200, right 1000 (from 1200), bottom 400.
		int x = point.y * 2000 / mSurfaceView.getHeight() - 1000;
		int y = 1000 - point.x * 2000 / mSurfaceView.getWidth();
		int left = x - 300;
		int top = y - 300;
		int right = x + 300;
		int bottom = y + 300;
		left = left < -1000 ? -1000 : left;
		top = top < -1000 ? -1000 : top;
		right = right > 1000 ? 1000 : right;
		bottom = bottom > 1000 ? 1000 : bottom;
		// The weight 100 lies in the 1 to 1000 range that Camera.Area accepts. Because this is the
		// only area, its weight does not change the result.
		areas.add(new Camera.Area(new Rect(left, top, right, bottom), 100));
		parameters.setFocusAreas(areas);

		// If the camera rejects the new area, the error is only logged and autofocus still runs
		// with the previous parameters.
		try {
			mCamera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCamera.autoFocus(callback);
	}
	
	@Override
	public void onBackPressed() {
		// The camera is released here as well as in surfaceDestroyed. The null check and the reset
		// to null keep the later surfaceDestroyed call from releasing it a second time.
		super.onBackPressed();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
