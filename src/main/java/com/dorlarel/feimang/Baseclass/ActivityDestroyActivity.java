package com.dorlarel.feimang.Baseclass;

import android.app.Activity;
import android.os.Bundle;

import com.dorlarel.feimang.util.MyApplicationUtil;

/**
 * Keeps this activity in the application's list of open activities from onCreate to onDestroy,
 * so MyApplicationUtil.finishAllActivity and getLastActivity can reach it.
 */
public class ActivityDestroyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplicationUtil.getAllActivity().add(this);
	}

	@Override
	protected void onDestroy() {
		MyApplicationUtil.getAllActivity().remove(this);
		super.onDestroy();
	}
}
