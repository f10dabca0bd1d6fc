/*
 * Builds and immediately shows a popup for entering counts of rooms, lobbies and toilets, then
 * hands callers its three input fields and lets them attach click handlers to its cancel and
 * confirm labels.
 */
package cn.gardalio.yofangmobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.DensityUtil;

public class HuxingDialog {
	private Context context;
	private AlertDialog aDialog;
	private Window window;
	private EditText roomsEt;
	private EditText lobbyEt;
	private EditText toiletEt;
	private TextView cancelTv;
	private TextView sureTv;

	public HuxingDialog(Context context) {
		this.context = context;
		aDialog=new AlertDialog.Builder(context, R.style.MyProgressDialog).create();
		// The dialog is shown before its window is resized and given the custom layout, so the
		// dialog's own content setup does not replace that layout.
		aDialog.show();
		window=aDialog.getWindow();
		WindowManager.LayoutParams params=window.getAttributes();
		// Width is 250 dp converted to pixels, for example 500 px on a density-2.0 screen, while
		// the height follows the content.
		params.width=DensityUtil.dip2px(context, 250);
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setContentView(R.layout.yf_djhouse_huxing_dialog);
		initView();
	}
	/**
	 * Views are looked up in the window, so this works only after setContentView has installed the
	 * layout.
	 */
	private void initView() {
		roomsEt=(EditText) window.findViewById(R.id.yf_djhouse_rooms_et);
		lobbyEt=(EditText) window.findViewById(R.id.yf_djhouse_lobby_et);
		toiletEt=(EditText) window.findViewById(R.id.yf_djhouse_toilet_et);
		cancelTv=(TextView) window.findViewById(R.id.yf_djhouse_cancel_tv);
		sureTv=(TextView) window.findViewById(R.id.yf_djhouse_sure_tv);
	}
	public void setCancelable(boolean cancel){
		aDialog.setCancelable(cancel);
	}
	public void show(){
		aDialog.show();
	}
	public void dismiss(){
		aDialog.dismiss();
	}
	public EditText getRoomsEt() {
		return roomsEt;
	}
	public EditText getLobbyEt() {
		return lobbyEt;
	}
	public EditText getToiletEt() {
		return toiletEt;
	}
	/**
	 * Replaces only the stored reference and does not change which field the dialog displays.
	 */
	public void setRoomsEt(EditText roomsEt) {
		this.roomsEt = roomsEt;
	}
	public void setLobbyEt(EditText lobbyEt) {
		this.lobbyEt = lobbyEt;
	}
	public void setToiletEt(EditText toiletEt) {
		this.toiletEt = toiletEt;
	}
	/**
	 * The listener does not dismiss the dialog by itself, so it must call dismiss() if the dialog
	 * should close.
	 */
	public void setCancel(View.OnClickListener click){
		cancelTv.setOnClickListener(click);
	}
	public void setSure(View.OnClickListener click){
		sureTv.setOnClickListener(click);
	}
	
}
