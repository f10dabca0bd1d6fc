/*
 * Shows four inflated intro pages in the app's own ViewPager widget and plays a "next" arrow
 * animation on each of the first three pages as it is selected. The start button on the fourth
 * page stores an incremented use count in shared preferences, opens LoginActivity and closes the
 * intro. On creation the activity also reads the telephony device ID; if one is returned, it sends
 * that ID and the device type to an install-statistics request on a background task. initPages
 * must run before initView and setListener, because they use the arrow views, the start button and
 * the page list that it creates.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.PagerAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.InstallEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppIntroVerticalActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private ViewPager appIntroVp;
	private List<View> pages;
	private VerticalFragementPagerAdapter mAdapter;
	private ImageView startBtn;
	private SharedPreferences sp;
	/**
	 * Use count read once in onCreate; setFirstUseFlag writes this value plus one, so a stored 0
	 * becomes 1.
	 */
	private int useNum = 0;
	private ImageView t1_next;
	private ImageView t2_next;
	private ImageView t3_next;
	private Animation animationBottom;
	private InstallEngineImpl installEngineImpl;
	private String macId;
	/**
	 * Sent as the "type" field of the install-statistics request.
	 */
	private String deviceType = "android";//手机类别

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_appintro_vertical_activity);
		MainApplication.getInstance().addActivity(this);
		// Both reading and writing use the "isfirstuse" key in this preferences file.
		sp = getSharedPreferences("cn.gardalio.yofangmobile_preferences", Context.MODE_PRIVATE);
		useNum = sp.getInt("isfirstuse", 0);
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Activity.TELEPHONY_SERVICE);
		// May be null or empty on devices without an ID; installMessage checks for both before
		// sending.
		macId = tm.getDeviceId();
		System.out.println("手机IEMI码 : "+macId);
		System.out.println("手机类别 : "+deviceType);
		// Order matters: initView calls animal(0), which needs t1_next, and setListener needs
		// startBtn; both are set only in initPages.
		initPages();
		initView();
		setListener();
		installMessage();
	}

	/**
	 * sets listener:初始化滑动监听器
	 */
	private void setListener() {

		appIntroVp.setOnPageChangeListener(this);

		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Persists the incremented count before leaving.
				setFirstUseFlag();
				Intent intent = new Intent(AppIntroVerticalActivity.this,
						LoginActivity.class);
                // Tells LoginActivity which screen it was entered from.
                intent.putExtra("enterFlag","SplashActivity");
				startActivity(intent);
				// Closes the intro so Back from login does not return here.
				finish();
			}
		});

	}

	/**
	 * 初始化滑动界面 4个
	 */
	private void initPages() {
		pages = new ArrayList<View>();
		
		View view1 = LayoutInflater.from(this).inflate(
				R.layout.yf_appintro_vertical_page1_fragment, null);
		t1_next = (ImageView) view1.findViewById(R.id.t1_next);
		pages.add(view1);
		
		View view2 = LayoutInflater.from(this).inflate(
				R.layout.yf_appintro_vertical_page2_fragment, null);
		t2_next = (ImageView) view2.findViewById(R.id.t2_next);
		pages.add(view2);
		
		View view3 = LayoutInflater.from(this).inflate(
				R.layout.yf_appintro_vertical_page3_fragment, null);
		t3_next = (ImageView) view3.findViewById(R.id.t3_next);
		pages.add(view3);
		
		
		View view4 = LayoutInflater.from(this).inflate(
				R.layout.yf_appintro_vertical_page4_fragment, null);
		startBtn = (ImageView) view4.findViewById(R.id.yf_startExperience_btn);
		// The fourth page has no arrow; it carries only the start button wired in setListener.
		pages.add(view4);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		/* 引导页面 */
		appIntroVp = (ViewPager) findViewById(R.id.yf_appintro_vp);
		mAdapter = new VerticalFragementPagerAdapter();
		appIntroVp.setAdapter(mAdapter);

		// The first page is shown without any selection event, so its arrow animation is started
		// here. This also loads animationBottom, which the later pages reuse.
		animal(0);
	}

	/**
	 * 安装统计
	 * 根据macId进行安装统计
	 */
	private void installMessage(){
		// Skips the request when the device ID is null or empty and only logs the fact.
		if(macId != null && !macId.isEmpty()){
			new MyHttpTask<Object>(this){
	
				@Override
				protected Object doInBackground(Object... objs) {
					// The engine is created and used on the background thread; the result is not
					// read afterwards, because no onPostExecute is overridden.
					installEngineImpl = new InstallEngineImpl();
					
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("type", deviceType);
					requestDataMap.put("macId", macId);
					installEngineImpl.installMessage(requestDataMap, AppIntroVerticalActivity.this);
					
					return null;
				}
				
			}.execute();
		}else{
			System.out.println("macId没有获取到");
		}
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		animal(arg0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	private class VerticalFragementPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page View itself as the key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are inflated once and reused; the same View is added back each time its
			// position is instantiated.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view from the pager; it stays in pages, so it can be re-added
			// later.
			container.removeView((View) object);
		}

	}

	/*
	 * 根据页面位置播放动画
	 */
	private void animal(int currentIndex) {

		switch (currentIndex) {
		case 0:
			// Only case 0 loads the animation; cases 1 and 2 reuse this field, which was already
			// filled by the animal(0) call in initView.
			animationBottom = AnimationUtils.loadAnimation(
					AppIntroVerticalActivity.this, R.anim.tutorail_bottom);
			t1_next.startAnimation(animationBottom);

			break;
		case 1:
			t2_next.startAnimation(animationBottom);

			break;
		case 2:
			t3_next.startAnimation(animationBottom);
			break;

		// Position 3, the start-button page, has no arrow to animate.
		default:
			break;
		}
	}

	/**
	 * 来标记是否是第一次使用 只有是第一次使用,启动首次引导;否则,启动主界面;
	 */
	private void setFirstUseFlag() {
		SharedPreferences.Editor edit = sp.edit();
		// commit writes synchronously, so the count is saved before LoginActivity starts.
		edit.putInt("isfirstuse", useNum + 1);
		edit.commit();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
