/*
 * Draws a vertical index of 27 labels, A to Z then #, each in an equal slot of the view's height,
 * and turns a touch's y into a slot index. onDraw and dispatchTouchEvent share mChoose: touch sets
 * it to the slot under the finger, which is drawn bold and blue, and up or cancel clears it. The
 * listener hears a label only when the slot changes.
 */
package com.dorlarel.feimang.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条: draws A-Z and # from top to bottom; touching or sliding over a letter reports it.
 */
public class SideBar extends View {

	/**
	 * The order fixes both the drawing slots and the label that touch reports for an index.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;
	// Index of the letter under the finger, -1 when untouched.
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Float division spreads any remainder over the slots: 540 px gives 20 px each, 500 px
		// about 18.5.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			if (i == mChoose) {
				mPaint.setColor(Color.parseColor("#3399ff"));
				mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				mPaint.setColor(Color.GRAY);
				mPaint.setTypeface(Typeface.DEFAULT);
			}
			// Centres each label horizontally by its measured width in the current typeface.
			float x = width / 2f - mPaint.measureText(LETTERS[i]) / 2f;
			// Baseline placed so the letter sits in the middle of its slot.
			float y = singleHeight * i + singleHeight / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps y to a slot: with a 540 px height, y = 100 gives 100 / 540 × 27 = 5.0, so F. The
		// cast truncates toward zero, so y slightly above the top (−10 gives −0.5) still maps to
		// 0, A. A y at or past the bottom gives 27 or more and is ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		// Lifting or cancelling clears the highlight without calling the listener.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			break;
		default:
			// Reports only on a change of slot, so a finger resting in one slot calls the listener
			// once.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				if (mOnTouchingLetterChangedListener != null) {
					mOnTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				mChoose = index;
				invalidate();
			}
			break;
		}
		// Consumes every event, including the down, so the view keeps the rest of the gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		mOnTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
