/*
 * Shows a full-screen list of eight fixed appointment-state labels. Tapping a row turns its
 * position into a state flag and hands it to the fragment passed in. It then sends message 1 on
 * the caller's Handler and dismisses the popup. A touch on the root view outside the list
 * dismisses it without changing anything.
 */
package cn.gardalio.yofangmobile.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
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
import cn.gardalio.yofangmobile.activity.fragment.MyAppointmentListTabFragment;

public class SelectAppointmentStatePopupWindow extends PopupWindow implements
		OnClickListener {

	private ListView titleCitySelectLv;
	private ArrayAdapter<String> testAdapter;
	/**
	 * The order of this array matters: a label's index becomes the state flag 0–7, so inserting or
	 * reordering a label changes the flag sent for every label after it.
	 */
	private String[] states = new String[] { "所有客户信息", "报备", "配单",
			"预约", "看房", "认购", "签约", "结佣" };
	private View mMenuView;
	private TextView listTitleTv;

	public SelectAppointmentStatePopupWindow(final Activity context, final Handler handler,
			final MyAppointmentListTabFragment customerTab) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(
				R.layout.yf_appointment_title_select_list, null);
		// Both screen dimensions are used directly as the popup size, so the popup covers the
		// whole screen and its root catches touches anywhere outside the list.
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		titleCitySelectLv = (ListView) mMenuView
				.findViewById(R.id.yf_title_city_select_lv);
		testAdapter = new ArrayAdapter<String>(context, R.layout.yf_city_list_item,
				states);
		titleCitySelectLv.setAdapter(testAdapter);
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

			// Rows handle their own taps, so this fires only for touches on the rest of the root.
			// It closes the popup on the first event of any action and returns true to consume it.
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
				// The switch maps row position n to flag n for 0 through 7, and any other position
				// leaves the default of 0. For example, tapping the fourth row (position 3) sends
				// 3.
				int stateFlag = 0;
				switch (position) {
				case 0:
					stateFlag = 0;
					break;
				case 1:
					stateFlag = 1;
					break;
				case 2:
					stateFlag = 2;
					break;
				case 3:
					stateFlag = 3;
					break;
				case 4:
					stateFlag = 4;
					break;
				case 5:
					stateFlag = 5;
					break;
				case 6:
					stateFlag = 6;
					break;
				case 7:
					stateFlag = 7;
					break;

				default:
					break;
				}
				// The flag is stored before the message is sent, so the handler already sees the
				// new value when it processes message 1.
				customerTab.setStateFlag(stateFlag);
				handler.sendEmptyMessage(1);
				dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

}
