// Replacement for the pull-to-refresh library's PullToRefreshDragableHeaderGridView (the app's fork): a pull-to-refresh DragableHeaderGridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.internal.DragableHeaderGridView;

public class PullToRefreshDragableHeaderGridView extends PullToRefreshAdapterViewBase<DragableHeaderGridView> {

	public PullToRefreshDragableHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected DragableHeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new DragableHeaderGridView(context, attrs);
	}
}
