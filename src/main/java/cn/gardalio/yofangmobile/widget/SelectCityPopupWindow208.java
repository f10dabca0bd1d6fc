/*
 * Shows a full-screen city picker filled from the caller's list. Tapping a city first shows or
 * hides the work tab's dictionary view: it is shown only for two specific city names and hidden
 * for all others. The tap then writes the city into the caller's TextView, saves it under
 * "location" in shared preferences, refreshes the project tab if one was given, and closes the
 * popup. Touches outside the list close the popup with no change.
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
import cn.gardalio.yofangmobile.activity.fragment.ProjectTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.WorkTabFragment;

import java.util.List;

public class SelectCityPopupWindow208 extends PopupWindow {

	private ListView titleCitySelectLv;
	private ArrayAdapter<String> cityAdapter;
	private SharedPreferences sp;
	private int currentItem;
	private View mMenuView;
	private TextView listTitleTv;

	public SelectCityPopupWindow208(final Activity context,
			OnClickListener itemsOnClick, List<String> cities,
			final TextView cityView, final WorkTabFragment workTabFragment, final ProjectTabFragment projectTab, int currentItem) {
		super(context);
		this.currentItem = currentItem;
		// The preferences file "cn.gardalio.yofangmobile_preferences" is opened with mode 0
		// (MODE_PRIVATE), and the chosen city is saved there.
		sp = context.getSharedPreferences(
				"cn.gardalio.yofangmobile_preferences", 0);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.yf_main_title_cityselect_list,
				null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		// The popup takes the full screen size, so its root receives every touch outside the list.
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

			// Closes the popup on any touch that the list does not consume, and returns true.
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
				String location = cityAdapter.getItem(position);
				// Only an exact string match against the two literal names shows the dictionary.
				// Any other value, including a different spelling, hides it.
				if ("北京".equals(location) || "重庆".equals(location)) {
					// Item clicks arrive on the UI thread, so runOnUiThread runs this at once,
					// before the label text and the preference are updated.
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// getDictionary() is checked for null before use, so the visibility
							// change is skipped when the fragment has no dictionary view.
							// workTabFragment itself must not be null.
							if(workTabFragment.getDictionary() != null){
								workTabFragment.getDictionary().setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(workTabFragment.getDictionary() != null){
								workTabFragment.getDictionary().setVisibility(View.GONE);
							}
						}
					});
				}
				cityView.setText(location);
				Editor edit = sp.edit();
				edit.putString("location", location);
				// The city is committed synchronously before the project tab refreshes, so a
				// refresh that reads "location" sees the new value.
				edit.commit();
				// projectTab may be null, for example when the caller has no project tab; in that
				// case only the label and the preference change.
				if(projectTab != null){
					projectTab.freshFragment();
				}
				dismiss();
			}
		});
	}


}
