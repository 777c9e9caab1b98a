package com.dorlarel.feimang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * 可拖动排序的GridView: while dragable, pressing an item for the response time lifts it; it then
 * follows the finger, and dropping it on another item reports onChange(from, to). The listener
 * moves the data; the grid only reports.
 */
public class DragGridView extends GridView {

	private long mDragResponseMS = 1000;
	private boolean mDragable = true;
	private OnChanageListener mOnChangeListener;

	private int mTouchSlop;
	private int mDownX;
	private int mDownY;
	private int mMoveX;
	private int mMoveY;
	private int mDragPosition = INVALID_POSITION;
	private boolean mDragging = false;
	private View mDragView;
	private Bitmap mDragBitmap;
	// Where the finger held the item, measured from the item's top-left corner.
	private int mOffsetX;
	private int mOffsetY;
	private Paint mDragPaint = new Paint();

	private Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDragPaint.setAlpha(200);
	}

	public void setDragResponseMS(long dragResponseMS) {
		mDragResponseMS = dragResponseMS;
	}

	public void setDragable(boolean dragable) {
		mDragable = dragable;
	}

	public OnChanageListener getOnChangeListener() {
		return mOnChangeListener;
	}

	public void setOnChangeListener(OnChanageListener onChangeListener) {
		mOnChangeListener = onChangeListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDragging) {
			onDragEvent(ev);
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			mMoveX = mDownX;
			mMoveY = mDownY;
			mDragPosition = pointToPosition(mDownX, mDownY);
			if (mDragable && mDragPosition != INVALID_POSITION) {
				postDelayed(mLongPressRunnable, mDragResponseMS);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveX = (int) ev.getX();
			mMoveY = (int) ev.getY();
			// A finger that wanders off before the response time is a scroll, not a drag.
			if (Math.abs(mMoveX - mDownX) > mTouchSlop || Math.abs(mMoveY - mDownY) > mTouchSlop) {
				removeCallbacks(mLongPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPressRunnable);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag() {
		mDragView = getChildAt(mDragPosition - getFirstVisiblePosition());
		if (mDragView == null || mDragView.getWidth() <= 0 || mDragView.getHeight() <= 0) {
			return;
		}
		mDragBitmap = Bitmap.createBitmap(mDragView.getWidth(), mDragView.getHeight(), Bitmap.Config.ARGB_8888);
		mDragView.draw(new Canvas(mDragBitmap));
		mOffsetX = mDownX - mDragView.getLeft();
		mOffsetY = mDownY - mDragView.getTop();
		mDragView.setVisibility(View.INVISIBLE);
		mDragging = true;
		// The press so far belongs to the drag now: the items and the grid get a cancel, and a
		// scrolling parent may no longer take the gesture.
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mMoveX, mMoveY, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	private void onDragEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mMoveX = (int) ev.getX();
			mMoveY = (int) ev.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			int from = mDragPosition;
			stopDrag();
			if (to != INVALID_POSITION && to != from && mOnChangeListener != null) {
				mOnChangeListener.onChange(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
	}

	private void stopDrag() {
		mDragging = false;
		if (mDragView != null) {
			mDragView.setVisibility(View.VISIBLE);
			mDragView = null;
		}
		mDragBitmap = null;
		mDragPosition = INVALID_POSITION;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mMoveX - mOffsetX, mMoveY - mOffsetY, mDragPaint);
		}
	}

	public interface OnChanageListener {
		/**
		 * @param form the position the item was lifted from
		 * @param to the position it was dropped on
		 */
		void onChange(int form, int to);
	}
}
