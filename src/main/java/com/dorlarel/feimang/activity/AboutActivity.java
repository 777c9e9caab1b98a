/*
 * Shows the version name from MyApplicationUtil on the about screen; the back control acts like
 * the system back key.
 */
package com.dorlarel.feimang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.util.MyApplicationUtil;

/**
 * 关于: 应用名称和版本号
 */
public class AboutActivity extends MyBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.version)).setText("版本 " + MyApplicationUtil.getVersionName());
	}

	@Override
	public void onClick(View v) {
		// Only the back control is registered, so no other view id reaches this handler.
		if (v.getId() == R.id.back) {
			onBackPressed();
		}
	}
}
