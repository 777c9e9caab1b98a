/*
 * Static helpers around the MyApplication singleton: they read and persist the signed-in
 * MyFeimangAccount, report the installed app version to the server, and wrap screen, bitmap,
 * preference, activity-list and string utilities. The account lives in the application's
 * myFeimangAccount field. getMyFeimangAccount loads it lazily from a serialized file, and
 * saveMyFeimangAccount writes it back after each update. updateToMyFeimangAccount is the main
 * entry: it copies profile data into the account, pushes the nickname to the chat service on a
 * background thread, saves, binds push aliases and then compares versions. That comparison may
 * POST the installed version and, on response code 10000, cache it in the "FeiMang" preferences.
 * Nearly every method reaches the platform through MyApplication.mApplication, so that field must
 * be set before they are called.
 */
package com.dorlarel.feimang.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorlarel.feimang.Baseclass.MyLifecycleStateActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.MyApplication;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.activity.StudyBookActivity_v2;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.BaseMessage;
import com.dorlarel.feimang.bean.MyFeimangAccount;
import com.dorlarel.feimang.bean.MyLocation;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.network.MyHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

/**
 * All members are static; the state they read and write lives on MyApplication, not here.
 */
public class MyApplicationUtil {
	public static MyApplication getMyApplication() {
		return MyApplication.mApplication;
	}

	public static MyLocation getMyLocation() {
		return getMyApplication().myLocation;
	}

	/**
	 * Loads the persisted account through ObjectUtil; when openObject returns null, a fresh empty
	 * MyFeimangAccount is installed instead, so the field is non-null afterwards.
	 */
	private static void initMyFeimangAccount() {
		MyFeimangAccount myFeimangAccount = (MyFeimangAccount) ObjectUtil
				.openObject(getMyApplication(), MyConstants.File_MyFeimangAccount);
		if (myFeimangAccount != null) {
			MyApplicationUtil.getMyApplication().myFeimangAccount = myFeimangAccount;
		} else {
			MyApplicationUtil.getMyApplication().myFeimangAccount = new MyFeimangAccount();
		}
	}

