/*
 * Base activity that calls MyHttpClient.cancelRequests for itself in onDestroy, before the
 * superclass's onDestroy runs.
 */
package com.dorlarel.feimang.Baseclass;

import com.dorlarel.feimang.network.MyHttpClient;

public abstract class MyBaseActivity extends MyLifecycleStateActivity {

	@Override
	protected void onDestroy() {
		MyHttpClient.cancelRequests(this, true);
		super.onDestroy();
	}
}
