/*
 * Hosts two tabs, book scanning (ScanBookActivity) and book searching (SearchBookActivity),
 * switched by custom buttons whose selected state is kept in step with the current tab. finish
 * always reports RESULT_OK, and onRestart closes the screen when the shared RefreshCollection flag
 * was set.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;

import com.dorlarel.feimang.Baseclass.ActivityDestroyTabActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.util.RefreshCollection;

public class SelectOneBookActivity extends ActivityDestroyTabActivity implements View.OnClickListener {
	
	public static final int RequestCode = 50;
	
	private TabHost tabHost;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("franer", "SelectOneBookActivity.onActivityResult");
		Log.i("franer", "requestCode:" + requestCode);
		Log.i("franer", "resultCode:" + resultCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectonebook);
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is cleared before finishing so it closes this screen only once.
		if(RefreshCollection.isCloseSelectActivity()) {
			RefreshCollection.setCloseSelectActivity(false);
			finish();
		}
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		tabHost = getTabHost();
		// Tab indices 0 and 1 follow the order added here, and onClick relies on that order.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("scanTakeBook").setContent(new Intent(this, ScanBookActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("searchTakeBook").setContent(new Intent(this, SearchBookActivity.class)));
		findViewById(R.id.scanTakeBook).setOnClickListener(this);
		findViewById(R.id.searchTakeBook).setOnClickListener(this);
		// Marks the scan button because the first added tab is the one shown initially.
		findViewById(R.id.scanTakeBook).setSelected(true);
	}

	@Override
	public void finish() {
		// Every exit reports RESULT_OK with no data, including the back button and the close in
		// onRestart.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.scanTakeBook:
				tabHost.setCurrentTab(0);
				findViewById(R.id.scanTakeBook).setSelected(true);
				findViewById(R.id.searchTakeBook).setSelected(false);
				break;
			case R.id.searchTakeBook:
				tabHost.setCurrentTab(1);
				findViewById(R.id.scanTakeBook).setSelected(false);
				findViewById(R.id.searchTakeBook).setSelected(true);
				break;
			default:
				break;
		}
	}

}
