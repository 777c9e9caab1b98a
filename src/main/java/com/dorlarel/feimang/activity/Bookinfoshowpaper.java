/*
 * Full-screen pager of book images. The intent carries a list of image URLs under "extra" and the
 * index to open under "extra_second", which defaults to 0. onCreate reads these, finds the pager,
 * then builds one page per URL and jumps to the chosen index. Each page shows its image in a
 * zoomable GestureImageView loaded by ImageLoader, and a shared progress dialog is opened per page
 * and closed when a load completes or fails.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.polites.android.GestureImageView;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.ImagePagerAdapter;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyStringImageUrlUtils;

import java.util.ArrayList;

public class Bookinfoshowpaper extends Activity implements View.OnClickListener {
	private ArrayList<String> mImageUrl;
	private ViewPager viewPager;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookinfoshowpaper);
		initResource();
		initView();
		loadData();
	}

	private void initResource() {
		mImageUrl = (ArrayList<String>) getIntent().getSerializableExtra(
				"extra");
		position = getIntent().getIntExtra("extra_second", 0);
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.ViewPager);
		findViewById(R.id.back).setOnClickListener(this);
	}

	private void loadData() {
		// setCurrentItem must follow setAdapter so that the index refers to the built pages; e.g.
		// position 2 in a 5-URL list opens the third image.
		viewPager.setAdapter(new ImagePagerAdapter(getPages(mImageUrl)));
		viewPager.setCurrentItem(position);
	}

	private View[] getPages(ArrayList<String> urls) {
		View[] views = new View[urls.size()];
		for (int i = 0; i < views.length; i++) {
			// The dialog is shown once per page, and each completed or failed load calls
			// dismissDialog.
			MyProgressDialogUtil.showProgressDialog(this, null, null);
			View view = getLayoutInflater().inflate(
					R.layout.anim_bookimageshower, null);
			GestureImageView imageView = (GestureImageView) view
					.findViewById(R.id.imageshow);
			String url;
			// Each URL is passed through getTypeSizeImageURL with 0 before loading.
			url = MyStringImageUrlUtils.getTypeSizeImageURL(urls.get(i), 0);

			ImageLoader.getInstance().displayImage(url, imageView,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							MyProgressDialogUtil.dismissDialog();
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							MyProgressDialogUtil.dismissDialog();
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
			views[i] = view;
		}
		return views;
	}

	@Override
	public void onClick(View v) {
		// Only the back view has this listener, so any click closes the viewer.
		finish();
	}
}
