/*
 * Shows one of two agreement texts, chosen by the "enterFlag" intent extra, in a title view and a
 * content view. The activity registers with MainApplication on create and deregisters in finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;

/**
 * 协议:认证页面(FreeCertifyActivity)显示战略合作协议书,报备页面显示报备协议
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_agreement_activity);
		MainApplication.getInstance().addActivity(this);

		TextView titleTv = (TextView) findViewById(R.id.yf_agreement_title_tv);
		TextView contentTv = (TextView) findViewById(R.id.yf_agreement_content_tv);
		// Calling equals on the literal is null-safe: any extra other than exactly
		// "FreeCertifyActivity", including a missing one, selects the second text.
		if ("FreeCertifyActivity".equals(getIntent().getStringExtra("enterFlag"))) {
			titleTv.setText("战略合作协议书");
			contentTv.setText(R.string.yf_agreement_certify);
		} else {
			titleTv.setText("报备协议");
			contentTv.setText(R.string.yf_agreement_appointment);
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
