/*
 * Lists chat conversations. Each row shows the other party's avatar and nickname, an unread count,
 * the last message time and the last message text. The other party's profile is kept as HXUser
 * JSON in each conversation's ext field. Every getView first checks it, fills in a missing user ID
 * from the last message, and requests the full profile from the server when the ID, nickname or
 * head is empty. The server callback rewrites the ext field and calls notifyDataSetChanged, which
 * redraws rows from the completed data and shows a guide view in the host when the list is empty.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.HXUser;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 用户列表适配器
 */
public class BaseAdapter_EMConversation extends MyBaseAdapter<EMConversation> {

	public BaseAdapter_EMConversation(Activity activity) {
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
	public EMConversation getItem(int position) {
		return getArrayList().get(position);
	}

	/**
	 * 扩展字段中的用户信息不完整时，补全用户ID并从服务器获取用户信息
	 * 
	 * @param eMConversation
	 */
	private void initHXUser(EMConversation eMConversation) {
		// If the ext field is empty or not valid JSON, parsing yields null or throws. The catch
		// then leaves all three values null, and the fetch below runs.
		String userid = null, nickname = null, userhead = null;
		try {
			HXUser hxUser = new Gson().fromJson(eMConversation.getExtField(), HXUser.class);
			userid = hxUser.getUserID();
			nickname = hxUser.getNickName();
			userhead = hxUser.getUserHead();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(userhead)) {
			try {
				// The ID comes from the last message: the sender for a received message, the
				// recipient for a sent one. Only the ID is written, so nickname and head stay
				// empty until the server reply arrives.
				if (TextUtils.isEmpty(userid)) {
					HXUser temp = new HXUser();

					EMMessage eMMessage = eMConversation.getLastMessage();
					if (eMMessage.direct == EMMessage.Direct.RECEIVE) {
						temp.setUserID(eMMessage.getFrom());
					} else {
						temp.setUserID(eMMessage.getTo());
					}
					eMConversation.setExtField(new Gson().toJson(temp));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// getHXUser parses the ext field again, so it queries with the ID written just above.
			getHXUser(eMConversation);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		initHXUser(getItem(position));

		ViewHolder holder;
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_conversation, null);
			holder = new ViewHolder(convertView);
		}
		holder = (ViewHolder) convertView.getTag();

		// 显示头像
		try {
			ImageLoader.getInstance().displayImage(getAvatar(position), holder.iv_avatar, MyApplicationUtil.getUserImageOptionsBySex(null));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 显示未读消息数
		try {
			// A count above zero is shown as its number, for example 3 shows "3". A count of zero
			// hides the badge.
			if (getItem(position).getUnreadMsgCount() > 0) {
				holder.yellow_dot.setVisibility(View.VISIBLE);
				holder.yellow_dot.setText(String.valueOf(getItem(position).getUnreadMsgCount()));
			} else {
				holder.yellow_dot.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 显示用户昵称
		try {
			holder.NickNameView.setText(getNickname(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 显示消息时间

		try {
			long msg_Time = getItem(position).getLastMessage().getMsgTime();
			// 相差超过一天显示日期，否则只显示时间
			if (Math.abs(System.currentTimeMillis() - msg_Time) >= DateUtils.DAY_IN_MILLIS) {
				holder.MsgTimeView.setText(new SimpleDateFormat("M月d日 E", Locale.CHINA).format(msg_Time));
			} else {
				holder.MsgTimeView.setText(new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(msg_Time));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 显示最新聊天内容
		try {
			// If the last message is not a text message, the cast throws and is caught, and the
			// view's text is left unchanged.
			holder.LastMessageView.setText(((TextMessageBody) getItem(position).getLastMessage().getBody()).getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 根据会话扩展字段获取对方昵称
	 * 
	 * @param position
	 * @return
	 */
	private String getNickname(int position) {
		// Returns null when the ext field is missing or cannot be parsed. TextView.setText(null)
		// then shows an empty nickname.
		String nickname = null;
		try {
			String extField = getItem(position).getExtField();// 以字符串形式从扩展字段中取出
			HXUser hxUser = new Gson().fromJson(extField, HXUser.class);// 将取出的Json数据转换为HXUser
			nickname = hxUser.getNickName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nickname;
	}

	/**
	 * 根据会话扩展字段获取对方头像
	 * 
	 * @param position
	 * @return
	 */
	private String getAvatar(int position) {
		// Same parsing as getNickname, and it returns null on the same failures.
		String avatar = null;
		try {
			String extField = getItem(position).getExtField();
			HXUser hxUser = new Gson().fromJson(extField, HXUser.class);
			avatar = hxUser.getUserHead();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return avatar;
	}

	class ViewHolder {
		private RoundImageView iv_avatar;
		private TextView yellow_dot;
		private TextView NickNameView;
		private TextView MsgTimeView;
		private TextView LastMessageView;

		public ViewHolder(View view) {
			iv_avatar = (RoundImageView) view.findViewById(R.id.iv_userhead);
			yellow_dot = (TextView) view.findViewById(R.id.yellow_dot);
			NickNameView = (TextView) view.findViewById(R.id.bookgraph);
			MsgTimeView = (TextView) view.findViewById(R.id.MsgTime);
			LastMessageView = (TextView) view.findViewById(R.id.LastMessage);
			view.setTag(this);
		}
	}

	private void getHXUser(EMConversation eMConversation) {
		try {
			HXUser hxUser = new Gson().fromJson(eMConversation.getExtField(), HXUser.class);
			// The template goes through getAbsoluteUrlWithSign with its placeholder intact.
			// String.format then fills %1$s with the user ID, so an ID of u1 ends in userids=u1.
			String format = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/GetHXUser?userids=%1$s");
			String url = String.format(format, hxUser.getUserID());
			MyHttpClient.get(getActivity(), url, null, null, getResponseHandler_GetHXUser(eMConversation));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MySimpleJsonHttpResponseHandler<ArrayList<HXUser>> getResponseHandler_GetHXUser(final EMConversation eMConversation) {
		return new MySimpleJsonHttpResponseHandler<ArrayList<HXUser>>(getActivity(), new TypeToken<ArrayList<HXUser>>() {
		}.getType()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<HXUser> hxUsers) {
				super.onSuccess(statusCode, headers, rawJsonResponse, hxUsers);
				try {
					// Only the first returned user is used. An empty list, a null ID or an ID that
					// is blank after trimming leaves the ext field untouched; the exceptions from
					// those cases are caught.
					if (!TextUtils.isEmpty(hxUsers.get(0).getUserID().trim())) {
						eMConversation.setExtField(new Gson().toJson(hxUsers.get(0)));
						// The refresh redraws rows, and getView then finds the completed profile
						// in the ext field.
						BaseAdapter_EMConversation.this.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The host layout is expected to contain a view with id guider, which acts as the
		// empty-list guide.
		if (getCount() == 0) {
			getActivity().findViewById(R.id.guider).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.guider).setVisibility(View.GONE);
		}

	}
}
