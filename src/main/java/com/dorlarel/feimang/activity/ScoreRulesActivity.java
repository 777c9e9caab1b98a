/*
 * Shows the score rules screen straight from its layout. The back button is the only action.
 */
package com.dorlarel.feimang.activity;

import android.os.Bundle;
import android.view.View;

import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.R;

/**
 * 积分规则: 规则正文在字符串资源 score_rules 中, 由布局直接显示
 */
public class ScoreRulesActivity extends MyBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scorerules);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			// Goes through onBackPressed, so the normal back handling closes the screen.
			onBackPressed();
		}
	}
}
