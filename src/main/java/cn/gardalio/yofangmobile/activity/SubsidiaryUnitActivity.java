/*
 * Lets the user pick the company they belong to and shows the choice in a single row. Tapping the
 * row starts SelectCompanyActivity for a result and passes along the current selection, sending
 * more extras when selectFlag is 1 or 2. A result carrying RESULT_SELECT_COMPANY_CODE overwrites
 * selectFlag, companyName, userName and userPhone and shows the name. onResume shows either that
 * name or a prompt. initData is empty, so the fields start as null and 0, and the first launch
 * sends selectFlag 0 with a null companyName.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName: SubsidiaryUnitActivity
 * @Description: 从属公司 Activity
 * 
 */
public class SubsidiaryUnitActivity extends Activity implements View.OnClickListener {
	/** 请求码：从属公司选择 */
	public static final int REQUEST_SELECT_COMPANY_CODE = 101;

	/** 结果码：从属公司选择 */
	public static final int RESULT_SELECT_COMPANY_CODE = 201;

	/**
	 * Set only from a returned result. When SelectCompanyActivity is reopened, 1 and 2 choose
	 * which extras go with it, and any other value is sent as 0.
	 */
	private int selectFlag;// 公司选择标志
	private String companyName;// 公司名称
	private String userName;// 用户名
	private String userPhone;// 用户手机号

	private LinearLayout selectCompanyLl;
	private TextView selectCompanyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_subsidiaryunit_activity);
		MainApplication.getInstance().addActivity(this);

		// initView must come before setListener, because setListener dereferences selectCompanyLl,
		// which is null until findViewById assigns it.
		initData();
		initView();
		setListener();
	}

	private void initData() {

	}

	private void initView() {
		selectCompanyLl = (LinearLayout) findViewById(R.id.yf_select_company_ll);
		selectCompanyTv = (TextView) findViewById(R.id.yf_select_company_tv);
	}

	private void setListener() {
		selectCompanyLl.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// StringUtils.isEmpty is true for both null and "", so before any selection, or after a
		// result with no name, the prompt text is shown.
		if (StringUtils.isEmpty(companyName)) {
			selectCompanyTv.setText("请选择您所在公司");
		} else {
			selectCompanyTv.setText(companyName);
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_select_company_ll:
			Intent intent = new Intent(this, SelectCompanyActivity.class);
			// For example, after a result with selectFlag 2, reopening sends the flag, company
			// name, user name and phone. With flag 1 only the flag and name are sent.
			switch (this.selectFlag) {
			case 1:
				intent.putExtra("selectFlag", 1);
				intent.putExtra("companyName", this.companyName);
				break;
			case 2:
				intent.putExtra("selectFlag", 2);
				intent.putExtra("companyName", this.companyName);
				intent.putExtra("userName", this.userName);
				intent.putExtra("userPhone", this.userPhone);
				break;
			default:
				intent.putExtra("selectFlag", 0);
				intent.putExtra("companyName", this.companyName);
			}
			startActivityForResult(intent, REQUEST_SELECT_COMPANY_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is examined. Any other result, such as a cancel, leaves the held
		// selection unchanged. Android calls this before onResume, which then redraws the row from
		// companyName.
		switch (resultCode) {
		case RESULT_SELECT_COMPANY_CODE:
			this.selectFlag = data.getIntExtra("selectFlag", 0);
			this.companyName = data.getStringExtra("companyName");
			this.userName = data.getStringExtra("userName");
			this.userPhone = data.getStringExtra("userPhone");

			this.selectCompanyTv.setText(this.companyName);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Deregisters from MainApplication before the platform finishes the activity, to match the
		// addActivity call in onCreate.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
