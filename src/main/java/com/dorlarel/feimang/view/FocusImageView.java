package com.dorlarel.feimang.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 对焦框: a square marker that startFocus shows around the touched point. It turns green when
 * the focus succeeds, red when it fails, and hides a moment later. The point is taken in the
 * parent's coordinates, so the view should sit in the same parent as the preview, at its origin.
 */
public class FocusImageView extends ImageView {

	private static final int COLOR_FOCUSING = Color.WHITE;
	private static final int COLOR_SUCCESS = Color.GREEN;
	private static final int COLOR_FAILED = Color.RED;
	private static final int SIZE_DP = 70;
	private static final int STROKE_DP = 2;
	// Hides the marker if no focus result arrives.
	private static final int TIMEOUT_MS = 3500;
	// How long the result colour stays on screen.
	private static final int RESULT_MS = 1000;

	private GradientDrawable mMarker;
	private int mStrokeWidth;
	private Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.INVISIBLE);
		}
	};

	public FocusImageView(Context context) {
		super(context);
		init();
	}

	public FocusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FocusImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		int size = (int) (SIZE_DP * density);
		mStrokeWidth = (int) (STROKE_DP * density);
		mMarker = new GradientDrawable();
		mMarker.setShape(GradientDrawable.RECTANGLE);
		mMarker.setColor(Color.TRANSPARENT);
		mMarker.setSize(size, size);
		mMarker.setStroke(mStrokeWidth, COLOR_FOCUSING);
		setImageDrawable(mMarker);
		// Invisible rather than gone, so it keeps its size for the first startFocus.
		setVisibility(View.INVISIBLE);
	}

	public void startFocus(Point point) {
		removeCallbacks(mHideRunnable);
		int width = getWidth() > 0 ? getWidth() : mMarker.getIntrinsicWidth();
		int height = getHeight() > 0 ? getHeight() : mMarker.getIntrinsicHeight();
		setX(point.x - width / 2f);
		setY(point.y - height / 2f);
		mMarker.setStroke(mStrokeWidth, COLOR_FOCUSING);
		setVisibility(View.VISIBLE);
		ScaleAnimation animation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		startAnimation(animation);
		postDelayed(mHideRunnable, TIMEOUT_MS);
	}

	public void onFocusSuccess() {
		showResult(COLOR_SUCCESS);
	}

	public void onFocusFailed() {
		showResult(COLOR_FAILED);
	}

	private void showResult(int color) {
		removeCallbacks(mHideRunnable);
		mMarker.setStroke(mStrokeWidth, color);
		invalidate();
		postDelayed(mHideRunnable, RESULT_MS);
	}
}
