// Replacement for the zxing sample's decoding code (com.mining.app.zxing): a small working version over zxing core.
package com.mining.app.zxing.decoding;

import java.util.Vector;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.camera.CameraManager;

/**
 * Runs the scan loop of {@link CaptureActivity} on the main thread. Frames are decoded one at a
 * time on a background thread. After a code is found no frame is requested until the activity
 * sends {@code R.id.restart_preview}.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int STATE_PREVIEW = 0;
	private static final int STATE_SUCCESS = 1;
	private static final int STATE_DONE = 2;

	private final CaptureActivity mActivity;
	private final HandlerThread mDecodeThread;
	private final DecodeHandler mDecodeHandler;
	private int mState;

	/** decodeFormats null or empty means the usual 1D and QR formats; characterSet may be null. */
	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		mActivity = activity;
		mDecodeThread = new HandlerThread("DecodeThread");
		mDecodeThread.start();
		mDecodeHandler = new DecodeHandler(mDecodeThread.getLooper(), this, decodeFormats, characterSet);
		mState = STATE_SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (mState == STATE_DONE) {
			return;
		}
		if (message.what == R.id.auto_focus) {
			if (mState == STATE_PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			mState = STATE_SUCCESS;
			// No picture of the code is made; the activity only reads the result.
			mActivity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			CameraManager.get().requestPreviewFrame(mDecodeHandler, R.id.decode);
		}
	}

	/** Stops the preview and the decode thread. No message reaches the activity afterwards. */
	public void quitSynchronously() {
		mState = STATE_DONE;
		CameraManager.get().stopPreview();
		mDecodeThread.quit();
		try {
			mDecodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeCallbacksAndMessages(null);
	}

	private void restartPreviewAndDecode() {
		if (mState == STATE_SUCCESS) {
			mState = STATE_PREVIEW;
			CameraManager.get().requestPreviewFrame(mDecodeHandler, R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			mActivity.drawViewfinder();
		}
	}
}
