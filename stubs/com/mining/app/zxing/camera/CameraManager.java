// Replacement for the zxing sample's camera code (com.mining.app.zxing): a small working version over android.hardware.Camera.
package com.mining.app.zxing.camera;

import java.io.IOException;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * Owns the back camera for the scan screen. Frames and focus results are handed out one at a
 * time, as messages to the handler that asked for them.
 */
public final class CameraManager {
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private static CameraManager sCameraManager;

	private Camera mCamera;
	private boolean mPreviewing;
	private Handler mPreviewHandler;
	private int mPreviewMessage;
	private Handler mAutoFocusHandler;
	private int mAutoFocusMessage;

	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = mPreviewHandler;
			mPreviewHandler = null;
			if (handler != null) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(mPreviewMessage, size.width, size.height, data).sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Handler handler = mAutoFocusHandler;
			mAutoFocusHandler = null;
			if (handler != null) {
				handler.sendMessageDelayed(handler.obtainMessage(mAutoFocusMessage, success),
						AUTO_FOCUS_INTERVAL_MS);
			}
		}
	};

	public static void init(Context context) {
		if (sCameraManager == null) {
			sCameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return sCameraManager;
	}

	/** Opens the camera, with its preview on the holder's surface turned for a portrait screen. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			throw new IOException("Camera is not available", e);
		}
		if (mCamera == null) {
			throw new IOException("No back-facing camera");
		}
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			mCamera.release();
			mCamera = null;
			throw e;
		}
		mCamera.setDisplayOrientation(90);
	}

	public void closeDriver() {
		if (mCamera != null) {
			stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.cancelAutoFocus();
			mCamera.stopPreview();
			mPreviewHandler = null;
			mAutoFocusHandler = null;
			mPreviewing = false;
		}
	}

	/** Sends the next frame to the handler as message what: arg1 width, arg2 height, obj NV21 bytes. */
	public void requestPreviewFrame(Handler handler, int what) {
		if (mCamera != null && mPreviewing) {
			mPreviewHandler = handler;
			mPreviewMessage = what;
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
	}

	/** Focuses once; message what reaches the handler a little later, so it can ask again. */
	public void requestAutoFocus(Handler handler, int what) {
		if (mCamera != null && mPreviewing) {
			mAutoFocusHandler = handler;
			mAutoFocusMessage = what;
			try {
				mCamera.autoFocus(mAutoFocusCallback);
			} catch (RuntimeException e) {
				// Fixed-focus cameras refuse; scanning goes on without focusing.
				mAutoFocusHandler = null;
			}
		}
	}
}
