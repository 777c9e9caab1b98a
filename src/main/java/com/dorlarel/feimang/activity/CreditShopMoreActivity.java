/*
 * Shows two pages of CreditShopMoreFragment in a ViewPager under two tab views, with a bottom line
 * that slides under the tabs as the pager scrolls. Choosing a page, by swiping or through onClick,
 * moves the selected state between the tabs. Index 0 pairs with the gift_books tab and index 1
 * with hq_collections. initData must run before initView, because the pager adapter reads
 * mFragments as soon as it is set.
 */
package com.dorlarel.feimang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorlarel.feimang.Baseclass.MyBaseFragmentActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.CreditShopMoreFragment;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

public class CreditShopMoreActivity extends MyBaseFragmentActivity implements View.OnClickListener{
	private ViewPager mViewPager;
	/**
	 * Width in pixels of the bottom line, also used as the distance the line moves per page.
	 */
	private int mTitleBLineWidth;
	private View mTitleBLine;
	private View mHD_Collections;
	private View mGift_Books;
	private ArrayList<Fragment> mFragments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}
	private void initData(){
		mFragments=new ArrayList<Fragment>();
		// The list index, not the constructor argument, decides the page: argument 1 is page 0 and
		// argument 2 is page 1.
		mFragments.add(new CreditShopMoreFragment(1));
		mFragments.add(new CreditShopMoreFragment(2));
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		setContentView(R.layout.activity_credithopmore);
		
		mHD_Collections =findViewById(R.id.hq_collections);
		mGift_Books =findViewById(R.id.gift_books);
		mTitleBLine  =findViewById(R.id.bottom_line);
		mTitleBLineWidth=MyApplicationUtil.dp2px(70);//线条的宽度是70dp
		//设置线条的宽度是70dp
		mTitleBLine.getLayoutParams().width=mTitleBLineWidth;
		mTitleBLine.requestLayout();
		
		mViewPager=(ViewPager)findViewById(R.id.viewpager);
		mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}
			@Override
			public Fragment getItem(int pos) {
				// Returns the prebuilt instances from mFragments rather than creating new ones.
				return mFragments.get(pos);
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mGift_Books.setSelected(position==0);
				mHD_Collections.setSelected(position==1);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
				// The line follows the drag continuously: with a line width of 140 px, position 0
				// and offset 0.5 give 70 px, and a full move to page 1 gives 140 px.
				float tagerX=(position + positionOffset) * mTitleBLineWidth;
				// Zero duration makes each scroll callback place the line at once, with no
				// animation lag.
				mTitleBLine.animate().translationX(tagerX).setDuration(0);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:{
				onBackPressed();
				break;
			}
			case R.id.hq_collections:{
				//更改选中的状态
				mHD_Collections.setSelected(true);
				mGift_Books.setSelected(false);
				//切换ViewPager
				mViewPager.setCurrentItem(1);
				break;
			}
			case R.id.gift_books:{
				//更改选中的状态
				mHD_Collections.setSelected(false);
				mGift_Books.setSelected(true);
				//切换ViewPager
				mViewPager.setCurrentItem(0);
				break;
			}
		}
	}
}
