/*
 * Hosts two embedded tab screens and a button that opens SelectOneBookActivity, and on the first
 * launch only covers the window with a full-screen guide picture. onCreate builds the tabs before
 * showGuide runs. Tab 0 shows AllPeopleActivity and tab 1 shows AtttentionPeopleActivity, and
 * onClick switches between them while keeping the two header buttons' selected states opposite.
 * The guide overlay is held in guideImage so that either a tap or onDestroy can remove it. Back
 * presses go to the parent activity that contains this one.
 */
package com.dorlarel.feimang.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.dorlarel.feimang.Baseclass.ActivityDestroyTabActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.util.MyBitMapUtil;
import com.dorlarel.feimang.util.ScreenUtils;

public class AllTakeBooksActivity extends ActivityDestroyTabActivity implements View.OnClickListener {

    private TabHost tabHost;
    /**
     * Overlay currently attached to the window manager, or null once it has been removed or was
     * never shown; onDestroy uses it to detach a guide still on screen.
     */
    private ImageView guideImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alltakebooks);
        initContentView();
        showGuide();
    }

    private void showGuide() {
        final WindowManager windowManager=getWindowManager();

        final ImageView showImage=new ImageView(this);


        ActionBar.LayoutParams params=new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        showImage.setLayoutParams(params);
        showImage.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap bitmap= MyBitMapUtil.readBitmap(this,R.drawable.guid_take);
        showImage.setImageBitmap(bitmap);

        WindowManager.LayoutParams windowsParams=new WindowManager.LayoutParams();
        windowsParams.width= ScreenUtils.getScreenWidth(this);
        windowsParams.height=ScreenUtils.getScreenHeight(this);
        windowsParams.alpha=80;

        // First-run flag: an empty "first" value in the "alltake" preferences means the guide has
        // not been shown yet. The value is then stored as "yes" with commit and the overlay goes
        // up; every later launch returns here without adding it.
        SharedPreferences spf = getSharedPreferences("alltake", MODE_PRIVATE);
        SharedPreferences.Editor editor= spf.edit();
        String str=spf.getString("first", "");
        if(str.equals("")){
            editor.putString("first","yes");
            editor.commit();
        }else{
            return;
        }


        // The overlay is added straight to the window manager at full screen size. A tap on the
        // image removes it, as does destroying this screen.
        windowManager.addView(showImage,windowsParams);
        guideImage=showImage;

        showImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(showImage);
                guideImage=null;
            }
        });
    }

    private void initContentView() {
        findViewById(R.id.attenPeople).setOnClickListener(this);
        findViewById(R.id.allPeople).setOnClickListener(this);
        findViewById(R.id.takePhoto).setOnClickListener(this);

        tabHost = getTabHost();

        // The order of addTab fixes the indices used in onClick: spec1 (AllPeopleActivity) becomes
        // tab 0 and spec2 (AtttentionPeopleActivity) becomes tab 1.
        TabHost.TabSpec spec1 = tabHost.newTabSpec("tab1").setIndicator("attenPeople").setContent(new Intent(AllTakeBooksActivity.this, AllPeopleActivity.class));
        TabHost.TabSpec spec2 = tabHost.newTabSpec("tab2").setIndicator("allPeople").setContent(new Intent(AllTakeBooksActivity.this, AtttentionPeopleActivity.class));
        tabHost.addTab(spec1);
        tabHost.addTab(spec2);

        // The first added tab is current, so the allPeople button is marked selected to match tab
        // 0.
        findViewById(R.id.allPeople).setSelected(true);
    }

    @Override
    protected void onDestroy() {
        if(guideImage!=null){
            // removeViewImmediate detaches the overlay synchronously, before the activity goes
            // away. It only runs while guideImage is non-null, so a guide already dismissed by a
            // tap is not removed twice.
            getWindowManager().removeViewImmediate(guideImage);
            guideImage=null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // This activity runs inside a parent activity, so back is passed up to that parent.
        getParent().onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attenPeople:
                // attenPeople shows tab 1 (AtttentionPeopleActivity) and allPeople shows tab 0
                // (AllPeopleActivity); the pair of setSelected calls keeps exactly one header
                // button marked.
                tabHost.setCurrentTab(1);
                findViewById(R.id.attenPeople).setSelected(true);
                findViewById(R.id.allPeople).setSelected(false);
                break;
            case R.id.allPeople:
                tabHost.setCurrentTab(0);
                findViewById(R.id.attenPeople).setSelected(false);
                findViewById(R.id.allPeople).setSelected(true);
                break;
            case R.id.takePhoto:
                Intent intent = new Intent(AllTakeBooksActivity.this, SelectOneBookActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


}
