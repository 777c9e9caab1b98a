/*
 * Binds Book items from a whole-network search to layout_serachallnet rows. The author line is
 * built from separate author, publisher and date fields rather than one combined string.
 * notifyDataSetChanged shows or hides an empty notice nested inside the activity's booksList view
 * after every data change. getView fills each row directly through the holder stored in the row's
 * tag. The page counter and last-page flag are kept for the caller that loads further pages.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.text.TextUtils;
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
 * 搜索全网 listView的适配器
 * 
 */
public class BaseAdapter_SearchBookAllnet extends MyBaseAdapter<Book> {
	
	/**
	 * 请求页面默认为-1
	 */
	private int page = -1;
	private boolean atLastPage;
	
	
	public BaseAdapter_SearchBookAllnet(Activity mActivity) {
		super(mActivity);
	}

	/**
	 * 数据变化后，根据列表是否为空显示或隐藏空view
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Both lookups are unchecked, so the activity's layout must contain booksList with an
		// empty child inside it. INVISIBLE keeps the notice's space in the layout.
		if (getCount() == 0) {
			getActivity().findViewById(R.id.booksList)
					.findViewById(R.id.empty).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.booksList)
					.findViewById(R.id.empty).setVisibility(View.INVISIBLE);
		}
	}
	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.layout_serachallnet, null);
			// The holder constructor sets itself as the tag, and the next line reads it back for
			// both new and recycled rows.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// 设置图片
		try {
			ImageLoader.getInstance().displayImage(
					getItem(position).getCover(), holder.cover,
					MyApplicationUtil.getImageOptions());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 设置书名
		try {
			holder.bookName.setText(getItem(position).getBookName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		//设置作者、出版社、日期
		try {
			// Non-empty parts are joined with " / ", so author A and publisher P with no date give
			// "A / P".
			StringBuilder builder=new StringBuilder();
			if(!TextUtils.isEmpty(getItem(position).getAuthor()))
				builder.append(getItem(position).getAuthor());
			if(!TextUtils.isEmpty(getItem(position).getPublisher())){
				if(!TextUtils.isEmpty(builder)){
					builder.append(" / ");
				}
				builder.append(getItem(position).getPublisher());
			}
			if(!TextUtils.isEmpty(getItem(position).getPubDate())){
				if(!TextUtils.isEmpty(builder)){
					builder.append(" / ");
				}
				builder.append(getItem(position).getPubDate());
			}else if(!TextUtils.isEmpty(getItem(position).getPubDateTime())){
				if(!TextUtils.isEmpty(builder)){
					builder.append(" / ");
				}
				String date=getItem(position).getPubDateTime();
				if(date.length()>=4){
					builder.append(date.substring(0, 4));
					if(date.length()>=6){
						builder.append("-");
						builder.append(date.substring(4, 6));
						if(date.length()>6){
							builder.append("-");
							builder.append(date.substring(6));
						}
					}
				}
			}
			holder.author.setText(builder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	
	public int getPage() {
		return page;
	}
	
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
		
		public ViewHolder(View rootView) {
			cover = (ImageView) rootView.findViewById(R.id.Cover);
			bookName = (TextView) rootView.findViewById(R.id.BookName);
			author = (TextView) rootView.findViewById(R.id.Author);
			rootView.setTag(this);
		}
	}
}
