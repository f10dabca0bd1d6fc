/*
 * Sends a share or invite text message to one friend through the device's messaging app. The
 * number is typed in or filled from a contact chosen with ACTION_PICK, whose display name is also
 * kept for the greeting. On confirm, the body is built from that name and the smsContent extra in
 * one of two formats chosen by the invite flag. The activity finishes after starting the messaging
 * app, and any touch that reaches the activity itself also closes it.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;

import org.apache.commons.lang3.StringUtils;

/**
 * 分享给好友短信页
 * 
 * 
 * 
 */
public class ShareMessageActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult when opening the contact picker.
	 */
	private static final int REQUEST_PHONE_CODE = 1;

	private LinearLayout shareMsgContentLl;
	private EditText shareMsgPhoneEt;
	private Button shareMsgSelectBtn;
	private Button shareMsgConfirmBtn;

	private String smsContent; // 分享短信的内容
	/**
	 * Set only from a picked contact and kept even if the number is edited afterwards; a null or
	 * empty name adds nothing to the message.
	 */
	private String friendName; // 朋友名字
	private String friendPhone; // 朋友手机号
	private boolean invite; // 是否为邀请界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_sharemessage_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
	}

	/** 获取分享短信的内容 */
	private void initData() {
		invite = getIntent().getBooleanExtra("invite", false);
		smsContent = getIntent().getStringExtra("smsContent");
	}

	/** 初始化控件 */
	private void initView() {
		shareMsgContentLl = (LinearLayout) findViewById(R.id.yf_sharemsg_content_ll);
		shareMsgPhoneEt = (EditText) findViewById(R.id.yf_sharemsg_phone_et);
		shareMsgPhoneEt
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		shareMsgPhoneEt.requestFocus();
		shareMsgSelectBtn = (Button) findViewById(R.id.yf_sharemsg_select_btn);
		shareMsgConfirmBtn = (Button) findViewById(R.id.yf_sharemsg_confirm_btn);
	}

	/** 设置监听 */
	private void setListener() {
		// A click listener makes the content area consume its touches, so taps there keep the
		// screen open while taps outside reach onTouchEvent and close it.
		shareMsgContentLl.setOnClickListener(this);
		shareMsgSelectBtn.setOnClickListener(this);
		shareMsgConfirmBtn.setOnClickListener(this);
	}

	/** 点击空白处隐藏Activity */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called only for touches that no child view consumed, which is how a tap on the empty
		// area closes the screen.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_sharemsg_select_btn: // 页面跳转选择手机通信录
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, REQUEST_PHONE_CODE);
			break;
		case R.id.yf_sharemsg_confirm_btn: // 短信分享
			friendPhone = shareMsgPhoneEt.getText().toString().trim();
			if (StringUtils.isEmpty(friendPhone)) {
				Toast.makeText(ShareMessageActivity.this, "好友手机不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// The number goes both into the smsto: Uri and into the address extra.
				Uri smsToUri = Uri.parse("smsto:" + friendPhone);
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				sendIntent.putExtra("address", friendPhone);
				String smsBody = "";
				// 不是邀请函界面
				if (!invite) {
					// Share format: with name N and content C the body is N您好!\r\nC。如有需求欢迎来电!!;
					// with no picked contact it starts with 您好!.
					smsBody = (StringUtils.isEmpty(friendName) ? "" : friendName)
							+ "您好!\r\n"
							+ smsContent + "。如有需求欢迎来电!!";
				} else {
					// Invite format is just the name followed by smsContent, with no greeting or
					// closing.
					smsBody = (StringUtils.isEmpty(friendName) ? "" : friendName)
							+ smsContent;
				}
				sendIntent.putExtra("sms_body", smsBody);
				startActivity(sendIntent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			// 查询手机联系人信息
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			friendName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			// 获取联系人手机号
			Cursor phone = contentResolver
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[] { contactId }, null);
			// Walks every number of the contact and overwrites the field each time, so the last
			// number returned is the one shown and sent; a contact with two numbers ends with the
			// second.
			while (phone.moveToNext()) {
				friendPhone = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				shareMsgPhoneEt.setText(friendPhone);
			}
			phone.close();
		}
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
