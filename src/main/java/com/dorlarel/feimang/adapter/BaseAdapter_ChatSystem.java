/*
 * Renders a list of system chat messages. Received items use a system-message row and sent items
 * use the ordinary sent row. Each row shows the text body and the message time as yyyy-MM-dd
 * HH:mm:ss. For sent items the progress bar and failure icon follow delivery status: SUCCESS hides
 * both, FAIL shows the icon, any other status shows the bar. Rows are inflated fresh on every
 * getView call, and each display step sits in its own try block.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;

import java.text.SimpleDateFormat;

/**
 * 聊天适配器
 */
public class BaseAdapter_ChatSystem extends MyBaseAdapter<EMMessage> implements View.OnClickListener {

	public BaseAdapter_ChatSystem(Activity activity) {
		super(activity);
	}

	@Override
	public int getCount() {
		return (getArrayList() == null) ? 0 : getArrayList().size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public EMMessage getItem(int position) {
		return getArrayList().get(position);
	}

	/**
	 * 此视图中的TextView会被动态呈现出来
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean isReceive = getItem(position).direct == EMMessage.Direct.RECEIVE;
		if (isReceive) {
			// A new row is inflated each time instead of reusing convertView, since the two
			// directions use different layouts.
			convertView = getActivity().getLayoutInflater().inflate(R.layout.row_received_systemmessage, null);
		} else {
			convertView = getActivity().getLayoutInflater().inflate(R.layout.row_sent_message, null);
		}
		ViewHolder holder = new ViewHolder(convertView);

		// 显示消息
		try {
			// If the body is not a TextMessageBody the cast throws before the time line runs, so
			// both the text and the time stay as inflated.
			holder.tv.setText(((TextMessageBody) getItem(position).getBody()).getMessage());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// SimpleDateFormat.format(Object) accepts the long as a Number of epoch milliseconds
			// and renders it in the device's default time zone.
			holder.dataTime.setText(sdf.format(getItem(position).getMsgTime()));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 显示消息状态

		try {
			// Received rows skip this block entirely, so their status views are never changed.
			if (getItem(position).direct == EMMessage.Direct.SEND) {
				if (getItem(position).status == EMMessage.Status.SUCCESS) {
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.GONE);
				} else if (getItem(position).status == EMMessage.Status.FAIL) {
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.VISIBLE);
				} else {
					holder.pb.setVisibility(View.VISIBLE);
					holder.staus_iv.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}


	class ViewHolder {
		private TextView tv;
		private ProgressBar pb;
		private ImageView staus_iv;
		private TextView dataTime;


		public ViewHolder(View view) {
			tv = (TextView) view.findViewById(R.id.tv_chatcontent);
			dataTime = (TextView) view.findViewById(R.id.dataTime);
			pb = (ProgressBar) view.findViewById(R.id.pb_sending);
			staus_iv = (ImageView) view.findViewById(R.id.msg_status);
			view.setTag(this);
		}
	}

	private String UserID;

	@Override
	public void onClick(View v) {

		// No case is handled, so every click falls through to default and is ignored.
		switch (v.getId()) {

		default:
			break;
		}
	}

	private String UserHead;

	public void setUserID(String UserID) {
		this.UserID = UserID;

	}
}
