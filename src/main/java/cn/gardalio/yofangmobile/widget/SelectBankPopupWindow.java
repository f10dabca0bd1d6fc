/*
 * Shows a full-screen list of the bank names supplied by the caller. Tapping a row copies that
 * name into the caller's TextView and closes the popup. A touch anywhere else on the root view
 * closes it and leaves the text unchanged. Nothing is stored or returned beyond the text written
 * into the given view.
 */
package cn.gardalio.yofangmobile.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;

public class SelectBankPopupWindow extends PopupWindow {

	private ListView titleBankSelectLv;
	private ArrayAdapter<String> bankAdapter;
	private View mMenuView;
	private TextView listTitleTv;

	/**
	 * The banknames array backs the adapter directly, so its order is the display order. An empty
	 * array shows an empty list, which can only be closed by touching outside.
	 */
	public SelectBankPopupWindow(Activity context, String[] banknames, final TextView bankView) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(
				R.layout.yf_bankselect_list, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		// The width and height together make the popup fill the screen, which lets the root view
		// catch every touch outside the list.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		titleBankSelectLv = (ListView) mMenuView
				.findViewById(R.id.yf_title_bank_select_lv);
		bankAdapter = new ArrayAdapter<String>(context, R.layout.yf_city_list_item,
				banknames);
		titleBankSelectLv.setAdapter(bankAdapter);
		listTitleTv = (TextView) mMenuView
				.findViewById(R.id.yf_title_bank_select_list_tv);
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

			// This closes the popup on any touch that reaches the root, and it returns true to
			// consume it.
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

		titleBankSelectLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem(position) returns the array element shown in the tapped row, so the text
				// written is exactly the string the caller supplied.
				String location = bankAdapter.getItem(position);
				bankView.setText(location);
				dismiss();
			}
		});
	}

}
