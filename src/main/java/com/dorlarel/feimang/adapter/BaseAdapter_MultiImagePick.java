/*
 * Adapter for picking local image files, where each item is a one-entry map from a file path to a
 * selected flag and at most a fixed number of items may be selected. The caller fills the list
 * through getArrayList. getView binds each row through a ViewHolder, which loads the file with the
 * shared ImageLoader and shows the flag. A tap on either the picture or the selector flips the
 * flag, keeps resault2 in step and refreshes the adapter. A tap that would go past the limit only
 * shows a toast.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseAdapter_MultiImagePick extends BaseAdapter
{
	private Activity mActivity;

	/**
	 * Each entry is expected to hold exactly one key, the image's file path, mapped to whether it
	 * is selected; getItemLocation, isItemSelected and the holder all rely on that shape.
	 */
	private ArrayList<HashMap<String, Boolean>> data_Photos = new ArrayList<HashMap<String, Boolean>>();
	/**
	 * Upper bound on selected images, checked when an unselected row is tapped.
	 */
	private int mMax_Selection;
	
	public BaseAdapter_MultiImagePick(Activity activity, int maxSelection)
	{
		mActivity = activity;
		mMax_Selection = maxSelection;
	}

	public ArrayList<HashMap<String, Boolean>> getArrayList()
	{
		return data_Photos;
	}

	@Override
	public int getCount()
	{
		return data_Photos == null ? 0 : data_Photos.size();
	}

	@Override
	public HashMap<String, Boolean> getItem(int position)
	{
		return data_Photos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public String getItemLocation(int position)
	{
		// Takes the map's first key as the path; an empty map would throw
		// ArrayIndexOutOfBoundsException here.
		return (String) getItem(position).keySet().toArray()[0];
	}
	
	public boolean isItemSelected(int position)
	{
		// With one entry per map this is simply that entry's flag.
		return getItem(position).values().contains(true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Inflates a new row only when no recycled view is given; the holder stores itself as the
		// view's tag, so recycled views get it back without new lookups.
		if (convertView == null)
		{
			convertView = mActivity.getLayoutInflater().inflate(R.layout.getview_multiimgpick, null);
			holder = new ViewHolder(convertView);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setDataToView(position);
		return convertView;
	}
	
	/**
	 * Paths in the order the user selected them: onClick appends on select and removes on
	 * deselect, and getSelectPhoto returns this list.
	 */
	ArrayList<String> resault2 = new ArrayList<String>();
	public ArrayList<String> getSelectPhoto()
	{
		
		final ArrayList<String> resault = new ArrayList<String>();
		Log.e("他已经有了吗resault", resault.size()+"");
		for (HashMap<String, Boolean> item : data_Photos)
		{
			if (item.values().contains(true)){
				Log.e("选中", item.keySet().toArray()[0]+"");
				resault.add((String)item.keySet().toArray()[0]);
			}
				
			
			if (resault.size() == mMax_Selection)
				break;
		}
		Log.e("他已经有了吗resault", resault.size()+"");
		return resault2;
	}
	
	public class ViewHolder implements View.OnClickListener
	{
		private ImageView imgView, imgSelected;
		/**
		 * 获取当前行位置
		 */
		private int position;

		public ViewHolder(View v)
		{
			imgView = (ImageView) v.findViewById(R.id.photoview);
			imgSelected = (ImageView) v.findViewById(R.id.selector);
			v.setTag(this);
		}

		public void setDataToView(int position)
		{
			// Stores the row index so onClick, shared by both views, acts on the item currently
			// bound to this recycled row.
			this.position = position;
			// The plain path is turned into a file URI for ImageLoader.
			ImageLoader.getInstance().displayImage("file://" + getItemLocation(position), imgView);

			imgSelected.setSelected(isItemSelected(position));

			// Listeners are set again on every bind; the holder itself listens to both views.
			imgView.setOnClickListener(this);
			imgSelected.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.selector:
			case R.id.photoview:
				// Example with a limit of 3: a selected row is cleared whatever the count; an
				// unselected row with 3 already selected shows the toast, and break skips
				// notifyDataSetChanged; otherwise the row is marked and its path appended.
				if (isItemSelected(position))
				{
					getItem(position).put(getItemLocation(position), false);
					resault2.remove(getItemLocation(position));
				} else if (getSelectionNums() >= mMax_Selection)
				{
					Toast.makeText(mActivity, String.format("您最多可以选择%s张图片", mMax_Selection), Toast.LENGTH_SHORT).show();
					break;
				} else
				{
					getItem(position).put(getItemLocation(position), true);
					resault2.add(getItemLocation(position));
				}

				notifyDataSetChanged();
				break;
			}
		}

		/**
		 * Counts rows whose flag is true by scanning every item. A count above the limit shows an
		 * error toast and finishes the activity, but the count is still returned to onClick.
		 */
		private int getSelectionNums()
		{
			int sum = 0;
			for (HashMap<String, Boolean> item : data_Photos)
			{
				if (item.values().contains(true)){
					sum++;
									
				}
			}
			
			
			
			if (sum > mMax_Selection)
			{
				Toast.makeText(mActivity, "选中的图片发生错误,请重新进入该页面进行选择", Toast.LENGTH_SHORT).show();
				mActivity.finish();
			}

			return sum;
		}
	}

}
