/*
 * Collects a company name for registration. onResume prefills the input from the "companyName"
 * extra. The confirm row trims the text, rejects it if empty, and passes it to
 * RegisteThrActivity.instance before closing.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;

import org.apache.commons.lang3.StringUtils;

/**
 * @title 选择公司
 * 
 */
public class CompanySwitchActivity extends Activity implements View.OnClickListener {
	private String companyName,city;
	private EditText companyNameEt;
	private LinearLayout companyOkLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_company_switch_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
	}

	private void initData() {
		companyName = getIntent().getStringExtra("companyName");
		city=getIntent().getStringExtra("city");
	}

	private void setListener() {
		companyOkLl.setOnClickListener(this);
	}

	private void initView() {
		companyNameEt = (EditText) findViewById(R.id.test_company_name_input_et);
		companyOkLl = (LinearLayout) findViewById(R.id.yf_register_company_ok_ll);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty or absent extra leaves the field as the layout defines it. Otherwise every
		// resume rewrites the field with companyName, which changes only on confirm.
		if (StringUtils.isNotEmpty(companyName)) {
			companyNameEt.setText(companyName);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_register_company_ok_ll:
			companyName = companyNameEt.getText().toString().trim();
			// Whitespace-only input trims to empty and is rejected with a toast, leaving the
			// screen open.
			if (StringUtils.isEmpty(companyName)) {
				PromptManager.showToast(this, "公司名称不能为空!");
				return;
			}

			RegisteThrActivity.instance.setCompanyName(companyName);
			finish();
			break;

		default:
			break;
		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Removes this screen from the application's activity list that onCreate added it to.
	 */
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