	/**
	 * Deserializes the whole account file just to test it; true exactly when openObject returns a
	 * non-null object, and the cached field is left untouched.
	 */
	public static Boolean File_MyFeimangAccount_isExist(){
		MyFeimangAccount obj = (MyFeimangAccount) ObjectUtil
				.openObject(getMyApplication(), MyConstants.File_MyFeimangAccount);
		
		if(obj == null){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 更新getMyApplication().myFeimangAccount
	 * 
	 * @param userStudyEntity
	 */
	public static void updateToMyFeimangAccount(UserStudyEntity userStudyEntity) {
		// This is the shared cached instance, so every later getMyFeimangAccount caller sees these
		// changes.
		MyFeimangAccount myFeimangAccount = getMyFeimangAccount();
		myFeimangAccount.setUserStudyEntity(userStudyEntity);
		// Nickname, chat nick and head are set inside the try, so an exception here still lets the
		// entity set above be saved below.
		try {
			myFeimangAccount.setNickName(userStudyEntity.getUserStudy()
					.getNickName());
			updateEMChatCurrentUserNick(myFeimangAccount.getNickName());
			myFeimangAccount.setUserHead(userStudyEntity.getUserStudy()
					.getUserHead());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Persist before alias binding and the version check, so the stored account already holds
		// the new entity if those later steps throw.
		saveMyFeimangAccount();
		//绑定别名
		getMyApplication().bindAliasAndTag(userStudyEntity.getUserStudy());
		//保存并上传版本号
		MyApplicationUtil.saveUpdateAppVersionName(userStudyEntity.getUserStudy().getVersion());
	}
	
	
	/**
	 * Stores the latest BaseMessage on the cached account and writes the file immediately.
	 */
	public static void updateMyFeimangAccount(BaseMessage baseMessage) {
		MyFeimangAccount myFeimangAccount = getMyFeimangAccount();
		myFeimangAccount.setBaseMessage(baseMessage);
		saveMyFeimangAccount();
	}
	//保存新的版本号 并 上传
	protected static void saveUpdateAppVersionName(String version){
		SharedPreferences sp = getMyApplication().getSharedPreferences("FeiMang", Context.MODE_PRIVATE);
		String sp_saveVersionName = sp.getString("VersionName", "0");
		// Stays null if the package lookup fails, and then null is what gets compared and sent.
		String sp_newVersionName = null;
		/**获得版本号*/
		try {
			PackageManager pm = getMyApplication().getPackageManager();  
			PackageInfo pi = pm.getPackageInfo(getMyApplication().getPackageName(), 0);
			sp_newVersionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.d("appdev", "获取版本号出错！！！");
		}
		
		if(!TextUtils.isEmpty(version)){
			if (!version.equals(sp_newVersionName)) {
				//把新的更新版本号传给服务器
				sendTheVersionName(sp_newVersionName);
			}else{
				Log.i("app-version", "版本号一致,不用发送");
			}
		}else{
			sendTheVersionName(sp_newVersionName);
		}
	}
	
	/**
	 * 发送版本号
	 * @param version
	 */
	private static void  sendTheVersionName(final String version){
		// Signed absolute URL; the JSON body is a UserStudyEntity whose UserID is the account
		// token and whose Version is the argument.
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/UpdateUserVersion");
		//配置版本号  和 重新开始后的uid
		UserStudy userStudy = new UserStudy();
		userStudy.setUserID(MyApplicationUtil.getMyFeimangAccount().getToken());
		userStudy.setVersion(version);
		UserStudyEntity entity = new UserStudyEntity();
		entity.setUserStudy(userStudy);
		StringEntity se = null;
		try {
			// Encoded as UTF-8; this constructor's checked UnsupportedEncodingException is the
			// only exception handled here.
			se = new StringEntity(new Gson().toJson(entity), "UTF-8");
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			MyHttpClient.post_json(getMyApplication(), url, se, "application/json",
					new MySimpleJsonHttpResponseHandler<BaseJson>(BaseJson.class) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, BaseJson baseJson) {
					super.onSuccess(statusCode, headers, rawJsonResponse,
							baseJson);
					// The code string is parsed to an int; only 10000 caches the version, and any
					// other code leaves the stored "VersionName" as it was.
					switch (Integer.valueOf(baseJson.getCode())) {
					case 10000: //请求成功!
						SharedPreferences sp = getMyApplication().getSharedPreferences("FeiMang", Context.MODE_PRIVATE); //私有数据
						android.content.SharedPreferences.Editor editor = sp.edit();//获取编辑器
						// version is the captured argument, i.e. the value that was just posted.
						editor.putString("VersionName", version);
						editor.commit();//提交修改
						
						break;
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		}
	}
	
	private static void updateEMChatCurrentUserNick(final String nickname) {
		// Null nicknames are skipped; the chat SDK call runs on a new thread, off the caller's
		// thread, and its exceptions are only printed.
		if (nickname != null) {
			new Thread() {
				public void run() {
					try {
						EMChatManager.getInstance().updateCurrentUserNick(
								nickname);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	/**
	 * Formats a follower count with the default locale, e.g. 12 becomes "12 人关注".
	 */
	public static String getAttenStrOfBookshelf(int attenNum) {
		return String.format(Locale.getDefault(), "%d 人关注", attenNum);
	}

	public static String getAttenStrOfBookshelf(String attenNum) {
		// attenNum must be a decimal integer string; null or non-numeric input makes
		// Integer.valueOf throw NumberFormatException.
		int iAttNum = Integer.valueOf(attenNum);
		return getAttenStrOfBookshelf(iAttNum);
	}

	/**
	 * Shares the class lock with saveMyFeimangAccount, so concurrent first calls through here run
	 * initMyFeimangAccount only once.
	 */
	public static synchronized MyFeimangAccount getMyFeimangAccount() {
		if (getMyApplication().myFeimangAccount == null) {
			initMyFeimangAccount();
		}
		return getMyApplication().myFeimangAccount;
	}

	/**
	 * Writes the cached account, loading it first if needed, to the account file and returns
	 * ObjectUtil's success flag.
	 */
	public static synchronized boolean saveMyFeimangAccount() {
		return ObjectUtil.saveObject(getMyApplication(), getMyFeimangAccount(),
				MyConstants.File_MyFeimangAccount);
	}

	public static boolean isMyFeimangAccountExist() {
		boolean result = false;

		// True only when the token has non-whitespace text; a null token throws on trim inside the
		// try and the result stays false.
		try {
			result = !TextUtils.isEmpty(MyApplicationUtil.getMyFeimangAccount()
					.getToken().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static void startStudyBookActivityBasedOnLimit(Activity activity,
			UserStudy desUserStudy) {
		// Defaults uid to the current account's token.
		startStudyBookActivityBasedOnLimit(activity, getMyFeimangAccount()
				.getToken(), new StudyBook(desUserStudy));
	}

	public static void startStudyBookActivityBasedOnLimit(Activity activity,
			StudyBook desStudyBook) {
		startStudyBookActivityBasedOnLimit(activity, getMyFeimangAccount()
				.getToken(), desStudyBook);
	}

	public static void startStudyBookActivityBasedOnLimit(Activity activity,
			String uid, StudyBook desStudyBook) {
		// desStudyBook.getUserID() must be non-null. If the book's owner is uid, the home tab of
		// MainTabActivity opens; any other owner opens StudyBookActivity_v2 with the StudyBook as
		// EXTRA.
		if (desStudyBook.getUserID().equals(uid)) {
			Intent intent = new Intent(activity, MainTabActivity.class);
			intent.putExtra(MyConstants.EXTRA, MainTabActivity.mIndex_Home);
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, StudyBookActivity_v2.class);
			intent.putExtra(MyConstants.EXTRA, desStudyBook);
			activity.startActivity(intent);
		}
	}

	/**
	 * Only a connected Wi-Fi or mobile network counts. Any other network type, no network or an
	 * exception shows the network_unavailable toast and returns false.
	 */
	public static boolean isNetWorkAvailable(MyLifecycleStateActivity context) {

		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();

			if (info != null && info.isConnected()) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI
						|| info.getType() == ConnectivityManager.TYPE_MOBILE) {

					return true;
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		MyToast.show_SHORT(context, R.string.network_unavailable);
		return false;
	}

	private static WindowManager getWindowManager() {
		return (WindowManager) getMyApplication().getSystemService(
				Context.WINDOW_SERVICE);
	}

	@SuppressLint("NewApi")
	public static int getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();

		int width;
		// Display.getSize needs API 13; on older systems the call fails with an Error, which is
		// caught as Throwable, and the deprecated getWidth is used instead.
		try {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} catch (Throwable ex) {
			ex.printStackTrace();

			width = display.getWidth();
		}

		return width;
	}

	@SuppressLint("NewApi")
	public static int getScreenHeight() {
		Display display = getWindowManager().getDefaultDisplay();

		int height;
		// Same fallback as getScreenWidth, using getHeight.
		try {
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		} catch (Throwable ex) {
			ex.printStackTrace();

			height = display.getHeight();
		}

		return height;
	}

	public static float getDisplayDensity() {
		return getMyApplication().getResources().getDisplayMetrics().density;
	}

	public static int dp2px(float dp) {
		// Truncates toward zero: density 2.75 and 10dp give 27.5, returned as 27.
		return (int) (getDisplayDensity() * dp);
	}

	/**
	 * 换算dp为数字，具体看需求
	 */
	@Deprecated
	public static int dp2px(Context context, float dpValue) {

		final float scale = context.getResources().getDisplayMetrics().density;

		// Adds 0.5 before the cast to round: the same 2.75 × 10 = 27.5 gives 28 here, so the two
		// overloads can differ by one pixel.
		return (int) (dpValue * scale + 0.5f);

	}

	public static int px2dp(float px) {
		// Inverse of dp2px(float), also truncating: 27px at density 2.75 is 9.8, returned as 9.
		return (int) (px / getDisplayDensity());
	}

	/**
	 * 重写setContentView特效，参数不能为getParent().getParent()
	 * 
	 * @param parent
	 * @param contentView
	 */
	public static void setContentView_Override(ViewParent parent,
			View contentView) {
		// Recurses up the chain until it reaches a parent that has no parent of its own. If that
		// root is a ViewGroup, all its children are replaced by contentView; a non-ViewGroup root
		// leaves the tree unchanged.
		ViewParent pp = parent.getParent();

		if (pp == null) {
			if (parent instanceof ViewGroup) {
				ViewGroup x = (ViewGroup) parent;

				x.removeAllViews();
				x.addView(contentView);
			}
		} else {
			setContentView_Override(pp, contentView);
		}
	}

	public static DisplayImageOptions getImageOptions() {
		// Shared book-cover options held statically on MyApplication.
		return MyApplication.sImageOptions_BookCover;
	}

	@Deprecated
	public static DisplayImageOptions getUserImageOptionsBySex(
			String userSex) {
		// Null or empty sex becomes Sex_Secret so the string switch never receives null; every
		// branch returns sImageOptions_Head, so the result is the same for all inputs.
		if (TextUtils.isEmpty(userSex)) {
			userSex = MyConstants.Sex_Secret;
		}

		switch (userSex) {
		case MyConstants.Sex_Man:
			return MyApplication.sImageOptions_Head;
		case MyConstants.Sex_Woman:
			return MyApplication.sImageOptions_Head;
		case MyConstants.Sex_Secret:
			return MyApplication.sImageOptions_Head;
		}

		return MyApplication.sImageOptions_Head;
	}

	/**
	 * Get the width of the string
	 * 
	 * @param textPaint
	 *            是要画text的TextPaint
	 * @param str
	 * @return
	 */
	public static int getStringWidth(TextPaint textPaint, String str) {
		int iRet = 0;
		// Null or empty text gives 0; otherwise the result is the width of the rectangle
		// getTextBounds fills for the whole string.
		if (!TextUtils.isEmpty(str)) {
			Rect rect = new Rect();
			textPaint.getTextBounds(str, 0, str.length(), rect);
			iRet = rect.width();
		}
		return iRet;
	}

	public static ArrayList<Activity> getAllActivity() {
		// Returns the application's own list reference, so changes made by callers affect the
		// shared list.
		return getMyApplication().allActivity;
	}

	public static void finishAllActivity() {
		Activity activity;

		try {
			ArrayList<Activity> list = getAllActivity();
			for (Iterator<Activity> iterator = list.iterator(); iterator.hasNext();) {
				// Each finish has its own try, so one failing activity does not stop the rest; the
				// outer try covers a null list.
				try {
					activity = iterator.next();

					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static Activity getLastActivity() {
		Activity activity = null;

		try {
			ArrayList<Activity> list = getAllActivity();

			// Walks the whole list, logging each class name, and returns the final element; an
			// empty or null list returns null.
			for (Iterator<Activity> iterator = list.iterator(); iterator
					.hasNext();) {
				try {
					activity = iterator.next();
					Log.i("aa", activity.getLocalClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return activity;
	}

	public static boolean getActivityLoadState(
			HashMap<String, Boolean> activityLoadState) {
		boolean result = true;

		for (Iterator iterator = activityLoadState.values().iterator(); iterator
				.hasNext();) {
			Boolean state = (Boolean) iterator.next();

			// Any false value short-circuits to false; an empty map yields true.
			if (!state) {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * 判断邮箱是否合法
	 * 
	 * @param email
	 * @return
	 */
	public static boolean emailFormat(String email) {
		boolean tag = true;
		final String pattern1 = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		final Pattern pattern = Pattern.compile(pattern1);
		final Matcher mat = pattern.matcher(email);
		if (!mat.matches()) {
			tag = false;
		}
		return tag;
	}

	public static Bitmap optimizeBitmap(String filePath, int displayWidth,
			int displayHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass decodes only the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePath, options);

		// Per-axis shrink factors are rounded up and the larger one becomes inSampleSize. For
		// example, 4000×3000 into 1080×1920 gives ceil(3.70)=4 and ceil(1.56)=2, so 4 is used.
		// When both factors are at most 1, the default sample size is kept.
		int widthSite = (int) Math.ceil((double) options.outWidth
				/ (double) displayWidth);
		int heightSite = (int) Math.ceil((double) options.outHeight
				/ (double) displayHeight);

		if (widthSite > 1 || heightSite > 1) {
			if (widthSite > heightSite) {
				options.inSampleSize = widthSite;
			} else {
				options.inSampleSize = heightSite;
			}
		}
		options.inJustDecodeBounds = false;

		Bitmap btp = BitmapFactory.decodeFile(filePath, options);
		// A missing or undecodable file returns null before EXIF is read.
		if (btp == null) {
			return null;
		}
		// Rotates by the EXIF angle so the returned bitmap is upright.
		final int degree = getBitmapDegree(filePath);
		return rotaingImageView(degree, btp);
	}

	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to angles; normal, flipped or transposed
			// orientations and any IOException give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/*
	 * 旋转图片
	 * 
	 * @param angle
	 * 
	 * @param bitmap
	 * 
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// Rotation is about the origin; createBitmap with this matrix fits the rotated bounds, so
		// 90 or 270 swaps width and height, and filter=true smooths the resampling.
		matrix.postRotate(angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 获取当前程序的版本名
	 * 
	 * @return
	 */
	public static String getVersionName() {
		String versionName = null;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getMyApplication()
					.getPackageManager();
			// getPackageName()是当前应用的包名，0表示不附加额外标志
			PackageInfo packInfo = packageManager.getPackageInfo(
					getMyApplication().getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns "1.0" instead of null.
			versionName = "1.0";
		}
		return versionName;
	}

	public static SharedPreferences getMySharedPreferences() {
		// The default preferences file, separate from the "FeiMang" file that holds the stored
		// version name.
		return PreferenceManager.getDefaultSharedPreferences(getMyApplication());
	}

	public static SharedPreferences.Editor getMyEditor() {
		return getMySharedPreferences().edit();
	}

	@Deprecated
	public static boolean showGuide(final Activity activity, int ResId) {
		// The key is per activity class, e.g. "MainTabActivity_hasGuided", so each class shows its
		// guide once.
		String guided_key = String.format("%s_hasGuided", activity.getClass()
				.getSimpleName());

		if (getMySharedPreferences().getBoolean(guided_key, false)) {
			return true;
		} else {
			// The flag is committed before the overlay is built, so an exception while adding it
			// still counts as shown; the method returns true either way.
			SharedPreferences.Editor editor = getMyEditor();
			editor.putBoolean(guided_key, true);
			editor.commit();

			try {
				final WindowManager windowManager = activity
						.getWindowManager();

				ImageView guideImage = new ImageView(activity);
				guideImage.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
				Bitmap bitmap = MyBitMapUtil.readBitmap(ResId);
				guideImage.setImageBitmap(bitmap);

				WindowManager.LayoutParams params = new WindowManager.LayoutParams();

				DisplayMetrics dm = getMyApplication().getResources()
						.getDisplayMetrics();
				params.width = dm.widthPixels;
				params.height = dm.heightPixels;
				params.alpha = 80.0f;

				// The image goes straight onto the activity's WindowManager at full display size,
				// and a tap removes that view.
				windowManager.addView(guideImage, params);

				guideImage.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						windowManager.removeView(v);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	public static boolean isEMChatEnable() {
		// Chat stays enabled unless this preference has been written as false.
		return getMySharedPreferences().getBoolean(MyConstants.ENABLE_EMCHAT,
				true);
	}

	public static String getToken() {
		return getMyFeimangAccount().getToken();
	}
	public static String getISBN13(String isbn){
		// Only 10-character input is converted and anything else is returned unchanged. The first
		// nine characters must be digits, or parseInt throws. The ISBN-10 check character is
		// dropped, 978 is prefixed, and a new check digit is computed with weights 1 and 3
		// alternating from the first digit.
		if(isbn.length() ==10){
			isbn=isbn.substring(0, isbn.length()-1);
			isbn="978"+isbn;
			int a=0;
			int b=0;
			int x=0;
			int d=0;
			for(int i=0;i<isbn.length();i++){
				x=Integer.parseInt(isbn.substring(i,i+1));
				if(i%2==0){
					a=a+x;
				}else{
					b=b+x;
				}
			}
			// Example: 123456789X becomes 978123456789, with even-index sum 37 and odd-index sum
			// 32; 37+3×32=133, so (10−3)%10=7, giving 9781234567897.
			d=(10-(a+3*b)%10)%10;
			isbn+=d;
		}
		return isbn;
	}
	
	/**
	 * 截取字符串，使其UTF-8字节长度不超过num
	 * 
	 * @param s
	 *            要截取的字符串
	 * @param num
	 *            最大字节长度
	 * @return
	 * @throws Exception
	 */
	public static String idgui(String s, int num) throws Exception {
		int len1 = s.getBytes("UTF-8").length; // 得到原串长度(字节)
		// Drops one trailing char per recursive call until the UTF-8 length fits. For example,
		// "ab中文" with num 5 is 8 bytes and is cut to "ab中" at 5 bytes. num 0 yields "", while a
		// negative num reaches substring(0,-1) on the empty string and throws.
		if (len1 > num) {
			return idgui(s.substring(0, s.length() - 1), num);
		} else {
			return s;
		}
	}

	private static int getLength(String s) {
		int valueLength = 0;
		// Example: "ab中" gives 1+1+2 = 4.
		String chinese = "[\u4e00-\u9fa5]"; // 获取字节长度 中文2个，英文1个
		for (int i = 0; i < s.length(); i++) {
			String temp = s.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 2;
			} else {
				valueLength += 1;
			}
		}
		return valueLength;
	}

	public static String getTimeStampStr(){
		// Seconds since the Unix epoch, truncated by integer division.
		return String.valueOf(System.currentTimeMillis()/1000);
	}
	
	public static Long getTimeStampLong(){
		return System.currentTimeMillis()/1000;
	}

	public static int getColor(int id) {
		// Uses the application's Resources; an unknown id throws Resources.NotFoundException.
		return MyApplication.mApplication.getResources().getColor(id);
	}
	
	/**
	 * 获得读书页码
	 * @param tabTagName
	 * @return
	 */
	public static int getTaoshuPageNumByTag(String tabTagName){
		String spName = String.format("TaoshuTag:%s", tabTagName);
		int pageResult = getMySharedPreferences().getInt(spName, -1);
		// Returns the page to load for a tag and advances the stored counter. The first call finds
		// no key (read as -1), stores 1 and returns 0; the next returns 1 and stores 2, and so on
		// until clearTaoshuPageNumByTag removes the key.
		if(pageResult == -1){
			SharedPreferences.Editor editor = getMyEditor();
			editor.putInt(spName, 1);
			editor.commit();
			pageResult = 0;
		}else{
			SharedPreferences.Editor editor = getMyEditor();
			editor.putInt(spName, pageResult+1);
			editor.commit();
		}
		return pageResult;
	}
	
	public static void clearTaoshuPageNumByTag(String tabTagName){
		// Builds the key the same way, so the next getTaoshuPageNumByTag starts again at 0.
		String spName = String.format("TaoshuTag:%s", tabTagName);
		SharedPreferences.Editor editor = getMyEditor();
		editor.remove(spName);
		editor.commit();
	}

	public static int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform dimen by name; when no such id exists the result stays 0.
		int resourceId = getMyApplication().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getMyApplication().getResources().getDimensionPixelSize(resourceId);
		}  
		// On API 15 and lower the result is forced to 0, whatever the resource holds.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			result = 0;
		}
		
		return result;
	}
}
