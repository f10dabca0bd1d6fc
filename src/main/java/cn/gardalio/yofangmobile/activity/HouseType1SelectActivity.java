/*
 * Shows the sub-type choices for one top-level property category and sends the tapped one back to
 * the screen that opened it. onCreate reads three intent extras. from picks the receiving screen,
 * houseType picks which array in the static map is listed, and houseType1 is the current choice to
 * mark. The adapter and the click handler both index the same map entry, so a list position is
 * also the array index of the value sent back. After handing the value over, the overridden finish
 * unregisters the activity from MainApplication.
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

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HouseType1SelectActivity extends Activity {
	private HouseTypeSelectAdapter adapter;
	private ListView selectLv;
	private String from;
	private String houseType;
	private String houseType1;
	/**
	 * Keys are the same strings as entries 1 to 4 of HouseTypeSelectActivity's list. Each array
	 * starts with the same placeholder at index 0, and that entry is sent back like any other
	 * choice.
	 */
	private static Map<String,String[]> houseTypes=new HashMap<String, String[]>();
	private static String[] house1Types={"未设置","公寓","板楼","塔楼","花园洋房","独栋","叠拼","双拼","联排"};
	private static String[] house2Types={"未设置","企业独栋","写字楼综合体"};
	private static String[] house3Types={"未设置","综合体","独立商铺","底商"};
	private static String[] house4Types={"未设置","厂房","地块","仓库"};
	static {
		houseTypes.put("住宅", house1Types);
		houseTypes.put("写字楼", house2Types);
		houseTypes.put("商业", house3Types);
		houseTypes.put("其他", house4Types);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_housetype1select_activity);
		MainApplication.getInstance().addActivity(this);
		from=getIntent().getStringExtra("from");
		houseType=getIntent().getStringExtra("houseType");
		houseType1=getIntent().getStringExtra("houseType1");
		selectLv=(ListView) findViewById(R.id.yf_housetype1_select_lv);
		adapter=new HouseTypeSelectAdapter();
		selectLv.setAdapter(adapter);
		selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The value is pushed into the caller's static instance rather than returned as an
				// activity result. A from value other than publish or modify sends nothing and
				// only closes the screen.
				if ("publish".equals(from)) {
					PublishCooperationActivity.instance.setHouseType1(houseTypes.get(houseType)[position]);
				}
				if ("modify".equals(from)) {
					ModifyCooperationActivity.instance.setHouseType1(houseTypes.get(houseType)[position]);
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
			// The count and the row text both come from the array stored under houseType, so that
			// extra has to be one of the four keys put in the static block.
			return houseTypes.get(houseType).length;
		}

		@Override
		public Object getItem(int position) {
			return houseTypes.get(houseType)[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=View.inflate(HouseType1SelectActivity.this, R.layout.yf_housetype1select_item, null);
			TextView name=(TextView) view.findViewById(R.id.yf_housetype1_name_tv);
			name.setText(houseTypes.get(houseType)[position]);
			ImageView selectedIv=(ImageView) view.findViewById(R.id.yf_housetype1_selected_iv);
			// StringUtils.equals is null-safe, so with no houseType1 extra no row gets the
			// selected mark.
			if (StringUtils.equals(houseType1, houseTypes.get(houseType)[position])) {
				selectedIv.setVisibility(View.VISIBLE);
			}else{
				selectedIv.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
	}
}
