// Replacement for the cropper library's CropImageView in the form the app uses (an ImageView, which the served
// 1.0.1 AAR is not): it shows the bitmap with a crop frame that a drag moves, and getCroppedImage() cuts that frame out.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
	private final Paint mFramePaint = new Paint();
	private Bitmap mBitmap;
	/** The frame, as fractions of the bitmap: left, top, right, bottom. */
	private final RectF mFrame = new RectF(0.1f, 0.1f, 0.9f, 0.9f);
	private float mLastX, mLastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(3);
		mFramePaint.setColor(Color.WHITE);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
	}

	/** The part of the bitmap inside the frame. */
	public Bitmap getCroppedImage() {
		int w = mBitmap.getWidth(), h = mBitmap.getHeight();
		int left = (int) (mFrame.left * w), top = (int) (mFrame.top * h);
		return Bitmap.createBitmap(mBitmap, left, top, Math.max(1, (int) (mFrame.right * w) - left), Math.max(1, (int) (mFrame.bottom * h) - top));
	}

	private RectF frameOnView() {
		RectF r = new RectF(mFrame.left * mBitmap.getWidth(), mFrame.top * mBitmap.getHeight(), mFrame.right * mBitmap.getWidth(), mFrame.bottom * mBitmap.getHeight());
		Matrix m = new Matrix(getImageMatrix());
		m.postTranslate(getPaddingLeft(), getPaddingTop());
		m.mapRect(r);
		return r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawRect(frameOnView(), mFramePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			RectF view = frameOnView();
			float dx = (event.getX() - mLastX) / view.width() * mFrame.width();
			float dy = (event.getY() - mLastY) / view.height() * mFrame.height();
			dx = Math.max(-mFrame.left, Math.min(1 - mFrame.right, dx));
			dy = Math.max(-mFrame.top, Math.min(1 - mFrame.bottom, dy));
			mFrame.offset(dx, dy);
			invalidate();
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}
}
