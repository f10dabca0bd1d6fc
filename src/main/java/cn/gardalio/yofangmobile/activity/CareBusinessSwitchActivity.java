/*
 * Lets the user toggle industry codes on and off and returns the chosen set as a JSON array to the
 * registration screen. The incoming "careBusiness" extra is a JSON array string. onResume parses
 * it into careBusinessList and marks the matching icons, and onClick toggles an icon's selected
 * state along with the list. The confirm row serialises the list, hands it to
 * RegisteThrActivity.instance and closes. isItemSelected and setItemSelected keep the icons'
 * selected flags and careBusinessList in step.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * @title 行业选择
 * 
 */
public class CareBusinessSwitchActivity extends Activity implements
		View.OnClickListener {
	private TextView titleTv;
	private LinearLayout newhouseLl,ershouLl,businessLl,rentingLl,officeLl,careBusinessOkLl;
	private ImageView newhouseIv,ershouIv,businessIv,rentingIv,officeIv;
	/**
	 * Holds codes in tap order, and JSON.toJSONString keeps that order, so toggling 1 then 6
	 * yields "[1,6]".
	 */
	private List<Integer> careBusinessList=new ArrayList<Integer>();
	private String careBusiness;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_carebusiness_switch_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
	}

	private void initData() {
		careBusiness=getIntent().getStringExtra("careBusiness");
	}

	private void setListener() {
		newhouseLl.setOnClickListener(this);
		ershouLl.setOnClickListener(this);
		businessLl.setOnClickListener(this);
		rentingLl.setOnClickListener(this);
		officeLl.setOnClickListener(this);
		
		careBusinessOkLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At least one code is required; with an empty list the error dialog shows and the
				// screen stays open.
				if(careBusinessList==null||careBusinessList.size()==0){
					PromptManager.showErrorDialog(CareBusinessSwitchActivity.this, "请至少选择一个行业!",false);
					return;
				}
				careBusiness=JSON.toJSONString(careBusinessList);
				RegisteThrActivity.instance.setCareBusiness(careBusiness);
				System.out.println("行业 : "+careBusiness);
				System.out.println("行业lsit : "+careBusinessList);
				finish();
			}
		});
	}

	private void initView(){
		titleTv=(TextView) findViewById(R.id.yf_project_carebusiness_title);
		titleTv.setText("行业设置");
		
		newhouseLl=(LinearLayout) findViewById(R.id.yf_carebusiness_newhouse_ll);
		newhouseIv=(ImageView) findViewById(R.id.yf_carebusiness_newhouse_iv);
		ershouLl=(LinearLayout) findViewById(R.id.yf_carebusiness_ershou_ll);
		ershouIv=(ImageView) findViewById(R.id.yf_carebusiness_ershou_iv);
		businessLl=(LinearLayout) findViewById(R.id.yf_carebusiness_business_ll);
		businessIv=(ImageView) findViewById(R.id.yf_carebusiness_business_iv);
		officeLl=(LinearLayout) findViewById(R.id.yf_carebusiness_office_ll);
		officeIv=(ImageView) findViewById(R.id.yf_carebusiness_office_iv);
		rentingLl=(LinearLayout) findViewById(R.id.yf_carebusiness_rent_ll);
		rentingIv=(ImageView) findViewById(R.id.yf_carebusiness_rent_iv);
		careBusinessOkLl=(LinearLayout) findViewById(R.id.test_carebusiness_ok_ll);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// An empty extra or "[]" leaves the list empty and every icon unselected. Otherwise each
		// resume rebuilds the list from careBusiness, which changes only when confirm is pressed.
		if(StringUtils.isNotEmpty(careBusiness)&&!"[]".equals(careBusiness)){
			careBusinessList=JSON.parseArray(careBusiness, Integer.class);
			isItemSelected(ershouIv, 1);
			isItemSelected(rentingIv, 2);
			isItemSelected(officeIv, 4);
			isItemSelected(businessIv, 6);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_carebusiness_ershou_ll:
			setItemSelected(ershouIv, 1);
			break;
		case R.id.yf_carebusiness_business_ll:
			setItemSelected(businessIv, 6);
			break;
		case R.id.yf_carebusiness_office_ll:
			setItemSelected(officeIv, 4);
			break;
		case R.id.yf_carebusiness_rent_ll:
			setItemSelected(rentingIv, 2);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Sets the icon's selected flag from list membership alone and never changes the list.
	 */
	private void isItemSelected(ImageView imageView,Integer content){
		if(careBusinessList.contains(content)){
			imageView.setSelected(true);
		}else{
			imageView.setSelected(false);
		}
		
	}
	
	/**
	 * The icon's current selected flag decides whether this adds or removes. Because content is an
	 * Integer, remove(Object) runs and drops the value 6, not the element at index 6.
	 */
	private void setItemSelected(ImageView imageView,Integer content){
		if(imageView.isSelected()){
			imageView.setSelected(false);
			careBusinessList.remove(content);
		}else{
			imageView.setSelected(true);
			careBusinessList.add(content);
		}
	}
	
	public void back(View v) {
		finish();
	}
	
	/**
	 * Pairs with addActivity in onCreate so the application's activity list drops this screen
	 * whether it closes through back() or confirm.
	 */
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
