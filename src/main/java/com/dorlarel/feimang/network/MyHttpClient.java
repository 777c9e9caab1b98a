/*
 * Wraps one shared loopj AsyncHttpClient for the app's REST calls and holds the relative API paths
 * those calls use. Each request method first checks connectivity through NetWorkUtils. When
 * offline it shows a toast and dismisses the shared progress dialog. Otherwise it may replace the
 * client's default headers and then hands the request to the caller's response handler
 * asynchronously. getAbsoluteUrlWithSign joins BASE_URL with a relative path and appends an MD5
 * signature of the path without its query plus a timestamp shifted by the offset that
 * setTimeStampOffset stores on the account object. The constants are templates with positional
 * %n$s / %n$d slots, to be filled with String.format before the URL is built.
 */
package com.dorlarel.feimang.network;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.NetWorkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;

/**
 * Every member except the constructor is static and lives on the shared client. Constructing an
 * instance therefore only installs a cookie store; it keeps no per-instance state.
 */
public class MyHttpClient {
	/**
	 * 在这里添加url所对应的api接口地址
	 */
	private static final String TAG = MyHttpClient.class.getName();
	/**
	 * Read once when the class initialises, so setting the property later has no effect. No slash
	 * handling is done when joining: the "/" at the end of the default plus "/api/X" gives
	 * "…//api/X", while a path without a leading slash, such as DeleteWXBindThirdUser, joins with
	 * a single slash.
	 */
	private static final String BASE_URL = System.getProperty("feimang.api", "https://api.bookshelf.example/");
	/**
	 * Arguments are (fixNoHttpResponseException = false, http port 80, https port 443). Being
	 * static, this one client's default headers and cookie store are shared by every caller and
	 * every request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

	public MyHttpClient() {
		// Each new MyHttpClient replaces the shared client's cookie store with a fresh
		// PersistentCookieStore tied to the application context. Cookies are kept in
		// SharedPreferences, so they outlive the process.
		getClient().setCookieStore(new PersistentCookieStore(
				MyApplicationUtil.getMyApplication()));
	}

	/**
	 * 把相对地址变成请求地址
	 */
	@Deprecated
	public static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation with no signature or datetime parameter, unlike
		// getAbsoluteUrlWithSign.
		String absUrl = BASE_URL + relativeUrl;
		MyLog.i(TAG, absUrl);
		return absUrl;
	}
	
	/**
	 * 把相对地址变成请求地址
	 */
	public static String getAbsoluteUrlWithSign(String relativeUrl) {
		
		// Strips one trailing slash before signing, so the signed path and the requested path
		// match: "/api/FM_UserStudy/IsUserNameExist/" is both signed and requested as
		// ".../IsUserNameExist". Only a single slash is removed, and a "/" at the end of a query
		// string is removed too. A null argument throws here.
		if (relativeUrl.endsWith("/")) {
			relativeUrl = relativeUrl.substring(0, relativeUrl.length() - 1);
		}
		String absUrl = "";
		// Picks the separator for the sign parameter. "/api/A?x=1" becomes BASE_URL +
		// "/api/A?x=1&sign=<32 hex>&datetime=<ts>", and "/api/A" becomes BASE_URL +
		// "/api/A?sign=…&datetime=…". The "&datetime=" part comes from getMD5MixedTimeStamp.
		if (relativeUrl.contains("?")) {
			absUrl = BASE_URL + relativeUrl + "&sign="
					+ getMD5MixedTimeStamp(relativeUrl);
		} else {
			absUrl = BASE_URL + relativeUrl + "?sign="
					+ getMD5MixedTimeStamp(relativeUrl);
		}
		// Logs the final URL, signature and timestamp included.
		MyLog.i(TAG, absUrl);
		return absUrl;
	}

	/**
	 * Headers are client-wide defaults, not per request. A null map leaves the headers from the
	 * previous call in place. A non-null map, even an empty one, first clears all defaults and
	 * then adds each entry. The headers set here also apply to later post_json, put_json and
	 * delete_json calls, which never call this method. Any exception is printed and swallowed, so
	 * the request still goes out.
	 */
	private static void addHeader(HashMap<String, String> headers) {

		try {
			if (headers != null) {
				getClient().removeAllHeaders();
				Iterator<Map.Entry<String, String>> iter = headers.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					getClient().addHeader(entry.getKey(), entry.getValue());
					MyLog.i(entry.getKey(), entry.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On the offline path the handler is never called, so a caller waiting for onSuccess or
	 * onFailure gets no callback; only the toast and the dialog dismissal happen. Exceptions
	 * thrown while the request is being queued become a handler failure with status 0 and null
	 * headers and body. Results that arrive asynchronously reach the handler through loopj as
	 * usual.
	 */
	public static void get(Context context, String url,
			HashMap<String, String> headers, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			// Offline notice. ToastUtil reuses a single Toast, so rapid repeated offline calls
			// update one on-screen message instead of stacking toasts.
			ToastUtil.showToast(context, "当前网络不可用，请稍后再试！");
			MyProgressDialogUtil.dismissDialog();
		} else {
			try {
				addHeader(headers);
				MyLog.i(TAG, url);
				// Tagging the request with context is what lets cancelRequests(context, …) find
				// and cancel it later.
				getClient().get(context, url, params, responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
				MyProgressDialogUtil.dismissDialog();
				if (responseHandler != null) {
					responseHandler.sendFailureMessage(0, null, null, e);
				}
			}
		}
	}

	/**
	 * Same control flow as get, but sends the RequestParams as a POST body.
	 */
	public static void post(Context context, String url,
			HashMap<String, String> headers, RequestParams params,
			ResponseHandlerInterface responseHandler) {

		if (!NetWorkUtils.isNetworkConnected(context)) {
			ToastUtil.showToast(context, "当前网络不可用，请稍后再试！");
			MyProgressDialogUtil.dismissDialog();
		} else {
			try {
				addHeader(headers);

				MyLog.i(TAG, url);
				getClient().post(context, url, params, responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
				MyProgressDialogUtil.dismissDialog();
				if (responseHandler != null) {
					responseHandler.sendFailureMessage(0, null, null, e);
				}
			}
		}
	}

	/**
	 * Body is the same as post: headers, then a POST of the params. Any image has to travel inside
	 * params, because this method does nothing special for it.
	 */
	public static void post_img(Context context, String url,
			HashMap<String, String> headers, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		
		if (!NetWorkUtils.isNetworkConnected(context)) {
			ToastUtil.showToast(context, "当前网络不可用，请稍后再试！");
			MyProgressDialogUtil.dismissDialog();
		} else {
			try {
				addHeader(headers);
				MyLog.i(TAG, url);
				getClient().post(context, url, params, responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
				MyProgressDialogUtil.dismissDialog();
				if (responseHandler != null) {
					responseHandler.sendFailureMessage(0, null, null, e);
				}
			}
		}
	}

	/**
	 * Posts a prebuilt entity with the given content type, for example a JSON StringEntity with
	 * "application/json". addHeader is never called here, so the default headers left by the last
	 * get or post call are sent.
	 */
	public static void post_json(Context context, String url,
			StringEntity entity, String contentType,
			ResponseHandlerInterface responseHandler) {
		
		if (!NetWorkUtils.isNetworkConnected(context)) {
			ToastUtil.showToast(context, "当前网络不可用，请稍后再试！");
			MyProgressDialogUtil.dismissDialog();
		} else {
			// Logged before the try block, so the URL is recorded even when queuing the request
			// fails.
			MyLog.i(TAG, url);
			try {
				getClient().post(context, url, entity, contentType,
						responseHandler);

			} catch (Exception e) {
				e.printStackTrace();
				MyProgressDialogUtil.dismissDialog();
				if (responseHandler != null) {
					responseHandler.sendFailureMessage(0, null, null, e);
				}
			}
		}
	}

	/**
	 * Sends DELETE with a request body through loopj's entity overload. Like post_json, it leaves
	 * the default headers untouched.
	 */
	public static void delete_json(Context context, String url,
			StringEntity entity, String contentType,
			ResponseHandlerInterface responseHandler) {
		
		if (!NetWorkUtils.isNetworkConnected(context)) {
			ToastUtil.showToast(context, "当前网络不可用，请稍后再试！");
			MyProgressDialogUtil.dismissDialog();
		} else {

			MyLog.i(TAG, url);
			try {
				getClient().delete(context, url, entity, contentType,
						responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
				MyProgressDialogUtil.dismissDialog();
				if (responseHandler != null) {
					responseHandler.sendFailureMessage(0, null, null, e);
				}
			}
		}
	}
	
	/**
	 * PUT counterpart of post_json: the entity and content type pass straight through, and the
	 * default headers are left as they are.
	 */
	public static void put_json(Context context, String url,
			StringEntity entity, String contentType,
			ResponseHandlerInterface responseHandler) {
		
		if (!NetWorkUtils.isNetworkConnected(context)) {
			ToastUtil.showToast(context, "当前网络不可用，请稍后再试！");
			MyProgressDialogUtil.dismissDialog();
		} else {
		
			MyLog.i(TAG, url);
			try {
				getClient().put(context, url, entity, contentType,
						responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
				MyProgressDialogUtil.dismissDialog();
				if (responseHandler != null) {
					responseHandler.sendFailureMessage(0, null, null, e);
				}
			}
		}
	}
	

	/**
	 * Cancels the pending requests loopj has recorded for this context; mayInterruptIfRunning is
	 * passed through to decide whether requests already running may be interrupted. Failures are
	 * printed and ignored.
	 */
	public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		
		try {
			getClient().cancelRequests(context, mayInterruptIfRunning);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 返回一个唯一的异步http对象
	 */
	private static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * 得到不含“?”号及其后参数的纯请求url
	 */
	private static String getPureRequsetUrl(String url) {
		// Cuts at the first "?", so "/api/A?x=1&y=2" becomes "/api/A". Query parameters therefore
		// never enter the signature.
		int x = url.indexOf("?");// 找到问号的索引
		if (x == -1) {
			return url;
		} else {
			return url.substring(0, x);
		}
	}

	/**
	 * 获取加密后的字符串：加密原则：url+（当前时间戳+服务器时间戳偏移量）
	 */
	private static String getMD5MixedTimeStamp(String oldurl) {

		String url = getPureRequsetUrl(oldurl);
		// Timestamp = local timestamp + server offset kept on the account. With local 1000 and
		// offset -30 it gives 970, and the string to sign is "/api/A970". The offset is read on
		// every call, so a new setTimeStampOffset value affects the next signed URL.
		Long TimeStample = (MyApplicationUtil.getTimeStampLong() + (MyApplicationUtil.getMyFeimangAccount().getTIMESTAMP_OFFSET()));
		// 需要加密的字符串（url + 时间戳）
		String UncodeStr = url + TimeStample;
		// The digest instance is obtained fresh on each call rather than shared, so concurrent
		// signing from several threads does not share digest state.
		MessageDigest md5 = null;
		try {

			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		// 利用Byte数组来保存摘要是因为摘要是字节类型，结果后附加时间戳参数
		return byteArrayToHex(md5.digest(UncodeStr.getBytes())).toLowerCase()
				+ String.format("&datetime=%s", TimeStample);
	}

	/**
	 * MD5转换密码
	 */
	public static String getMD5(String str) {
		// Returns 32 lower-case hex characters (16 MD5 bytes). str.getBytes() uses the platform
		// default charset, which is UTF-8 on Android, so non-ASCII input hashes its UTF-8 bytes.
		MessageDigest md5 = null;
		try {
			// 引入加密信息摘要
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// 利用Byte数组来保存摘要是因为摘要是字节类型
		return byteArrayToHex(md5.digest(str.getBytes())).toLowerCase();
	}

	/**
	 * 返回形式为数字跟字符串
	 */
	public static String byteArrayToHex(byte[] byteArray) {
		// 首先初始化一个字符数组，用来存放每个16进制字符
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		// new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方））
		char[] resultCharArray = new char[byteArray.length * 2];
		// 遍历字节数组，通过位运算（位运算效率高），转换成字符放到字符数组中去
		int index = 0;
		// Each byte gives two characters, high nibble first, so an empty array gives "" and 16
		// bytes give 32 characters. Callers lower-case the upper-case result.
		for (byte b : byteArray) {
			// >>> binds tighter than &, and the byte is sign-extended to int before shifting, so
			// the mask is needed. For (byte)0xAB (-85): 0xFFFFFFAB >>> 4 = 0x0FFFFFFA, and & 0xf =
			// 0xA gives 'A'.
			resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
			// Low nibble: 0xAB & 0xf = 0xB gives 'B', so 0xAB becomes "AB".
			resultCharArray[index++] = hexDigits[b & 0xf];
		}

		// 字符数组组合成字符串返回
		return new String(resultCharArray);
	}

	/**
	 * 设置本地时间戳与服务器时戳偏移量
	 */
	public static void setTimeStampOffset(long offset) {
		// Stored on the account object, not in this class. getMD5MixedTimeStamp reads it back for
		// every signature.
		MyApplicationUtil.getMyFeimangAccount().setTIMESTAMP_OFFSET(offset);
	}

	/**
	 * Key store type names and passwords used only by getSocketFactory.
	 */
	private static final String KEY_STORE_TYPE_BKS = "bks";
	/**
	 * Unlocks the PKCS12 client store and is also passed to SSLSocketFactory as the password for
	 * the private key inside it.
	 */
	private static final String KEY_STORE_PASSWORD = "KEY_STORE_PASSWORD_PLACEHOLDER";
	private static final String KEY_STORE_TRUST_PASSWORD_PFX = "TRUST_STORE_PASSWORD_PLACEHOLDER";
	private static final String KEY_STORE_TYPE_P12 = "PKCS12";

	/**
	 * Builds an Apache SSLSocketFactory for mutual TLS. The client certificate comes from
	 * assets/client.p12 (PKCS12) and the trusted certificates from assets/client.bks (BKS). Any
	 * checked exception listed below is printed and the method returns null, so a caller has to
	 * handle a null factory.
	 */
	private static SSLSocketFactory getSocketFactory() {
		SSLSocketFactory sf = null;
		try {
			KeyStore clientKeyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);
			KeyStore trustKeyStore = KeyStore.getInstance(KEY_STORE_TYPE_BKS);

			InputStream clientKeyStoreInputStream = MyApplicationUtil
					.getMyApplication().getResources().getAssets()
					.open("client.p12");
			InputStream trustKeyStoreInputStream = MyApplicationUtil
					.getMyApplication().getResources().getAssets()
					.open("client.bks");
			// Load errors are only printed. Construction of the factory is still attempted
			// afterwards, and any resulting key store exception is caught by the outer handlers.
			try {
				clientKeyStore.load(clientKeyStoreInputStream,
						KEY_STORE_PASSWORD.toCharArray());
				trustKeyStore.load(trustKeyStoreInputStream,
						KEY_STORE_TRUST_PASSWORD_PFX.toCharArray());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					clientKeyStoreInputStream.close();
				} catch (Exception ignore) {
				}
				try {
					trustKeyStoreInputStream.close();
				} catch (Exception ignore) {
				}
			}
			sf = new SSLSocketFactory(clientKeyStore, KEY_STORE_PASSWORD,
					trustKeyStore);

			// Hostnames are checked with Apache HttpClient's browser-compatible rule, under which
			// a wildcard certificate name also matches deeper subdomains.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sf;
	}

	/**
	 * Keeps one static Toast for the whole process. The first call creates it with that call's
	 * context; every later call only changes its text and ignores the context passed in.
	 */
	static class ToastUtil {
		private static String oldMsg;
		protected static Toast toast = null;
		private static long oneTime = 0L;
		private static long twoTime = 0L;

		public static void showToast(Context context, String s) {
			if (toast == null) {
				toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
				toast.show();
				// Overwritten at the end of this same call. After the first call oneTime is
				// therefore twoTime's earlier value, which is 0.
				oneTime = System.currentTimeMillis();
			} else {
				twoTime = System.currentTimeMillis();
				// 相同提示只重新显示，不同提示替换文字后显示
				if (s.equals(oldMsg)) {
					if (twoTime - oneTime > 0L) {
						toast.show();
					}
				} else {
					oldMsg = s;
					toast.setText(s);
					toast.show();
				}
			}
			oneTime = twoTime;
		}

		/**
		 * Resolves the string resource through the given context and then goes through the same
		 * reuse logic.
		 */
		public static void showToast(Context context, int resId) {
			showToast(context, context.getString(resId));
		}
	}

	/**
	 * Positional slots let the arguments be reused or reordered, for example String.format(Login,
	 * name, pass, ts). The path contains "?", so signing appends "&sign=…".
	 */
	public static final String Login = "/api/FM_UserStudy/Login?username=%1$s&userpass=%2$s&datetime_deprecated=%3$s";
	public static final String MoveTagBooks = "/api/FM_UserBook/MoveTagBooks";
	/**
	 * %2$d and %3$d need integer arguments. Passing a String to them makes String.format throw
	 * IllegalFormatConversionException, while the %s slots accept any object.
	 */
	public static final String GetWakeBookPhotograph = "/api/FM_BookPhotograph/GetFM_AtUserList?fromuid=%1$s&BeginRow=%2$d&EndRow=%3$d";// 我@的动态列表
	public static final String GetWakeBookAtUserScreeningList = "/api/FM_BookPhotograph/GetFm_AtUserScreeningList?Formuid=%1$s&BeginRow=%2$d&EndRow=%3$d";// 我@的动态列表过滤、修改
	public static final String GetWakeBookPhotographDelete = "/api/FM_BookPhotograph/Fm_AtUserScreening_Delete?Formuid=%1$s&Screeningid=%2$s";// 删除用户屏蔽
	/**
	 * PostWakeBookPhotographStatus points to this same path.
	 */
	public static final String GetWakeBookPhotographInsert = "/api/FM_BookPhotograph/Fm_AtUserScreening_Insert";//新增用户屏蔽
	
	public static final String UserHeadImgUpload = "/api/FM_Comm/UserHeadImgUpload";//上传用户头像
	/**
	 * An absolute URL template, not a relative path; the file name goes into %1$s.
	 */
	public static final String ImgPath2 = "http://pic3.bookshelf.example/%1$s";
	@Deprecated
	public static final String RegUserStudy = "/api/FM_UserStudy/RegUserStudy/";
	public static final String NewRegUserStudy = "/api/FM_UserStudy/NewRegUserStudy/";
	
	public static final String IsUserNameExist = "/api/FM_UserStudy/IsUserNameExist/";
	public static final String IsNickNameExist = "/api/FM_UserStudy/IsNickNameExist/";
	public static final String IsThirdUserExist = "/api/FM_UserStudy/IsThirdUserExist/";
	public static final String IsWXUserExist = "/api/FM_UserStudy/IsWXUserExist?thirduserid=%1$s&unionid=%2$s";
	
	@Deprecated
	public static final String UpdateLoginLog = "/api/FM_UserStudy/TB_UserLogInLog_Insert?fromuid=%s";
	public static final String BookImgUpload = "/api/FM_Comm/UserBookImgUpload";//图书图片上传
	
	public static final String UserBookCoverUpload = "/api/FM_Comm/UserBookCoverUpload";// 图书封面上传
	/**
	 * Page size is fixed at 10 in the template; only the keyword and the page number are filled
	 * in.
	 */
	public static final String SearchBookbyTag = "/api/FM_Search/SearchBookbyTag?keyword=%1$s&page=%2$d&pagesize=10";//根据标签搜索图书
	/**
	 * An absolute template: %1$d must be an integer, %2$s is the name and %3$s is the extension
	 * after the dot.
	 */
	public static final String MottoImage = "https://quote.bookshelf.example/%1$d/%2$s.%3$s";//分享好文
	// 获取图书(用户本地选择)
	@Deprecated
	public static final String GetBookInfo = "/api/FM_UserBook/GetBookInfo";
	@Deprecated
	public static final String GetMinBookInfo = "/api/FM_Book/GetMinBookInfo?isbn=%1$s&token=%2$s";
	public static final String PerfectBookUpdate = "/api/FM_Book/PerfectBookUpdate";// 完善书籍信息后提交
	
	public static final String AdvancedSearchBook = "/api/FM_search/AccurateSearchBookEntity?keyword=%1$s&page=%2$d";
	
	public static final String ESSearchBook = "/api/FM_Search/ESSearchBook?keyword=%1$s&page=%2$d";
	//获取书房里的所有书籍列表
	@Deprecated
	public static final String GetUserBooks = "/api/FM_UserBook/GetUserBooks?token=%1$s&page=%2$d&privatebook=%3$d";
	public static final String GetUserStudyTagBooks = "/api/FM_UserBook/GetUserStudyTagBooks?userid=%1$s&page=%2$d&privatebook=%3$d";	
	/**
	 * getFollowBookshelfs has exactly this template.
	 */
	public static final String GetAttenUserTagList_SecondEdition = "/api/FM_UserTag/GetAttenUserTagList_SecondEdition?userid=%1$s&BeginRow=%2$d&EndRow=%3$d&Shelfuid=%4$s";
	@Deprecated
	public static final String GetAttentionList = "/api/FM_UserFriend/GetAttentionList?token=%1$s&BeginRow=%2$d&EndRow=%3$d&userid=%4$s";
	public static final String GetFansList = "/api/FM_UserFriend/GetFansList?token=%1$s&BeginRow=%2$d&EndRow=%3$d&userid=%4$s";
	public static final String GetNewFansList = "/api/FM_UserFriend/NewGetFansList?token=%1$s&BeginRow=%2$d&EndRow=%3$d&userid=%4$s";
	public static final String GetNewAttentionList = "/api/FM_UserFriend/NewGetAttentionList?token=%1$s&BeginRow=%2$d&EndRow=%3$d&userid=%4$s";
	public static final String UpdateUserTag = "/api/FM_UserTag/UpdateUserTag";//修改标签
	public static final String DeleteUserTag = "/api/FM_UserTag/DeleteUserTag";//删除标签
	public static final String AddUserTag = "/api/FM_UserTag/AddUserTag";//增加标签
	public static final String UpdateUserTagSeq = "/api/FM_UserTag/UpdateUserTagSeq";//修改顺序 
	
	/**
	 * Has one slot only, so any extra arguments given to String.format are ignored.
	 */
	public static final String UpdateUserTagPrivate = "/api/FM_UserTag/UpdateUserTagPrivate?datetime_deprecated=%1$s";//修改书架私密状态
	
	public static final String GetUnclassifieUserBooks = "/api/FM_UserBook/GetUnclassifieUserBooks";//未归类标签的书籍列表
	public static final String GetAllUserBooks = "/api/FM_UserBook/GetAllUserBooks";//全部标签的书籍列表
	//修改标签内书籍顺序
	public static final String UpdateUserTagBookSeq = "/api/FM_UserBook/UpdateUserTagBookSeq";
	@Deprecated
	public static final String PostUserBooks = "/api/FM_UserBook/PostUserBooks";
	/**
	 * Filled with the token and then a datetime value, in that order.
	 */
	public static final String PostUserBooks_SecondEdition = "/api/FM_UserBook/PostUserBooks_SecondEdition?token=%1$s&datetime_deprecated=%2$s";//增加图书
	//修改用户信息
	public static final String UpdateUserStudy = "/api/FM_UserStudy/UpdateUserStudy";
	//修改密码
	public static final String PostPassWord = "/api/FM_UserStudy/UpdatePassWord2";
	//增加用户描述图标
	public static final String PostBookDigestImages = "/api/FM_UserBook/PostBookDigestImages";
	//获取用户描述图片
	public static final String GetBookDigestImages = "/api/FM_Userbook/NewGetBookDigestImages";
	//上传用户图书书评图片
	public static final String PostBookImages = "/api/FM_UserBook/PostBookImages";
	//获取用户图书书评图片集合
	public static final String GetBookImages = "/api/FM_Userbook/GetBookImages";
	//推荐图书分享
	@Deprecated
	public static final String UserRecommendBook = "/api/FM_UserBook/UserRecommendBook?token=%1$s&bookid=%2$s&IsRecommend=%3$s";
	@Deprecated
	public static final String UserRecommendBook_SecondEdition = "/api/FM_UserBook/UserRecommendBook_SecondEdition";
	@Deprecated
	public static final String DelUserRecommendBook_SecondEdition = "/api/FM_UserBook/DelUserRecommendBook_SecondEdition";
	public static final String FM_UserRecommendBooks_Insert = "/api/FM_BookAssess/FM_UserRecommendBooks_Insert";
	public static final String FM_UserRecommendBooks_Update = "/api/FM_BookAssess/FM_UserRecommendBooks_Update";
	public static final String FM_UserRecommendBooks_Delete = "/api/FM_BookAssess/FM_UserRecommendBooks_Delete";	
	
	@Deprecated
	public static final String GetRecommendUserBooks = "/api/FM_UserBook/GetRecommendUserBooks";
	/**
	 * Five slots: the last two, top and privatebook, are %d and must be integers.
	 */
	public static final String GetRecommendUserBooks_SecondEdition = "/api/FM_UserBook/GetRecommendUserBooks_SecondEdition?token=%1$s&datetime_deprecated=%2$s&userid=%3$s&top=%4$d&privatebook=%5$d";

	@Deprecated
	public static final String GetRecommendBookList_SecondEdition = "/api/FM_UserBook/GetRecommendBookList_SecondEdition";
	public static final String GetRecommendBookList_ThirdEdition = "/api/FM_UserBook/GetRecommendBookList_ThirdEdition?userid=%1$s&attenuserid=%2$s&BeginRow=%3$d&EndRow=%4$d";
	public static final String GetMyTB_TagList = "/api/TB_Tag/GetMyTB_TagList?fromuid=%1$s";//查询我得书车
	public static final String GetRecommendTB_TagList = "/api/TB_Tag/GetRecommendTB_TagList?fromuid=%1$s";//查询推荐书车
	/**
	 * RTID is %1$d, so the caller must pass a number, not a String.
	 */
	public static final String GetFixedTagBookList = "/api/TB_UserBook/GetFixedTagBookList?RTID=%1$d&BeginRow=%2$d&EndRow=%3$d";//书车书籍列表
	
	public static final String AddTBTagUserRel = "/api/TB_Tag/AddTBTagUserRel";//添加书车
	public static final String GetUserShieldList = "/api/TB_Shield/GetUserShieldList?fromuid=%1$s&BeginRow=%2$d&EndRow=%3$d";//屏蔽用户图书和推荐用户书车列表  
	public static final String GetBookTagList = "/api/TB_Shield/GetBookTagList?bookid=%1$s&fromuid=%2$s";//查询图书和书车列表
	public static final String GetDeleteShieldBook = "/api/TB_Shield/DeleteShieldBook?shieldBookID=%1$s";//删除屏蔽书籍
	public static final String GetDeleteShieldTag = "/api/TB_Shield/DeleteShieldTag?shieldTagID=%1$s";//删除屏蔽标签
	public static final String AddShield = "/api/TB_Shield/AddShield";//添加屏蔽 
	
	public static final String GetTBExtensionBooksByBookID = "/api/TB_UserBook/GetTBExtensionBooksByBookID?bookid=%1$s";//图书的扩展推荐
	public static final String GetFeiMangActionList = "/api/TB_UserBook/GetFeiMangActionList?RankingID=%1$d&BeginRow=%2$d&EndRow=%3$d";//活动馆列表
	
	public static final String GetFeiMangActivityList = "/api/TB_UserBook/GetFeiMangActivityList";//活动通知列表 
	public static final String GetUserRecommendsTop = "/api/TB_UserBook/GetUserRecommendsTop?BeginRow=%1$d&EndRow=%2$d";//用户推荐列表
	/**
	 * Page size is fixed at 8 in the template.
	 */
	public static final String GetTB_RecommendUserBookList = "/api/TB_UserBook/GetTB_RecommendUserBookList?fromuid=%1$s&page=%2$d&pagesize=8";//用户推荐书车书籍
	//查询用户标签列表//搜索框联想搜索
	public static final String GetUserTags = "/api/FM_UserBook/GetUserTags?str=%1$s";
	//我的书评获取列表
	public static final String GetUserFavouritesBook = "/api/FM_UserBook/GetUserFavouritesBook/";
	public static final String SetUserFavouritesBook = "/api/FM_UserBook/SetUserFavouritesBook";//我的书评设为喜欢
	public static final String DeleteUserFavouritesBook = "/api/FM_UserBook/DeleteUserFavouritesBook";//我的书评取消喜欢
	//用户相关标签下的所有图书
	public static final String GetALLTagBooks = "/api/FM_Userbook/GetALLTagBooks";
	/**
	 * CopyTagBooks and AddBooksByTag resolve to the same endpoint.
	 */
	public static final String CopyTagBooks = "/api/FM_UserBook/NewAddBooksByTag";
	public static final String AddBooksByTag = "/api/FM_UserBook/NewAddBooksByTag";
	public static final String DeleteUserTagBook = "/api/FM_UserBook/DeleteUserTagBook";
	//用户书籍信息搜索
	public static final String SearchTagBookList = "/api/FM_UserBook/SearchTagBookList?fromuid=%1$s&bookname=%2$s&BeginRow=%3$d&EndRow=%4$d&datetime_deprecated=%5$s";
	public static final String PostManualBook = "/api/FM_Book/PostManualBook";//手动添加图书
	public static final String PostPerfectBook = "/api/FM_Book/PostPerfectBook";//完善新书信息
	/**
	 * Same path as GetWakeBookPhotographInsert.
	 */
	public static final String PostWakeBookPhotographStatus = "/api/FM_BookPhotograph/Fm_AtUserScreening_Insert";// 修改图片状态
	public static final String FollowBookshelf = "/api/FM_UserTag/PostAttenUserTag_SecondEdition";// 关注别人标签
	public static final String UnFollowBookshelf = "/api/FM_UserTag/PostDelAttenUserTag_SecondEdition";// 取消关注别人标签
	/**
	 * Same string as GetAttenUserTagList_SecondEdition.
	 */
	@Deprecated
	public static final String getFollowBookshelfs = "/api/FM_UserTag/GetAttenUserTagList_SecondEdition?userid=%1$s&BeginRow=%2$d&EndRow=%3$d&Shelfuid=%4$s";//我的关注
	/**
	 * Filled with the token, srid, BeginRow, EndRow and top; the last three are %d.
	 */
	public static final String GetRecommendationStudy = "/api/FM_FindConfig/GetRecommendationStudy?token=%1$s&srid=%2$s&BeginRow=%3$d&EndRow=%4$d&top=%5$d";
	/**
	 * top is fixed at 0 in the template; only the token, bookid and the two row numbers vary.
	 */
	public static final String GetSameBookStudy = "/api/FM_FindConfig/GetSameBookStudy?token=%1$s&bookid=%2$s&BeginRow=%3$d&EndRow=%4$d&top=0";
	// 相似书房
	public static final String GetLikeStudy = "/api/FM_FindConfig/GetLikeStudy";
	// 热门书籍
	public static final String GetRecTagBooks_SecondEdition = "/api/FM_FindConfig/GetRecTagBooks_SecondEdition";
	// 热门书房
	public static final String GetRecStudy_SecondEdition = "/api/FM_FindConfig/GetRecStudy_SecondEdition?token=%1$s&datetime_deprecated=%2$s&Userid=%3$s&STNID=%4$s&BeginRow=%5$s&EndRow=%6$s";
	// 我可能认识的人
	public static final String GetKnowUser2 = "/api/FindConfig/GetCommonFriends";
	public static final String GetKnowUser = "/api/FM_FindConfig/GetKnowUser";
	// 猜你喜欢
	public static final String GetGuessLikeBooks2 = "/api/FM_FindConfig/GetGuessLikeBooks2?token=%1$s&top=%2$d";
	public static final String GetGuessLikeBooks = "/api/FM_FindConfig/GetGuessLikeBooks";
	public static final String RecTagAddBookPush_SecondEdition = "/api/FM_JPush/RecTagAddBookPush_SecondEdition";
	/**
	 * Contains no format slots. Its query values are fixed text, so String.format returns it
	 * unchanged.
	 */
	public static final String TagAddBookPush_SecondEdition = "/api/FM_JPush/TagAddBookPush_SecondEdition?token=asdasd&datetime_deprecated=123123123";
	/**
	 * MessageStatus is fixed in the template; only the user id is filled in.
	 */
	public static final String GetMessageCount = "/api/FM_UserStudy/GetMessageCount?fromuid=%1$s&MessageStatus=2";
	public static final String GetSystemMessage = "/api/FM_UserStudy/GetSystemMessage?Userid=%1$s&BeginRow=%2$d&EndRow=%3$d&MessageStatus=2";
	public static final String GetAttenTagUserList = "/api/FM_UserStudy/GetAttenTagUserList?UTID=%1$s&AttenUserID=%2$s&UserID=%3$s&BeginRow=%4$d&EndRow=%5$d";
	// 相同图书的好友
	public static final String SameBookList = "/api/FM_UserStudy/getSameBookList?userid=%1$s&friendid=%2$s&BeginRow=%3$d&EndRow=%4$d";
	public static final String SameBook = "/api/FM_UserStudy/SameBook?userid=%1$s&friendid=%2$s";
	// 用户添加图书推送
	public static final String UserAddBookPush_SecondEdition = "/api/FM_JPush/UserAddBookPush_SecondEdition";
	// 喜欢消息列表
	public static final String GetUserMessagelikes = "/api/FM_BookPhotograph/GetLikeMessageList?touid=%1$s&BeginRow=%2$d&EndRow=%3$d";
	// 用户推荐图书推送
	public static final String UserRecBookPush_SecondEdition = "/api/FM_JPush/UserRecBookPush_SecondEdition";
	// 用户豆瓣导入书籍
	public static final String ImportDoubanBooks = "/api/FM_UserBook/ImportDoubanBooks";
	//获取用户隐私设置
	public static final String GetUserPrivate = "/api/FM_UserFriend/GetUserPrivate?token=%1$s&userid=%2$s";
	public static final String SetPrivateType = "/api/FM_UserStudy/SetPrivateType";
	public static final String GetBookReview = "/api/FM_BookReview/GetBookReview";
	//添加用户图书评价
	public static final String PostBookReview = "/api/FM_BookReview/PostBookReview";
	//添加图书评价（第二期）
	public static final String PostUserBookReview_SecondEdition = "/api/FM_BookReview/PostUserBookReview_SecondEdition";
	@Deprecated
	public static final String UpdateUserBookReview_SecondEdition = "/api/FM_BookReview/UpdateUserBookReview_SecondEdition";
	//好友动态列表
	public static final String GetFriendDynamicsList_SecondEdition = "/api/FM_UserBook/GetFriendDynamicsList_SecondEdition";
	// 根据标签获取全部的图书
	public static final String GetALLUserTagBooksNotUTID = "/api/FM_UserBook/GetALLUserTagBooksNotUTID?token=%1$s&UTID=%2$s&BeginRow=%3$d&EndRow=%4$d&top=%5$d&notrem=%6$d";
	/**
	 * The isbn, token and datetime are all %s, so numbers passed to them are formatted with
	 * toString.
	 */
	public static final String GetMiniBookList = "/api/FM_Book/GetMiniBookList?isbn=%1$s&token=%2$s&datetime_deprecated=%3$s";
	//获取图书价格来源
	public static final String GetBookPriceSource = "/api/FM_Book/GetBookPriceSource?token=%1$s&datetime_deprecated=%2$s&ISBN=%3$s";
	//添加书籍动态
	public static final String AddBookPhotograph = "/api/FM_BookPhotograph/AddBookPhotograph";
	//查询书籍动态列表
	public static final String GetBookPhotographList = "/api/FM_BookPhotograph/GetBookPhotographList";
	//根据用户查询动态消息列表
	public static final String GetBookPhotoMessageList = "/api/FM_BookPhotograph/GetBookPhotoMessageList?Touid=%1$s&BeginRow=%2$d&EndRow=%3$d";	
	//删除动态消息
	public static final String GetDeleteBookPhotoMessage = "/api/FM_BookPhotograph/DeleteBookPhotoMessage?MessageID=%1$s";
	//删除用户的全部动态消息
	public static final String GetDeleteBookPhotoMessageForUser = "/api/FM_BookPhotograph/DeleteBookPhotoMessage?Fromuid=%1$s";
	//收藏了的动态列表
	public static final String GetCollectionBookPhotograph = "/api/FM_BookPhotograph/GetCollectionBookPhotograph?selfuserid=%1$s&BeginRow=%2$d&EndRow=%3$d";
	//新增收货地址
	public static final String PostSetAddress = "/api/BP_GoodsOrder/AddReceiptAddress";
	public static final String DelBookPhotograph = "/api/FM_BookPhotograph/NewDelBookPhotograph";
	public static final String GetBookPhotoMessageCount = "/api/FM_BookPhotograph/GetBookPhotoMessageCount?Touid=%1$s";
	// 好文列表
	public static final String GetBookPhotoColList = "/api/FM_BookPhotograph/GetBookPhotoColList";
	public static final String AddBookPhotoCollection = "/api/FM_BookPhotograph/AddBookPhotoCollection";
	public static final String DelBookPhotoCollection = "/api/FM_BookPhotograph/DelBookPhotoCollection?photoid=%1$s&Fromuid=%2$s";
	public static final String AddBookPhotoLikes = "/api/FM_BookPhotograph/AddBookPhotoLikes";
	public static final String AddBookPhotoSecondLikes = "/api/FM_BookPhotograph/AddBookPhotoSecondLikes";
	/**
	 * 第三期点赞接口已弃用
	 */
	@Deprecated
	public static final String AddBookPhotoThirdLikes = "/api/FM_BookPhotograph/AddBookPhotoThirdLikes";
	public static final String DelBookPhotoLikes = "/api/FM_BookPhotograph/DelBookPhotoLikes";
	public static final String DelBookPhotoSecondLikes = "/api/FM_BookPhotograph/DelBookPhotoSecondLikes";
	/**
	 * 第三期点赞接口已弃用
	 */
	@Deprecated
	public static final String DelBookPhotoThirdLikes = "/api/FM_BookPhotograph/DelBookPhotoThirdLikes";
	public static final String AddBookPhotoReview = "/api/FM_BookPhotograph/AddBookPhotoReview";
	public static final String AddBookPhotoSecondReview = "/api/FM_BookPhotograph/AddBookPhotoSecondReview";
	/**
	 * 评论列表接口已弃用
	 */
	@Deprecated
	public static final String GetBookPhotoReviewList = "/api/FM_BookPhotograph/GetBookPhotoReviewList?PhotoID=%1$s&BeginRow=%2$d&EndRow=%3$d&Selfuid=%4$s";
	/**
	 * Same endpoint as GetBookPhotoReviewList with a fifth Orderby argument added.
	 */
	public static final String GetBookPhotoReviewsWithOrder = "/api/FM_BookPhotograph/GetBookPhotoReviewList?PhotoID=%1$s&BeginRow=%2$d&EndRow=%3$d&Selfuid=%4$s&Orderby=%5$s";
	public static final String DelBookPhotoReview = "/api/FM_BookPhotograph/DelBookPhotoReview";
	public static final String GetBookPhotoSecondReviewList = "/api/FM_BookPhotograph/GetBookPhotoSecondReviewList?PhotoRewID=%1$s&BeginRow=%2$d&EndRow=%3$d&Selfuid=%4$s";
	public static final String DelBookPhotoSecondReview = "/api/FM_BookPhotograph/DelBookPhotoSecondReview";
	public static final String FriendRecommandBooks = "/api/FM_FindConfig/FriendRecommandBooks";
	public static final String GetUserStudy = "/api/FM_UserStudy/GetUserStudy/";
	public static final String NewGetBookInfo = "/api/FM_Book/NewGetBookInfo?bookid=%1$s&userid=%2$s";
	public static final String GetDouBanTags = "/api/FM_UserBook/GetDouBanTags/";
	//通过第三方ID获取用户的其他信息
	public static final String GetUserStudyByThirdID = "/api/FM_UserStudy/GetUserStudyByThirdID?token=%1$s&datetime_deprecated=%2$s&third=%3$s";
	public static final String GetBookReviewInfo = "/api/FM_BookReview/GetDetailsReview";//根据书评ID查询详情
	public static final String GetBrowseUserStudy = "/api/FM_UserStudy/BrowseUserStudy_Select?studyID=%1$s&BeginRow=%2$d&EndRow=%3$d";
	public static final String GetFriendUserStudy = "/api/FM_UserFriend/GetFriendUserStudy?token=%1$s&friendid=%2$s";
	public static final String GetUserTagBooks = "/api/FM_Userbook/GetUserTagBooks";//根据标签获取图书（旧接口）
	public static final String GetUserTagBooks_v2 = "/api/FM_Userbook/GetUserTagBooks_SecondEdition";//根据标签获取图书(第二期)
	// 添加关注
	public static final String AddAttention = "/api/FM_UserFriend/NewAddAttention";
	public static final String CanelAttention = "/api/FM_UserFriend/NewCanelAttention";
	
	public static final String GetHXUser = "/api/FM_UserStudy/GetHXUser?userids=%1$s";

	public static final String UpdateStudyUserHead = "/api/FM_UserStudy/UpdateStudyUserHead"; // 修改第三方用户头像信息
	public static final String CancelRecommandBooks = "/api/FM_UserBook/CancelRecommandBooks"; // 取消某推荐好友推荐的图书
	public static final String PostSetDefaultAddress = "/api/BP_GoodsOrder/UpdateReceiptAddressStatus"; // 设置默认收货地址
	public static final String UpdateRecommandBooks = "/api/FM_UserBook/UpdateRecommandBooks"; // 推荐图书修改

	public static final String DeleteStudyBooks = "/api/FM_UserBook/DeleteStudyBooks"; // 删除图书
	public static final String GetUserTagListbyBook_SecondEdition = "/api/FM_UserTag/GetUserTagListbyBook_SecondEdition"; // 根据图书查询标签列表(第二期)
	public static final String AddCoordinate = "/api/FM_Local/AddCoordinate";
	// 图书地图相关接口
	
	public static final String SearchCoordinate = "/api/FM_Local/SearchCoordinate";
	/**
	 * Latitude and longitude slots are %s, so doubles are written with Double.toString and are not
	 * rounded.
	 */
	public static final String GetSearchBookFriends = "/api/FM_Local/SearchBookFriends?userid=%1$s&let=%2$s&lon=%3$s";
	public static final String UpdateFm_UserStudyForMap = "/api/FM_UserStudy/UpdateFm_UserStudyForMap";
	public static final String Log_UserShareLog_Insert = "/api/FM_UserStudy/Log_UserShareLog_Insert";
	public static final String UpdateUserVersion = "/api/FM_UserStudy/UpdateUserVersion";
	
	public static final String ImgPath1 = "http://pic1.bookshelf.example/%1$s";

	public static final String GetPerfectBook = "/api/FM_Book/GetPerfectBook?fromUID=%1$s&bookid=%2$s";
	public static final String GetPerfectBookList = "/api/FM_Book/GetPerfectBookList?fromUID=%1$s&BeginRow=%2$d&EndRow=%3$d";
	public static final String GetBookRelated = "/api/FM_UserBook/FM_GetBookRelated";
	/**
	 * bookid is %s, and top is %d, which must be an integer.
	 */
	public static final String GetBookRelated2 = "/api/FM_UserBook/GetBookRelated2?bookid=%1$s&top=%2$d";//相关图书第二期
	
	//百度OCR接口
	public static final String BaiduOCRPay = "http://apis.baidu.com/idl_baidu/baiduocrpay/idlocrpaid";
	
	//查询相识的书房
	public static final String GetSameBookUser = "/api/FM_UserBook/NewGetSameBookUser";
	
	public static final String GetFindConfigRecBook_SecondEdition = "/api/FM_FindConfig/GetFindConfigRecBook_SecondEdition";
	//查询猜你喜欢
	public static final String GetFindConfigRecStudy_SecondEdition= "/api/FM_FindConfig/GetFindConfigRecStudy_SecondEdition";
	
	public static final String GetBookInfoByPhoto = "/api/FM_Book/GetBookInfoByPhoto?fromuid=%1$s&BeginRow=%2$d&EndRow=%3$d";
	
	public static final String GetUserFavouritesBook_v2 = "/api/FM_UserBook/GetRecommendUserBooks?token=%1$s&BeginRow=%2$d&EndRow=%3$d&top=%4$d&privatebook=%5$d";//推荐书籍
	//查询图书的推荐和评价情况
	public static final String GetBookAssessList = "/api/FM_BookAssess/GetBookAssessList?BookID=%1$s&Fromuid=%2$s&BeginRow=%3$d&EndRow=%4$d";
	//查询推荐该图书的书房
	public static final String GetUserRecommendBooksList = "/api/FM_BookAssess/GetUserRecommendBooksList?BookID=%1$s&BeginRow=%2$d&EndRow=%3$d";
	//查询自己对书籍的推荐和评价
	public static final String GetBookAssess = "/api/FM_BookAssess/GetBookAssess?BookID=%1$s&Fromuid=%2$s";
	//添加书籍的推荐与评价
	public static final String AddBookAssessOptions = "/api/FM_BookAssess/AddBookAssessOptions";
	//修改书评评论
	public static final String UpdateBookRemark = "/api/FM_Book/UpdateBookRemark";
	//增加书评评论
	public static final String InsertBookRemark = "/api/FM_Book/InsertBookRemark";
	//增加书籍评论评论
	public static final String AddBookAssessCommentary = "/api/FM_BookAssess/AddBookAssessCommentary";
	
	
	/**
	 * A delete expressed as a query string, so it can be sent with get.
	 */
	public static final String GetBookAssessDelete = "/api/FM_BookAssess/BookAssess_Delete?BCBUID=%1$s";
	
	
	public static final String GetAttenInfoList = "/api/FM_AttenInfo/GetAttenInfoList?fromuid=%1$s&BeginRow=%2$d&EndRow=%3$d";
	
	public static final String AddAttenInfo = "/api/FM_AttenInfo/AddAttenInfo";
	
	public static final String GetAttenInfoMessageList = "/api/FM_AttenInfo/GetAttenInfoMessageList?fromuid=%1$s&BeginRow=%2$d&EndRow=%3$d";
	
	/**
	 * Both keys travel in the query; there is no body.
	 */
	public static final String AttenInfoDelete = "/api/FM_AttenInfo/AttenInfoDelete?Fromuid=%1$s&BookID=%2$s";
	
	/**
	 * Absolute template whose host part comes from the feimang.feedback system property, read once
	 * when the class initialises.
	 */
	public static final String Feedback_S = System.getProperty("feimang.feedback", "http://203.0.113.10:8057/") + "BookManage/feedback?UserID=%1$s";//反馈（测试服）
	
	/**
	 * A relative path without a leading slash; some base address has to be put in front of it
	 * before use.
	 */
	public static final String Feedback = "BookManager/feedback?UserID=%1$s";//反馈在线服
	
	public static final String SearchStudy = "/api/FM_Search/SearchStudy?token=%1$s&keyword=%2$s&BeginRow=%3$d&EndRow=%4$d";
	
	//屏蔽好友
	public static final String GetScreeningFriendsList = "/api/FM_ScreeningFriend/GetScreeningFriendsList";
	
	public static final String InsertScreeningFriend = "/api/FM_ScreeningFriend/InsertScreeningFriend";
	
	public static final String DeleteScreeningFriend = "/api/FM_ScreeningFriend/DeleteScreeningFriend?Formuid=%1$s&Screeningid=%2$s";
	
	//第三方Id对接
	
	public static final String BindingThirdUser = "/api/FM_ThirdUser/BindingThirdUser";
			
	public static final String BindingWXThirdUser = "/api/FM_ThirdUser/BindingWXThirdUser";
	
	public static final String GetThirdUser = "/api/FM_ThirdUser/GetThirdUser?token=%1$s";
			
	
	public static final String DeleteBindingThirdUser = "/api/FM_ThirdUser/DeleteBindingThirdUser";
	
	/**
	 * Lacks the leading slash the other paths have, so BASE_URL + this path gives a single slash.
	 */
	public static final String DeleteWXBindThirdUser = "api/FM_ThirdUser/DeleteWXBindThirdUser";
	
	//线下活动签到增加积分
	public static final String AddBP_IntegralDetailsToHB = "/api/BP_Integral/AddBP_IntegralDetailsToHB?fromuid=%1$s&detailsID=%2$s";
	
	//通过手机号码查询该账号是否存在
	public static final String GetPhoneIsExist="/api/FM_UserStudy/IsUserPhoneExist?phone=%1$s";
	//通过手机号码修改密码
	public static final String PostSetPhone="/api/FM_UserStudy/SetPhone";
	
	//设置用户签到
	public static final String SetUserSign="/api/BP_Integral/SetUserSign?fromuid=%1$s";
	
	//查询用户是否有红包
	public static final String ISFM_HBActivity="api/BP_Integral/ISFM_HBActivity?fromuid=%1$s";
	//新增红包
	public static final String FM_HBActivity_Insert="/api/BP_Integral/FM_HBActivity_Insert";
	
	//签到
	public static final String GetIntegrationSetUserSign = "/api/BP_Integral/SetUserSign?fromuid=%1$s";
	//查询用户是否签到
	public static final String GetIntegrationGetUserSign = "/api/BP_Integral/GetUserSign?fromuid=%1$s";
	//查询用户签到
	public static final String GetUserSign = "/api/BP_Integral/GetUserSign?fromuid=%1$s";
	//查询用户积分详情
	public static final String GetIntegrationDetailsList = "/api/BP_Integral/GetBP_IntegralDetailsList?fromuid=%1$s&BeginRow=%2$d&EndRow=%3$d";
	//签到与如何获取积分
	public static final String GetIntegrationActionList = "/api/BP_Integral/GetIntegralActionList?fromuid=%1$s";
	//查询商品列表
	public static final String GetIntegrationShopList = "/api/BP_GoodsOrder/GetBP_GoodsList?GoodsType=%1$s&BeginRow=%2$d&EndRow=%3$d";
	//查询某一商品
	public static final String GetIntegrationShopInfo = "/api/BP_GoodsOrder/GetBP_Goods?fromuid=%1$s&GoodsID=%2$s";//查询某一商品
	//提交商品订单 
	public static final String PostIntegrationShopOrder = "/api/BP_GoodsOrder/AddBP_GoodsOrder";//提交商品订单 
	//查询收货地址列表
	public static final String GetAddressList = "/api/BP_GoodsOrder/GetReceiptAddressList?fromuid=%1$s";
	//删除收货地址
	public static final String GetDeleteReceiptAddress = "/api/BP_GoodsOrder/DeleteReceiptAddress?raid=%1$s";
	//查询订单列表
	public static final String GetIntegrationOrderList = "/api/BP_GoodsOrder/GetBP_GoodsOrderList?fromuid=%1$s&BeginRow=%2$d&EndRow=%3$d";
	//修改用户收文地址
	public static final String PostUpdateReceiptAddress = "/api/BP_GoodsOrder/UpdateReceiptAddress";
	
	//查询积分总数
	public static final String GetTotalIntegral = "/api/BP_GoodsOrder/GetTotalIntegral?fromuid=%1$s";
	//获取排行榜图书
	public static final String GetRankingBooks = "/api/TB_UserBook/GetRankingBooks";
	/**
	 * getAbsoluteUrlWithSign removes the trailing slash here before it signs the path.
	 */
	public static final String GetNewsIndexList = "/api/FM_FindConfig/GetNewsIndexList/";
	//首页相关广告皆通过该接口查询
	public static final String GetIndexConfig_s = "/api/FM_FindConfig/GetIndexConfig?top=0";
	//首页相关广告皆通过该接口查询 新接口
	public static final String GetIndexConfig = "/api/FM_FindConfig/GetIndexConfig";
	//查询推荐好文
	public static final String GetRecommendationStudyList = "/api/FM_FindConfig/GetRecommendationStudyList";
	
	//用户添加书籍动态推送
	public static final String GetUserAddBookPhotoPush = "/api/FM_Jpush/UserAddBookPhotoPush_SecondEdition?photoid=%1$s";

	
}
