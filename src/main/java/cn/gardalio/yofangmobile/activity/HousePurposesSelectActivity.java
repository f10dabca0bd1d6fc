/*
 * Lists a fixed set of property-use labels and ticks the one passed in the "houseType" extra.
 * Tapping a row writes that label into the static instance of the screen named by the "from"
 * extra, through setHouseType or setUse, and then closes. A "from" value that matches none of the
 * four names closes the screen without passing anything on.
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

public class HousePurposesSelectActivity extends Activity {
	private TextView titleTv;
	/**
	 * The array order is the row order, and the label string itself is what the calling screen
	 * receives.
	 */
	private String[] houseTypes = { "普通住宅", "公寓", "别墅", "商铺", "四合院", "地下室",
			"商住两用", "写字楼", "厂房", "车库", "其他" };
	private ListView selectLv;
	private HouseTypeSelectAdapter adapter;
	private String houseType;
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_housetypeselect_activity);
		MainApplication.getInstance().addActivity(this);
		// A missing extra leaves houseType null, so no row is ticked.
		houseType = getIntent().getStringExtra("houseType");
		from = getIntent().getStringExtra("from");
		titleTv = (TextView) findViewById(R.id.yf_housetypesselect_title);
		titleTv.setText("请选择用途");
		selectLv = (ListView) findViewById(R.id.yf_housetype_select_lv);
		adapter = new HouseTypeSelectAdapter();

		selectLv.setAdapter(adapter);
		selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The four checks match different strings, so at most one caller is updated for
				// each tap.
				if ("egistrationhouse".equals(from)) {
					EgistrationhouseActivity.instance
							.setHouseType(houseTypes[position]);
				}
				if ("egistrationhouseUpdate".equals(from)) {
					EgistrationhouseUpdateActivity.instance
							.setHouseType(houseTypes[position]);
				}
				if ("egistrationCustomer".equals(from)) {
					EgistratedCustomerActivity.instance
							.setUse(houseTypes[position]);
				}
				if ("egistrationupdateCustomer".equals(from)) {
					EgistratedCustomerUpdateActivity.instance
							.setUse(houseTypes[position]);
				}
				finish();
			}
		});
	}

	/**
	 * Backs the list directly with houseTypes; each item's id is its position.
	 */
	private class HouseTypeSelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return houseTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return houseTypes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A new row is inflated on each call instead of reusing convertView.
			view = View.inflate(HousePurposesSelectActivity.this,
					R.layout.yf_housetypeselect_item, null);
			TextView name = (TextView) view
					.findViewById(R.id.yf_housetype_name_tv);
			name.setText(houseTypes[position]);
			ImageView selectedIv = (ImageView) view
					.findViewById(R.id.yf_housetype_selected_iv);
			// StringUtils.equals treats null safely, so a null houseType simply matches no row.
			if (StringUtils.equals(houseType, houseTypes[position])) {
				selectedIv.setVisibility(View.VISIBLE);
			} else {
				selectedIv.setVisibility(View.INVISIBLE);
			}
			return view;
		}

	}

	@Override
	public void finish() {
		// Unregisters from the application's activity list before closing.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
