// Replacement for the pull-to-refresh library's PullToRefreshBase: a small working wrapper that refreshes on a drag past the start or end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private static final int RESET = 0, REFRESHING = 1, MANUAL_REFRESHING = 2;
	private static final float FRICTION = 2f;

	private T mRefreshableView;
	private View mHeaderIndicator, mFooterIndicator;
	/**
	 * Layout attributes such as ptrMode are not read from attrs here, so the mode stays
	 * PULL_FROM_START until setMode is called; the library's PullToRefreshBase takes its mode from
	 * those attributes.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private int mState = RESET;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private float mInitialX, mInitialY;
	private boolean mBeingDragged;
	private int mTouchSlop, mThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The library refreshes once the pull passes the height of its loading header or footer;
		// here a fixed 48dp is the threshold instead.
		mThreshold = (int) (48 * getResources().getDisplayMetrics().density);
		mHeaderIndicator = new ProgressBar(context);
		mHeaderIndicator.setVisibility(GONE);
		super.addView(mHeaderIndicator, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The inner view takes the layout's attributes (divider, numColumns, ...), as in the library, but not its id.
		T view = createRefreshableView(context, attrs);
		view.setId(NO_ID);
		view.setVisibility(VISIBLE);
		super.addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mFooterIndicator = new ProgressBar(context);
		mFooterIndicator.setVisibility(GONE);
		super.addView(mFooterIndicator, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = view;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Children declared inside the widget in a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			mCurrentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
		}
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return mState == REFRESHING || mState == MANUAL_REFRESHING;
	}

	/** Shows the refreshing state only; the listener is not called. */
	public final void setRefreshing(boolean doScroll) {
		// doScroll is ignored here; in the library, true scrolls the loading header into view.
		if (!isRefreshing()) {
			setState(MANUAL_REFRESHING);
		}
	}

	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(RESET);
		}
	}

	private void setState(int state) {
		mState = state;
		scrollTo(0, 0);
		mHeaderIndicator.setVisibility(state != RESET && mCurrentMode == Mode.PULL_FROM_START ? VISIBLE : GONE);
		mFooterIndicator.setVisibility(state != RESET && mCurrentMode == Mode.PULL_FROM_END ? VISIBLE : GONE);
		if (state == REFRESHING) {
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh(this);
			} else if (mOnRefreshListener2 != null) {
				if (mCurrentMode == Mode.PULL_FROM_END) {
					mOnRefreshListener2.onPullUpToRefresh(this);
				} else {
					mOnRefreshListener2.onPullDownToRefresh(this);
				}
			}
		}
	}

	/** Starts a pull once the finger has moved past the touch slop away from an edge the view is scrolled to. */
	private void checkStartDrag(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		if (mBeingDragged || isRefreshing() || Math.abs(dy) <= mTouchSlop
				|| Math.abs(dy) < Math.abs(ev.getX() - mInitialX)) {
			return;
		}
		if (dy > 0 && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPullStart()) {
			mCurrentMode = Mode.PULL_FROM_START;
			mBeingDragged = true;
		} else if (dy < 0 && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd()) {
			mCurrentMode = Mode.PULL_FROM_END;
			mBeingDragged = true;
		}
		if (mBeingDragged) {
			pull(ev);
		}
	}

	/** Moves the content with the finger, at half its distance, away from the edge being pulled. */
	private void pull(MotionEvent ev) {
		int offset = Math.round((mInitialY - ev.getY()) / FRICTION);
		scrollTo(0, mCurrentMode == Mode.PULL_FROM_START ? Math.min(0, offset) : Math.max(0, offset));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mBeingDragged = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			checkStartDrag(ev);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mBeingDragged = false;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mBeingDragged = false;
		} else if (action == MotionEvent.ACTION_MOVE && mMode != Mode.DISABLED) {
			if (!mBeingDragged) {
				checkStartDrag(ev);
				if (mBeingDragged) {
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (mBeingDragged) {
				pull(ev);
				return true;
			}
		} else if (mBeingDragged && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			mBeingDragged = false;
			pull(ev);
			boolean pulledEnough = action == MotionEvent.ACTION_UP && Math.abs(getScrollY()) >= mThreshold;
			scrollTo(0, 0);
			// The library refreshes on release only when a refresh listener is set; here the
			// refreshing state, and so the indicator, is entered even with no listener.
			if (pulledEnough) {
				setState(REFRESHING);
			}
			return true;
		}
		return super.onTouchEvent(ev) || (action == MotionEvent.ACTION_DOWN && mMode != Mode.DISABLED);
	}
}
