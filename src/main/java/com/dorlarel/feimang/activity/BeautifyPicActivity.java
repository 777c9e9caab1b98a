/*
 * Only shows the activity_beautifypic layout; no views are looked up, no listeners are set and no
 * data is loaded.
 */
package com.dorlarel.feimang.activity;

import android.os.Bundle;

import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.R;

public class BeautifyPicActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beautifypic);
	}

}
