// Stand-in for the JPush SDK: no push service here; it keeps the stopped/running state, logs the alias and tags
// it is given and reports success to the callback.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

	private static boolean sStopped = true;

	public static void init(Context context) {
		sStopped = false;
	}

	public static void resumePush(Context context) {
		sStopped = false;
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return sStopped;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		Log.i("JPushInterface", "alias " + alias + ", tags " + tags);
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
