/*
 * Lets the user pick a house type from a fixed list of five labels, showing a check mark beside
 * the label passed in the "houseType" extra. A tap passes the chosen label to the static instance
 * of PublishCooperationActivity or ModifyCooperationActivity, chosen by the "from" extra, and then
 * closes this screen.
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

public class XiaoquSelectActivity extends Activity {
	private ListView selectLv;
	private HouseTypeSelectAdapter adapter;
	/**
	 * Row positions index this array, and the label text itself is what gets passed back.
	 */
	private String[] houseTypes = {"未设置","住宅" ,"写字楼","商业","其他"};
	private String houseType ;
	private String from ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_housetypeselect_activity);
		MainApplication.getInstance().addActivity(this);
		// When this extra is absent, no row gets the check mark.
		houseType = getIntent().getStringExtra("houseType"); 
		from = getIntent().getStringExtra("from"); 
		selectLv = (ListView) findViewById(R.id.yf_housetype_select_lv);
		adapter = new HouseTypeSelectAdapter();
		selectLv.setAdapter(adapter);
		selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any other "from" value just closes the screen without passing a choice back.
				if("publish".equals(from)){
					PublishCooperationActivity.instance.setHouseType(houseTypes[position]);
				}
				if("modify".equals(from)){
					ModifyCooperationActivity.instance.setHouseType(houseTypes[position]);
				}
				finish();
			}
		});
	}
	private class HouseTypeSelectAdapter extends BaseAdapter{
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
			// Each call inflates a new row view instead of reusing convertView.
			View view = View.inflate(XiaoquSelectActivity.this, R.layout.yf_housetypeselect_item, null);
			TextView name = (TextView) view.findViewById(R.id.yf_housetype_name_tv);
			name.setText(houseTypes[position]);
			ImageView selectedIv = (ImageView) view.findViewById(R.id.yf_housetype_selected_iv);
			// StringUtils.equals handles a null houseType without throwing.
			if(StringUtils.equals(houseType, houseTypes[position])){
				selectedIv.setVisibility(View.VISIBLE);
			}else{
				selectedIv.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
	}
	@Override
	public void finish() {
		// Removes this activity from the application's list before the normal finish.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
