/*
 * Renders a list of chat messages. Each item gets a received-message row or a sent-message row, an
 * avatar, its text body and, for sent items, a progress bar or failure icon chosen by delivery
 * status. Received rows take their avatar from UserHead and sent rows from the logged-in account,
 * so setUserHead and setUserID should be called before the list is drawn. Tapping a received
 * avatar opens a study-book screen for UserID. Each display step runs in its own try block, so a
 * failure in one still lets the others run.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.view.RoundImageView;

/**
 * 消息广场适配器
 */
public class BaseAdapter_Chat extends MyBaseAdapter<EMMessage> implements View.OnClickListener {


	public BaseAdapter_Chat(Activity activity) {
		super(activity);
	}

	@Override
	public int getCount() {
		// A null backing list counts as empty rather than throwing.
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
		// convertView is not reused: every call inflates a new row, because rows come in two
		// layouts chosen by message direction.
		boolean isReceive = getItem(position).direct == EMMessage.Direct.RECEIVE;
		if (isReceive) {
			convertView = getActivity().getLayoutInflater().inflate(R.layout.row_received_message, null);
		} else {
			convertView = getActivity().getLayoutInflater().inflate(R.layout.row_sent_message, null);
		}
		ViewHolder holder = new ViewHolder(convertView);

		// 显示头像
		try {
			// Only received avatars get the click listener, so tapping one's own avatar does
			// nothing.
			ImageLoader.getInstance().displayImage(getAvatar(getItem(position)), holder.iv_avatar, MyApplicationUtil.getUserImageOptionsBySex(null));
			if (isReceive) {
				holder.iv_avatar.setOnClickListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 显示消息
		try {
			// The cast assumes a text body. Any other body type throws ClassCastException, which
			// is caught here, leaving the text view as inflated.
			holder.tv.setText(((TextMessageBody) getItem(position).getBody()).getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		//显示消息状态

		try {
			// Status views change only for sent rows. SUCCESS hides both views, FAIL shows only
			// the failure icon, and any other status shows only the progress bar.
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

	/**
	 * 根据消息获取头像：收到的消息取对方头像，发出的消息取自己的头像
	 * 
	 * @param emMessage
	 * @return
	 */
	private String getAvatar(EMMessage emMessage) {
		// Every received message shares the single UserHead value, so all incoming rows in the
		// list show the same avatar.
		return (emMessage.direct == EMMessage.Direct.RECEIVE) ? getUserHead() : MyApplicationUtil.getMyFeimangAccount().getUserHead();
	}

	public String getUserHead() {
		return UserHead;
	}

	public void setUserHead(String userHead) {
		UserHead = userHead;
	}

	class ViewHolder {
		private RoundImageView iv_avatar;
		private TextView tv;
		private ProgressBar pb;
		private ImageView staus_iv;

		public ViewHolder(View view) {
			iv_avatar = (RoundImageView) view.findViewById(R.id.iv_userhead);
			tv = (TextView) view.findViewById(R.id.tv_chatcontent);
			pb = (ProgressBar) view.findViewById(R.id.pb_sending);
			staus_iv = (ImageView) view.findViewById(R.id.msg_status);
			view.setTag(this);
		}
	}

	/**
	 * Read by onClick to build the StudyBook. It stays null until setUserID is called.
	 */
	private String UserID;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_userhead:

			// Only the user ID is filled in before the StudyBook is handed to
			// startStudyBookActivityBasedOnLimit.
			StudyBook studyBook = new StudyBook();
			studyBook.setUserID(UserID);
			MyApplicationUtil.startStudyBookActivityBasedOnLimit(getActivity(), studyBook);

			break;

		default:
			break;
		}
	}

	private String UserHead;

	public void setUserID(String UserID) {
		this.UserID = UserID;

	}
}
