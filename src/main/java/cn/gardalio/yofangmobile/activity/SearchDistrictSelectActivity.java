/*
 * Lets the user pick a district and then a hot area inside the app's current city, and hands both
 * picks back to the caller. onCreate reads the incoming selection and opens a read-only SQLite
 * file, then fills the district list before the hot-area list, because getHotArea falls back to
 * the district adapter's first row. Picks live in the district and hotArea fields and are mirrored
 * into two title labels. finish writes them into the caller's intent with
 * RESULT_SELECT_DISTRICT_FLAG, whether the screen closes through confirm, the back key or
 * back(View).
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 搜索框内选择商圈的页面
 * 
 * 
 */
public class SearchDistrictSelectActivity extends Activity {

	/**
	 * Current city name from CommonUtils.appCity, used once in getDirect to look up the city id.
	 */
	private String city;
	/**
	 * Selected district name; null or empty means nothing chosen and is shown as 不限.
	 */
	private String district;
	private String hotArea;
	/**
	 * Opened in initData and closed in onDestroy; every CityHotareaDao query goes through this
	 * handle.
	 */
	private SQLiteDatabase db;

	private ListView districtLv; // 商圈列表
	private ListView hotAreaLv; // 商圈地段列表

	private TextView districtVTv; // 商圈列表值类型的标题
	private TextView hotAreaVTv; // 板块地段列表值类型的标题

	public static final int REQUEST_SELECT_DISTRICT_FLAG = 10;
	public static final int RESULT_SELECT_DISTRICT_FLAG = 11;

	/**
	 * The intent that started this screen is reused as the result, so any extras the caller put in
	 * come back along with the updated district and hotArea.
	 */
	private Intent lastIntent; // 上一个activity传来的intent

	private List<String> districtListItems;// 板块名称List
	/**
	 * Created once and shared with adapterHotArea; getHotArea clears and refills this same list,
	 * so the adapter sees new rows without being rebuilt.
	 */
	private List<String> hotAreaListItems = new ArrayList<String>(); // 地段名字list

