/*
 * Lists the age choices from a string-array resource, ticks the one passed in as "age", and on a
 * tap hands the picked value to the screen named by the "from" extra through that screen's static
 * instance, then closes. The extras are read before the adapter is attached, so the first drawing
 * already shows the tick. If "from" matches neither known screen, the list closes without passing
 * the choice on.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 年龄选择页面
 * 
 * 
 */
public class EgistratedcustomerYearsSelectActivity extends Activity {

	private TextView titleTv;
	private ListView selectLv;
	private List<String> yearsList = new ArrayList<String>();
	private DecorationAdapter adapter;
	private String years;
	private String from;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_housetypeselect_activity);
		MainApplication.getInstance().addActivity(this);
		initData();

		from = getIntent().getStringExtra("from");
		years = getIntent().getStringExtra("age");

		titleTv = (TextView) findViewById(R.id.yf_housetypesselect_title);
		titleTv.setText("请选择年龄");

		selectLv = (ListView) findViewById(R.id.yf_housetype_select_lv);
		adapter = new DecorationAdapter();
		selectLv.setAdapter(adapter);

		selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				years = yearsList.get(position);

				if ("egistrationCustomer".equals(from)) {
					// The value goes straight into EgistratedCustomerActivity.instance, so that
					// screen's static instance must be set while this list is open; no result
					// intent is used.
					EgistratedCustomerActivity.instance.setYears(years);
				} else if ("egistrationupdateCustomer".equals(from)) {
					EgistratedCustomerUpdateActivity.instance.setYears(years);
				}

				finish();
			}
		});
	}

	private void initData() {
		String[] gender = getResources().getStringArray(
				R.array.yf_djcustomer_years);
		for (int i = 0; i < gender.length; i++) {
			yearsList.add(gender[i]);
		}
	}

	private class DecorationAdapter extends BaseAdapter {

		public int getCount() {
			return yearsList.size();
		}

		public Object getItem(int position) {
			return yearsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a fresh row on every call rather than reusing convertView, so no row state
			// carries over between positions.
			View view = View.inflate(EgistratedcustomerYearsSelectActivity.this,
					R.layout.yf_housetypeselect_item, null);
			TextView name = (TextView) view
					.findViewById(R.id.yf_housetype_name_tv);
			name.setText(yearsList.get(position));

			ImageView selectedIv = (ImageView) view
					.findViewById(R.id.yf_housetype_selected_iv);
			// StringUtils.equals is null-safe, so with no "age" extra no row is ticked.
			if (StringUtils.equals(years,
					yearsList.get(position))) {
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
