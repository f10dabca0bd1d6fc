/*
 * Lets the user pick one of a fixed list of types and sends the choice back to the screen that
 * opened it. The intent's "type" marks the current value with a tick. The intent's "from" decides
 * whether the choice goes to PublishCooperationActivity or ModifyCooperationActivity, through
 * their static instance. Any other "from" value closes the screen without handing anything back.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;

import org.apache.commons.lang3.StringUtils;

public class TypeSelectActivity extends Activity {

	private ListView selectLv;
	private TypeSelectAdapter adapter;
	private String type;
	private String from;
	/**
	 * The adapter rows and the values handed back both come from this array, so a row's position
	 * indexes the chosen string directly.
	 */
	private String[] types = { "未设置", "出售", "出租", "可租可售", "求购", "求租" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_typeselect_activity);
		MainApplication.getInstance().addActivity(this);

		type = getIntent().getStringExtra("type");
		from = getIntent().getStringExtra("from");

		selectLv = (ListView) findViewById(R.id.yf_type_select_lv);

		adapter = new TypeSelectAdapter();
		selectLv.setAdapter(adapter);

		selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The choice is written straight into the caller through its static instance, not
				// through an activity result; that instance must be non-null when "from" names it.
				if ("publish".equals(from)) {
					PublishCooperationActivity.instance.setType(types[position]);
				}
				if ("modify".equals(from)) {
					ModifyCooperationActivity.instance.setType(types[position]);
				}
				finish();
			}
		});
	}

	private class TypeSelectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return types.length;
		}

		@Override
		public Object getItem(int position) {
			return types[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			View view = View.inflate(TypeSelectActivity.this, R.layout.yf_typeselect_item, null);
			TextView name = (TextView) view.findViewById(R.id.yf_type_name_tv);
			name.setText(types[position]);

			ImageView selectedIv = (ImageView) view.findViewById(R.id.yf_type_selected_iv);
			// StringUtils.equals is null-safe, so a missing "type" extra leaves every tick hidden.
			if (StringUtils.equals(type, types[position])) {
				selectedIv.setVisibility(View.VISIBLE);
			} else {
				selectedIv.setVisibility(View.INVISIBLE);
			}
			return view;
		}

	}

	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