	private DistrictSelectAdapter adapterDistrict;
	private HotAreaSelectAdapter adapterHotArea;
	private Button clearBtn; // 清除按钮
	private Button confirmBtn; // 确认按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_search_district_select_activity);
		MainApplication.getInstance().addActivity(this);
		// Order matters: views must exist before listeners are attached, and getDirect must build
		// adapterDistrict before getHotArea reads its first item.
		initData();
		initView();
		setListener();
		getDirect();
		getHotArea();

	}

	@Override
	protected void onResume() {
		// Runs on every resume and also when the clear button calls onResume directly, so a null
		// or empty pick shows as 不限.
		districtVTv.setText(StringUtils.isEmpty(district) ? "不限" : district);
		hotAreaVTv.setText(StringUtils.isEmpty(hotArea) ? "不限" : hotArea);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		city = CommonUtils.appCity(SearchDistrictSelectActivity.this);
		// Opens the database file in the app's files directory read-only; NO_LOCALIZED_COLLATORS
		// skips setting up the locale collator on open.
		db = SQLiteDatabase
				.openDatabase(SearchDistrictSelectActivity.this.getFilesDir()
						+ "/sqlite-init.db", null, SQLiteDatabase.OPEN_READONLY
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		lastIntent = getIntent();
		district = lastIntent.getStringExtra("district");
		hotArea = lastIntent.getStringExtra("hotArea");

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		districtLv = (ListView) findViewById(R.id.yf_common_search_setting_shangquan_district);
		hotAreaLv = (ListView) findViewById(R.id.yf_common_search_setting_shangquan_hotArea);

		districtVTv = (TextView) findViewById(R.id.yf_district_value_tv);
		hotAreaVTv = (TextView) findViewById(R.id.yf_hotarea_value_tv);

		clearBtn = (Button) findViewById(R.id.yf_select_clear_btn);
		confirmBtn = (Button) findViewById(R.id.yf_select_confirm_btn);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				district = "";
				hotArea = "";
				// Calling onResume here only resets the two labels to 不限; the lists and their rows
				// stay as they were.
				onResume();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		districtLv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new district clears the hot area, because the old one belongs to another
				// district, and then reloads the hot-area list for the new district.
				district = adapterDistrict.getItem(position);
				districtVTv.setText(district);
				hotArea = "";
				hotAreaVTv.setText("不限");
				getHotArea();
			}
		});

		hotAreaLv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hotArea = adapterHotArea.getItem(position);
				hotAreaVTv.setText(hotArea);
			}
		});
	}

	private void getDirect() {
		/**
		 * 根据城市名查出城市ID，进而查出该城市包含的区域
		 */
		int cityId = CityHotareaDao.queryCityIdByCityName(db, city);
		// If the city has no districts, adapterDistrict stays null and the district list stays
		// empty; getHotArea then queries with id 0.
		districtListItems = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
		if (districtListItems.size() != 0) {
			adapterDistrict = new DistrictSelectAdapter(
					SearchDistrictSelectActivity.this, districtListItems);
			districtLv.setAdapter(adapterDistrict);
		}

	}

	private void getHotArea() {
		hotAreaListItems.clear();
		// Stays 0 when no district is chosen and there is no district adapter to fall back on.
		int districtId = 0;

		if (StringUtils.isEmpty(district)) {
			// With no district chosen, the first district in the list decides which hot areas
			// appear. For example, opening with no extras lists the first district's areas while
			// the label still reads 不限.
			if (adapterDistrict != null) {
				districtId = CityHotareaDao.queryDistrictIdByDistrictName(db,
						adapterDistrict.getItem(0));
			}
		} else {
			districtId = CityHotareaDao
					.queryDistrictIdByDistrictName(db, district);
		}

		List<String> hotAreaLists = CityHotareaDao.queryAllhotAreaByDistrictId(db,
				districtId);
		if (hotAreaLists.size() != 0) {
			for (String areaName : hotAreaLists) {
				hotAreaListItems.add(areaName);
			}
		}

		// The first call creates the adapter over hotAreaListItems; later calls reuse it and only
		// notify it that the shared list changed.
		if (adapterHotArea == null) {
			adapterHotArea = new HotAreaSelectAdapter(
					SearchDistrictSelectActivity.this, hotAreaListItems);
			hotAreaLv.setAdapter(adapterHotArea);
		} else {
			hotAreaLv.setAdapter(adapterHotArea);
			adapterHotArea.notifyDataSetChanged();
		}
	}

	/**
	 * Listview的适配器
	 * 
	 * 
	 */
	private class DistrictSelectAdapter extends BaseAdapter {
		private Context context;
		private List<String> districtList;

		public DistrictSelectAdapter(Context context, List<String> districtList) {
			this.context = context;
			this.districtList = districtList;
		}

		@Override
		public int getCount() {
			return districtList.size();
		}

		@Override
		public String getItem(int position) {
			return districtList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through the tag-held ViewHolder, so each recycled view inflates
		 * yf_housetypeselect_item only once; only the text is set and selectIv is not touched.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.yf_housetypeselect_item, null);
				holder = new ViewHolder();
				holder.districtTv = (TextView) convertView
						.findViewById(R.id.yf_housetype_name_tv);
				holder.selectIv = (ImageView) convertView
						.findViewById(R.id.yf_housetype_selected_iv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.districtTv.setText(getItem(position));

			return convertView;
		}

		class ViewHolder {
			TextView districtTv;
			ImageView selectIv;
		}
	}

	/**
	 * Uses the same row layout and recycling as DistrictSelectAdapter, over the shared
	 * hotAreaListItems list.
	 */
	private class HotAreaSelectAdapter extends BaseAdapter {
		private Context context;
		private List<String> hotAreaList;

		public HotAreaSelectAdapter(Context context, List<String> hotAreaList) {
			this.context = context;
			this.hotAreaList = hotAreaList;
		}

		@Override
		public int getCount() {
			return hotAreaList.size();
		}

		@Override
		public String getItem(int position) {
			return hotAreaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.yf_housetypeselect_item, null);
				holder = new ViewHolder();
				holder.districtTv = (TextView) convertView
						.findViewById(R.id.yf_housetype_name_tv);
				holder.selectIv = (ImageView) convertView
						.findViewById(R.id.yf_housetype_selected_iv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.districtTv.setText(getItem(position));

			return convertView;
		}

		class ViewHolder {
			TextView districtTv;
			ImageView selectIv;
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
		MainApplication.getInstance().removeActivity(this);

		// Writes the current picks just before finishing, so every exit path returns them; after a
		// clear, empty strings are returned.
		lastIntent.putExtra("district", district);
		lastIntent.putExtra("hotArea", hotArea);
		setResult(RESULT_SELECT_DISTRICT_FLAG, lastIntent);
		super.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finish so the result is set before the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
