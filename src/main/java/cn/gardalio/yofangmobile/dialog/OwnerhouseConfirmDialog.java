/*
 * Two-choice confirmation dialog with a sure text and a cancel text, each wired by the caller
 * through setSure and setCancel. It uses the MyProgressDialog style at 250 dp wide and is visible
 * once the constructor returns. A click only runs the caller's listener, so the caller must
 * dismiss.
 */
package cn.gardalio.yofangmobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.DensityUtil;

/**
 * 我的房源 确认Dialog弹窗
 * 
 */
public class OwnerhouseConfirmDialog {
	private Context context;
	private AlertDialog aDialog;
	private Window window;
	//是否维护
	private TextView sureTv;
	//取消维护
	private TextView cancelTv;
	public OwnerhouseConfirmDialog(Context context) {
		this.context = context;
		aDialog = new AlertDialog.Builder(context, R.style.MyProgressDialog)
				.create();
		aDialog.show();
		window = aDialog.getWindow();
		// 设置宽高
		WindowManager.LayoutParams lp = window.getAttributes();
		// 250 dp turned into pixels for the screen density; the height follows the content.
		lp.width = DensityUtil.dip2px(context, 250);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setContentView(R.layout.yf_ownerhouse_confirm_dialog);
		initView();
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		sureTv = (TextView) window.findViewById(R.id.yf_ownerhouse_sure_tv);
		cancelTv = (TextView) window.findViewById(R.id.yf_ownerhouse_cancel_tv);
	}

	/**
	 * 设置返回键
	 * 
	 */
	public void setCancelable(boolean cancelable) {
		aDialog.setCancelable(cancelable);
	}

	public void show() {
		aDialog.show();
	}

	public void dismiss() {
		aDialog.dismiss();
	}

	//是否维护房源方法
	public void setSure(View.OnClickListener onClick) {
		// TextViews act as the buttons here; setting a click listener also makes them clickable.
		sureTv.setOnClickListener(onClick);
	}
	
	//取消维护房源点击方法
	public void setCancel(View.OnClickListener onClick) {
		cancelTv.setOnClickListener(onClick);
	}
}
