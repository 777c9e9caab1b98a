/*
 * Binds a list of Book items to getview_book rows for search results, showing each book's cover,
 * name and combined author, publisher and date text. getView inflates a row only when no recycled
 * view is passed in. The ViewHolder constructor stores the holder as the row's tag, so recycled
 * rows reuse their looked-up child views. The page and atLastPage fields are only stored and
 * returned here, for the caller that fetches more results.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.util.MyApplicationUtil;

/**
 * 找书 搜索后listView的适配器
 * 
 */
public class BaseAdapter_SearchBook extends MyBaseAdapter<Book> {
	/**
	 * 请求页面默认为-1
	 */
	private int page = -1;
	private boolean atLastPage;
	public BaseAdapter_SearchBook(Activity mActivity) {
		super(mActivity);
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.getview_book, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setDataToView(position);
		return convertView;
	}
	

	public int getPage() {
		return page;
	}
	
	/**
	 * page starts at -1, so the first request asks for page 0; after setPage(2) this returns 3.
	 */
	public int getNextPage(){
		return page+1;
	}

	public void setPage(int page) {
		this.page = page;
	}
	
	public boolean isAtLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}

	class ViewHolder {
		private ImageView cover;
		private TextView bookName;
		private TextView author;
		private int Position;

		public ViewHolder(View rootView) {
			cover = (ImageView) rootView.findViewById(R.id.Cover);
			bookName = (TextView) rootView.findViewById(R.id.BookName);
			author = (TextView) rootView.findViewById(R.id.Author);
			rootView.setTag(this);
		}

		public void setDataToView(int position) {
			this.Position=position;
			// 设置图片
			try {
				// Each field is filled in its own try block, so an exception while setting one
				// still lets the others be set.
				ImageLoader.getInstance().displayImage(
						getItem(position).getCover(), cover,
						MyApplicationUtil.getImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 设置书名
			try {
				bookName.setText(getItem(position).getBookName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 作者、出版社、日期
			try {
				author.setText(getItem(position).getAuthorAndPublisherDate());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
