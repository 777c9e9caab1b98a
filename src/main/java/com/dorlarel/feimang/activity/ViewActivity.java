/*
 * Hosts two tabs, Books and StudyRoom, each running its own activity. Two custom views act as the
 * tab buttons, and each click switches the tab and moves the selected highlight. The first time
 * the screen is created, a full-screen guide image is added to the window. Tapping the image
 * removes it; otherwise onDestroy removes it. The search button opens the book search screen.
 */
package com.dorlarel.feimang.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.dorlarel.feimang.Baseclass.ActivityDestroyTabActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.util.MyBitMapUtil;
import com.dorlarel.feimang.util.ScreenUtils;

public class ViewActivity extends ActivityDestroyTabActivity implements View.OnClickListener {
	private TabHost tabHost;
	/**
	 * Refers to the guide image only while it is attached to the window and is null otherwise, so
	 * onDestroy removes it only when needed.
	 */
	private ImageView guideView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        initContentView();
        showGuide();
        // The flag is read from the intent of the parent activity that hosts this screen, or from its
        // own intent when it runs alone. When it is true, the StudyRoom tab (index 1) opens and the
        // highlight moves to it.
        Boolean showStudyRoom = (getParent() != null ? getParent() : this).getIntent().getBooleanExtra("boolean", false);
        if(showStudyRoom) {
        	tabHost.setCurrentTab(1);
        	findViewById(R.id.Books).setSelected(false);
    		findViewById(R.id.StudyRoom).setSelected(true);
        }
    }
    
    private void showGuide() {
         final WindowManager windowManager =getWindowManager();
    	 final ImageView showImage = new ImageView(this);
         ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
         showImage.setLayoutParams(lp);
         showImage.setScaleType(ImageView.ScaleType.FIT_XY);
         Bitmap bitmap = MyBitMapUtil.readBitmap(this, R.drawable.guid_view);
         showImage.setImageBitmap(bitmap);
         WindowManager.LayoutParams params = new WindowManager.LayoutParams();
         params.width = ScreenUtils.getScreenWidth(this);
         params.height = ScreenUtils.getScreenHeight(this);
         params.alpha = 80;
         SharedPreferences settings =getSharedPreferences("view", MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
		 // With no stored "first" value, the guide has never been shown. Saving "yes" first means
		 // the guide appears only on the first launch for this app's stored data.
		 if(settings.getString("first", "").equals("")){ 
		  // 添加View 表示显示到窗口中
		   editor.putString("first", "yes");
		   // commit writes synchronously, so the flag is saved before the view is added.
		   editor.commit();
		   windowManager.addView(showImage, params);
		   guideView = showImage;
		 } 
		// 为图片添加点击事件
		 showImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clearing the field after removal stops onDestroy from removing the same view a
				// second time.
				windowManager.removeView(showImage);
				guideView = null;
			}
         });
    }
    
    private void initContentView() {
    	findViewById(R.id.search).setOnClickListener(this);
    	tabHost = getTabHost();
		// Tabs are added in order, so Books is index 0 and StudyRoom is index 1, matching the
		// setCurrentTab calls in onCreate and onClick.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("Books").
				setContent(new Intent(this, BooksActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("StudyRoom").
				setContent(new Intent(this, StudyRoomActivity.class)));

		findViewById(R.id.Books).setOnClickListener(this);
		// Books starts highlighted because tab 0 is shown first.
		findViewById(R.id.Books).setSelected(true);
		findViewById(R.id.StudyRoom).setOnClickListener(this);
    }
    
    @Override
    public void onDestroy() {
    	if (guideView != null) {
    		// removeViewImmediate detaches the guide before the activity's window goes away.
    		getWindowManager().removeViewImmediate(guideView);
    		guideView = null;
    	}
    	super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    	// Back is handed to the parent activity that hosts this tab screen, if there is one.
    	if (getParent() != null) {
    		this.getParent().onBackPressed();
    	} else {
    		super.onBackPressed();
    	}
    }

	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The two tab buttons set selected on one view and clear it on the other, so exactly
			// one stays highlighted.
			case R.id.search:
			    this.startActivity(new Intent(this, SearchBooksActivity.class));
			    break;
			case R.id.Books:
			    tabHost.setCurrentTab(0);
			    findViewById(R.id.Books).setSelected(true);
			    findViewById(R.id.StudyRoom).setSelected(false);
			    break;
			case R.id.StudyRoom:
			    tabHost.setCurrentTab(1);
			    findViewById(R.id.Books).setSelected(false);
			    findViewById(R.id.StudyRoom).setSelected(true);
			    break;
			default:
				break;
		}
	}
}
