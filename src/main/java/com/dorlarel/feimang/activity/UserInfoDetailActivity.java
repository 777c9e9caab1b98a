/*
 * Static helpers for sharing a user's 书斋. openShare puts a text naming the user and the study on
 * the share service and opens its board, then postShareLog records the share on the server as
 * JSON.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.ShareBean;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

/**
 * Holds only the sharing of a study; nothing opens it as a screen.
 */
public class UserInfoDetailActivity {

	/**
	 * 分享书斋 through the share SDK's share board.
	 */
	public static void openShare(UserStudy userStudy, Activity activity) {
		// Example: nickname A and study name B give "来看看A的书斋[B]".
		String content = String.format("来看看%s的书斋[%s]", userStudy.getNickName(),
				userStudy.getStudyName());
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		controller.setShareContent(content);
		controller.openShare(activity, false);
		// The log is posted right after the board opens, without waiting for the user to pick a
		// target. The user's ID is passed as the study ID.
		postShareLog(activity, userStudy.getUserID());
	}

	/**
	 * 记录分享: who shared (the account) and whose study; the ShareBean fields left alone stay "0".
	 */
	static void postShareLog(Context context, String studyID) {
		ShareBean shareBean = new ShareBean();
		// The sharer is identified by the account token, not by a user ID.
		shareBean.setFromuid(MyApplicationUtil.getMyFeimangAccount().getToken());
		if (studyID != null) {
			shareBean.setStudyID(studyID);
		}
		try {
			StringEntity entity = new StringEntity(new Gson().toJson(shareBean), HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			// The handler gets no context, so the request is sent with the given context alone and
			// the reply is ignored.
			MyHttpClient.post_json(context,
					MyHttpClient.getAbsoluteUrlWithSign(MyHttpClient.Log_UserShareLog_Insert),
					entity, "application/json",
					new MySimpleJsonHttpResponseHandler_Refresh<BaseJson>(BaseJson.class) {
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
