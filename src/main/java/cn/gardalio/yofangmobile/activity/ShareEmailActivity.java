/*
 * Collects an email address, subject and body, checks them, and hands them to whichever mail app
 * the user picks from the system chooser. The body box reports its length live through a
 * TextWatcher and again in onResume. Checks run in a fixed order, address, then subject, then
 * body, and only the first failure is shown in an error dialog. On success the activity finishes
 * right after launching the chooser.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.RegexUtils;
import cn.gardalio.yofangmobile.widget.EmailAutoCompleteEditText;

import org.apache.commons.lang3.StringUtils;

/**
 * 分享给email好友页面
 * 
 * 
 */
public class ShareEmailActivity extends Activity {
	private EmailAutoCompleteEditText shareEmailInputEacet; // 邮件地址
	private EditText shareEmailTitleEt; // 邮件主题
	private EditText shareEmailContentEt; // 邮件内容
	private TextView shareEmailCountTv; // 已输入字数
	/**
	 * Checked by default in initView; decides whether filePath is attached as EXTRA_STREAM.
	 */
	private CheckBox shareEmailCb; // 附带图片选择，默认选中
	private Button shareEmailConfirmBtn; // 确定

	/**
	 * Read from the resImg extra and parsed as a Uri only when the checkbox is checked.
	 */
	private String filePath; // 图片路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_shareemail_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
	}

	/**
	 * 获取图片路径
	 */
	private void initData() {
		filePath = getIntent().getStringExtra("resImg");
	}

	/**
	 * 加载控件
	 */
	private void initView() {
		shareEmailInputEacet = (EmailAutoCompleteEditText) findViewById(R.id.yf_shareemail_input_eacet);
		shareEmailInputEacet
				.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
		shareEmailTitleEt = (EditText) findViewById(R.id.yf_shareemail_title_et);
		// The subject is capped at 30 characters and the body at 300, so the counter reads at most
		// 300.
		shareEmailTitleEt
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		shareEmailContentEt = (EditText) findViewById(R.id.yf_shareemail_content_et);

		shareEmailContentEt
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
		shareEmailCountTv = (TextView) findViewById(R.id.yf_shareemail_count_tv);
		shareEmailCb = (CheckBox) findViewById(R.id.yf_shareemail_cb);
		shareEmailCb.setChecked(true);
		shareEmailConfirmBtn = (Button) findViewById(R.id.yf_shareemail_confirm_btn);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		shareEmailContentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {// 添加字数变化
				// Counts the whole current text, not the change; for example, pasting 12
				// characters into 5 shows 17.
				int length = s.toString().length();
				shareEmailCountTv.setText(length + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		shareEmailConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = shareEmailInputEacet.getText().toString().trim();
				String title = shareEmailTitleEt.getText().toString();
				String content = shareEmailContentEt.getText().toString();
				// Only the address is trimmed before checking, so a subject or body made only of
				// spaces passes the empty checks.
				if (StringUtils.isEmpty(email)
						|| !RegexUtils.checkEmail(email)) {
					PromptManager.showErrorDialog(ShareEmailActivity.this,
							"邮件地址格式不正确", false);
				} else if (StringUtils.isEmpty(title)) {
					PromptManager.showErrorDialog(ShareEmailActivity.this,
							"邮件主题不能为空", false);
				} else if (StringUtils.isEmpty(content)) {
					PromptManager.showErrorDialog(ShareEmailActivity.this,
							"邮件内容不能为空", false);
				} else {
					Intent intent = new Intent(Intent.ACTION_SEND); // 分享信息
					// EXTRA_EMAIL takes an array of recipients, so the single address is wrapped.
					String[] tos = { email };
					intent.putExtra(Intent.EXTRA_EMAIL, tos);
					intent.putExtra(Intent.EXTRA_TEXT, content);
					intent.putExtra(Intent.EXTRA_SUBJECT, title);
					if (shareEmailCb.isChecked()) {
						intent.putExtra(Intent.EXTRA_STREAM,
								Uri.parse((filePath)));
						intent.setType("image/*");
					}
					// setType replaces any earlier type, so the intent always goes out as
					// message/rfc822, with or without the image.
					intent.setType("message/rfc822");
					// 选择应用后进行分享
					startActivity(Intent.createChooser(intent, "请选择发送Email使用的应用"));
					finish();
				}
			}
		});
	}

	/**
	 * Sets the counter from the current text on every resume, including the first display after
	 * onCreate, when the box is empty and the counter reads 0.
	 */
	protected void onResume() {
		super.onResume();
		shareEmailCountTv.setText(shareEmailContentEt.getText().toString()
				.length()
				+ "");
	}

	/**
	 * 按钮点击事件
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
