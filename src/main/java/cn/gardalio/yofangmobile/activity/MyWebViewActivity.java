/*
 * Shows the page named by the launching Intent's detailUrl extra in an embedded WebView, with the
 * page's own title in the header and a popup menu built from the page's current address and title.
 * onCreate registers the activity with MainApplication, reads the extras, configures and loads the
 * WebView, then wires the menu icon; finish removes it from that registry again. Back navigation
 * first walks the WebView's history and only then leaves, reopening MainActivity if it is not
 * already running.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.PushMessageTypePreferenceUtils;
import cn.gardalio.yofangmobile.widget.SelectOtherbrowsersWindow;

import org.apache.commons.lang3.StringUtils;

public class MyWebViewActivity extends Activity {

	private WebView mWebView;
	public static MyWebViewActivity activity;
	private WebSettings settings;
	private ImageView mywebview;
	private TextView titleTv;
	private String detailUrl;
	private String shareTitle, shareContent;
	private SelectOtherbrowsersWindow setWindow;

	public MyWebViewActivity getActivity() {
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_mywebview_activity);
		MainApplication.getInstance().addActivity(this);
		// initData must run before initView, because initView loads detailUrl, and setListener
		// must come after initView, which looks up the menu icon the listener is attached to.
		initData();
		initView();
		setListener();
	}

	private void initData() {
		detailUrl = getIntent().getStringExtra("detailUrl");
		shareTitle = getIntent().getStringExtra("shareTitle");
		shareContent = getIntent().getStringExtra("shareContent");

		String yofangzixunFlag = getIntent().getStringExtra("yofangzixunFlag");
		// Only the flag value "yofangzixun" resets the stored notice type to an empty string; a
		// missing or different value leaves it unchanged.
		if (StringUtils.isNotEmpty(yofangzixunFlag)
				&& StringUtils.equals("yofangzixun", yofangzixunFlag)) {
			PushMessageTypePreferenceUtils.getInstance(this)
					.setTypeYofangdongtaiNotice("");
		}

	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		titleTv = (TextView) findViewById(R.id.yf_mywebview_title_tv);
		mWebView = (WebView) findViewById(R.id.yf_mywebview_wv);
		settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		// With a wide viewport and overview mode, the page is laid out at its own viewport width
		// and first shown zoomed out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		
		
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps every followed link inside this
			// WebView, so each one also lands in its back history.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.loadUrl(detailUrl);
		mywebview = (ImageView) findViewById(R.id.yf_mywebview_set_iv);

	}

	private void setListener() {
		mywebview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showSetMenu(MyWebViewActivity.this);

			}
		});

	}

	/**
	 * Bound from the layout's back control and behaves like the hardware back key: one history
	 * step at a time, then leave.
	 */
	public void back(View view) {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			backMode();
		}
	}

	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			backMode();
		}
	}

	/**
	 * If MainActivity is already running, closing this screen returns to it; otherwise
	 * MainActivity is started first so closing this one does not leave the app without a screen.
	 */
	private void backMode() {
		Intent intent = new Intent(this, MainActivity.class);
		if (CommonUtils.isActivityRunning(this,
				"cn.gardalio.yofangmobile.activity.MainActivity")) {
			finish();
		} else {
			this.startActivity(intent);
			finish();
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// WebView reports 0 to 100 while the window progress scale ends at 10000, so a
			// progress of 45 becomes 4500 and 100 fills the bar.
			getWindow().setFeatureInt(
					Window.FEATURE_PROGRESS,
					newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			titleTv.setText(title);
			super.onReceivedTitle(view, title);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

	};

	public void showSetMenu(Activity context) {
		// The menu receives the URL and title shown now, which differ from detailUrl after link
		// navigation, plus a fixed text.
		setWindow = new SelectOtherbrowsersWindow(MyWebViewActivity.this,
				setItemListener, handler, mWebView.getUrl(), mWebView
						.getTitle(), "\u8fd8\u5728\u4e3a\u623f\u6e90\u53d1\u6101\uff1f\u4e0b\u8f7d\u6709\u623f\u5b9d\uff0c\u514d\u8d39\u8ba2\u9605\u6d77\u91cf\u4e1a\u4e3b\u623f\u6e90\uff0c\u771f\u5b9e\u3001\u5b9e\u65f6\uff0c\u62a2\u5360\u5148\u673a\uff01");
		View view = findViewById(R.id.yf_mywebview_set_iv);
		// Align the popup's right edge near the menu icon
		int width = setWindow.getWidth() - view.getWidth() + 30;
		// For example, a popup 300 px wide and an icon 48 px wide give width 282, so the popup
		// opens 1 px below the icon, shifted 282 px left.
		setWindow.showAsDropDown(view, -width, 1);
	}

	private View.OnClickListener setItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// setWindow is assigned in showSetMenu, so this listener only runs once a menu has
			// been shown; any item click closes it.
			setWindow.dismiss();
		}

	};

	@Override
	public void finish() {
		// Paired with addActivity in onCreate so every close path, including backMode, drops this
		// instance from the application's list.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	};
}
