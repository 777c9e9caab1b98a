/*
 * Lists the photo-book comment messages sent to the current user and lets each one be deleted.
 * getView binds every row through a freshly built ViewHolder, which uses the message's PhotoRewID
 * and RewSecondID to decide whether the message is a reply to the user's comment or a comment on
 * the user's book photo, then fills text, avatar and cover. The delete button asks for
 * confirmation, sends a GET with the message ID and, on code 10000, removes that message from the
 * list and refreshes.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.BookPhotoMessage;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;

import org.apache.http.Header;

/**
 * @description 拍书的消息 adapter
 */
public class BaseAdapter_TakeBookNewMessage extends MyBaseAdapter<BookPhotoMessage>
{

	public BaseAdapter_TakeBookNewMessage(Activity activity)
	{
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_takecomment, null);
		}
		// A new holder is made on every call, even for a recycled row, so all the findViewById
		// lookups run each time; its tag is set but not read back here.
		ViewHolder holder = new ViewHolder(convertView);
		holder.setDataToView(position);
		return convertView;
	}

	/**
	 * 评论view的 ViewHolder
	 */
	class ViewHolder implements View.OnClickListener
	{
		private ImageView UserHead;
		private TextView NickName;
		private TextView Content;
		private TextView BookName;
		private TextView Desc;
		private ImageView BookCover;
		private TextView DeleteComment;
		private TextView CreateTime;
		private TextView MessageNotice;
		private int Position;

		public ViewHolder(View v)
		{
			UserHead = (ImageView) v.findViewById(R.id.UserHead);
			Content = (TextView) v.findViewById(R.id.Content);
			NickName = (TextView) v.findViewById(R.id.NickName);
			DeleteComment = (TextView) v.findViewById(R.id.DeleteComment);
			BookName = (TextView) v.findViewById(R.id.BookName);
			Desc = (TextView) v.findViewById(R.id.Desc);
			MessageNotice = (TextView) v.findViewById(R.id.MessageNotice);
			CreateTime = (TextView) v.findViewById(R.id.CreatTime);
			BookCover = (ImageView) v.findViewById(R.id.BookCover);
			DeleteComment.setOnClickListener(this);
			v.setTag(this);
		}

		/**
		 * 设置数据到View
		 */
		public void setDataToView(int position)
		{
			// Recorded so that the confirmed delete looks up the message shown in this row by
			// position.
			Position = position;
			BookPhotoMessage data = getItem(position);

			// 设置昵称
			NickName.setText(data.getFromuser().getNickName());
			
			// BookName shows the logged-in account's nickname, not a book title.
			BookName.setText(MyApplicationUtil.getMyFeimangAccount().getNickName());
			
			// Only the two checks below set content. An ID of "0" marks the missing level, so
			// PhotoRewID "0" with a real RewSecondID is a reply, and the reverse is a first-level
			// comment. If both or neither are "0", content stays null, and MessageNotice and the
			// cover keep what the recycled row last showed.
			String content = null;

			// 判断出二级评论
			if (data.getPhotoRewID().equals("0") && !data.getRewSecondID().equals("0"))
			{
				// 显示二级的评论(回复)
				content = data.getSecondReview().getRewContent();

				MessageNotice.setText("回复了您的评论");
				
				//隐藏封面
				BookCover.setVisibility(View.GONE);

			}

			// 判断出一级评论
			if (!data.getPhotoRewID().equals("0") && data.getRewSecondID().equals("0"))
			{
				// 显示一级的评论（评论）
				content = data.getPhotoReview().getRewContent();

				MessageNotice.setText("评论了您的书拍");

				// 加载封面
				ImageLoader.getInstance().displayImage(data.getBook().getCover(), BookCover, MyApplicationUtil.getImageOptions());
				//显示封面
				BookCover.setVisibility(View.VISIBLE);
				
			}

	

			// A null content from the unmatched case leaves this TextView empty.
			Content.setText(content);

			CreateTime.setText(data.getCreateDate());

			// 加载头像
			ImageLoader.getInstance().displayImage(data.getFromuser().getUserHead(), UserHead, MyApplicationUtil.getImageOptions());
			
			//加载内容
			Desc.setText(data.getContent());
			
			//设置tag
			DeleteComment.setTag(data);
			
		}

		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{
			// The dialog cannot be cancelled; only 确认 goes on to the delete request.
			case R.id.DeleteComment:
				// 删除留言消息
				new AlertDialog(getActivity()).builder().setCancelable(false).setMsg("确认删除此评论消息？")
						.setNegativeButton("取消", null)
						.setPositiveButton("确认", new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// 调用删除消息接口
								DeleteComment(getItem(Position));

							}
						}).show();

				break;

			default:
				break;
			}

		}

		/**
		 * 删除评论消息接口
		 */
		private void DeleteComment(BookPhotoMessage tag)
		{
			// The placeholder is filled after getAbsoluteUrlWithSign returns, so that call sees
			// the pattern rather than the ID; the ID reaches the URL only through the %1$s that
			// the returned string still holds.
			String patern = "/api/FM_BookPhotograph/DeleteBookPhotoMessage?MessageID=%1$s";

			String absoluteUrl = MyHttpClient.getAbsoluteUrlWithSign(patern);
			
			String url = String.format(absoluteUrl, tag.getMessageID());

			MyLog.d("getMessageID", url);

			// Sent as a GET without params; the handler built below receives the response.
			MyHttpClient.get(getActivity(), url, null, null, getResponseHandler());

		}

		/**
		 * 获取json解析handler，用于对删除消息接口数据的回调解析
		 * 
		 * @return
		 */
		private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler()
		{

			// The message is captured when the request is sent, before any response arrives.
			final BookPhotoMessage item = getItem(Position);

			return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(), BaseJson.class)
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson)
				{
					super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);

					MyLog.d("rawJsonResponse", rawJsonResponse);

					// Comparing from the literal side means a null code fails this test instead of
					// throwing, so it ends in the failure toast.
					if ("10000".equals(baseJson.getCode()))
					{
						Toast.makeText(getActivity(), "成功", Toast.LENGTH_SHORT).show();

						// The row is removed only when the server reports success, and is found
						// by its item rather than by index.
						getArrayList().remove(item);

						notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(getActivity(), "失败", Toast.LENGTH_SHORT).show();
					}

				}
			};
		}
	}
}
