/*
 * Registers each instance in MyApplicationUtil's list of open activities when it is created and
 * drops it when it is destroyed, so fragment-based screens can be reached by finishAllActivity
 * just like the plain ones.
 */
package com.dorlarel.feimang.Baseclass;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorlarel.feimang.util.MyApplicationUtil;

/**
 * Same as ActivityDestroyActivity, on a FragmentActivity base.
 */
public class ActivityDestroyFragmentActivity extends FragmentActivity {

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
