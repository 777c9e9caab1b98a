// Replacement for the pull-to-refresh fork's HeaderGridView: a GridView whose header views each take one full row of cells.
package com.handmark.pulltorefresh.library.internal;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

public class HeaderGridView extends GridView {

	private static class Header {
		View row;
		Object data;
		boolean selectable;
	}

	private final ArrayList<Header> mHeaders = new ArrayList<Header>();
	private RowAdapter mRowAdapter;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	public void addHeaderView(View v, Object data, boolean isSelectable) {
		Header header = new Header();
		header.row = new FullWidthLayout(getContext());
		((FrameLayout) header.row).addView(v);
		header.data = data;
		header.selectable = isSelectable;
		mHeaders.add(header);
		if (mRowAdapter != null) {
			mRowAdapter.notifyDataSetChanged();
		}
	}

	public int getHeaderViewCount() {
		return mHeaders.size();
	}

	/** The grid's columns; before its first measure that is unknown (AUTO_FIT), and one is used until then. */
	private int columns() {
		return Math.max(1, getNumColumns());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mRowAdapter = adapter == null ? null : new RowAdapter(adapter);
		super.setAdapter(mRowAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Once the columns are known (or change), the header rows are recounted.
		if (mRowAdapter != null && mRowAdapter.mColumns != columns()) {
			mRowAdapter.notifyDataSetChanged();
		}
	}

	/** Measures its header across the whole grid although it sits in the row's first cell. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** Fills the rest of a header row, as high as the header. */
	private static class Filler extends View {
		private final View mRow;

		Filler(Context context, View row) {
			super(context);
			mRow = row;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mRow.getMeasuredHeight());
		}
	}

	/** Puts numColumns cells per header ahead of the app's items. */
	private class RowAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;
		int mColumns = columns();

		RowAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public void notifyDataSetChanged() {
			mColumns = columns();
			super.notifyDataSetChanged();
		}

		private int headerCells() {
			return mColumns * mHeaders.size();
		}

		public int getCount() {
			return headerCells() + mAdapter.getCount();
		}

		public Object getItem(int position) {
			int n = headerCells();
			if (position >= n) {
				return mAdapter.getItem(position - n);
			}
			return position % mColumns == 0 ? mHeaders.get(position / mColumns).data : null;
		}

		public long getItemId(int position) {
			int n = headerCells();
			return position >= n ? mAdapter.getItemId(position - n) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int n = headerCells();
			if (position >= n) {
				return mAdapter.isEnabled(position - n);
			}
			return position % mColumns == 0 && mHeaders.get(position / mColumns).selectable;
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int n = headerCells();
			return position >= n ? mAdapter.getItemViewType(position - n) : ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int n = headerCells();
			if (position >= n) {
				return mAdapter.getView(position - n, convertView, parent);
			}
			View row = mHeaders.get(position / mColumns).row;
			return position % mColumns == 0 ? row : new Filler(getContext(), row);
		}
	}
}
