/*
 * Shows a themed dialog with four text options that each open a listing screen: used-home sales,
 * rentals, offices or shops. After the tap the dialog closes itself. onCreate inflates the layout,
 * looks up the four views and only then makes this dialog their shared click listener.
 */
package cn.gardalio.yofangmobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ProjectChuzuActivity;
import cn.gardalio.yofangmobile.activity.ProjectOfficeActivity;
import cn.gardalio.yofangmobile.activity.ProjectShopActivity;
import cn.gardalio.yofangmobile.activity.ProjectUsersaleActivity;

public class ProjectTabDialog extends Dialog implements View.OnClickListener {
	/** 二手 */
	private TextView usersale;
	/** 出租 */
	private TextView chuzu;
	/** 写字楼 */
	private TextView office;
	/** 商铺 */
	private TextView shop;
	public ProjectTabDialog(Activity activity ,int theme){
		super(activity ,theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initView, because findViewById searches it and
		// returns null before it exists.
		setContentView(R.layout.yf_project_tab_dialog);
		initView();
		// Must run after initView, or the listener calls would hit null fields.
		setListener();
	}
	private void setListener() {
		office.setOnClickListener(this);
		usersale.setOnClickListener(this);
		chuzu.setOnClickListener(this);
		shop.setOnClickListener(this);
	}
	private void initView() {
		office = (TextView)findViewById(R.id.yf_project_tab_dialog_office);
		usersale = (TextView)findViewById(R.id.yf_project_tab_dialog_usersale);
		chuzu = (TextView)findViewById(R.id.yf_project_tab_dialog_chuzu);
		shop=(TextView)findViewById(R.id.yf_project_tab_dialog_shop);
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; each of the four ids wired in setListener starts one
		// activity.
		switch (v.getId()) {
		case R.id.yf_project_tab_dialog_usersale:
			//跳转到二手界面
			Intent intent2 = new Intent(getContext() ,ProjectUsersaleActivity.class);
			getContext().startActivity(intent2);
			break;
		case R.id.yf_project_tab_dialog_chuzu:
			//跳转到出租界面
			Intent intent3= new Intent(getContext() ,ProjectChuzuActivity.class);
			getContext().startActivity(intent3);
			break;
		case R.id.yf_project_tab_dialog_office:
			//跳转到写字楼界面
			Intent intent4 = new Intent(getContext() ,ProjectOfficeActivity.class);
			getContext().startActivity(intent4);
			break;
		case R.id.yf_project_tab_dialog_shop:
			//跳转到商铺界面
			Intent intent5 = new Intent(getContext() ,ProjectShopActivity.class);
			getContext().startActivity(intent5);
			break;
		}
		// Runs after every click, so the dialog closes whether or not an activity was started.
		dismiss();
	}

}
