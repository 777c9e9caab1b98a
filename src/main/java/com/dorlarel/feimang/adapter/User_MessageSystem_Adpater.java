/*
 * Lists system messages, each row showing the message content and its creation date.
 * notifyDataSetChanged also shows the activity's guider view when the list is empty and hides it
 * otherwise. For that reason the hosting activity's layout must contain a view with that ID.
 * getView reuses a recycled view but builds a new holder on every call.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.MessageSystem;

public class User_MessageSystem_Adpater extends MyBaseAdapter<MessageSystem> {

	public User_MessageSystem_Adpater(Activity activity) {
		super(activity);
	}
	
	@Override 
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// For example, clearing the list and notifying shows the guider. Adding one message and
		// notifying again hides it.
		if (getArrayList().size() == 0) {
			getActivity().findViewById(R.id.guider).setVisibility(View.VISIBLE);
		}else {
			getActivity().findViewById(R.id.guider).setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.getview_message_sys, null);
		}
		ViewHolder vh = new ViewHolder(convertView);
		vh.setDataToView(getItem(position),position);
		return convertView;
	}

	class ViewHolder implements View.OnClickListener{
		private TextView mTitle;
		private TextView mDateTime;
		private int Position;
	
		public ViewHolder(View v) {
			
			
			// Lookup failures are printed and swallowed. The holder is still stored in the view's
			// tag with whichever views were found.
			try {
				mTitle = (TextView) v.findViewById(R.id.Title);
				mDateTime = (TextView) v.findViewById(R.id.DateTime);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			v.setTag(this);
		}
		
		public void setDataToView(MessageSystem data,int position){
			Position = position;
			
			mTitle.setText(data.getMessageContent());
			mDateTime.setText(data.getCreateDate());
			
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			}
		}
	}

}
