// Replacement for the zxing sample's view code (com.mining.app.zxing): a small working version.
package com.mining.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dorlarel.feimang.R;

/**
 * Laid over the camera preview. Darkens everything outside the scan frame, which is the layout's
 * {@code R.id.CaptureView_Second} view.
 */
public final class ViewfinderView extends View {
	private static final int MASK_COLOR = 0x60000000;

	private final Paint mPaint = new Paint();
	private final Rect mFrame = new Rect();
	private final int[] mLocation = new int[2];

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The frame is a layout view, not the camera's framing rectangle, and only the dark mask
		// is drawn: no scan line or result points.
		View frameView = getRootView().findViewById(R.id.CaptureView_Second);
		if (frameView == null || frameView.getWidth() == 0 || frameView.getHeight() == 0) {
			return;
		}
		frameView.getLocationInWindow(mLocation);
		int left = mLocation[0];
		int top = mLocation[1];
		getLocationInWindow(mLocation);
		left -= mLocation[0];
		top -= mLocation[1];
		mFrame.set(left, top, left + frameView.getWidth(), top + frameView.getHeight());

		int width = getWidth();
		int height = getHeight();
		mPaint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, mFrame.top, mPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
		canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mPaint);
		canvas.drawRect(0, mFrame.bottom, width, height, mPaint);
	}
}
