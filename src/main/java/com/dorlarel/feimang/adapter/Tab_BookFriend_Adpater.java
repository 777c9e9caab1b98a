/*
 * Shows a list of Tag items, each row with the tag name over a background drawable found by name
 * from the tag's ID. getView inflates the row layout only when no recycled view is passed in. It
 * then builds a new ViewHolder on every call, which binds the item to the row.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.Tag;

public class Tab_BookFriend_Adpater extends MyBaseAdapter<Tag> {

	
	public Tab_BookFriend_Adpater(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.getview_bookfriend_tags, null);
		}
		ViewHolder vh = new ViewHolder(convertView);
		vh.setDataToView(getItem(position));
		return convertView;
	}
	
	class ViewHolder{
		private TextView tag;
		private LinearLayout lytTag;
	
		public ViewHolder(View v) {
			tag = (TextView) v.findViewById(R.id.tag);
			lytTag=(LinearLayout) v.findViewById(R.id.lyt_tag);
			v.setTag(this);
		}
		
		public void setDataToView(Tag data){
			
			tag.setText(data.getTagName());//设置标签名
			//设置标签背景
			String packageName=getActivity().getPackageName();
			// The drawable name is "bf_" followed by the tag ID, so tag ID 3 looks up bf_3.
			// getIdentifier returns 0 when no such drawable exists, and setBackgroundResource(0)
			// then clears the background.
			int resIconId=getActivity().getResources().getIdentifier("bf_"+data.getTagID(), "drawable", packageName);
			lytTag.setBackgroundResource(resIconId);
			
		}
		
	}

}
