/*
 * Adapter for the bookshelves the user follows. Each row shows the shelf's tag name, its follower
 * count, a follow button and up to two book covers. The button's selected state records that the
 * shelf is not followed, and a tap on it posts a follow or unfollow JSON request. A reply with
 * code 10000 updates the button, the count shown, the row's AttentionBookshelf and the follow
 * count stored in the user's account, so a later bind shows the same state. After each refresh the
 * guider2 view is shown only when the list is empty.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.AttentionBookshelf;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class BaseAdapter_BookshelfFollowed extends MyBaseAdapter<AttentionBookshelf>//书架管理-关注的书架-Adapter
{
	public BaseAdapter_BookshelfFollowed(Activity activity)
	{
		super(activity);
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		
		// The guider2 view is the empty-list hint: it is visible at zero items and gone otherwise.
		getActivity().findViewById(R.id.guider2).setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A row is inflated only when no recycled view is given; the holder registers itself as
		// the tag, which the cast below relies on.
		if(convertView == null)
		{
			convertView = getActivity().getLayoutInflater().inflate(R.layout.bookshelffollowed_item, null);
			new ViewHolder(convertView);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.setDataToView(position);
		
		return convertView;
	}
	
	class ViewHolder
	{
		/**
		 * Set on every bind and read again when a click or a server reply arrives, so it always
		 * refers to the item this holder is bound to at that moment.
		 */
		private int Position;
		private TextView studyName;
		private TextView attentioncount;
		private TextView otherNickName;
		private TextView attentionState;
		private TextView bookCount;
		private ImageView oneView;
		private ImageView twoView;

		public ViewHolder(View v)
		{
			studyName = (TextView) v.findViewById(R.id.studyName);
			attentioncount = (TextView) v.findViewById(R.id.attentioncount);
			attentionState = (TextView) v.findViewById(R.id.attentionState);
			oneView = (ImageView) v.findViewById(R.id.Cover1);
			twoView = (ImageView) v.findViewById(R.id.Cover2);
			
			v.setTag(this);
		}
		
		public void setDataToView(int position)
		{
			Position= position;
			AttentionBookshelf data = getItem(position);
			studyName.setText(data.getUserTag().getTagName());
			attentioncount.setText(data.getUserTag().getAttenCount());
			
			// Selected means "not followed" (getIsAtten() other than 1). The click handler below
			// reads this state when the tap happens, not when the row is bound.
			attentionState.setSelected(data.getIsAtten()!=1);
			attentionState.setText(data.getIsAtten()==1 ? "已关注" : "关注");//1、已关注 0、未关注
			attentionState.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// An unselected button belongs to a followed shelf, so the tap unfollows it; a
					// selected one follows it.
					if(!v.isSelected())
						unFollowTheShelf(v);
					else
						FollowTheShelf(v);
				}
			});
			
			ArrayList<Book> list = data.getBooks();
			// Both covers are hidden first, so a row with one book shows one cover and a row
			// with none shows no cover. Only indices 0 and 1 fill a slot; indices 2 and 3 fall to
			// default.
			oneView.setVisibility(View.INVISIBLE);
			twoView.setVisibility(View.INVISIBLE);
			if(list != null && !list.isEmpty())
			{
				for(int i=0;i<list.size() && i<4;i++)
				{
					switch(i)
					{
					case 0:
						oneView.setVisibility(View.VISIBLE);
						// Each cover load has its own try block, so a failure on the first cover
						// still lets the second one load.
						try
						{
							ImageLoader.getInstance().displayImage(list.get(i).getCover(), oneView, MyApplicationUtil.getImageOptions());
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						break;
					case 1:
						twoView.setVisibility(View.VISIBLE);
						try
						{
							ImageLoader.getInstance().displayImage(list.get(i).getCover(), twoView, MyApplicationUtil.getImageOptions());
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
					
				}
			}
		}
		//取消书架关注
		private void unFollowTheShelf(final View v)
		{
			AttentionBookshelf data = getItem(Position);
			// A new object carries only the four fields the request needs: UTID, the user's token,
			// AttenFlg and AttenUserID, all taken from the row's item.
			AttentionBookshelf bookshelf = new AttentionBookshelf();
			
			bookshelf.setUTID(data.getUTID());
			bookshelf.setUserID(MyApplicationUtil.getMyFeimangAccount().getToken());//取消的是用户自己，所以用自己的Token
			bookshelf.setAttenFlg(data.getAttenFlg());
			bookshelf.setAttenUserID(data.getAttenUserID());
			
			StringEntity entity = null;
			try
			{
				// The object is serialized with Gson into a UTF-8 JSON body and posted to a signed
				// URL. If the encoding fails, the exception is printed before the handler is
				// built, so no request is sent and no progress dialog appears.
				entity = new StringEntity(new Gson().toJson(bookshelf), "UTF-8");
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
				
				MyHttpClient.post_json(getActivity(), MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserTag/PostDelAttenUserTag_SecondEdition"), entity, "application/json", getResponseHandler_UnFollowBookshelf(v));
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		//取消书架关注的回调
		private ResponseHandlerInterface getResponseHandler_UnFollowBookshelf(final View v)
		{
			//显示进度条
			MyProgressDialogUtil.showProgressDialog(getActivity(), null, null);
			
			return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(), BaseJson.class)
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString, BaseJson response)
				{
					super.onSuccess(statusCode, headers, responseString, response);
					
					String msg = "取消书架关注失败";//默认
					
					// The reply code comes as a string and is parsed as an int; any value other
					// than 10000 shows the failure message and changes nothing.
					switch(Integer.valueOf(response.getCode()))
					{
					case 10000:
						msg="取消书架关注成功";
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						
						// Selecting the button marks the shelf as not followed, so the next tap
						// follows it again.
						v.setSelected(true);
						//修改用户信息中-关注数量-减1
						UserStudy userStudy = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy();
						UserStudy.changeAttenTagCount(-1, userStudy);
						//修改关注量
						int count = Integer.parseInt(attentioncount.getText().toString());
						attentioncount.setText(Integer.toString(count-1));
						// Updating the item keeps a rebind of this row in line with the button,
						// which would otherwise go back to the old state.
						getItem(Position).setIsAtten(0);
						getItem(Position).getUserTag().setAttenCount(attentioncount.getText().toString());
						//按钮显示-为“关注”
						attentionState.setText("关注");
						break;
					default:
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			};
		}
		//关注书架
		private void FollowTheShelf(final View v)
		{
			AttentionBookshelf data = getItem(Position);
			AttentionBookshelf bookshelf = new AttentionBookshelf();
			
			bookshelf.setUTID(data.getUTID());
			bookshelf.setAttenFlg(data.getAttenFlg());
			// Unlike the unfollow request, the followed user's ID here comes from getUserStudy()
			// and not from getAttenUserID().
			bookshelf.setAttenUserID(data.getUserStudy().getUserID());
			bookshelf.setUserID(MyApplicationUtil.getMyFeimangAccount().getToken());//关注的是用户自己，所以用自己的Token
			
			StringEntity entity = null;
			try
			{
				entity = new StringEntity(new Gson().toJson(bookshelf), "UTF-8");
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
				
				MyHttpClient.post_json(getActivity(), MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserTag/PostAttenUserTag_SecondEdition"), entity, "application/json", getResponseHandler_FollowBookshelf(v));
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		//关注书架的回调
		private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_FollowBookshelf(final View v)
		{
			//显示进度条
			MyProgressDialogUtil.showProgressDialog(getActivity(), null, null);
			
			return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(), BaseJson.class)
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString, BaseJson response)
				{
					super.onSuccess(statusCode, headers, responseString, response);
					
					String msg = "书架关注失败";//默认
					
					switch(Integer.valueOf(response.getCode()))
					{
					case 10000:
						msg="书架关注成功";
						Toast.makeText(getActivity(), msg,Toast.LENGTH_SHORT).show();
						
						// Clearing the selection marks the shelf as followed, so the next tap
						// unfollows it.
						v.setSelected(false);
						//修改用户信息中-关注数量-加1
						UserStudy userStudy = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy();
						UserStudy.changeAttenTagCount(1, userStudy);
						//修改关注量
						int count = Integer.parseInt(attentioncount.getText().toString());
						attentioncount.setText(Integer.toString(count+1));
						getItem(Position).setIsAtten(1);
						getItem(Position).getUserTag().setAttenCount(attentioncount.getText().toString());
						//按钮显示-为“取消关注”
						attentionState.setText("取消关注");
						break;
					default:
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			};
		}
	}
}
