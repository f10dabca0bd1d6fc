/*
 * Feedback form. A counter shows the current text length, capped at 300 characters, and the
 * confirm button sends the text with the stored user id through UserEngineImpl. requestFeedBack
 * runs in the task's doInBackground and stores errorCode in a field that onPostExecute then reads.
 * errorCode 0 thanks the user and closes the screen; any other value shows a network-error toast
 * and keeps the text.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 反馈
 */
public class FeedBackActivity extends Activity {

	// 反馈内容
	private EditText feedbackContentEt;
	private TextView feedbackCountTv;
	private Button feedbackConfirmBtn;

	private String feedbackContent;
	/**
	 * User info preferences; the id key supplies userId and defaults to an empty string when
	 * absent.
	 */
	private SharedPreferences sp;
	/**
	 * Written by requestFeedBack during the task and read in onPostExecute; 0 means the feedback
	 * was accepted.
	 */
	private int errorCode;
	@SuppressWarnings("unused")
	private String errorMessage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_feedback_activity);

		MainApplication.getInstance().addActivity(this);

		initData();
		initView();
		setListener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		sp = this.getSharedPreferences(
				"yf_userinfo_preferences",
				Context.MODE_PRIVATE);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		this.feedbackContentEt = (EditText) this
				.findViewById(R.id.yf_feedback_content_et);
		this.feedbackContentEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
		this.feedbackCountTv = (TextView) this
				.findViewById(R.id.yf_feedback_content_count_tv);
		this.feedbackConfirmBtn = (Button) this
				.findViewById(R.id.yf_feedback_content_confirm_btn);
	}

	/**
	 * 添加监听器
	 */
	private void setListener() {
		this.feedbackContentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts every character, including spaces, because the text is not trimmed.
				int length = s.toString().length();
				feedbackCountTv.setText(String.valueOf(length));
			}

			
		});

		this.feedbackConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedbackContent = feedbackContentEt.getText().toString();
				// Only a completely empty text is rejected. Whitespace-only text passes and is
				// sent as it is.
				if (StringUtils.isEmpty(feedbackContent)) {
					PromptManager.showErrorDialog(FeedBackActivity.this,
							"您还有没写下您的反馈意见.", false);
				} else {
					PromptManager.showProgressDialog(FeedBackActivity.this,
							"反馈信息正在提交,请稍候...");

					new MyHttpTask<Object>(FeedBackActivity.this){

						@Override
						protected Object doInBackground(Object... objs) {

							requestFeedBack();
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();

							if (0 == errorCode) {
								PromptManager.showToast(FeedBackActivity.this,
										"感谢您对我们的支持,我们会继续努力!");
								finish();
							} else {
								PromptManager.showToast(FeedBackActivity.this,
										"请求失败,请检查您的网络状态!");
							}
						}
					}.executeProxy();
					
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resyncs the counter on return, since onTextChanged fires only when the text changes.
		feedbackCountTv.setText(String.valueOf(feedbackContentEt.getText()
				.toString().length()));
	}

	private void requestFeedBack() {
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		//设置请求参数
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userId", sp.getString("id", ""));
		requestDataMap.put("description", feedbackContent);
		//发送请求
		userEngineImpl.feedBackPostInfo(requestDataMap, this);
		//获取errorCode,errorMessage
		errorCode = userEngineImpl.getErrorCode();
		errorMessage = userEngineImpl.getErrorMessage();

	}

	 public void back(View view) {
		 finish();
	 }

	public void finish() {
		// Unregisters from MainApplication's activity list; both the back handler and a successful
		// submit close through here.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
