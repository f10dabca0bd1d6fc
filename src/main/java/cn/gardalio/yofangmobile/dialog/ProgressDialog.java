/*
 * Loading dialog that shows a spinning image and optional text from one inflated layout. Both
 * constructors inflate the view; onCreate, run by Dialog when it is first shown, sets that view as
 * content and starts the animation on the image.
 */
package cn.gardalio.yofangmobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;

public class ProgressDialog extends Dialog {

	private Context context;

	/**
	 * 自定义View
	 */
	private View customView;

	private ImageView loadingIv;

	public ProgressDialog(Context context) {
		super(context);
		this.context = context;
		customView = LayoutInflater.from(context).inflate(
				R.layout.yf_progress_dialog, null);
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// customView is inflated here, before show, so setProgressMsg can be called before the
		// dialog appears. onCreate and setProgressMsg both read it, and both constructors
		// fill it.
		customView = LayoutInflater.from(context).inflate(
				R.layout.yf_progress_dialog, null);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Using the view inflated earlier, not a layout id, keeps any text set by setProgressMsg
		// before show.
		this.setContentView(customView);
		loadingIv = (ImageView) customView.findViewById(R.id.yf_loading_iv);
		Animation loadingAnim = AnimationUtils.loadAnimation(context,
				R.anim.loading_anim);
		// The animation keeps running on the image; nothing in this class stops it, dismiss
		// included.
		loadingIv.startAnimation(loadingAnim);
	}
	
	public void setProgressMsg(String progressInfo){
		// The view is looked up on each call rather than cached, so this works before onCreate has
		// run.
		TextView progressMsgTv = (TextView) customView.findViewById(R.id.yf_progress_msg_tv);
		progressMsgTv.setText(progressInfo);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
