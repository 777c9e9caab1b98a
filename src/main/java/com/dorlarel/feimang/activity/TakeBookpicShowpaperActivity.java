/*
 * Shows photos of a book full-screen in a swipeable pager, one zoomable image per URL, opening at
 * a chosen photo. initResource reads the URL array and the start index from the launching intent
 * and must run before loadData, because getPages builds its pages from urls. Each page starts its
 * own image load and shows the shared progress dialog, which that load's callbacks dismiss. The
 * back button finishes the activity.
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

import java.util.ArrayList;

/**
 * 我的拍书提示本Activity
 *
 */
@Deprecated
public class TakeBookpicShowpaperActivity extends Activity implements View.OnClickListener {
    String[] imageUrl;
    int currentIndex;
ArrayList<String> urls;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookinfoshowpaper);
        initResource();
        loadData();
    }
    
    private void initResource() {
    	// The intent must carry the "extra" string array, because the loop below reads its length
    	// with no null check.
    	imageUrl = getIntent().getStringArrayExtra("extra");
    	// Index of the page to open first; it is 0 when the intent has no "extra_second".
    	this.currentIndex = getIntent().getIntExtra("extra_second", 0);
	     urls = new ArrayList<String>();
	    for(int i=0;i<imageUrl.length;i++){
	   	 urls.add(imageUrl[i]);
	     }
    }
    
    /*****
	 * 开始加载
	 */
	private void loadData() {
		ViewPager vp = (ViewPager) findViewById(R.id.ViewPager);
		vp.setAdapter(new ImagePagerAdapter(getPages(urls)));
		// This must follow setAdapter, since the pager can only move to an item once it has pages.
		vp.setCurrentItem(currentIndex);
		findViewById(R.id.back).setOnClickListener(this);
	}
	
	
	private View[] getPages(ArrayList<String> urls) {
		View[] views = new View[urls.size()];
		for (int i = 0; i < views.length; i++) {
			// The dialog is shown once for each page and dismissed by that page's failure or
			// complete callback.
			MyProgressDialogUtil.showProgressDialog(this, null, null);
			View view = getLayoutInflater().inflate(R.layout.anim_bookimageshower, null);
			GestureImageView iv=(GestureImageView) view.findViewById(R.id.imageshow);
			// Asks for the large image; for example ".../small/a.jpg" or ".../medium/a.jpg"
			// becomes ".../large/a.jpg", and every match in the URL is replaced.
			String url=urls.get(i).replace("small", "large");
			url=url.replace("medium", "large");
			ImageLoader.getInstance().displayImage(url,iv, new ImageLoadingListener() {
				public void onLoadingStarted(String arg0, View arg1) {
				}
		
				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
					MyProgressDialogUtil.dismissDialog();
				}
		
				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap localBitmap) {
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
        finish();
    }
	
 
}
