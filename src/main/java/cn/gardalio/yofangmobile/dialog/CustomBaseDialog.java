/*
 * Builds a centred, fixed-width message dialog on an AlertDialog whose window content is replaced
 * by an inflated layout, then lets callers fill in a title, a message and any number of buttons.
 * The constructor shows the dialog at once and only then looks up the layout's views, so every
 * setter must run after construction and writes straight into those views. The three button
 * methods each append an equal-weight button to one row, so buttons appear left to right in the
 * order the methods are called.
 */
package cn.gardalio.yofangmobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.DensityUtil;

/**
 * 项目关注设置对话框
 * 
 */
public class CustomBaseDialog {
	private Context context;
	private LinearLayout btnLayoutLl;
	private AlertDialog aDialog;
	private Window window;
	private TextView titleTv;
	private TextView msgTv;

	/**
	 * 项目关注设置页构造方法
	 * 
	 */
	public CustomBaseDialog(Context context) {
		this.context = context;
		// The dialog takes its look from the MyProgressDialog style, not from the default
		// AlertDialog theme.
		aDialog = new AlertDialog.Builder(context, R.style.MyProgressDialog)
				.create();
		// The width, gravity and content below are applied after show(), and initView then finds
		// its views in that content, so the dialog is already visible when the constructor
		// returns.
		aDialog.show();
		window = aDialog.getWindow();
		// 设置宽高
		WindowManager.LayoutParams lp = window.getAttributes();
		// 300 dp is turned into pixels for the screen density, so the width keeps the same
		// physical size on any device; the height follows the content.
		lp.width = DensityUtil.dip2px(context, 300);
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.setContentView(R.layout.yf_projectsubscriptionsetting_dialog);
		initView();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		btnLayoutLl = (LinearLayout) window
				.findViewById(R.id.yf_dialog_btnlayout_ll);
		titleTv = (TextView) window.findViewById(R.id.yf_dialog_title_tv);
		msgTv = (TextView) window.findViewById(R.id.yf_dialog_msg_tv);
	}

	public void setTitle(int resid) {
		titleTv.setText(resid);
	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}

	public void setMessage(int resid) {
		msgTv.setText(resid);
	}

	public void setMessage(String msg) {
		msgTv.setText(msg);
	}

	public void setPositiveButton(String btnText, View.OnClickListener onClick) {
		Button btn = new Button(context);
		// Width 0 with weight 1 makes the row split its width equally among all added buttons:
		// with three buttons each gets a third, less the 2-pixel side margins, since setMargins
		// takes pixels.
		LayoutParams btnparams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		btnparams.weight = 1;
		btnparams.setMargins(2, 0, 2, 0);
		btn.setLayoutParams(btnparams);
		btn.setBackgroundResource(R.drawable.yf_login_ok_selector);
		btn.setText(btnText);
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(14);
		btn.setOnClickListener(onClick);
		// Each call adds another button and nothing is replaced, so calling the same method twice
		// gives two buttons.
		btnLayoutLl.addView(btn);
	}

	/**
	 * Styled, sized and placed exactly like the positive button; only the call order decides where
	 * it appears.
	 */
	public void setNeutralButton(String btnText, View.OnClickListener onClick) {
		Button btn = new Button(context);
		LayoutParams btnparams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		btnparams.weight = 1;
		btnparams.setMargins(2, 0, 2, 0);
		btn.setLayoutParams(btnparams);
		btn.setBackgroundResource(R.drawable.yf_login_ok_selector);
		btn.setText(btnText);
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(14);
		btn.setOnClickListener(onClick);
		btnLayoutLl.addView(btn);
	}

	/**
	 * Same styling as the other two button methods; the name doesn't change look or position.
	 */
	public void setNegativeButton(String btnText, View.OnClickListener onClick) {
		Button btn = new Button(context);
		LayoutParams btnparams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		btnparams.weight = 1;
		btnparams.setMargins(2, 0, 2, 0);
		btn.setLayoutParams(btnparams);
		btn.setBackgroundResource(R.drawable.yf_login_ok_selector);
		btn.setText(btnText);
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(14);
		btn.setOnClickListener(onClick);
		btnLayoutLl.addView(btn);
	}

	public void setCancelable(boolean cancelable) {
		aDialog.setCancelable(cancelable);
	}

	public void show() {
		aDialog.show();
	}

	public void dismiss() {
		aDialog.dismiss();
	}

}
