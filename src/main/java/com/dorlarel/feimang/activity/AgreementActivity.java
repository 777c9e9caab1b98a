/*
 * Shows the user agreement screen, titled "用户协议"; its text comes from the layout. The back control
 * is the only listener and returns like the system back key.
 */
package com.dorlarel.feimang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.R;

/**
 * 用户协议: 协议正文在字符串资源 user_agreement 中, 由布局直接显示
 */
public class AgreementActivity extends MyBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		((TextView) findViewById(R.id.title)).setText("用户协议");
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
