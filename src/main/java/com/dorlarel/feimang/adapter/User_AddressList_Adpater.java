/*
 * Lists the user's delivery addresses: consignee name and phone, area and address, and a radio
 * button marking the default. Edit opens User_Address_new for a result with the row position as
 * request code. Delete sends a GET request and drops the address from the list. Checking the radio
 * sets every address to "0" and the chosen one to "1", then posts it as JSON. Both requests use a
 * response handler that redraws the list when a successful reply arrives, so local list changes
 * only appear on screen then.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.User_Address_new;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.ShieldBookTag;
import com.dorlarel.feimang.bean.UserAddress;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class User_AddressList_Adpater extends MyBaseAdapter<UserAddress> {

	public User_AddressList_Adpater(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.getview_user_address, null);
		}
		// The holder is rebuilt on every call, even for a recycled view, and replaces the view's
		// tag with itself.
		ViewHolder vh = new ViewHolder(convertView);
		vh.setDataToView(getItem(position),position);
		return convertView;
	}

	class ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
		private TextView NickNamePhone;
		private TextView AreaAddress;
		private TextView EditAddress;
		private TextView DeleteAddress;
		private RadioButton DefaultAddress;
		
		/**
		 * Row index from the last bind. It is passed as the request code, so the activity's
		 * onActivityResult receives this value for an edit.
		 */
		private int Position;
		
	
		public ViewHolder(View v) {
			NickNamePhone = (TextView) v.findViewById(R.id.NickNamePhone);
			AreaAddress = (TextView) v.findViewById(R.id.AreaAddress);
			EditAddress = (TextView) v.findViewById(R.id.EditAddress);
			DeleteAddress = (TextView) v.findViewById(R.id.DeleteAddress);
			DefaultAddress = (RadioButton) v.findViewById(R.id.DefaultAddress);
			
			v.setTag(this);
		}
		
		public void setDataToView(UserAddress data,int position){
			Position = position;
			
			NickNamePhone.setText(data.getConsigneeName() + " "+ data.getConsigneePhone());
			AreaAddress.setText(data.getArea() + "-"+ data.getAddress());
			
			EditAddress.setOnClickListener(this);
			// The address rides on each control's tag, so onClick and onCheckedChanged read it
			// back without looking up the list.
			EditAddress.setTag(data);
			DeleteAddress.setOnClickListener(this);
			DeleteAddress.setTag(data);
			// The listener is detached while setChecked below runs, so binding a row does not
			// run onCheckedChanged.
			DefaultAddress.setOnCheckedChangeListener(null);
			DefaultAddress.setTag(data);
			// Status "1" marks the default address. Any other value is shown unchecked in black.
			if (data.getAddressStatus().equals("1")) {
				DefaultAddress.setChecked(true);
				DefaultAddress.setTextColor(MyApplicationUtil.getColor(R.color.app_maincolor));
			}else {
				DefaultAddress.setChecked(false);
				DefaultAddress.setTextColor(MyApplicationUtil.getColor(R.color.black));
			}
			DefaultAddress.setOnCheckedChangeListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.EditAddress:
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), User_Address_new.class);
				intent.putExtra("extra",(UserAddress) v.getTag());
				// The request code is the row position, so editing the third row starts the editor
				// with request code 2.
				getActivity().startActivityForResult(intent, Position);
			}
			break;
			case R.id.DeleteAddress:
				DeleteAddress((UserAddress) v.getTag());
				break;
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking is ignored. Only a button that becomes checked sets a new default.
			if (isChecked) {
				DefaultAddress((UserAddress) buttonView.getTag());
			}
		}
		
		/**
		 * 删除地址
		 */
		private void DeleteAddress(UserAddress tag){
			String strurl = MyHttpClient
					.getAbsoluteUrlWithSign("/api/BP_GoodsOrder/DeleteReceiptAddress?raid=%1$s");
			// The %1$s placeholder is filled with the address's RAID after getAbsoluteUrlWithSign
			// has built the URL.
			strurl = String.format(strurl, tag.getRAID());
			MyHttpClient.get(getActivity(), strurl, null, null, getResponseHandler());
			// The row is removed locally right away, before the server replies. The list is only
			// redrawn when the response arrives. The address itself is removed, not an index.
			getArrayList().remove(tag);
		}
		/**
		 * 设置默认地址
		 */
		private void DefaultAddress(UserAddress tag){
			// Every address is reset to "0" first, so once the tapped one is set to "1" at most
			// one address in the list is the default. The other rows' radio buttons only uncheck
			// when the reply redraws the list.
			for(int i = 0; i < getArrayList().size();i++){
				getArrayList().get(i).setAddressStatus("0");
			}
			try {
				tag.setAddressStatus("1");
				// The whole address, already carrying status "1", is serialized by Gson and sent
				// as a UTF-8 JSON body.
				StringEntity se = new StringEntity(new Gson().toJson(tag), "UTF-8");
				se.setContentType(new BasicHeader("Content-Type","application/json"));
				MyHttpClient.post_json(getActivity(), MyHttpClient
						.getAbsoluteUrlWithSign("/api/BP_GoodsOrder/UpdateReceiptAddressStatus"),
						se, "application/json", getResponseHandler());
				
			} catch (UnsupportedEncodingException e) {
				// UTF-8 support is required on every Java platform, so this branch is not expected
				// to run.
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Builds a click listener that sends a GET request deleting a shield tag by its ID, using
		 * the same kind of response handler as the address actions.
		 */
		private View.OnClickListener delSheildTag(final ShieldBookTag tag){
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String strurl = MyHttpClient
							.getAbsoluteUrlWithSign("/api/TB_Shield/DeleteShieldTag?shieldTagID=%1$s");
					strurl = String.format(strurl, tag.getShieldTagID());
					MyHttpClient.get(getActivity(), strurl, null, null, getResponseHandler());
				}
			};
		}
		
		/**
		 * A new handler is created for each request and tied to the activity. On success it logs
		 * the raw JSON and calls notifyDataSetChanged on the outer adapter, which rebinds every
		 * row from the current list state.
		 */
		private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler(){
			return new MySimpleJsonHttpResponseHandler<BaseJson>(
					getActivity(),BaseJson.class) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, BaseJson response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					MyLog.d("rawJsonResponse", rawJsonResponse);
					if("10000".equals(response.getCode())){
						
					}
					User_AddressList_Adpater.this.notifyDataSetChanged();
				}
			};
		}
	}
}
