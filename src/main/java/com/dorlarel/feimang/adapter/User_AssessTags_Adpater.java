/*
 * Shows the option tags of a book comment as read-only labels, using the shield-tag row layout.
 * getView reuses a recycled view when one is given, but builds a new ViewHolder on each call. The
 * holder binds the option's content text and hides the row's delete icon.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BookCommentList;

public class User_AssessTags_Adpater extends MyBaseAdapter<BookCommentList.CommentaryBean.OptionTag> {

	public User_AssessTags_Adpater(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.getview_shield_tags, null);
		}
		ViewHolder vh = new ViewHolder(convertView);
		vh.setDataToView(getItem(position),position);
		return convertView;
	}
	class ViewHolder implements View.OnClickListener{
		private TextView tag ;
		private LinearLayout lyt_tag ;
		private ImageView imgDel ;
		private int mPosition;
		public ViewHolder(View v) {
			tag = (TextView) v.findViewById(R.id.tag);
			lyt_tag = (LinearLayout) v.findViewById(R.id.lyt_tag);
			imgDel = (ImageView) v.findViewById(R.id.imgDel);
			v.setTag(this);
		}
		
		public void setDataToView(BookCommentList.CommentaryBean.OptionTag data,int position){
			mPosition = position;
			tag.setText(data.getOption().getOptionContent());
			// The shared layout carries a delete icon. Hiding it on every bind leaves these rows
			// with no delete control, even in recycled views.
			imgDel.setVisibility(View.GONE);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			default:
				break;
			}
			
		}
	}
	
	
	

}
