/*
 * Lists the five top-level property categories and marks the one passed in as houseType. On a tap
 * it writes the tapped string into the publish or modify screen chosen by the from extra, then
 * closes. The adapter and the click handler both read houseTypes, so a row position is the array
 * index of the value sent back.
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

public class HouseTypeSelectActivity extends Activity {
	private HouseTypeSelectAdapter adapter;
	private ListView selectLv;
	private String from;
	private String houseType;
	/**
	 * Index 0 is a placeholder. Indices 1 to 4 match the keys of HouseType1SelectActivity's map,
	 * so a category chosen here can later select that screen's sub-type list.
	 */
	private String[] houseTypes={"未设置","住宅","写字楼","商业","其他"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_housetypeselect_activity);
		MainApplication.getInstance().addActivity(this);
		houseType=getIntent().getStringExtra("houseType");
		from=getIntent().getStringExtra("from");
		selectLv=(ListView)findViewById(R.id.yf_housetype_select_lv);
		adapter=new HouseTypeSelectAdapter();
		selectLv.setAdapter(adapter);
		selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Both checks run, but from holds a single value, so at most one screen is
				// updated. Any other value just closes.
				if ("publish".equals(from)) {
					PublishCooperationActivity.instance.setHouseType(houseTypes[position]);
				}
				if ("modify".equals(from)) {
					ModifyCooperationActivity.instance.setHouseType(houseTypes[position]);
				}
				finish();
			}
		});
	}
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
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
			View view=View.inflate(HouseTypeSelectActivity.this, R.layout.yf_housetypeselect_item, null);
			TextView name=(TextView)view.findViewById(R.id.yf_housetype_name_tv);
			name.setText(houseTypes[position]);
			ImageView selectedIv=(ImageView)view.findViewById(R.id.yf_housetype_selected_iv);
			// A null houseType extra matches no row, because none of the array entries is null.
			if (StringUtils.equals(houseType, houseTypes[position])) {
				selectedIv.setVisibility(View.VISIBLE);
			}else{
				selectedIv.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
	}
}
