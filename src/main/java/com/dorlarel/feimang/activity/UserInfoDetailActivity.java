package com.dorlarel.feimang.activity;

import android.app.Activity;

import com.dorlarel.feimang.bean.UserStudy;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Holds only the sharing of a study; nothing opens it as a screen.
 */
public class UserInfoDetailActivity {

	/**
	 * 分享书斋 through the share SDK's share board.
	 */
	public static void openShare(UserStudy userStudy, Activity activity) {
		String content = String.format("来看看%s的书斋[%s]", userStudy.getNickName(),
				userStudy.getStudyName());
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		controller.setShareContent(content);
		controller.openShare(activity, false);
	}

}
