/*
 * Lists attention messages, each showing the related photo's book name in 《》 marks, the photo's
 * text and the message's creation date. getView reuses a recycled view but builds a new ViewHolder
 * on each call, which looks up the views and binds the item.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.MessageAttonInfo;

public class User_Message_GetAttenInfo_Adpater extends MyBaseAdapter<MessageAttonInfo> {

	public User_Message_GetAttenInfo_Adpater(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.getview_message_atteninfo, null);
		}
		ViewHolder vh = new ViewHolder(convertView);
		vh.setDataToView(getItem(position));
		return convertView;
	}

	class ViewHolder implements View.OnClickListener{
		private TextView BookName,mContent;
		private TextView CreateTime;
	
		public ViewHolder(View v) {
			BookName = (TextView) v.findViewById(R.id.BookName);
			mContent = (TextView) v.findViewById(R.id.Content);			
			CreateTime = (TextView) v.findViewById(R.id.CreatTime);
			v.setTag(this);
		}
		
		public void setDataToView(MessageAttonInfo data){
			
			// Each message must carry a photo with a book, because the title is read through
			// getPhoto().getBook(). A book named X is shown as 《X》.
			BookName.setText("《" + data.getPhoto().getBook().getBookName() + "》");
			mContent.setText(data.getPhoto().getPhotoContents());
			CreateTime.setText(data.getCreateDate());
			
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			}
		}
	}

}
