/*
 * Action menu for one housing listing, with edit, on/off shelf, modify, follow-up, cooperation and
 * delete rows, each wired by the caller through its own method. The two constructor flags are read
 * once in initView and set the on/off and cooperation labels and whether the edit row shows, so a
 * changed listing needs a new dialog. As in the other menus, the dialog shows during construction
 * and a row click only runs the caller's listener.
 */
package cn.gardalio.yofangmobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.DensityUtil;

/**
 * 我的房源操作dialog
 * 
 */
public class MyhousingOperationDialog {

	private Context context;
	private AlertDialog aDialog;
	private Window window;

	private LinearLayout updateLl;

	private View updateSpliteV;

	private LinearLayout onoffLl;

	private TextView onoffTv;

	private LinearLayout modifyLl;

	private LinearLayout followUpLl;
	
	private LinearLayout cooperationLl;
	private TextView cooperationTv;

	private LinearLayout deleteLl;
	// 上架
	private boolean publishFlag;
	//发布合作
	private boolean publishCooperationFlag;
	/**
	 * 构造方法
	 * 
	 */
	public MyhousingOperationDialog(Context context,boolean publishFlag,boolean publishCooperationFlag) {
		this.context = context;
		// Both flags are stored before show and initView, which read them; assigning them later
		// would leave the labels at the values for false.
		this.publishFlag=publishFlag;
		this.publishCooperationFlag=publishCooperationFlag;
		aDialog = new AlertDialog.Builder(context, R.style.MyHousingDialog)
				.create();
		aDialog.show();
		window = aDialog.getWindow();
		// 设置宽高
		WindowManager.LayoutParams lp = window.getAttributes();
		// 250 dp turned into pixels for the screen density.
		lp.width = DensityUtil.dip2px(context, 250);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setContentView(R.layout.yf_myhousing_operation_dialog);
		initView();
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		
		updateLl = (LinearLayout) window
				.findViewById(R.id.yf_dialog_myhousing_update_ll);

		updateSpliteV = window.findViewById(R.id.yf_update_splite_v);

		onoffLl = (LinearLayout) window.findViewById(R.id.yf_myhousing_on_off_ll);

		onoffTv = (TextView) window.findViewById(R.id.yf_dialog_msg_tv2);

		
		// True shows 下架 and the edit row with its divider; false shows 上架 and hides both with
		// GONE, so they take no space and the dialog gets shorter.
		if(publishFlag){
			
			onoffTv.setText("下架");
			
			updateLl.setVisibility(LinearLayout.VISIBLE);
			
			updateSpliteV.setVisibility(LinearLayout.VISIBLE);
		
		}else{
			
			onoffTv.setText("上架");

			updateLl.setVisibility(LinearLayout.GONE);

			updateSpliteV.setVisibility(LinearLayout.GONE);
		
		}
		
		
		
		modifyLl = (LinearLayout) window
				.findViewById(R.id.yf_myhousing_modify_ll);
		
		
		followUpLl = (LinearLayout) window.findViewById(R.id.yf_follow_up_ll);
		
		cooperationLl= (LinearLayout) window
				.findViewById(R.id.yf_myhousing_cooperation_ll);
		
		cooperationTv= (TextView) window
				.findViewById(R.id.yf_dialog_msg_tv4);
		// Only the label changes; the listener given to Cooperation gets clicks whichever text
		// shows.
		if (publishCooperationFlag) {
			cooperationTv.setText("取消合作");
		}else{
			cooperationTv.setText("发布合作");
		}
		
		deleteLl = (LinearLayout) window
				.findViewById(R.id.yf_myhousing_delete_ll);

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

	// 编辑
	public void Update(View.OnClickListener onClick) {
		// Update can be wired even when the row is GONE; it just can't be clicked then.
		updateLl.setOnClickListener(onClick);
	}
	// 上下架
	public void OnOff(View.OnClickListener onClick) {
		onoffLl.setOnClickListener(onClick);
	}

	// 修改
	public void Modify(View.OnClickListener onClick) {
		modifyLl.setOnClickListener(onClick);
	}
	//跟进
	public void FollowUp(View.OnClickListener onClick) {
		followUpLl.setOnClickListener(onClick);
		
	}
	
	// 合作
	public void Cooperation(View.OnClickListener onClick) {
		cooperationLl.setOnClickListener(onClick);
	}
	
	// 删除
	public void Delete(View.OnClickListener onClick) {
		deleteLl.setOnClickListener(onClick);
	}
}
