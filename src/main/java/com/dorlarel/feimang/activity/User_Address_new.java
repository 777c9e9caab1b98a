/*
 * A form for adding or editing one delivery address, with a three-wheel province, city and
 * district picker that fills the area field. initData reads the address to edit from "extra" and
 * the caller's address count from "extra_thrid"; a null address means insert, otherwise update.
 * The save button runs validityData, which copies the four fields into userAddress, then posts it
 * as JSON to the add or update endpoint. The shared response handler shows a toast from the
 * returned code, sets RESULT_OK for updates and closes the form. The picker reloads area.txt from
 * assets on every open, and wheel changes cascade so city and district follow the chosen province.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.City;
import com.dorlarel.feimang.bean.Province;
import com.dorlarel.feimang.bean.UserAddress;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

public class User_Address_new extends Activity implements View.OnClickListener,OnWheelChangedListener{
	
	private UserStudy userStudy;
	/**
	 * Starts non-null, but initData overwrites it with the "extra" value, which is null when no
	 * address was passed; this null test picks insert or update.
	 */
	private UserAddress userAddress=new UserAddress();
	private EditText txt_name,txt_phone,txt_address;
	private TextView mSendBtn,txt_area;
	/**
	 * mExistingAddressCount holds the count of existing addresses from "extra_thrid". 0 makes the saved
	 * address status "1".
	 */
	private int mAddOrUpdate,mExistingAddressCount=0;//mExistingAddressCount=0为当前默认地址
	private WheelView mViewProvince,mViewCity,mViewDistrict;// 省市区
	/**
	 * These three track the wheels' current selection and are what the dialog's confirm button
	 * copies into userStudy.
	 */
	protected City mCurrentCity;// 记录获取的地区信息
	protected String mCurrentDistrict;
	protected Province mCurrentProvice;
	private ArrayList<Province> mAreas;// 省份列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_address_new);
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.txt_newaddress:
			// A non-null userAddress sends type 2 (update); null sends type 1 (insert).
			saveAddress(userAddress!=null?2:1);
			break;
		case R.id.txt_area:
			onAreaPickerClicked();
			break;
		default:
			break;
		}
	}
		
	private void initData()
	{
		// An exception here is printed and skipped, so any field not yet assigned keeps its prior
		// value.
		try {
			userStudy =MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy();
			userAddress=(UserAddress) this.getIntent().getSerializableExtra("extra");
			mExistingAddressCount=this.getIntent().getIntExtra("extra_thrid", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		txt_name=(EditText) findViewById(R.id.txt_name);
		txt_phone=(EditText) findViewById(R.id.txt_phone);
		txt_area=(TextView) findViewById(R.id.txt_area);
		txt_address=(EditText) findViewById(R.id.txt_address);
		mSendBtn=(TextView) findViewById(R.id.txt_newaddress);
		txt_area.setOnClickListener(this);
		SetToData();
	}
	
	private void SetToData()
	{
		if (userAddress!=null) {
			txt_name.setText(userAddress.getConsigneeName());
			txt_phone.setText(userAddress.getConsigneePhone());
			txt_area.setText(userAddress.getArea());
			txt_address.setText(userAddress.getAddress());
		}
		// The label uses the same null test as onClick, so it reads update when editing and save
		// when adding.
		mSendBtn.setText(userAddress!=null?"更新":"保存");
	}
	
	private Boolean validityData()
	{
		if (txt_name.getText().length()<=0)
			return false;
		else if (txt_phone.getText().length()<=0) 
			return false;
		else if (txt_area.getText().length()<=0) 
			return false;
		else if (txt_address.getText().length()<=0) 
			return false;
		else
		{
			// Creates the object only on insert; an edited address keeps any fields not set below.
			if (userAddress==null) {
				userAddress=new UserAddress();
			}
			String status="0";
			// Status "1" is given only when the caller reported no existing addresses; e.g. a
			// count of 0 gives "1", a count of 3 gives "0". The same rule runs on update, where
			// the count is 0 if "extra_thrid" was not passed.
			if (mExistingAddressCount<=0) {
				status="1";
			}
			userAddress.setFromuid(userStudy.getUserID().toString());
			userAddress.setConsigneeName(txt_name.getText()+"");
			userAddress.setConsigneePhone(txt_phone.getText()+"");
			userAddress.setArea(txt_area.getText()+"");
			userAddress.setAddress(txt_address.getText()+"");
			userAddress.setAddressStatus(status);
			return true;
		}
	}

	private void saveAddress(int type)
	{
		if (!validityData())
		{
			Toast.makeText(this, "数据不能为空", Toast.LENGTH_SHORT).show();
		}
		else {
			// Stored before the request so the asynchronous callbacks can read it.
			mAddOrUpdate=type;
			mSendBtn.setSelected(false);
			if (type==1) {
				insertAddress();
			} else {
				updateAddress();
			}
		}
	}
	
	private void updateAddress()
	{
		try {
			Gson gson=new Gson();
			String jsonData=gson.toJson(userAddress);
			// Building the entity with an explicit charset is what can throw
			// UnsupportedEncodingException, the exception caught here.
			StringEntity entity=new StringEntity(jsonData,"UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			
			String url=MyHttpClient.getAbsoluteUrlWithSign("/api/BP_GoodsOrder/UpdateReceiptAddress");
			MyHttpClient.post_json(this,url,entity,"application/json",getResponseHandler());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private void insertAddress()
	{
		try {
			Gson gson=new Gson();
			String jsonData=gson.toJson(userAddress);
			StringEntity entity=new StringEntity(jsonData,"UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			
			String url=MyHttpClient.getAbsoluteUrlWithSign("/api/BP_GoodsOrder/AddReceiptAddress");
			MyHttpClient.post_json(this,url,entity,"application/json",getResponseHandler());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
   
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class)
				{ 
			
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, BaseJson baseJson) {
						super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
						// The body code "10000" selects the success toast; any other code shows
						// the failure toast, yet the form still closes either way.
						Toast.makeText(User_Address_new.this, "10000".equals(baseJson.getCode())?"成功":"失败", Toast.LENGTH_SHORT).show();
						// Only updates report RESULT_OK, carrying back the starting intent; an
						// insert leaves the result unset.
						if (mAddOrUpdate!=1) {
							User_Address_new.this.setResult(RESULT_OK,User_Address_new.this.getIntent());
						}
						onBackPressed();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							BaseJson errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
						// validityData has already filled userAddress, so without this reset a
						// retry after a failed insert would take the update path in onClick.
						if (mAddOrUpdate==1) {
							userAddress=null;
						}
					}
				};
	}
	
	/**
	 * 地区选择框
	 */
	private void onAreaPickerClicked() {
		View view = getLayoutInflater().inflate(R.layout.areapicker_dialog,null);

		// Reads and parses the asset file each time the dialog opens, before the wheels get their
		// adapters.
		initAreaData();
		// 初始化监听
		mViewProvince = (WheelView) view.findViewById(R.id.province);
		mViewProvince.addChangingListener(this);
		mViewProvince.setVisibleItems(7);

		mViewCity = (WheelView) view.findViewById(R.id.city);
		mViewCity.addChangingListener(this);
		mViewCity.setVisibleItems(7);

		mViewDistrict = (WheelView) view.findViewById(R.id.area);
		mViewDistrict.addChangingListener(this);
		mViewDistrict.setVisibleItems(7);

		// Fills the wheels top-down and selects the first entry of each.
		initAreaPickerView();
		showAreaPickerDialog(view);
	}
	
	/** 设置用户地区信息 */
	private void setUserLocation() {
		String country = userStudy.getCountry();
		String provinces = userStudy.getProvinces();
		String area = userStudy.getArea();
		TextView UserLocation = (TextView) findViewById(R.id.txt_area);
		try {
			// A null provinces makes equals throw; the catch prints it and the next check then
			// shows the unknown-location text.
			if (provinces.equals("保密")) {
				UserLocation.setText("未知位置");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (TextUtils.isEmpty(country) || TextUtils.isEmpty(provinces)) {
				UserLocation.setText("未知位置");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Missing parts become empty strings in the formatted text, and the result is trimmed.
		UserLocation
				.setText(String.format(getString(R.string.UserLocation), TextUtils.isEmpty(country) ? ""
								: country,
								TextUtils.isEmpty(provinces) ? "" : provinces,
								TextUtils.isEmpty(area) ? "" : area).trim());
	}
	
	private void initAreaData() {
		// 读取本地数据area.txt,保存在StringBuilder
		BufferedReader reader = null;
		StringBuilder buf = new StringBuilder();
		try {
			// Lines are appended without their line breaks and the whole text is parsed by Gson as
			// an ArrayList<Province>; a read or parse error leaves mAreas unchanged.
			reader = new BufferedReader(new InputStreamReader(getAssets().open("area.txt"),"UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				buf.append(line);
			}

			//将地区信息从StringBuilder 解析为 ArrayList<Province>
			Type type = new TypeToken<ArrayList<Province>>() {}.getType();
			mAreas = (new Gson()).fromJson(buf.toString(), type);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showAreaPickerDialog(	View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择地区");
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The province's state goes into country, the city into provinces and the district
				// into area; setUserLocation then writes them into txt_area, which validityData
				// reads as the area.
				userStudy.setCountry(mCurrentProvice.getState());
				userStudy.setProvinces(mCurrentCity.getCity());
				userStudy.setArea(mCurrentDistrict);
				setUserLocation();
			}
		});
		// The dialog has only a confirm button; tapping outside cancels it and leaves userStudy
		// unchanged.
		builder.show().setCanceledOnTouchOutside(true);
	}
	
	private void initAreaPickerView() {
		try {
			// If mAreas is null or empty, the exception is printed and the wheels stay without
			// data.
			mViewProvince.setViewAdapter(new ArrayWheelAdapter<Province>(this,mAreas));
			mViewProvince.setCurrentItem(0);
			mCurrentProvice = mAreas.get(mViewProvince.getCurrentItem());
			updateCities();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 根据当前的省, 更新市WheelView的信息 */
	private void updateCities() {
		// Changing the province rebuilds the city wheel and resets it to the first city, which in
		// turn resets the district wheel through updateDistrict.
		mViewCity.setViewAdapter(new ArrayWheelAdapter<City>(this,mCurrentProvice.getCities()));
		mViewCity.setCurrentItem(0);
		mCurrentCity = mCurrentProvice.getCities().get(mViewCity.getCurrentItem());
		updateDistrict();
	}
	/** 根据当前的市, 更新区WheelView的信息 */
	private void updateDistrict() {
		try {
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this,mCurrentCity.getAreas()));
			mViewDistrict.setCurrentItem(0);
			mCurrentDistrict = mCurrentCity.getAreas().get(mViewDistrict.getCurrentItem());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Wheels are told apart by identity; each level reads its new item from the current
		// selection one level up.
		if (wheel == mViewProvince) {
			mCurrentProvice = mAreas.get(wheel.getCurrentItem());
			updateCities();
		} else if (wheel == mViewCity) {
			mCurrentCity = mCurrentProvice.getCities().get(wheel.getCurrentItem());
			updateDistrict();
		} else if (wheel == mViewDistrict) {
			mCurrentDistrict = mCurrentCity.getAreas().get(wheel.getCurrentItem());
		}
	} 
	
	
}
