// Replacement for the pull-to-refresh fork's DragableHeaderGridView: a HeaderGridView whose items can be dragged to a new place after a long press.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DragableHeaderGridView extends HeaderGridView {

	public interface OnChanageListener {
		/** Grid positions, header cells included. */
		void onChange(int from, int to);
	}

	private boolean mDragable;
	private long mDragResponseMS = 1000;
	private OnChanageListener mOnChangeListener;
	private int mDragPosition = INVALID_POSITION;
	private boolean mDragging;
	private float mDownX, mDownY;

	private final Runnable mStartDrag = new Runnable() {
		public void run() {
			mDragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			markDragged();
		}
	};

	public DragableHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragable(boolean dragable) {
		mDragable = dragable;
	}

	public void setDragResponseMS(long dragResponseMS) {
		mDragResponseMS = dragResponseMS;
	}

	public void setOnChangeListener(OnChanageListener listener) {
		mOnChangeListener = listener;
	}

	private boolean isItem(int position) {
		return position != INVALID_POSITION && position >= getNumColumns() * getHeaderViewCount();
	}

	/** Dims the cell being dragged. */
	private void markDragged() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setAlpha(mDragging && getFirstVisiblePosition() + i == mDragPosition ? 0.5f : 1f);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		markDragged();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX(), y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mDragPosition = pointToPosition(x, y);
			if (mDragable && isItem(mDragPosition)) {
				postDelayed(mStartDrag, mDragResponseMS);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				int to = pointToPosition(x, y);
				if (isItem(to) && to != mDragPosition) {
					int from = mDragPosition;
					mDragPosition = to;
					if (mOnChangeListener != null) {
						mOnChangeListener.onChange(from, to);
					}
					markDragged();
				}
				return true;
			}
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(x - mDownX) > slop || Math.abs(y - mDownY) > slop) {
				removeCallbacks(mStartDrag);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mStartDrag);
			if (mDragging) {
				mDragging = false;
				markDragged();
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
