/*
 * Shows an error message in a themed dialog with an image and one confirm button. The message,
 * optional callback and flag are stored by the constructors and applied only in onCreate, when the
 * layout is inflated. Pressing confirm runs the callback, if any, and then dismisses.
 */
package cn.gardalio.yofangmobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;

public class ErrorDialog extends Dialog {
	private Context context;
	private String errorMsg;

	/**
	 * 错误信息
	 */
	private TextView errorMsgTv;

	/**
	 * 确认按钮
	 */
	private Button errorConfirmBtn;

	/**
	 * 错误图片
	 */
	private ImageView errorImageIv;

	/**
	 * "确认按钮"的点击事件
	 */
	private OnClickConfirmCallBack callBack;

	/**
	 * 系统异常标识
	 */
	private boolean errorFlag;

	/**
	 * This constructor leaves errorMsg null and errorFlag false, so onCreate sets null text and
	 * keeps the layout's own image.
	 */
	public ErrorDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 无回调的标示位
	 */
	public ErrorDialog(Context context, int theme, String errorMsg,
			boolean errorFlag) {
		super(context, theme);
		this.context = context;
		this.errorMsg = errorMsg;
		this.errorFlag = errorFlag;
	}

	/**
	 * 有回调的标识位
	 */
	public ErrorDialog(Context context, int theme, String errorMsg,
			OnClickConfirmCallBack callBack, boolean errorFlag) {
		super(context, theme);
		this.context = context;
		this.errorMsg = errorMsg;
		this.callBack = callBack;
		this.errorFlag = errorFlag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yf_error_dialog);
		errorImageIv = (ImageView) this.findViewById(R.id.yf_error_image_iv);
		errorMsgTv = (TextView) this.findViewById(R.id.yf_error_msg_tv);
		errorMsgTv.setText(errorMsg);

		errorConfirmBtn = (Button) this.findViewById(R.id.yf_error_confirm_btn);

		// When the flag is false the image from the layout stays; true swaps in the launcher icon.
		if (errorFlag) {
			errorImageIv.setImageResource(R.drawable.ic_launcher);

		}

		// 按钮的点击事件
		errorConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it still sees the dialog showing.
				if (callBack != null) {
					callBack.onClickCallBack();
				}

				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * 点击"确认按钮"的接口
	 */
	public interface OnClickConfirmCallBack {
		void onClickCallBack();
	}
}
