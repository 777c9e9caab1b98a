// Replacement for the zxing sample's decoding code (com.mining.app.zxing): a small working version.
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without a scan.
 */
public final class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity mActivity;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFinishRunnable = new Runnable() {
		@Override
		public void run() {
			mActivity.finish();
		}
	};

	public InactivityTimer(Activity activity) {
		mActivity = activity;
		onActivity();
	}

	public void onActivity() {
		mHandler.removeCallbacks(mFinishRunnable);
		mHandler.postDelayed(mFinishRunnable, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		mHandler.removeCallbacks(mFinishRunnable);
	}
}
