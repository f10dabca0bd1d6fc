/*
 * Shows a fixed-width dialog with two rows, modify and delete, whose click actions the caller
 * supplies through Modify and Delete. The dialog is already showing when the constructor returns,
 * and a row does nothing until its listener is attached. The class doesn't dismiss on a click, so
 * callers call dismiss themselves.
 */
package cn.gardalio.yofangmobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.DensityUtil;

public class MyCustomerOperationDialog {

	private Context context;
	private AlertDialog aDialog;
	private Window window;

	private LinearLayout modifyLl;

	private LinearLayout deleteLl;

	public MyCustomerOperationDialog(Context context) {
		this.context = context;
		aDialog = new AlertDialog.Builder(context, R.style.MyHousingDialog)
				.create();
		aDialog.show();
		window = aDialog.getWindow();
		// 设置宽高
		WindowManager.LayoutParams lp = window.getAttributes();
		// 250 dp converted to pixels for the screen density; the height follows the content.
		lp.width = DensityUtil.dip2px(context, 250);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setContentView(R.layout.yf_mycustomer_operation_dialog);
		initView();
	}

	/*
	 * 初始化控件
	 */
	private void initView() {

		modifyLl = (LinearLayout) window
				.findViewById(R.id.yf_mycustomer_modify_ll);

		deleteLl = (LinearLayout) window
				.findViewById(R.id.yf_mycustomer_delete_ll);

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

	// 修改
	public void Modify(View.OnClickListener onClick) {
		// A view holds one click listener, so a second call replaces the first.
		modifyLl.setOnClickListener(onClick);
	}

	// 删除
	public void Delete(View.OnClickListener onClick) {
		deleteLl.setOnClickListener(onClick);
	}
}
