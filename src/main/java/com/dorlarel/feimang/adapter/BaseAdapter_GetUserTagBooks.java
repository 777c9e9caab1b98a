/*
 * Shows a user's books for one tag as rows with name and cover, plus an optional selection marker
 * on each row for choosing many at once, and shows an empty placeholder inside a supplied view
 * when there are no books. Selection state lives on each Book, so select-all and clear-all just
 * rewrite every item's flag and refresh. The adapter also holds paging state (current page, a
 * fixed page size of 18 and a last-page flag), from which callers work out the row range to
 * request.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyBitMapUtil;

public class BaseAdapter_GetUserTagBooks extends MyBaseAdapter<Book> {

	private View viewGroup;

	/**
	 * Private, so every instance gets the viewGroup that notifyDataSetChanged searches for the
	 * placeholder.
	 */
	private BaseAdapter_GetUserTagBooks(Activity activity) {
		super(activity);
	}

	public BaseAdapter_GetUserTagBooks(Activity activity, View viewGroup) {
		super(activity);
		this.viewGroup = viewGroup;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (getCount() == 0) {
			viewGroup.findViewById(R.id.empty).setVisibility(View.VISIBLE);
		} else {
			viewGroup.findViewById(R.id.empty).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getCount() {
		return (getArrayList() == null) ? 0 : getArrayList().size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Book getItem(int position) {
		return getArrayList().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_removefavoritebook, null);
		}

		// Views are looked up on each call rather than held. The marker copies the book's selected
		// flag only while select mode is on.
		View Selected = convertView.findViewById(R.id.Selected);
		if (isShowSelect()) {
			Selected.setVisibility(View.VISIBLE);
			Selected.setSelected(getItem(position).isSelected());
		} else {
			Selected.setVisibility(View.INVISIBLE);
		}

		TextView BookName = (TextView) convertView.findViewById(R.id.BookName);
		BookName.setText(getItem(position).getBookName());
		//书的封面
		final ImageView Cover = (ImageView) convertView.findViewById(R.id.Cover);
		// Appending "" passes a String even when getCover returns null. If loading fails, the
		// listener swaps in the bundled blank-book image.
		ImageLoader.getInstance().displayImage(getItem(position).getCover() + "", Cover, MyApplicationUtil.getImageOptions(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						Cover.setImageBitmap(MyBitMapUtil.readBitmap(getActivity(), R.drawable.blankbook));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		return convertView;
	}


	/**
	 * 全选所有的数据
	 */
	public void ChooseAllBooks(Boolean chooseAllBooks) {
		for (int i = 0; i < getCount(); i++) {
			getItem(i).setSelected(chooseAllBooks);
		}
		notifyDataSetChanged();
	}

	/**
	 * 取消所有的数据
	 */
	public void CannelChooseAllBooks(Boolean chooseAllBooks) {
		// Same body as ChooseAllBooks, so the passed value alone decides the result; passing false
		// clears every flag.
		for (int i = 0; i < getCount(); i++) {
			getItem(i).setSelected(chooseAllBooks);
		}
		notifyDataSetChanged();
	}

	/**
	 * 是否显示选择框，true 显示，false隐藏
	 */
	private boolean showSelect;

	public boolean isShowSelect() {
		return showSelect;
	}

	public void setShowSelect(boolean showSelect) {
		this.showSelect = showSelect;
	}

	/**
	 * Sets the mode before refreshing so the rows redraw with markers shown or hidden.
	 */
	public void notifyDataSetChanged(boolean showSelect) {
		setShowSelect(showSelect);
		notifyDataSetChanged();
	}

	/**
	 * 第几页
	 */
	private int page;
	/**
	 * 每页条数
	 */
	public static final int COUNT = 18;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * 开始行
	 */
	public int getBeginRow() {
		// Row numbers start at one: page 0 gives rows 1 to 18, and page 2 gives rows 37 to 54.
		return page * COUNT + 1;
	}

	/**
	 * 结束行
	 */
	public int getEndRow() {
		return page * COUNT + COUNT;
	}

	/**
	 * 是否再最后一页
	 */
	private boolean atLastPage;

	public boolean isAtLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}
}
