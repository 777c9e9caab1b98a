// Replacement for the kankan android-wheel WheelView: a small working wheel picker; drag up or down to change the item.
package kankan.wheel.widget;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.WheelViewAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class WheelView extends View {

	private final ArrayList<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private float mOffset, mLastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	/** The current index is kept. */
	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Listeners hear of it only when the index really changes and the adapter has items. */
	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// An out-of-range index is clamped to the nearest item here, so 7 with 5 items selects
		// item 4; the library's WheelView, when not cyclic, ignores such an index instead.
		index = Math.max(0, Math.min(count - 1, index));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			invalidate();
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int itemHeight() {
		return Math.round(mPaint.getTextSize() * 2.2f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mPaint);
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		int half = mVisibleItems / 2 + 1;
		float baseline = -(mPaint.ascent() + mPaint.descent()) / 2f;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (index >= 0 && index < count) {
				mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				CharSequence text = mAdapter.getItemText(index);
				canvas.drawText(text.toString(), getWidth() / 2f, centerY + i * itemHeight + mOffset + baseline, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			int itemHeight = itemHeight();
			// Dragging down brings earlier items to the centre.
			while (mOffset > itemHeight / 2f && mCurrentItem > 0) {
				mOffset -= itemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			while (mOffset < -itemHeight / 2f && mCurrentItem < count - 1) {
				mOffset += itemHeight;
				setCurrentItem(mCurrentItem + 1);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the wheel snaps straight back to the centred item, with no fling or
			// animated scroll, both of which the library's WheelView performs.
			mOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
