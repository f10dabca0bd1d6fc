/*
 * Shows a pushed notice. Title, content and pushUrl come from the launching intent and are printed
 * to standard output; title and content fill the views, while pushUrl is only printed. Both the
 * back button and back() go through backMode, which starts MainActivity first when it is not
 * already running and then closes this screen.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.CommonUtils;

public class AdvertisementActivity extends Activity {

	private TextView titleView;
	private TextView contentView;
	
	private TextView adbertisementTitleTv;

	public static AdvertisementActivity activity;

	public AdvertisementActivity getActivity() {
		return activity;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String pushUrl = intent.getStringExtra("pushUrl");
		System.out.println("title : " + title);
		System.out.println("content : " + content);
		System.out.println("pushUrl : " + pushUrl);

		setContentView(R.layout.yf_advertisement);
		MainApplication.getInstance().addActivity(this);
		adbertisementTitleTv = (TextView) findViewById(R.id.yf_advertisement_title_tv);
		adbertisementTitleTv.setText(title);
		titleView = (TextView) findViewById(R.id.yf_advertisement_title);
		titleView.setText(title);
		
		contentView = (TextView) findViewById(R.id.yf_advertisement_content);
		// Two full-width spaces indent the first line of the content in the Chinese paragraph
		// style.
		contentView.setText("　　" + content);
	}

	public void back(View v) {
		backMode();
	}

	@Override
	public void onBackPressed() {
		backMode();
	}

	private void backMode() {
		Intent intent = new Intent(AdvertisementActivity.this,
				MainActivity.class);
		// The running check matches MainActivity by its full class name as a string, so renaming
		// or moving that class requires changing this string too.
		if (CommonUtils.isActivityRunning(AdvertisementActivity.this,
				"cn.gardalio.yofangmobile.activity.MainActivity"))
			finish();
		else {
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(AdvertisementActivity.this);
		super.finish();
	}
}
