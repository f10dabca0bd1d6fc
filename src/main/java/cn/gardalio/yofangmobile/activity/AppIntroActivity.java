/*
 * Runs a first-launch intro made of three fragment pages in a standard ViewPager, with a row of
 * dots below showing which page is current. onCreate builds the page list first, since both the
 * adapter and the dot count read it. It then finds the pager and the dot container, adds one dot
 * per page, and finally hooks a page-change listener that moves the enabled state to the dot whose
 * index matches the selected page. The activity registers itself with MainApplication on creation
 * and unregisters in finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.fragment.AppIntroPage1Fragment;
import cn.gardalio.yofangmobile.activity.fragment.AppIntroPage2Fragment;
import cn.gardalio.yofangmobile.activity.fragment.AppIntroPage3Fragment;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class AppIntroActivity extends FragmentActivity{

	private ViewPager appIntroVp ;
	/**
	 * Holds the intro fragments; the adapter shares this same list, and its size sets how many
	 * dots are drawn.
	 */
	private List<Fragment> pages ;
	/**
	 * Dot container; child i stands for page i, which onPageSelected relies on when it indexes by
	 * position.
	 */
	private ViewGroup pageFlagVg ;
	private View currentPagePoint ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_appintro_activity);
		// Paired with removeActivity in finish, so the application-wide list only ever holds this
		// activity while it is alive.
		MainApplication.getInstance().addActivity(this) ;
		// Must run before initView and initPageFlag, because the adapter and the dot loop both
		// read pages.
		initPages() ;
		initView() ;
		initPageFlag();
		setListener() ;
	}

	private void setListener() {
		appIntroVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Disables every dot and then enables only the selected one, so exactly one dot is
				// shown active; e.g. moving to page 2 leaves only child 2 enabled.
				for(int i = 0 ; i < pageFlagVg.getChildCount() ; i++){
					pageFlagVg.getChildAt(i).setEnabled(false);
				}
				pageFlagVg.getChildAt(position).setEnabled(true);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	/**
	 * 初始化引导页面集合
	 */
	private void initPages() {
		pages = new ArrayList<Fragment>() ;
		pages.add(new AppIntroPage1Fragment()) ;
		pages.add(new AppIntroPage2Fragment()) ;
		// Only the last page gets the activity passed in.
		pages.add(new AppIntroPage3Fragment(this)) ;
	}
	
	/**
	 * 初始化UI
	 */
	private void initView(){
		/* 引导页面 */
		appIntroVp = (ViewPager) findViewById(R.id.yf_appintro_vp) ;
		// The adapter keeps a reference to this list rather than its own copy, so getCount and
		// getItem follow the activity's pages.
		appIntroVp.setAdapter(new IntroVpAdapter(getSupportFragmentManager(), pages)) ;
		/* 页面标志 */
		pageFlagVg = (LinearLayout) findViewById(R.id.yf_appintro_pageflag_ll) ;
	}
	
	/**
	 * 初始化页面标志
	 */
	private void initPageFlag() {
		// Clears any children already in the layout, so the dot count equals the page count.
		pageFlagVg.removeAllViews();
		for (int i = 0; i < pages.size(); i++) {
			View view = new View(this);
			// 单位dp,代码中dp要转成像素
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(this, 7), DensityUtil.dip2px(this, 7));
			// 设置左右margin
			lp.leftMargin = DensityUtil.dip2px(this, 7);
			// With 7dp on each side, neighbouring 7dp dots sit 14dp apart.
			lp.rightMargin = DensityUtil.dip2px(this, 7);
			view.setLayoutParams(lp);

			// 设置默认的背景为非enable状态
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.yf_appintro_pageflag_selector));

			// enable为false
			view.setEnabled(false);

			pageFlagVg.addView(view);
		}
		// 点的回显
		pageFlagVg.getChildAt(0).setEnabled(true);
		// Page 0 is shown first, so its dot starts enabled; getChildAt(0) needs at least one page
		// in the list.
		currentPagePoint = pageFlagVg.getChildAt(0);
	}
	
	@Override
	public void finish() {
		// Unregisters before the normal finish, matching addActivity in onCreate.
		MainApplication.getInstance().removeActivity(this) ;
		super.finish();
	}
	
	
	/**
	 * 引导页适配器
	 *
	 */
	private class IntroVpAdapter extends FragmentPagerAdapter{

		private List<Fragment> pages ;
		
		public IntroVpAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public IntroVpAdapter(FragmentManager fm, List<Fragment> pages) {
			super(fm);
			this.pages = pages ;
		}


		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}
		
	}

}
