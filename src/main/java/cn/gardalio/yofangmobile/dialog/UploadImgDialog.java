/*
 * Wraps an AlertDialog that the constructor builds and shows at once, 250 dp wide, with a custom
 * layout holding a title, two message rows, a back row and two checkboxes. The setters fill in the
 * texts and attach the caller's click listeners to the views found in initView. The class handles
 * no clicks itself, so every action comes through those listeners, and dismiss must be called by
 * the caller.
 */
package cn.gardalio.yofangmobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.DensityUtil;

public class UploadImgDialog {
	private Context context;
	private AlertDialog aDialog;
	private Window window;
	private LinearLayout btnLayoutLl;
	private TextView btnLayoutTv;
	private LinearLayout uploadimgLl;
	private TextView uploadimgTv;
	private LinearLayout tuiguangLl;
	private TextView tuiguangTv;
	private TextView titleTv;
	private CheckBox manCk;
	private CheckBox womanCk;
	   
	public UploadImgDialog(Context context) {

		this.context = context;
		aDialog = new AlertDialog.Builder(context, R.style.MyProgressDialog).create();
		// The dialog is shown before its window is customised, because an AlertDialog installs its
		// own layout when first shown and would replace content set earlier.
		aDialog.show();
		window = aDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The width is 250 dp passed through DensityUtil.dip2px, and the height wraps the content.
		params.width = DensityUtil.dip2px(context, 250.0F);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setContentView(R.layout.yf_cooperation_uploadimg_dialog);
		// Views are looked up through the window only after setContentView, so every field is
		// filled once the constructor returns.
		initView();
	}
	private void initView() {
		btnLayoutLl = (LinearLayout) window.findViewById(R.id.yf_cooperation_back_ll);
		btnLayoutTv = (TextView) window.findViewById(R.id.yf_cooperation_back_tv);
		uploadimgLl = (LinearLayout) window.findViewById(R.id.yf_cooperation_uploadimg_ll);
		uploadimgTv = (TextView) window.findViewById(R.id.yf_dialog_msg_tv1);
		tuiguangLl = (LinearLayout) window.findViewById(R.id.yf_cooperation_tuiguang_ll);
		tuiguangTv = (TextView) window.findViewById(R.id.yf_dialog_msg_tv2); // 发送
		titleTv = (TextView) window.findViewById(R.id.yf_dialog_title_tv); // 标题
		manCk = (CheckBox) window.findViewById(R.id.yf_personal_man_ck);
		womanCk = (CheckBox) window.findViewById(R.id.yf_personal_woman_ck);
	}
	
	public void setTitle(int resId) {
		titleTv.setText(resId);
	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}

	public void setMessage1(int resId) {
		uploadimgTv.setText(resId);
	}

	public void setMessage1(String message) {
		uploadimgTv.setText(message);
	}

	public void setMessage2(int resId) {
		tuiguangTv.setText(resId);
	}

	public void setMessage2(String message) {
		tuiguangTv.setText(message);
	}
	
	public void setCancelable(boolean flag) {
		aDialog.setCancelable(flag);
	}
	
	public void show() {
		aDialog.show();
	}
	
	public void dismiss() {
		aDialog.dismiss();
	}

	public CheckBox getManCk() {
		return manCk;
	}

	public CheckBox getWomanCk() {
		return womanCk;
	}

	/**
	 * Replaces only the stored reference; the checkbox on screen stays the one found in initView.
	 */
	public void setManCk(CheckBox manCk) {
		this.manCk = manCk;
	}

	public void setWomanCk(CheckBox womanCk) {
		this.womanCk = womanCk;
	}

	/**
	 * The listener goes on the whole row, so a tap anywhere in it fires it, while setSend attaches
	 * to the text view alone.
	 */
	public void setAddpic(String string, View.OnClickListener onclicklistener) {
		uploadimgTv.setText(string);
		uploadimgLl.setOnClickListener(onclicklistener);
	}

	public void setSend(String string, View.OnClickListener onclicklistener) {
		tuiguangTv.setText(string);
		tuiguangTv.setOnClickListener(onclicklistener);
	}

	/**
	 * Like setAddpic, the click target is the surrounding row rather than its text.
	 */
	public void setBack(String string, View.OnClickListener onclicklistener) {
		btnLayoutTv.setText(string);
		btnLayoutLl.setOnClickListener(onclicklistener);
	}

}
