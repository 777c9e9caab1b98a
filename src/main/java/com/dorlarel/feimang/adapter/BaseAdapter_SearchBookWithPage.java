/*
 * Binds Book items to getview_book rows for a paged book search, adds an intro line, and opens
 * BookDetailActivity when a row is tapped. The next page number is derived from how many items are
 * loaded, at 30 per page. The caller sets the last-page flag after each fetch.
 * notifyDataSetChanged updates an optional empty notice before letting the list redraw.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.util.MyApplicationUtil;

/**
 * 找书Activity里面 listView的适配器
 * 
 */
public class BaseAdapter_SearchBookWithPage extends MyBaseAdapter<Book> {
	public static final int pageCount = 30;
	private boolean atLastPage;

	public BaseAdapter_SearchBookWithPage(Activity mActivity) {
		super(mActivity);
	}
	
	/**
	 * 根据列表是否为空显示或隐藏空view，再通知数据变化
	 */
	@Override
	public void notifyDataSetChanged() {
		View emptyNotice = mActivity.findViewById(R.id.empty);
		// The empty view is optional here; GONE removes it from the layout when items exist.
		if (emptyNotice != null) {
			emptyNotice.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
		}
		super.notifyDataSetChanged();
	}

	public int getNextPage() {
		// Integer division of loaded items by pageCount: 60 items give page 2, 45 give 1, and a
		// null list gives 0.
		return getArrayList() != null ? getArrayList().size() / pageCount : 0;
	}

	public boolean isLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.getview_book, null);
			holder=new ViewHolder(convertView);
        } else {
        	holder=(ViewHolder) convertView.getTag();
        }
        holder.setDataToView(position);
		return convertView;
	}

	class ViewHolder implements View.OnClickListener{
		private ImageView cover;
		private TextView bookName;
		private TextView author;
		private TextView BookAccording;
		private int position;

		public ViewHolder(View rootView) {
			cover = (ImageView) rootView.findViewById(R.id.Cover);
			bookName = (TextView) rootView.findViewById(R.id.BookName);
			author = (TextView) rootView.findViewById(R.id.Author);
			BookAccording=(TextView) rootView.findViewById(R.id.BookAccording);
			// The whole row is the click target. The holder keeps the latest bound position, so a
			// recycled row opens the book it now shows.
			rootView.setOnClickListener(this);
			rootView.setTag(this);
		}

		public void setDataToView(int position) {
			this.position=position;
			Book book_Temp = getItem(position);
			// 设置内容
			try {
				ImageLoader.getInstance().displayImage(
						book_Temp.getCover(), cover,
						MyApplicationUtil.getImageOptions());
				bookName.setText(book_Temp.getBookName());
				author.setText(book_Temp.getAuthorAndPublisherDate());
				BookAccording.setText(book_Temp.getBookIntro());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {
			//打开书籍的详情页面		
			Intent intent=new Intent(getActivity(), BookDetailActivity.class);
			intent.putExtra("extra", getItem(position));
			getActivity().startActivity(intent);
		}
	}

}
