/*
 * Adds every TabActivity-based screen to MyApplicationUtil's open-activity list in onCreate and
 * removes it in onDestroy, so tab hosts are reached by finish-all and last-activity lookups just
 * like other screens.
 */
package com.dorlarel.feimang.Baseclass;

import android.app.TabActivity;
import android.os.Bundle;

import com.dorlarel.feimang.util.MyApplicationUtil;

/**
 * Same as ActivityDestroyActivity, on a TabActivity base.
 */
@SuppressWarnings("deprecation")
public class ActivityDestroyTabActivity extends TabActivity {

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
