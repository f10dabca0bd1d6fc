/*
 * Shows a full-screen city picker filled from the caller's list. Tapping a city writes it into the
 * caller's TextView and saves it under "location" in the shared preferences file. It then starts a
 * background request for ad schedules and closes the popup. When that request finishes with error
 * code 1, the result is saved under "adSchedulings_applunbo" and the main activity's home tab, if
 * it exists, is asked to refresh its rotating banner. Touches outside the list close the popup
 * without any change.
 */
package cn.gardalio.yofangmobile.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.SourceEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityPopupWindow extends PopupWindow {

	private ListView titleCitySelectLv;
	private ArrayAdapter<String> cityAdapter;
	/**
	 * The preferences file "cn.gardalio.yofangmobile_preferences" is opened with mode 0
	 * (MODE_PRIVATE). The city choice and the banner data are both stored here.
	 */
	private SharedPreferences sp;
	private View mMenuView;

	private TextView listTitleTv;

	public SelectCityPopupWindow(Activity context,
			OnClickListener itemsOnClick, List<String> cities,
			final TextView cityView) {
		super(context);
		sp = context.getSharedPreferences(
				"cn.gardalio.yofangmobile_preferences", 0);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.yf_main_title_cityselect_list,
				null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		// The screen width and height become the popup size, so the popup is full screen.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		titleCitySelectLv = (ListView) mMenuView
				.findViewById(R.id.yf_title_city_select_lv);
		cityAdapter = new ArrayAdapter<String>(context,
				R.layout.yf_city_list_item, cities);
		titleCitySelectLv.setAdapter(cityAdapter);
		listTitleTv = (TextView) mMenuView
				.findViewById(R.id.yf_title_city_select_list_tv);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(h);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.ShowPopupStyleRight1);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听,任意触摸即销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			// Fires for touches that the list rows do not handle. It closes the popup and returns
			// true.
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});

		listTitleTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		titleCitySelectLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter returns the tapped city string, and the same value goes to the label
				// and to the preference.
				String location = cityAdapter.getItem(position);
				cityView.setText(location);
				Editor edit = sp.edit();
				edit.putString("location", location);
				// commit() writes synchronously before updateAppLunboInfo runs, so anything that
				// reads "location" while the request is built already sees the new city.
				edit.commit();
				updateAppLunboInfo();
				
				dismiss();
			}
		});
	}
	
	/**
	 * doInBackground builds the request map and calls the engine. onPostExecute runs afterwards
	 * and checks the engine's error code. The engine instance connects the two steps.
	 */
	private void updateAppLunboInfo(){
		new MyHttpTask<Object>(MainApplication.applicationContext) {

			// This field is created in doInBackground and read in onPostExecute, so it exists only
			// once the background step has started.
			private SourceEngineImpl sourceEngineImpl;

			@Override
			protected Object doInBackground(Object... objs) {
				sourceEngineImpl = new SourceEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", MainApplication.getInstance()
						.getUserName());
				requestDataMap.put("city",
						CommonUtils.appCity(MainApplication.applicationContext));
				// "location", "device" and "version" are sent alongside the user id and current
				// city. The first two are fixed values here.
				requestDataMap.put("location", "5");
				requestDataMap.put("device", "1");
				requestDataMap.put("version",
						CommonUtils.getAppVersion(MainApplication.applicationContext));
				sourceEngineImpl.getAdSchedulingsInfo(requestDataMap,
						MainApplication.applicationContext);
				return null;
			}

			@Override
			protected void onPostExecute(Object objs) {
				// Only error code 1 overwrites the stored ad schedules. Any other code leaves the
				// previous value and skips the refresh.
				if (sourceEngineImpl.getErrorCode() == 1) {
					Editor edit = sp.edit();
					edit.putString("adSchedulings_applunbo", sourceEngineImpl.getAdSchedulings());
					edit.commit();
					// Both references are checked for null, so when the main screen or its home
					// tab is not present the new data is only stored, to be read later.
					if (MainActivity.instance != null && MainActivity.instance.homeTab != null) {
						MainActivity.instance.homeTab.refreshLunbo();
					}
				}
			}
		}.execute();
	}

}
