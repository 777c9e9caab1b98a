/*
 * Lets a user finish a profile before registering, starting from a UserStudy read from the "extra"
 * intent extra and shown in the form. An avatar comes from the camera or gallery, goes through the
 * system cropper, is recompressed into an app-private file, shown as a preview and uploaded. Each
 * nickname edit is checked with the server, and the location comes from three linked wheels parsed
 * from the asset "area.txt". The upload handler, the area picker and the final packaging all write
 * into the shared userStudy. Pressing forward validates the form, posts it as JSON, and on success
 * returns the entity with its server token as the activity result.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.City;
import com.dorlarel.feimang.bean.ImgUpload;
import com.dorlarel.feimang.bean.Province;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.iosdialog.ActionSheetDialog;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.view.RoundImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

public class ImprovePersonalInfoActivity extends Activity implements OnWheelChangedListener,View.OnClickListener {


	// Starts as the external "temp.jpg" both crops write to, so a recreated screen still finds it.
	private File photographimguri = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
	private RoundImageView roundImageView;
	private UserStudy userStudy;
	/**
	 * The four request codes differ so onActivityResult can tell capture, pick and each of the two
	 * crops apart.
	 */
	private static final int REQUEST_TAKE_PHOTO = 7777;
	private static final int REQUEST_CROP_PHOTO = 9999;
	private static final int REQUEST_PICK_IMAGE = 8888;
	private static final int REQUEST_CROP_PICKED = 6666;

	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	/**
	 * Parsed from area.txt on every picker opening; if parsing fails it keeps its old value, which
	 * is null before the first successful load.
	 */
	private ArrayList<Province> mAreas;
	/**
	 * These three fields always hold the current wheel selections; onChanged and the update
	 * methods keep them in step, and the dialog's confirm button reads them.
	 */
	protected Province mCurrentProvice;
	protected City mCurrentCity;
	protected String mCurrentDistrict;

	/**
	 * Path of the recompressed avatar in the app's files directory; a non-empty value also
	 * satisfies the avatar check in verifyUserStudyData.
	 */
	private String imgPath;
	/**
	 * Counts failed uploads of the current image; compressAndSetImage resets it and onFailure
	 * increments it.
	 */
	private int imgUploadRetries;



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so nothing is cropped or uploaded.
		if(resultCode == RESULT_OK)
		{	
			// Two-step image flow. The camera returns under REQUEST_TAKE_PHOTO and is cropped under
			// REQUEST_CROP_PHOTO; a gallery pick returns under REQUEST_PICK_IMAGE and is cropped
			// under REQUEST_CROP_PICKED. Each crop result then goes to compressAndSetImage.
			switch(requestCode) {
				case REQUEST_TAKE_PHOTO:	
					// Points at the file the camera was told to write to in showActionSheetDialog,
					// so the crop reads the fresh photo.
					photographimguri = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
					cropImageUri(Uri.fromFile(photographimguri), 640, 640, REQUEST_CROP_PHOTO);
					break;
				case REQUEST_CROP_PHOTO:
					 // 调用相机拍照时
					Log.i("TAKE_BIG_PICTURE", "TAKE_BIG_PICTURE: data = " + data);
					// At this point photographimguri is the external temp.jpg, which is where the
					// cropper wrote its output.
					compressAndSetImage(photographimguri.getPath());
					break;
				case REQUEST_PICK_IMAGE:
					// Turns the picked content URI into a file path through the DATA column,
					// because cropImageUri needs a file URI. An item without one is refused.
					Cursor cursor = managedQuery(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					String path = null;
					if (cursor != null) {
						// Only the first row is read; a pick returns a single image URI.
						cursor.moveToFirst();
						path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					}
					if (path == null) {
						Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
						break;
					}
					photographimguri = new File(path);
					// The crop writes to the external "temp.jpg", so the picked file is left as it
					// was.
					cropImageUri(Uri.fromFile(photographimguri), 640, 640, REQUEST_CROP_PICKED);
					// Pointed back at the cropper's output file so the REQUEST_CROP_PICKED branch
					// reads the cropped image and not the original pick. The crop result arrives
					// later, so resetting it here is in time.
					photographimguri = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
					break;
				case REQUEST_CROP_PICKED:
					compressAndSetImage(photographimguri.getPath());
					break;
				default:break;
			}
		}
	}

	private void compressAndSetImage(String path) {
		// Decodes the cropped file and writes it again as JPEG at quality 50 into the private
		// "temp.jpg" from getFileStreamPath, which is a different file from the external one. If
		// decoding yields null, the compress call throws into the catch, and neither the preview
		// nor the upload happens.
		Bitmap image = BitmapFactory.decodeFile(path);
		try
		{
			
			FileOutputStream out = new FileOutputStream(getFileStreamPath("temp.jpg"));
			
			image.compress(Bitmap.CompressFormat.JPEG, 50/*品质*/, out);
			out.flush();
			out.close();

			imgPath = getFileStreamPath("temp.jpg").getPath();
			// The preview is decoded again from imgPath at 68dp square, so the full-size bitmap
			// can be recycled in finally.
			roundImageView.setImageBitmap(MyApplicationUtil.optimizeBitmap(imgPath,
					MyApplicationUtil.dp2px(68), MyApplicationUtil.dp2px(68)));

			// Reset before each new image so every chosen avatar gets its own retry budget.
			imgUploadRetries = 0;
			imgUpload();//头像

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (image != null) {
				image.recycle();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getData must come before initContentView, because the views are filled from userStudy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_improvepersonalinfo);
		getData();
		initContentView();
	}
	
	/**
	 * Each field is set up in its own try, so one failure, such as a null userStudy or a null
	 * value in it, does not stop the remaining fields from being wired.
	 */
	private void initContentView() {
		
		findViewById(R.id.forward).setOnClickListener(this);
		
		
		try{
			roundImageView = (RoundImageView)findViewById(R.id.roundHeadImage);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		findViewById(R.id.camera).setOnClickListener(this);
		
		
		try{
			TextView UserNameView = (TextView) findViewById(R.id.nickName);
			// The watcher is attached before setText, so filling in the existing nickname already
			// fires a server availability check.
			UserNameView.addTextChangedListener(getTextWatcher());
			UserNameView.setText(userStudy.getNickName());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		try{
			TextView StudyNameView = (TextView) findViewById(R.id.StudyName);
			StudyNameView.setText(userStudy.getStudyName());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try{
			// Sex codes are "1" for man and "2" for woman, and any other value selects secret. A
			// null sex throws, and the catch also selects secret. packageUserStudyEntity writes
			// the same codes back, using "3" for secret.
			if(userStudy.getSex().equals("1"))
			{
				((RadioGroup) findViewById(R.id.rdgrp_sexchoose)).check(R.id.man);
			} else if(userStudy.getSex().equals("2"))
			{
				((RadioGroup) findViewById(R.id.rdgrp_sexchoose)).check(R.id.woman);
			} else {
				((RadioGroup) findViewById(R.id.rdgrp_sexchoose)).check(R.id.secret);
			}
		}
		catch(Exception e)
		{
			((RadioGroup) findViewById(R.id.rdgrp_sexchoose)).check(R.id.secret);
			e.printStackTrace();
		}
		
		
		try
		{
			findViewById(R.id.UserLocation).setOnClickListener(this);
			setUserLocation();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
				
		
		
		try{
			TextView mSignature = (TextView) findViewById(R.id.Signature);
			mSignature.setText(userStudy.getSignature());
			mSignature.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Each edit calls getLength, which shows a toast once the weighted length
					// reaches 60; the text itself is not cut.
					Log.i("aaa", before + "aaa" + count + "++" + getLength(s.toString()));		
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					Log.i("aaa", after + "bbb" + count);
				}
				@Override
				public void afterTextChanged(Editable s) {
					Log.i("aaa", "ccc");
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		
		
	}

	 /**
	  * 汉字与字符混合时，取得字符串的长度 。
	  * 汉字占两个字符长度效果
	  * @param s (调用时为s.toString())
	  */
	private int getLength(String s) {
	  // Counts each UTF-16 unit. Chinese characters in U+4E00–U+9FA5 count 2 and everything else
	  // counts 1. For example, "ab中" gives 1 + 1 + 2 = 4, and 30 Chinese characters reach the
	  // limit of 60.
	  int valueLength = 0;
	  String chinese = "[\u4e00-\u9fa5]";
	  for (int i = 0; i < s.length(); i++) {
	  String temp = s.substring(i, i + 1);
	  if (temp.matches(chinese)) {
	  valueLength += 2;
	  } else {
	  valueLength += 1;
	  }
	  }
	  if(valueLength >= 60)
	  { 
		  android.widget.Toast.makeText(this, "长度不能起过" + valueLength, android.widget.Toast.LENGTH_LONG).show();  
	  }
	  return valueLength;
	}
	
	private TextWatcher getTextWatcher() {
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				try
				{
					// The nickname is trimmed first, so a nickname made only of spaces takes the
					// empty branch and no request is sent.
					String nickname = editable.toString().trim();
					if(!TextUtils.isEmpty(nickname)) {
						// One request per edit, with fImpeachRenewal false, so only the occupied
						// and valid markers change.
						isNickNameExist(nickname,false);
					}
					else
					{
						// With an empty name the occupied marker is cleared, so verifyCommonData
						// does not block on it; the empty-name dialog in verifyUserStudyData
						// handles that case.
						findViewById(R.id.nickNameOccupied).setVisibility(View.GONE);
						findViewById(R.id.nickNameValid).setVisibility(View.VISIBLE);
					}
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};
	}

	/* 当fImpeachRenewal 为False时 ，只用于实时查询 系统之中是否存在相同的用户名。当为True时，用于修改按钮中，验证是否存在相同的用户名。
	 *，
	 * 存在相同的用户名时，不能完成更新
	 */
	protected MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_IsNickNameExist(final String strNickName,final boolean fImpeachRenewal) {
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				// Every other code counts as available and hides both markers. With
				// fImpeachRenewal true, a taken name also shows a dialog, and a free one is stored
				// into userStudy.
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				try{
					/* 10001 : 用户名已被使用。*/
					if(baseJson.getCode().equals("10001"))
					{
						findViewById(R.id.nickNameOccupied).setVisibility(View.VISIBLE);
						findViewById(R.id.nickNameValid).setVisibility(View.GONE);
						
						if(fImpeachRenewal) {				
							showAlertDialog("用户名已被占用，请重新输入。", "确定");
						}
					}
					else
					{
						findViewById(R.id.nickNameOccupied).setVisibility(View.GONE);
						findViewById(R.id.nickNameValid).setVisibility(View.GONE);
						if(fImpeachRenewal) {
							userStudy.setNickName(strNickName);
							Log.i("nickname", strNickName);
						}																		
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}		
		};			
	}
	
	
	protected boolean verifyStudyName() {
		// Returns true only for a non-blank study name, which is then stored trimmed into
		// userStudy. A blank name shows a dialog and leaves userStudy unchanged.
		boolean Result = false;
		TextView StudyNameView = (TextView) findViewById(R.id.StudyName);
		String StudyName = StudyNameView.getText().toString().trim();
		
		if(TextUtils.isEmpty(StudyName)) {
			showAlertDialog("书房名不能为空，请输入。", "确定");
		}
		else {
			Result = true;
			userStudy.setStudyName(StudyName);			
		}	
		return Result;
	}
	
	private void imgUpload() {
		 
		
		try {

			// Does nothing when no image has been prepared.
			if(!TextUtils.isEmpty(imgPath)) {
				RequestParams params = new RequestParams();
				params.put("file", new File(imgPath), "application/octet-stream");
				// A repeatable entity lets the same multipart body, with the file under the "file"
				// field, be sent again by the retries in onFailure.
				params.setHttpEntityIsRepeatable(true);
				params.setUseJsonStreamer(false);

				MyHttpClient.post(this,
						MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Comm/UserHeadImgUpload"),
						null, params, getResponseHandler_ImgUpload());
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	private MySimpleJsonHttpResponseHandler<ImgUpload> getResponseHandler_ImgUpload() {

		// The progress dialog opens when the handler is built, so once for each post, retries
		// included.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<ImgUpload>(this, ImgUpload.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, String rawJsonData,
								  ImgUpload errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// A failed upload is sent again, at most twice for each chosen image.
				if (imgUploadRetries++ < 2) {
					imgUpload();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ImgUpload imgUpload) {
				super.onSuccess(statusCode, headers, rawJsonResponse, imgUpload);
				try {

					// The server's error value must parse to 0. A non-numeric value throws into
					// the catch, and userHead is then left as it was.
					if (Integer.valueOf(imgUpload.getError()) == 0) {

						if(!TextUtils.isEmpty(imgUpload.getImage().trim())) {
							// Only a non-blank image reference replaces userHead.
							userStudy.setUserHead(imgUpload.getImage());
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	private void setUserLocation() {
		// Country, provinces and area hold the state, city and district chosen in the picker, in
		// that order.
		String country = userStudy.getCountry();
		String provinces = userStudy.getProvinces();
		String area = userStudy.getArea();
		
		TextView UserLocation = (TextView)findViewById(R.id.UserLocation);
		
		try{
			// A null provinces makes equals throw into the catch; the next test then treats it as
			// empty and shows the unknown location.
			if(provinces.equals("保密")) {
				UserLocation.setText("未知位置");
				return;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		try{
		if(TextUtils.isEmpty(country)||TextUtils.isEmpty(provinces)) {
			UserLocation.setText("未知位置");
			return;
		}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// The R.string.UserLocation template takes country, provinces and area in that order. A
		// missing area becomes "", and trim removes the spaces left at the ends.
		String strTemplate = getString(R.string.UserLocation);
		
		UserLocation.setText(
				String.format(strTemplate,
						TextUtils.isEmpty(country) ? "": country,
						TextUtils.isEmpty(provinces) ? "":provinces,
						TextUtils.isEmpty(area) ? "":area
						).trim());
		
		
	}

	private void getData() {
		try{
			// A missing or wrongly typed extra leaves userStudy null; later uses then throw, and
			// their surrounding catches absorb it.
			userStudy = (UserStudy) getIntent().getSerializableExtra("extra");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.camera:
			showActionSheetDialog();
			break;
		case R.id.UserLocation:
			onAreaPickerClicked();
			break;
		case R.id.forward:
			verifyCommonData();
			break;
		}
	}

	private void verifyCommonData() {
		// Checks run in order: avatar and nickname present, nickname not shown as taken, study
		// name present. Only then is the profile packaged and sent.
		if(verifyUserStudyData())
		{
			
			// Relies on the marker set by the most recent live check, and returns without any
			// dialog.
			if(findViewById(R.id.nickNameOccupied).getVisibility()==View.VISIBLE) return;
			
			if(verifyStudyName())
			{
				packageUserStudyEntity();
				
				// Disabled after the registration request is sent so the button cannot submit
				// twice while it is under way.
				findViewById(R.id.forward).setClickable(false);
			}
			
		}
	}

	private boolean verifyUserStudyData() {
		boolean Result = false;		
		
		// Passes if the profile already has a head image or an image was prepared on this screen,
		// whether or not its upload has finished.
		if(TextUtils.isEmpty(userStudy.getUserHead()) && TextUtils.isEmpty(imgPath)) {
			showAlertDialog("用户头像不能为空,请设置。", "确定");
		}
		else
		{
			TextView UserNameView = (TextView) findViewById(R.id.nickName);
			String UserName = UserNameView.getText().toString().trim();
			
			if(TextUtils.isEmpty(UserName)) {
				showAlertDialog("用户名不能为空,请输入。", "确定");
			}
			else
			{
				Result = true;
			}
		}
		return Result;
	}


	
	public void showAlertDialog(String message,String negativebutton) {

		// The button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(this).setMessage(message)
				.setNegativeButton(negativebutton, null).create().show();

	}
	
	private void onAreaPickerClicked() {
		// A fresh picker view is inflated and area.txt is read again on each click. All three
		// wheels report to onChanged, and the selection starts over at the first entry.
		View areaPickerView = getLayoutInflater().inflate(R.layout.areapicker_dialog, null);
		
		initAreaData();

		mViewProvince = (WheelView) areaPickerView.findViewById(R.id.province);
		mViewProvince.addChangingListener(this);
		mViewProvince.setVisibleItems(7);

		mViewCity = (WheelView) areaPickerView.findViewById(R.id.city);
		mViewCity.addChangingListener(this);
		mViewCity.setVisibleItems(7);

		mViewDistrict = (WheelView) areaPickerView.findViewById(R.id.area);
		mViewDistrict.addChangingListener(this);
		mViewDistrict.setVisibleItems(7);

		initAreaPickerView();
		showAreaPickerDialog(areaPickerView);
		
	}

	private void initAreaData() {
		StringBuilder buf = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(getAssets().open(
					"area.txt"), "UTF-8"));
			String str = null;
			// Lines are joined without separators, which Gson's JSON parsing tolerates.
			while ((str = reader.readLine()) != null) {
				buf.append(str);
			}
			// A TypeToken keeps the generic ArrayList<Province> type that Gson needs to build
			// Province objects.
			Type type = new TypeToken<ArrayList<Province>>() {
			}.getType();
			mAreas = new Gson().fromJson(buf.toString(), type);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initAreaPickerView() {
		// Selecting the first province cascades through updateCities and updateDistrict, so all
		// three current fields are set even if the user never scrolls.
		try {
			mViewProvince.setViewAdapter(new ArrayWheelAdapter<Province>(this,
					mAreas));
			mViewProvince.setCurrentItem(0);
			mCurrentProvice = mAreas.get(mViewProvince.getCurrentItem());
			updateCities();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showAreaPickerDialog(View areaPickerView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择地区");
		builder.setView(areaPickerView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each picker level moves one slot: the province-level state goes into country,
				// the city into provinces and the district into area.
				userStudy.setCountry(mCurrentProvice.getState());
				userStudy.setProvinces(mCurrentCity.getCity());
				userStudy.setArea(mCurrentDistrict);
				setUserLocation();
			}
		});
		builder.show();
	}
	
	/**
	 * Resets the city wheel to the first city of the current province and then rebuilds the
	 * districts. It has no catch of its own, so failures go to the caller.
	 */
	private void updateCities() {
		mViewCity.setViewAdapter(new ArrayWheelAdapter<City>(this,
				mCurrentProvice.getCities()));
		mViewCity.setCurrentItem(0);
		mCurrentCity = mCurrentProvice.getCities().get(
				mViewCity.getCurrentItem());
		updateDistrict();
	}
	
	private void updateDistrict() {	
		// A failure here leaves mCurrentDistrict at its previous value.
		try {
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this,
					mCurrentCity.getAreas()));
			mViewDistrict.setCurrentItem(0);
			mCurrentDistrict = mCurrentCity.getAreas().get(
					mViewDistrict.getCurrentItem());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change rebuilds cities and districts, a city change rebuilds districts, and a
		// district change is only recorded. For example, choosing a new province puts the city and
		// district wheels back at index 0.
		if (wheel == mViewProvince) {
			mCurrentProvice = mAreas.get(wheel.getCurrentItem());
			updateCities();
		} else if (wheel == mViewCity) {
			mCurrentCity = mCurrentProvice.getCities().get(
					wheel.getCurrentItem());
			updateDistrict();
		} else if (wheel == mViewDistrict) {
			mCurrentDistrict = mCurrentCity.getAreas().get(
					wheel.getCurrentItem());
		}
	}

	
	private void showActionSheetDialog() {
		new ActionSheetDialog(this).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
                            public void onClick(int which) {
								try {		
									photographimguri = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			                		Intent takeBigPictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			                		// EXTRA_OUTPUT makes the camera save a full-size image into
			                		// the external temp.jpg, which REQUEST_TAKE_PHOTO then crops.
			                		takeBigPictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photographimguri));
			                		startActivityForResult(takeBigPictureIntent, REQUEST_TAKE_PHOTO);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
                            public void onClick(int which) {
                            	try {
	                            	Intent intent = new Intent(Intent.ACTION_PICK, null);
	                            	// Picks from external image storage; the result URI is turned
	                            	// into a file path in onActivityResult.
	                            	intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	                            	startActivityForResult(intent, REQUEST_PICK_IMAGE);
	                            } catch (Exception e) {
	                                e.printStackTrace();
	                            }
							}
						}).show();
	}
	
	private void isNickNameExist(String nickName,boolean fImpeachRenewal) {
		// The nickname becomes the last path segment of the check URL.
		String url = "/api/FM_UserStudy/IsNickNameExist/" + nickName;

		MyHttpClient.get(this,
				MyHttpClient.getAbsoluteUrlWithSign(url),
				null, null, getResponseHandler_IsNickNameExist(nickName,fImpeachRenewal));
	}	

	private void packageUserStudyEntity() {
			
        // If no radio button is checked, the default branch leaves the earlier sex value in place.
        switch(((RadioGroup) findViewById(R.id.rdgrp_sexchoose)).getCheckedRadioButtonId())
        {
        case R.id.man :
        	userStudy.setSex("1");
        	break;
        case R.id.woman :
        	userStudy.setSex("2");
        	break;
        case R.id.secret :
        	userStudy.setSex("3");
        	break;
        default:
        	break;        	
        } 
		
        // The signature and nickname go in trimmed, and a nickname from the text field replaces
        // whatever the live check may have stored.
        userStudy.setSignature(((TextView) findViewById(R.id.Signature)).getText().toString().trim());
        
        userStudy.setNickName(((TextView) findViewById(R.id.nickName)).getText().toString().trim());
        
		UserStudyEntity userStudyEntity = new UserStudyEntity();	
		userStudyEntity.setUserStudy(userStudy);

		registerUserStudy(userStudyEntity);
		
	}	
	
	//完成插入	
	public void registerUserStudy(UserStudyEntity userStudyEntity) {

		try {
			// The whole entity is sent as a UTF-8 JSON body; an encoding failure is logged, and
			// the forward button then stays disabled.
			StringEntity entity = new StringEntity(new Gson()
					.toJson(userStudyEntity), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));

			MyHttpClient.post_json(this,
					MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/NewRegUserStudy/"),
					entity, "application/json",
					getResponseHandler_Register(userStudyEntity));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}	
	
	protected MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_Register(final UserStudyEntity userStudyEntity) {

		// Opens the progress dialog for the registration request.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, BaseJson errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// Lets the user submit again after a network or server failure.
				findViewById(R.id.forward).setClickable(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// Any answer lets the user submit again; a successful one closes the screen.
				findViewById(R.id.forward).setClickable(true);
				try {

					// Success needs code "10000" and a non-empty token. The token is put into the
					// returned entity, which goes back under the same "extra" key this screen was
					// started with.
					if (baseJson.getCode().equals("10000") && !TextUtils.isEmpty(baseJson.getToken())) {

						userStudyEntity.setToken(baseJson.getToken());
						
						Intent intent = new Intent();
						intent.putExtra("extra", userStudyEntity);				
						setResult(RESULT_OK, intent);
						
						finish();
					} else {
						// Any other code shows the raw code and a generic message, and the screen
						// stays open for another attempt.
						Toast.makeText(ImprovePersonalInfoActivity.this,
								"baseJson.getCode():" + baseJson.getCode(), Toast.LENGTH_SHORT).show();
						Toast.makeText(ImprovePersonalInfoActivity.this,
								"注册未知错误", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Asks the system crop activity for a square (2:2) crop scaled to outputX by outputY. It
	 * writes the result to the external "temp.jpg" instead of returning it in the intent, since
	 * return-data is false. requestCode selects the onActivityResult branch that handles the
	 * cropped file.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// In the camera case the input is this same file, so the cropper reads and writes one
		// path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// Asks the cropper to skip face detection so the crop box stays as requested.
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}
	
	
	
}
