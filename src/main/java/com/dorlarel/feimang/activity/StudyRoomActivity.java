/*
 * Tab container whose single tab runs RecommendActivity inside this activity through the
 * LocalActivityManager. resetActivityLayout passes a freshly inflated activity_studyroom layout to
 * MyApplicationUtil before the TabHost is looked up. Every resume reselects tab 0 and marks the
 * recommend button selected. The back button is forwarded to the parent activity.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.dorlarel.feimang.Baseclass.ActivityDestroyTabActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.util.MyApplicationUtil;

@SuppressWarnings("deprecation")
public class StudyRoomActivity extends ActivityDestroyTabActivity implements View.OnClickListener {

	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studyroom);
		resetActivityLayout();
		// The TabHost is looked up under the activity_studyroom view only after
		// resetActivityLayout has run.
		tabHost = (TabHost) findViewById(R.id.activity_studyroom).findViewById(android.R.id.tabhost);
		// A TabHost whose tabs take Intent content must be set up with a LocalActivityManager
		// before addTab.
		tabHost.setup(getLocalActivityManager());

		tabHost.addTab(tabHost.newTabSpec("tab1").//
				setIndicator("recommend").//
				setContent(new Intent(this, RecommendActivity.class)));
		findViewById(R.id.recommend).setSelected(true);
	}

	@Override
	public void onBackPressed() {
		// Back presses go to the parent activity instead of closing this tab container.
		getParent().onBackPressed();
	}

	private void resetActivityLayout() {
		MyApplicationUtil.setContentView_Override(findViewById(R.id.activity_studyroom).getParent(), //
				getLayoutInflater().inflate(R.layout.activity_studyroom, null));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming always returns to the first tab, whatever tab was shown before.
		tabHost.setCurrentTab(0);
		findViewById(R.id.recommend).setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
