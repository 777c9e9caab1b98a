/*
 * Backs a list of user tags, each shown as a shelf with up to two book covers, a follower count
 * and a follow toggle. ViewHolder stores the row's position on each bind and handles two kinds of
 * click. A tap on the whole row opens CustomBookshelfActivity for a result, passing a Bookshelf
 * built from the tag. A tap on the follow button posts a JSON request to follow or unfollow. Only
 * a success code from the server flips the button and the Tags model, so the display changes only
 * after the server confirms.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.CustomBookshelfActivity;
import com.dorlarel.feimang.bean.AttentionBookshelf;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.Tags;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class BaseAdapter_ShelfContainsBook extends MyBaseAdapter<Tags> {

	public BaseAdapter_ShelfContainsBook(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.getview_shelfscontainsbook,
					null);
			// The holder stores itself as the view's tag, which is how it is recovered below when
			// the view is reused.
			new ViewHolder(convertView);
		}
		
		ViewHolder holder=(ViewHolder)convertView.getTag();
		holder.setDataToView(position);

		
		return convertView;
	}

	class ViewHolder implements View.OnClickListener {
		public ViewHolder(View v) {
			FirstBookCover = (ImageView) v.findViewById(R.id.fristbook_cover);
			SecondBookCover = (ImageView) v.findViewById(R.id.secondbook_cover);
			TagName = (TextView) v.findViewById(R.id.tagname);
			TagAttenSum = (TextView) v.findViewById(R.id.tagattensum);
			Atten = (TextView) v.findViewById(R.id.atten);

			// Giving the row root a fixed id lets the shared onClick tell row taps apart from
			// follow-button taps.
			v.setId(R.id.itemview_total);
			v.setOnClickListener(this);
			v.setTag(this);
		}


		private ImageView FirstBookCover, SecondBookCover;
		private TextView TagName, TagAttenSum, Atten;
		/**
		 * Updated on every bind, so clicks and responses act on whichever item this recycled row
		 * currently shows.
		 */
		private int position;

		public void setDataToView(int pos) {
			position = pos;
			Tags tag = getItem(position);
			// Expects the tag to hold at least one book; the second cover is shown only when there
			// are two or more.
			mImageLoader.displayImage(tag.getBooks().get(0).getCover(),
					FirstBookCover, MyApplicationUtil.getImageOptions());
			if(tag.getBooks().size()==1){
				SecondBookCover.setVisibility(View.GONE);
			}else{
				SecondBookCover.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(tag.getBooks().get(1).getCover(),
						SecondBookCover, MyApplicationUtil.getImageOptions());
			}
			
			TagName.setText(tag.getTagName());
			// The follower count is formatted into a fixed text template.
			TagAttenSum.setText(String.format("%s人关注", tag.getAttenCount()));
			Atten.setText(tag.isAtten() ? "已关注" : "关注");
			// The selected state marks "followed" and is what changeTagAttenStatus reads to choose
			// between follow and unfollow.
			Atten.setSelected(tag.isAtten());
			Atten.setTextColor(MyApplicationUtil
					.getColor(tag.isAtten() ? R.color.app_maincolor
							: R.color.white));
			Atten.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.atten:
				changeTagAttenStatus((TextView)v);
				break;
			case R.id.itemview_total:
				Intent intent=new Intent(getActivity(),CustomBookshelfActivity.class);
				intent.putExtra("extra", new Bookshelf(getItem(position)));
				getActivity().startActivityForResult(intent, CustomBookshelfActivity.RequestCode);
				break;
			default:
				break;
			}

		}

		private void changeTagAttenStatus(TextView v) {
			AttentionBookshelf attenBookshelf = new AttentionBookshelf();
			// The request carries the tag's UTID and the account token, sent in the user id field.
			attenBookshelf.setUTID(getItem(position).getUTID());
			attenBookshelf.setUserID(MyApplicationUtil.getMyFeimangAccount()
					.getToken());
			try {
				StringEntity entity = new StringEntity(new Gson()
						.toJson(attenBookshelf), "UTF-8");
				entity.setContentType(new BasicHeader("Content-Type",
						"application/json"));
				MyHttpClient.post_json(
						mActivity,
						MyHttpClient
								.getAbsoluteUrlWithSign(v.isSelected() ? "/api/FM_UserTag/PostDelAttenUserTag_SecondEdition"
										: "/api/FM_UserTag/PostAttenUserTag_SecondEdition"), entity,
						"application/json", getResponseHandler_AttenTag(v));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_AttenTag(
				final TextView v) {
			// Runs while the handler is built as an argument to post_json, so the dialog appears
			// just before the request is sent.
			MyProgressDialogUtil.showProgressDialog(mActivity, null, null);
			return new MySimpleJsonHttpResponseHandler<BaseJson>(mActivity,
					com.dorlarel.feimang.bean.BaseJson.class) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, BaseJson baseJson) {
					super.onSuccess(statusCode, headers, rawJsonResponse,
							baseJson);
					// The response code arrives as a string and is parsed to an int; 10000 is the
					// only code treated as success.
					switch (Integer.valueOf(baseJson.getCode())) {
					case 10000:
						// The message is chosen before the toggle below, so a selected button
						// yields the cancel message.
						Toast.makeText(mActivity,
								v.isSelected() ? "取消成功" : "关注成功",
								Toast.LENGTH_SHORT).show();
						v.setSelected(!v.isSelected());
						v.setText(v.isSelected() ? "已关注" : "关注");
						// Keeps the model in step with the button so a later rebind shows the same
						// state.
						getItem(ViewHolder.this.position).setAtten(v.isSelected());
						v.setTextColor(MyApplicationUtil
								.getColor(v.isSelected() ? R.color.app_maincolor
										: R.color.white));
						break;
					default:
						Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT)
								.show();
					}

				}

			};

		}

	}
}
