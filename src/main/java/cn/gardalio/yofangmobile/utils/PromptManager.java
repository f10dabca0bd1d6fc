/*
 * Static helpers for user-facing UI: a shared progress dialog, a no-network dialog that opens
 * system settings, an exit confirmation that stops background work and kills the process, error
 * dialogs and toasts. The progress dialog lives in one static field. Each showProgressDialog call
 * replaces that reference, and closeProgressDialog and isProgressDialogShow act only on the most
 * recent dialog.
 */
package cn.gardalio.yofangmobile.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dbHelper.UserInfoDbOpenHelper;
import cn.gardalio.yofangmobile.dialog.ErrorDialog;
import cn.gardalio.yofangmobile.dialog.ProgressDialog;
import cn.gardalio.yofangmobile.receiver.UpdateBackgroundReceiver;

/**
 * 给使用者提示信息，包括对话框和提示等
 */
public class PromptManager {
	/**
	 * 进度条对话框
	 */
	private static ProgressDialog dialog;
	/**
	 * 给程序员看的toast是否需要显示，内测版才显示
	 */
	private static final boolean isShow = CommonUtils.isTestVersion();
	
	/**
	 * 显示进度条对话框
	 * @param context
	 */
	public static void showProgressDialog(Context context){
		// Overwrites the shared reference; a dialog from an earlier call that is still open can no
		// longer be reached through closeProgressDialog.
		dialog = new ProgressDialog(context, R.style.MyProgressDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * 显示带提示内容的进度条对话框
	 * @param context 该窗口依附于哪个activity上
	 * @param msg 对话框显示内容
	 */
	public static void showProgressDialog(Context context,String msg){
		dialog = new ProgressDialog(context, R.style.MyProgressDialog);
		dialog.setProgressMsg(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public static void closeProgressDialog(){
		// The null check covers calls made before any dialog was shown; closing twice does nothing
		// the second time.
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	public static boolean isProgressDialogShow(){
		if(dialog == null){
			return false;
		}
		return dialog.isShowing();
	}
	/**
	 * 显示无网络时，弹出对话框，设置时弹出手机系统设置窗口
	 * @param context
	 */
	public static void showNoNetWork(final Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.app_name);
		builder.setMessage("当前无网络");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				// API levels above 10 open the general Settings screen, and 10 and below open
				// wireless settings.
				if(Build.VERSION.SDK_INT > 10 ){
					intent = new Intent(Settings.ACTION_SETTINGS);
					context.startActivity(intent);
				}else{
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					context.startActivity(intent);
				}
			}
		});
		builder.setNegativeButton("知道了", null);
		// Not cancelable with the back key, so the user has to choose one of the two buttons.
		builder.setCancelable(false);
		builder.show();
	}
	/**
	 * 显示退出
	 * @param activity
	 */
	public static void showExitSystem(final Activity activity){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(R.string.app_name);
			builder.setMessage("是否退出应用");
			// On confirm, activity is cast to MainActivity, so any other activity throws
			// ClassCastException. The handler then releases the wake lock, stops the polling
			// broadcast, closes the user database and finally kills the process.
			builder.setPositiveButton(activity.getString(R.string.is_positive), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((MainActivity)activity).releaseWakeLock();
					PollingUtils.stopPollingBroadcast(activity, UpdateBackgroundReceiver.class, 
							"cn.gardalio.yofangmobile.action.UpdateBackgroundReceiver");
					System.out.println("后台循环更新停止");
					UserInfoDbOpenHelper.getInstance(MainApplication.getInstance()).closeDB();
					// Ends the process at once, so all cleanup has to run before this line.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			builder.setNegativeButton(activity.getString(R.string.is_negative), null);
			builder.show();
	}
	
	/**
	 * 显示错误纠正提示，点击外部不会关闭
	 * @param context
	 * @param msg 需要显示的内容
	 * @param closeActivityFlag
	 */
	public static void showErrorDialog(Context context,String msg, boolean closeActivityFlag){
		// closeActivityFlag is passed to ErrorDialog unchanged; its effect is decided there.
		ErrorDialog errorDialog = new ErrorDialog(context, R.style.MyProgressDialog, msg, closeActivityFlag);
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.show();
	}
	/**
	 * 显示错误纠正提示，点击外部不会关闭
	 * @param context
	 * @param msg 需要显示的内容
	 * @param closeActivityFlag
	 * @param callBack 按钮单击事件回调函数
	 */
	public static void showErrorDialog(Context context,String msg, ErrorDialog.OnClickConfirmCallBack callBack, boolean closeActivityFlag){
		ErrorDialog errorDialog = new ErrorDialog(context, R.style.MyProgressDialog, msg, callBack, closeActivityFlag);
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.show();
	}
	
	/**
	 * 显示提示
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 显示提示
	 * @param context
	 * @param msgId
	 */
	public static void showToast(Context context,int msgId){
		Toast.makeText(context, msgId, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 显示提示，通常显示给开发人员，只有给测试版的时候才显示
	 * @param context
	 * @param msg
	 */
	public static void showToastTest(Context context,String msg){
		// isShow is fixed once from CommonUtils.isTestVersion() at class load, so later changes do
		// not affect it.
		if(isShow){
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
}
