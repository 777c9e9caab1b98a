/*
 * Adapter for a list of Book results in which each row shows one text and the book's IsRepeatText.
 * Books whose IsRepeat is "2" or "3" show their ISBN; all others show their name. The first row is
 * drawn in white and the rest in gray. It also offers filtering and presence checks by IsRepeat
 * value, plus a separate list for series books that is created on first use.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.Book;

import java.util.ArrayList;

public class BaseAdapter_Capture extends MyBaseAdapter<Book>
{
	private ArrayList<Book> SeriesBooks;//系列书籍
	
	public BaseAdapter_Capture(Activity activity)
	{
		super(activity);
	}

	
	public ArrayList<Book> getSeriesBooks()
	{
		// Created on first access and never replaced, so callers may add to the returned list;
		// getView never reads it.
		if(SeriesBooks == null)
			SeriesBooks = new ArrayList<Book>();
		return SeriesBooks;
	}
	
	
	/**
	 * 按 制定 类型数据 生成 子数组
	 * @param type  验证结果类型
	 * @return
	 */
	public ArrayList<Book> getArrayListWithType(int type){
		// The int is compared with IsRepeat in its decimal text form, so type 2 matches books
		// whose IsRepeat is "2".
		String type_str=String.valueOf(type);
		ArrayList<Book> resultList = new ArrayList<Book>();
		for(int i=0;i<getArrayList().size();i++){
			Book book=getArrayList().get(i);
			if(book.getIsRepeat().equals(type_str)){
				resultList.add(book);
			}
		}
		return resultList;
	}
	
	/**
	 * 判断 数组 是否包含 指定 类型数据
	 * @param type 验证结果类型
	 * @return
	 */
	public boolean isArrayListContainsTypeData(int type){
		String type_str=String.valueOf(type);
		// Stops at the first match; an empty list returns false.
		for(int i=0;i<getArrayList().size();i++){
			Book book=getArrayList().get(i);
			if(book.getIsRepeat().equals(type_str)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_capture, null);
			new ViewHolder(convertView);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.setDataToView(position);
		
		return convertView;
	}

	class ViewHolder
	{
		TextView tv_BookName, tv_IsRepeatText;

		public ViewHolder(View view)
		{
			tv_BookName = (TextView) view.findViewById(R.id.BookName);
			tv_IsRepeatText = (TextView) view.findViewById(R.id.IsRepeatText);
			
			// Storing the holder as the tag lets getView reuse it for recycled rows.
			view.setTag(this);
		}
		
		public void setDataToView(int position)
		{
			Book book = getItem(position);
			
			// The color is chosen by position alone, so only the row at index 0 is highlighted.
			tv_BookName.setTextColor(position == 0 ? Color.WHITE : Color.parseColor("#ff8f8f8f"));
			tv_IsRepeatText.setTextColor(position == 0 ? Color.WHITE : Color.parseColor("#ff8f8f8f"));
			
			//类型2、3显示ISBN，其余显示书名
			String text=book.getIsRepeat();
			text=text.equals("2")||text.equals("3")?book.getISBN():book.getBookName();
			
			tv_BookName.setText(text);
			tv_IsRepeatText.setText(book.getIsRepeatText());
		}
	}
}
