/*
 * Shows a small dropdown menu with three rows: an invitation entry, group chat and add friend. The
 * constructor inflates the menu layout, sizes the window from the screen width and registers this
 * object as the click listener of all three rows. onClick reads the global login flag at the
 * moment of the click. If the user is logged in it opens the matching screen, otherwise it opens
 * the login screen, and in both cases it dismisses the menu. A touch listener on the root view
 * closes the menu when a touch is released above the list area.
 */
package cn.gardalio.yofangmobile.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.GroupsActivity;
import cn.gardalio.yofangmobile.activity.LoginActivity;
import cn.gardalio.yofangmobile.activity.ShareBottomActivity;
import cn.gardalio.yofangmobile.activity.UserSearchActivity;

public class SelectAddPopupWindow extends PopupWindow implements
		OnClickListener {

	private LinearLayout addInvitationLl;
	private LinearLayout groupChatLl;
	private LinearLayout addFriendLl;

	private View mMenuView;

	/**
	 * Kept so onClick can start activities; it is the Activity passed to the constructor, so no
	 * new-task flag is needed on the intents.
	 */
	private Context context;

	public SelectAddPopupWindow(Activity context,
			OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(
				R.layout.yf_main_title_add_list, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		// Screen width in pixels; the popup becomes half of it plus 50, so a 1080 px wide screen
		// gives a 590 px wide menu.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		addInvitationLl = (LinearLayout) mMenuView
				.findViewById(R.id.yf_title_add_invitation_ll);
		groupChatLl = (LinearLayout) mMenuView
				.findViewById(R.id.yf_title_add_groupchat_ll);
		addFriendLl = (LinearLayout) mMenuView
				.findViewById(R.id.yf_title_add_addfriend_ll);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(w / 2 + 50);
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
		// 设置按钮监听
		addInvitationLl.setOnClickListener(this);
		groupChatLl.setOnClickListener(this);
		addFriendLl.setOnClickListener(this);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			// Row taps are handled by the rows' own click listeners, so this mainly sees touches
			// on the root's empty area. y is relative to the root view. The menu dismisses only on
			// ACTION_UP and only when y is above the top of pop_layout2: with that top at 40, a
			// release at y=20 closes it and a release at y=60 does not. Returning true consumes
			// every touch that reaches the root.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout2)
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

	@Override
	public void onClick(View view) {
		// Each branch tests GlobalParameters.IS_LOGIN at click time, so logging in while the menu
		// is open changes where the next tap goes.
		switch (view.getId()) {
		case R.id.yf_title_add_invitation_ll:
			if(GlobalParameters.IS_LOGIN){
				// The boolean extra "invite"=true is what separates this route into
				// ShareBottomActivity from any other entry into the same screen.
				context.startActivity(new Intent(context,ShareBottomActivity.class).putExtra("invite", true));
			}else {
				context.startActivity(new Intent(context,LoginActivity.class));
			}
			break;
		case R.id.yf_title_add_groupchat_ll:
			if(GlobalParameters.IS_LOGIN){
				context.startActivity(new Intent(context,GroupsActivity.class));
			}else {
				context.startActivity(new Intent(context,LoginActivity.class));
			}
			break;
		case R.id.yf_title_add_addfriend_ll:
			if(GlobalParameters.IS_LOGIN){
				context.startActivity(new Intent(context,UserSearchActivity.class));
			}else {
				context.startActivity(new Intent(context,LoginActivity.class));
			}
			break;
		default:
			break;
		}
		// Runs after every branch, including default, so any click routed here closes the menu.
		dismiss();
	}

}
