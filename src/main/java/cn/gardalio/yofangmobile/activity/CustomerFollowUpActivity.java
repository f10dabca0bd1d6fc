package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 写跟进:内容以"content"返回,结果码按来源页面("from")而定
 */
public class CustomerFollowUpActivity extends Activity {

	private EditText contentEt;
	private Button confirmBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_customer_followup_activity);
		MainApplication.getInstance().addActivity(this);

		contentEt = (EditText) findViewById(R.id.yf_followup_content_et);
		confirmBtn = (Button) findViewById(R.id.yf_followup_confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEt.getText().toString().trim();
				if (StringUtils.isEmpty(content)) {
					PromptManager.showToast(CustomerFollowUpActivity.this, "请填写跟进内容");
					return;
				}
				String from = getIntent().getStringExtra("from");
				int resultCode = MyAppointmentDetailActivity.RESULT_ADD_MSG_FLAG;
				if ("MyCustomerDetailActivity".equals(from)) {
					resultCode = MyCustomerDetailActivity.RESULT_ADD_MSG_FLAG;
				} else if ("MyhousingDetailActivity".equals(from)) {
					resultCode = MyhousingDetailActivity.RESULT_ADD_MSG_FLAG;
				}
				setResult(resultCode, new Intent().putExtra("content", content));
				finish();
			}
		});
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
