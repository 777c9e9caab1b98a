/*
 * Base for settings screens: updateApp compares the version name from AppUpdateStandIn with the
 * installed one and shows either a dialog or a toast.
 */
package com.dorlarel.feimang.activity;

import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyToast;

import appupdate.AppUpdateStandIn;

/**
 * 设置类页面的基类: 检查新版本
 */
public class AppUpdateActivity_Settings extends MyBaseActivity {

	/**
	 * 检查更新: 有更新的版本时提示, 否则告知已是最新版本
	 */
	protected void updateApp() {
		String latest = AppUpdateStandIn.getLatestVersionName();
		String current = MyApplicationUtil.getVersionName();
		// The versions are compared only for string equality: any non-null name that differs from
		// the current one opens the dialog, and a null or equal name shows the up-to-date toast.
		if (latest != null && !latest.equals(current)) {
			new AlertDialog(this).builder().setTitle("发现新版本").setMsg("最新版本 " + latest + ", 当前版本 " + current)
					.setPositiveButton("确定", null).show();
		} else {
			MyToast.show_SHORT(this, "已是最新版本");
		}
	}
}
