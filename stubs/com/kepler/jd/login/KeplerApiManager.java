// Stand-in for the JD Kepler SDK: no JD page or account here; openWebViewPage hands the page's "url" to the
// system's browser (ACTION_VIEW) once asyncInitSdk has given it a context, else only logs it.
package com.kepler.jd.login;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.kepler.jd.Listener.AsyncInitListener;

import org.json.JSONException;
import org.json.JSONObject;

public class KeplerApiManager {

	private static final String TAG = "KeplerApiManager";
	private static final KeplerApiManager sInstance = new KeplerApiManager();

	private Context mContext;

	public static void asyncInitSdk(Application application, String appKey, String appSecret, AsyncInitListener listener) {
		sInstance.mContext = application;
		if (listener != null) {
			listener.onSuccess();
		}
	}

	public static KeplerApiManager getWebViewService() {
		return sInstance;
	}

	public void openWebViewPage(String json) {
		Log.i(TAG, "openWebViewPage " + json);
		try {
			String url = new JSONObject(json).optString("url");
			if (mContext != null && url.length() > 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		} catch (JSONException e) {
			Log.w(TAG, "bad page description: " + json);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no browser for " + json);
		}
	}
}
