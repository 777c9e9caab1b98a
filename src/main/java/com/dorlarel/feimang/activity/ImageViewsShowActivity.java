/*
 * Full-screen image pager. It reads a list of image URLs and a start index from the intent, builds
 * the pager over that list, and then jumps to the start index.
 */
package com.dorlarel.feimang.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BasePagerAdapter_Images;

import java.util.ArrayList;

/**
 * 图片查看: 全屏逐页显示 "extra" 中的图片地址, 从 "extra_second" 指定的那一张开始
 */
public class ImageViewsShowActivity extends MyBaseActivity implements View.OnClickListener {

	private ArrayList<String> mImage_Urls;
	private int mPosition;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageviewsshow);
		initData();
		initView();
	}

	private void initData() {
		mImage_Urls = getIntent().getStringArrayListExtra("extra");
		// With no "extra_second" the viewer starts at the first image, index 0.
		mPosition = getIntent().getIntExtra("extra_second", 0);
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.ViewPager);
		// The adapter receives the start index as well as the URL list.
		mViewPager.setAdapter(new BasePagerAdapter_Images(this, mImage_Urls, mPosition));
		// 设置适配器之后再跳到指定页
		mViewPager.setCurrentItem(mPosition);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The title-bar back closes the viewer at once, whatever page is shown.
			finish();
			break;
		default:
			break;
		}
	}
}
