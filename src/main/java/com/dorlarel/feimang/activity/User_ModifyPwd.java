/*
 * Shows the password-change layout; onCreate only inflates it and adds no behaviour of its own.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dorlarel.feimang.R;

/**
 * 描述：修改密码界面
 *
 */
public class User_ModifyPwd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user__modify_pwd);
	}

}
