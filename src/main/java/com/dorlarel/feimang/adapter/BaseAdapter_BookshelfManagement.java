/*
 * Adapter for managing the user's own bookshelves (BookTag). Each row shows the shelf's name and
 * book count, a lock or folder icon, and optionally a drag handle and a selection marker. Every
 * time the list is set or read, it renumbers each tag's seq to match its index. It also keeps a
 * second list, mCopyList, for drag reordering: copyList fills it, exchangeCopy moves entries
 * within it, and pastList writes it back. setDataToView hides the row being dragged and shifts
 * rows by one row height, with the direction set by setLastFlag.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BookTag;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

public class BaseAdapter_BookshelfManagement extends MyBaseAdapter<BookTag>
{
	/**
	 * The row height in pixels, set by setHeight; it is the distance each row moves in the shift
	 * animation.
	 */
	private int mHeight;// item的高度
	/**
	 * -1 means no row is hidden; otherwise the row at this index is made invisible unless
	 * mShowItem is true.
	 */
	private int mInvisilePosition = -1;// 隐藏的Item位置
	private boolean mShowItem = false;// 是否显示拖动的Item(显示才能看见拖动效果)
	private boolean isChanged = true;// 动画转换标标志
	
	private boolean mDragable = false;// 是否允许拖动
	private boolean mSelectable = false;// 是否可以选择删除
	
	/**
	 * Holds the same BookTag objects as the adapter's list, not copies of them, so a change to a
	 * tag's fields shows in both lists.
	 */
	private ArrayList<BookTag> mCopyList = new ArrayList<BookTag>();
	private boolean isSameDragDirection = true;
	/**
	 * 0 shifts bound rows down by mHeight, 1 shifts them up, and any other value, including the
	 * initial -1, skips the animation.
	 */
	private int mLastFlag = -1;// 停止拖动的标志
	
	private int mDragPosition = -1;//当前拖动Item的position
	
	public BaseAdapter_BookshelfManagement(Activity activity)
	{
		super(activity);
	}

	public void setDragableAndSelectable(boolean isdragable, boolean isselectable)
	{
		this.mDragable = isdragable;
		this.mSelectable = isselectable;
	}
	
	public void setDragable(boolean isdragable)
	{
		this.mDragable = isdragable;
	}
	
	public void setSelectable(boolean isselectable)
	{
		this.mSelectable = isselectable;
	}
	
	/**
	 * 刷新数据
	 */
	@Override 
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		
		try
		{
			((TextView)getActivity().findViewById(R.id.empty)).setText(getArrayList().isEmpty() ? "您还没有建立任何书架,快点击右上角的+号添加书架吧" : "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * 获取勾中的数据
	 */
	public ArrayList<BookTag> getSelectedItem()
	{
		// Collects the checked tags in list order; the result is empty when none are checked.
		ArrayList<BookTag> result = new ArrayList<BookTag>();
	
		for(int i=0; i<getCount(); i++)
		{
			BookTag bookTag = getItem(i);
			if(bookTag.isSelected())	result.add(bookTag);
		}
		
		return result;
	}
	
	/**
	 * 显示拖动Item
	 * 
	 * @param visible
	 */
	public void showDropItem(boolean visible)
	{
		this.mShowItem = visible;
	}

	/**
	 * 设置拖动位置
	 * 
	 * @param position
	 */
	public void setInvisiblePosition(int position)
	{
		mInvisilePosition = position;
	}
	
	@Override
	public void setArrayList(ArrayList<BookTag> arrayList)
	{
		super.setArrayList(arrayList);
		
		// Renumbers seq right away, so a newly set list matches its order from the start.
		refreshBookTagSeq();
	}

	@Override
	public ArrayList<BookTag> getArrayList()
	{
		// Because seq is rewritten on every read, callers always get seq values equal to the
		// current indices, for example "0", "1", "2" after a drag has reordered the list.
		refreshBookTagSeq();
		
		return super.getArrayList();
	}
	
	private void refreshBookTagSeq()
	{
		for(int i=0; i<getCount(); i++)
			getItem(i).setSeq(String.valueOf(i));
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Each row is inflated from scratch and never recycled, so no leftover visibility or
		// animation carries over from another position.
		convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_bookshelfmanagement, null);
		ViewHolder holder = new ViewHolder(convertView);
		holder.setDataToView(position);
		
		return convertView;
	}
	
	class ViewHolder
	{
		private int Position;
		private TextView mTagName;// 标签名称
		private ImageView mSelection;// 显示可以选择删除的Selector
		private ImageView mDragView;// 拖动图标
		private RelativeLayout mItemView;// item根部局
	
		public ViewHolder(View convertView)
		{
			mTagName = (TextView) convertView.findViewById(R.id.drag_item_title_tv);
			mDragView = (ImageView) convertView.findViewById(R.id.drag_item_image);
			mItemView = (RelativeLayout) convertView.findViewById(R.id.drag_item_layout);
			mSelection = (ImageView) convertView.findViewById(R.id.item_selection);
		}
		
		public void setDataToView(int position)
		{
			this.Position = position;
			BookTag tag = getItem(position);
			
			mDragView.setVisibility(mDragable ? View.VISIBLE : View.GONE);
			
			mSelection.setVisibility(mSelectable ? View.VISIBLE : View.GONE);
			if(mSelectable) mSelection.setSelected(tag.isSelected());
			
			SpannableString ss = new SpannableString(String.format("%s 藏书 %s本", tag.getTagName(), tag.getTagCount()));
			// The suffix "藏书 N本" is 4 characters plus the length of the count. With the name "A"
			// and the count "12", the text "A 藏书 12本" has length 8, and the span starts at 8-4-2 =
			// 2, so "藏书 12本" is drawn smaller and in gray.
			ss.setSpan(new RelativeSizeSpan(0.8f), ss.length()-4-tag.getTagCount().length(), ss.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.txt_gray_v2)), ss.length()-4-tag.getTagCount().length(), ss.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
			
			mTagName.setText(ss);
			
			// A tag type of 1 gets the lock icon and every other type gets the folder icon. Bounds
			// must be set before setCompoundDrawables, or the drawable would not be drawn.
			Drawable draw = getActivity().getResources().getDrawable(tag.getTagType() == 1 ? R.drawable.tagmgr_lock : R.drawable.tagmgr_folder);
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			mTagName.setCompoundDrawables(draw, null, null, null);
			
			if (isChanged)
			{
				if (position == mInvisilePosition && !mShowItem)
				{
					mItemView.setBackgroundColor(Color.TRANSPARENT);
					mItemView.setVisibility(View.INVISIBLE);
				}
				
				int delta = 0;
				switch (mLastFlag)
				{
					case 0:
						delta = mHeight;
						break;
						
					case 1:
						delta = -mHeight;
						break;
						
					default:
						// With no direction set, the method returns before starting any animation,
						// and the row stays where it is.
						return;
				}
				
				int Height_Temp = mHeight;
				Animation trans = getFromSelfAnimation(0, delta);
				// When mLastFlag is 0 or 1, each row bound in that state gets the shift animation.
				mItemView.startAnimation(trans);
			}
		}
	}	
	
	/**
	 * Moves the entry at startPosition to endPosition in mCopyList. Moving down from 1 to 3 in
	 * [A,B,C,D]: B is inserted at 4, giving [A,B,C,D,B], and index 1 is removed, giving [A,C,D,B].
	 * Moving up from 3 to 1: D is inserted at 1, which pushes the original one place right, so
	 * index 4 is removed, giving [A,D,B,C]. When both positions are equal, the list is unchanged.
	 */
	public void exchangeCopy(int startPosition, int endPosition)
	{
		BookTag bookTag = getCopyItem(startPosition);
		if (startPosition < endPosition)
		{
			mCopyList.add(endPosition + 1, bookTag);
			mCopyList.remove(startPosition);
		}
		else
		{
			mCopyList.add(endPosition, bookTag);
			mCopyList.remove(startPosition + 1);
		}
		isChanged = true;
	}
	
	private BookTag getCopyItem(int position)
	{
		BookTag bookTag = mCopyList.get(position);
		return bookTag;
	}
	
	// 对拖动过程中进行数据移动
	public void addDragItem(int start, BookTag bookTag)
	{
		// Removing and inserting at the same index replaces the element at start; an index outside
		// the list throws.
		getArrayList().remove(start);
		getArrayList().add(start, bookTag);
	}
	
	// 复制数据
	public void copyList()
	{
		// Must run before exchangeCopy or pastList. Otherwise mCopyList is empty or out of date,
		// and pastList would clear the adapter's list or bring back an old order.
		mCopyList.clear();
		for (BookTag bookTag : getArrayList())
		{
			mCopyList.add(bookTag);
		}
	}
	
	// 粘贴数据
	public void pastList()
	{
		// The adapter's list is cleared and refilled in place, so its identity stays the same;
		// every getArrayList call also renumbers seq.
		getArrayList().clear();
		for (BookTag bookTag : mCopyList)
		{
			getArrayList().add(bookTag);
		}
	}
	
	// 拖动的方向
	public void setIsSameDragDirection(boolean value)
	{
		this.isSameDragDirection = value;
	}
	
	public void setLastFlag(int mLastFlag)
	{
		this.mLastFlag = mLastFlag;
	}
	
	public void setHeight(int mHeight)
	{
		this.mHeight = mHeight;
	}
	
	// 设置当前拖动的position
	private void setCurrentDragPosition(int position)
	{
		this.mDragPosition = position;
	}
	
	/**
	 * 创建移动动画
	 * 
	 * @param deltaX X方向移动距离
	 * @param deltaY Y方向移动距离
	 * @return
	 */
	private Animation getFromSelfAnimation(int deltaX, int deltaY)
	{
		// The row moves from its own position by deltaX and deltaY absolute pixels over 100 ms,
		// and fillAfter keeps it at the end point.
		TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, deltaX, 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, deltaY);
		trans.setInterpolator(new AccelerateDecelerateInterpolator());
		trans.setFillAfter(true);
		trans.setDuration(100);// 动画播放时间
		// This later call replaces the interpolator set above, so the motion accelerates.
		trans.setInterpolator(new AccelerateInterpolator());
		
		return trans;
	}
}
