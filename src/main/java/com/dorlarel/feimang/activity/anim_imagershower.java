/*
 * Shows one image full screen. The URL arrives as the "extra" intent value and is loaded into the
 * imageshower view through RoundImageUtil's image loader, and any touch closes the screen.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dorlarel.feimang.R;
import com.dorlarel.feimang.util.RoundImageUtil;

public class anim_imagershower extends Activity {

	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anim_imageshower);
		initResource();
		loadData();
	}

	private void initResource() {
		imageUrl = (String) getIntent().getSerializableExtra("extra");
	}

	private void loadData() {
		ImageView imageshower = (ImageView) findViewById(R.id.imageshower);
		RoundImageUtil.initImageLoader(this, "test").displayImage(imageUrl,
				imageshower);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event of any kind closes the activity.
		finish();
		return true;
	}
}
