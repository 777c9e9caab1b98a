// Replacement for the pull-to-refresh library's PullToRefreshListView: its ListView has one hidden, non-selectable header (and footer), as the library's does.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new InternalListView(context, attrs);
		listView.addHeaderView(new FrameLayout(context), null, false);
		return listView;
	}

	/** Adds the hidden footer on the first setAdapter. */
	private static class InternalListView extends ListView {
		private boolean mFooterAdded;

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			if (!mFooterAdded) {
				addFooterView(new FrameLayout(getContext()), null, false);
				mFooterAdded = true;
			}
			super.setAdapter(adapter);
		}
	}
}
