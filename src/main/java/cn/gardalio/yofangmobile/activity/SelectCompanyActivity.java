/*
 * Shows an editable company name and, once the confirm text is tapped, a list of names; tapping a
 * row returns that name to the caller. initData reads the incoming companyName and selectFlag and
 * fills lists, which both the adapter rows and the click handler index by position. The result
 * goes back in the caller's own intent with SubsidiaryUnitActivity.RESULT_SELECT_COMPANY_CODE, and
 * selectFlag is set to 0.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.LinkedList;

public class SelectCompanyActivity extends Activity {
	private TextView sureTv;
	private TextView testTv;
	private ListView listV;
	private Adapter adapter; // listview适配器
	private Intent lastIntent; // 上一个activity传来的intent
	private String companyName;
	private int selectFlag;
	private EditText usernameInputEt;
	private EditText userphoneInputEt;
	private AutoCompleteTextView companyInputEt;
	private EditText companyInputBySelfEt;
	/**
	 * Backing data for the list; the adapter and the item click handler both read it by position,
	 * so they must stay in step.
	 */
	private LinkedList<String> lists = new LinkedList<String>();
	private String location;
	private FrameLayout listFl;
	private EditText companynameEt;
	private Button companyTextClearBtn;
	private String comname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_selectcompany_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
	}

	private void initData() {
		lastIntent = getIntent();
		selectFlag = getIntent().getIntExtra("selectFlag", 0);
		companyName = getIntent().getStringExtra("companyName");
		location = CommonUtils.appCity(getBaseContext());
		// Fills fifteen entries, item 0 through item 14.
		for (int i = 0; i < 15; i++) {
			lists.add("item " + i);
		}
	}

	private void initView() {
		sureTv = (TextView) findViewById(R.id.yf_selectcompany_test_sure_tv);
		companynameEt = (EditText) findViewById(R.id.yf_seleccompany_testactivity_et);
		companynameEt.setText(companyName);
		System.out.println("companyName============"+companyName);
		listV = (ListView) findViewById(R.id.yf_selectcompany_test_listView);
	}

	private void setListener() {
		sureTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a fresh adapter over lists and makes the list visible; comname
				// is used only in the toast.
				comname = companynameEt.getText().toString().trim();
				listV.setVisibility(View.VISIBLE);
				PromptManager.showToast(SelectCompanyActivity.this, "确定 : "
						+ comname);
				adapter = new Adapter();
				listV.setAdapter(adapter);
				new MyHttpTask<Object>(SelectCompanyActivity.this) {
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}
				}.executeProxy();
			}
		});

		listV.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PromptManager.showToast(SelectCompanyActivity.this, "点击 : "
						+ lists.get(position));
				// Puts the tapped name and a selectFlag of 0 into the reused caller intent before
				// finishing.
				lastIntent.putExtra("companyName", lists.get(position));
				lastIntent.putExtra("selectFlag", 0);
				setResult(SubsidiaryUnitActivity.RESULT_SELECT_COMPANY_CODE, lastIntent);
				finish();
			}
		});
	}

	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call without reusing convertView, and points the testTv
		 * field at the title of the latest row built.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View
					.inflate(SelectCompanyActivity.this,
							R.layout.yf_contract_download_item, null);
			testTv = (TextView) v.findViewById(R.id.yf_contract_download_title);
			testTv.setText(lists.get(position));
			return v;
		}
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
		// Pairs with addActivity in onCreate; every exit through finish, including back(View) and
		// a row tap, calls removeActivity.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
