/*
 * Builds a popup one third of the screen width plus 50 px with two actions for a page URL. One
 * action opens the URL in an external browser through ACTION_VIEW, adding a nav=true parameter for
 * news pages. The other passes the URL, title and content to ShareBottomActivity. After a click
 * the popup closes, except when no URL was produced; releasing a touch above the options panel
 * also closes it.
 */
package cn.gardalio.yofangmobile.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ShareBottomActivity;

/**
 * 自定义PopupWindow
 * 
 */
public class SelectOtherbrowsersWindow extends PopupWindow implements
		OnClickListener {
	private View mMenuView;

	/**
	 * Both rows send their clicks to onClick, which switches on the view id.
	 */
	private LinearLayout otherBrowsersLl, shareLl;

	private Context context;

	/**
	 * Stored from the constructor so that onClick can use them later.
	 */
	private String url, shareTitle, shareContent;

	@SuppressWarnings("deprecation")
	public SelectOtherbrowsersWindow(Activity context,
			OnClickListener itemsOnClick, Handler handler, String url,
			String shareTitle, String shareContent) {
		super(context);
		this.context = context;
		// 加载布局文件
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater
				.inflate(R.layout.yf_project_other_browser_list, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		// For example, a 1080 px wide display gives 1080 / 3 + 50 = 410 px.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		// 实例化各个布局控件并设置按钮监听
		otherBrowsersLl = (LinearLayout) mMenuView
				.findViewById(R.id.yf_project_other_browsers_ll);
		otherBrowsersLl.setOnClickListener(this);
		shareLl = (LinearLayout) mMenuView.findViewById(R.id.yf_project_share_ll);
		shareLl.setOnClickListener(this);
		this.url = url;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(w / 3 + 50);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.ShowPopupStyle);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			// Releasing a touch above the top of project_other_browsers_ll dismisses the popup;
			// every event is consumed.
			public boolean onTouch(View v, MotionEvent event) {
				// 获取弹出框内容的上边界
				int height = mMenuView.findViewById(R.id.project_other_browsers_ll)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_project_other_browsers_ll:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Sets the same action that was already given to the constructor.
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = null;
			// A detail page gets "?nav=true", for example ".../news/html/detail/12.html" becomes
			// ".../news/html/detail/12.html?nav=true". Any other news/html URL gets "&nav=true",
			// so it is expected to already carry a query, such as "...?id=3&nav=true".
			if (url.contains("news/html")) {
				if (url.contains("news/html/detail")) {
					content_url = Uri.parse(url + "?nav=true");

				} else {
					content_url = Uri.parse(url + "&nav=true");

				}

			} else {
				// Non-news URLs are opened unchanged.
				content_url = Uri.parse(url);
			}

			if (content_url != null) {
				intent.setData(content_url);
				context.startActivity(intent);
			} else {
				// 没有可打开的地址时不关闭弹出框
				return;
			}
			break;
		case R.id.yf_project_share_ll:
			Intent share = new Intent(context, ShareBottomActivity.class);
			// "dongtai" is sent with a value equal to its key, together with the URL and share
			// texts.
			share.putExtra("shareUrl", url);
			share.putExtra("dongtai", "dongtai");
			share.putExtra("shareTitle", shareTitle);
			share.putExtra("shareContent", shareContent);
			context.startActivity(share);
			break;
		default:
			break;
		}
		// 销毁弹出框
		dismiss();
	}

}
