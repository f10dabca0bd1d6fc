/*
 * Lists three fixed building types and ticks the one passed in the "buildType" extra. When the
 * user taps a row, the chosen string is handed to the screen named by the "from" extra through
 * that screen's static instance, and this screen closes. The adapter maps list positions directly
 * to indexes of the buildTypes array.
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

public class BuildTypesSelectActivity extends Activity{

	private ListView selectLv;
	/**
	 * Row position equals the array index, so the click handler reads the chosen value straight
	 * from this array.
	 */
	private String[] buildTypes= {"板楼", "塔楼", "平房"};
	private HouseTypeSelectAdapter adapter;
	private TextView titleTv;
	private String from;
	private String buildType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_housetypeselect_activity);
		MainApplication.getInstance().addActivity(this);
		// If the extra is absent this is null; StringUtils.equals then matches no row, so nothing
		// is ticked.
		buildType =getIntent().getStringExtra("buildType");
		from=getIntent().getStringExtra("from");
		titleTv = (TextView) findViewById(R.id.yf_housetypesselect_title);
		titleTv.setText("请选择房型");

		selectLv = (ListView) findViewById(R.id.yf_housetype_select_lv);
		adapter = new HouseTypeSelectAdapter();
		selectLv.setAdapter(adapter);
		
		selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// If "from" matches neither value, the choice is dropped and the screen simply
				// closes.
				if ("egistrationhouse".equals(from)) {
					EgistrationhouseActivity.instance.setBuildType(buildTypes[position]);
				}
				if ("egistrationhouseUpdate".equals(from)) {
					EgistrationhouseUpdateActivity.instance.setBuildType(buildTypes[position]);
				}
				finish();
				
			}
		});
	}
	
	private class HouseTypeSelectAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return buildTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return buildTypes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, which matters
			// little with three rows.
			View view = View.inflate(BuildTypesSelectActivity.this, R.layout.yf_housetypeselect_item, null);
			TextView name = (TextView) view.findViewById(R.id.yf_housetype_name_tv);
			name.setText(buildTypes[position]);
			ImageView selectedIv = (ImageView) view.findViewById(R.id.yf_housetype_selected_iv);
			if (StringUtils.equals(buildType, buildTypes[position])) {
				selectedIv.setVisibility(View.VISIBLE);
			} else {
				selectedIv.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
	}
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
