package com.dorlarel.feimang.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动的一行文字: next() starts a roll, so the text set right after it slides up from the bottom
 * edge into place. The text never leaves the view's bounds while it moves.
 */
public class TextViewRoll extends TextView {

	private static final int ROLL_DURATION = 500;

	private float mOffset;
	private ValueAnimator mAnimator;

	public TextViewRoll(Context context) {
		super(context);
	}

	public TextViewRoll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewRoll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setText(String text) {
		super.setText(text);
	}

	/**
	 * Rolls to the next line; call it just before setText with that line.
	 */
	public void next() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(getHeight(), 0);
		mAnimator.setDuration(ROLL_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
		canvas.translate(0, mOffset);
		super.onDraw(canvas);
		canvas.restore();
	}
}
