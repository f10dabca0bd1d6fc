/*
 * Sends a chat friend request to the user whose id arrives in the "userId" intent extra, with an
 * optional reason. When the add button is pressed, it shows an error dialog if the target is the
 * current user or is already in MainApplication's contact list. Otherwise it shows a progress
 * dialog and calls EMContactManager.addContact on a new thread, and the outcome is reported by
 * Toast on the UI thread. The activity registers itself with MainApplication in onCreate and
 * unregisters in finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.easemob.chat.EMContactManager;

import org.apache.commons.lang3.StringUtils;

public class AddFriendActivity extends Activity implements
		android.view.View.OnClickListener {

	private Button addBtn;
	private EditText addReasonEt;

	private String toAddUsername;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_add_contact_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
	}

	private void initData() {
		toAddUsername = getIntent().getStringExtra("userId");
	}

	private void setListener() {
		addBtn.setOnClickListener(this);
	}

	private void initView() {
		addReasonEt = (EditText) findViewById(R.id.yf_add_reason_et);
		// Caps the request reason at 30 characters.
		addReasonEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				30) });

		addBtn = (Button) findViewById(R.id.yf_add_btn);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_add_btn:
			// Read and trimmed on the UI thread before the worker starts; it is final so the
			// worker's Runnable can capture it.
			final String toAddUserReason = addReasonEt.getText().toString()
					.trim();
			// 私聊加朋友

			if (MainApplication.getInstance().getUserName()
					.equals(toAddUsername)) {
				PromptManager.showErrorDialog(this, "不能添加自己", false);
				return;
			}

			// Both checks run before any network call, so rejected cases never show the progress
			// dialog.
			if (MainApplication.getInstance().getContactList()
					.containsKey(toAddUsername)) {
				PromptManager.showErrorDialog(this, "此用户已是你的好友", false);
				return;
			}

			progressDialog = new ProgressDialog(AddFriendActivity.this);
			progressDialog.setMessage("正在发送请求...");

			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			new Thread(new Runnable() {
				public void run() {

					try {
						if (StringUtils.isEmpty(toAddUserReason)) {
							EMContactManager.getInstance().addContact(
									toAddUsername, "");
						} else {
							EMContactManager.getInstance().addContact(
									toAddUsername, toAddUserReason);
						}
						// The dialog and Toast must be touched on the UI thread, so results are
						// posted back with runOnUiThread.
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"发送请求成功,等待对方验证", Toast.LENGTH_SHORT)
										.show();
							}
						});
						// Only the success path closes the screen; on failure it stays open so the
						// user can try again.
						finish();
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"请求添加好友失败:" + e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
			break;

		default:
			break;
		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Every exit, whether through back() or a successful request, unregisters the activity from
	 * MainApplication here.
	 */
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(AddFriendActivity.this);
		super.finish();
	}
}
