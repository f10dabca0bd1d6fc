/*
 * Lets the user pick one phone contact and hands its name and phone number back to the caller.
 * getData shows a progress dialog and, in a MyHttpTask background step, fills addressList from the
 * device contacts and sorts it by index letter. When loading completes it sends message 1 to the
 * handler, which hides the overlay and binds AddressListAdapter to the list. A tap copies the
 * chosen entry into the launching intent and finishes. The Sidebar is attached to the same list
 * view.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.AddressListAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.domain.PhoneAddressInfo;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.widget.Sidebar;

import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AddressBookActivity extends Activity {

	private ListView addressListLv;
	private List<PhoneAddressInfo> addressList;
	private Intent lastIntent;
	private AddressListAdapter addressListAdapter;
	private LinearLayout overrideLl;

	/**
	 * Created on the UI thread, so handleMessage runs there; message 1 is the only case it
	 * handles.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				overrideLl.setVisibility(View.GONE);
				// The adapter is created only here, after loading finishes, and the item click
				// listener reads from it.
				addressListAdapter = new AddressListAdapter(
						AddressBookActivity.this, addressList);

				addressListLv.setAdapter(addressListAdapter);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_addressbook_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
		getData();
	}

	private void initData() {
		lastIntent = getIntent();
		addressList = new ArrayList<PhoneAddressInfo>();

	}

	private void getAddressList(List<PhoneAddressInfo> addressList) {

		Cursor c = getContentResolver().query(Contacts.CONTENT_URI, null, null,
				null, null);
		while (c.moveToNext()) {
			PhoneAddressInfo angleAddressInfo = new PhoneAddressInfo();
			String contactId = c.getString(c.getColumnIndex(Contacts._ID));

			String name = c
					.getString(c.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));

			String hasPhone = c.getString(c
					.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

			String num = "";

			// HAS_PHONE_NUMBER comes back as a string, so "1" maps to true and anything else to
			// false.
			if (hasPhone.equalsIgnoreCase("1")) {
				hasPhone = "true";
			} else {
				hasPhone = "false";
			}
			if (Boolean.parseBoolean(hasPhone)) {

				// Queries this contact's phone rows. The loop keeps overwriting num, so a contact
				// with several numbers ends up with the last one returned, and a contact without a
				// phone keeps "".
				Cursor phones = this.getContentResolver().query(
						Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = " + contactId, null, null);
				while (phones.moveToNext()) {
					num = phones.getString(phones
							.getColumnIndex(Phone.NUMBER));
				}
				phones.close();
			}

			angleAddressInfo.setName(name);

			// A null or empty name, or one starting with a digit, is filed under "#".
			if (name == null || name.length() == 0 || Character.isDigit(name.charAt(0))) {
				angleAddressInfo.setNameLetter("#");
			} else {

				// Otherwise the first character goes through HanziToPinyin and the first letter of
				// its target is upper-cased; a target of "zhang" gives "Z".
				angleAddressInfo.setNameLetter(
						HanziToPinyin.getInstance()
								.get(name.substring(0, 1)).get(0).target
								.substring(0, 1).toUpperCase());
				
				char header = angleAddressInfo.getNameLetter().toLowerCase().charAt(0);  
				// Anything still outside a to z, such as a symbol, falls back to "#".
				if (header < 'a' || header > 'z') {  
					angleAddressInfo.setNameLetter("#");
		      }  
			}

			angleAddressInfo.setPhone(num);
			addressList.add(angleAddressInfo);

		}
		c.close();

	}

	private void initView() {
		overrideLl = (LinearLayout) findViewById(R.id.yf_addressbook_override_ll);

		addressListLv = (ListView) findViewById(R.id.yf_addresslist_lv);
		Sidebar sideBar = (Sidebar) findViewById(R.id.yf_sidebar_sb);

		sideBar.setListView(addressListLv, "AddressListAdapter");

	}

	private void setListener() {
		addressListLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PhoneAddressInfo addressInfo = addressListAdapter
						.getItem(position);
				lastIntent.putExtra("name", addressInfo.getName());
				String phone = addressInfo.getPhone();
				// Strips spaces and a +86 prefix: "+86 138 0000 0000" becomes "+8613800000000" and
				// then "13800000000".
				phone = phone.trim().replace(" ", "");
				if (phone.startsWith("+86")) {
					phone = phone.replace("+86", "");
				}
				lastIntent.putExtra("phone", phone);

				// Returns the launching intent, now carrying name and phone, with result code 201.
				AddressBookActivity.this.setResult(201, lastIntent);
				finish();
			}
		});

	}

	/**
	 * 获取最新通讯录
	 */
	private void getData() {
		PromptManager.showProgressDialog(this, "请稍后...");
		new MyHttpTask<Object>(this) {
			@Override
			protected Object doInBackground(Object... params) {
				getAddressList(addressList);
				// Sorts only by index letter. "#" (0x23) comes before "A" (0x41), and because
				// Collections.sort is stable, contacts sharing a letter keep their query order.
				Collections.sort(addressList, new Comparator<PhoneAddressInfo>() {

					@Override
					public int compare(PhoneAddressInfo lhs,
							PhoneAddressInfo rhs) {

						int headerFlag = lhs.getNameLetter().compareTo(
								rhs.getNameLetter());
						return headerFlag;
					}
				});
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {

				// Sending message 1 hands binding over to the handler; the progress dialog is
				// closed right after the message is sent, not after binding.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				});
				PromptManager.closeProgressDialog();
			}
		}.execute();
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(
				AddressBookActivity.this);
		super.finish();
	}
}
