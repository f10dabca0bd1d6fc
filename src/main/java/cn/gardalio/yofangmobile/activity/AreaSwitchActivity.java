/*
 * Lets the user pick a city, district and hot area from three linked spinners, backed by a
 * read-only SQLite file in the app's files directory and seeded with names passed in the intent.
 * initData reads the intent extras, opens the database and loads the city list plus the districts
 * of the passed city. initView fills all three spinners and turns the passed names into ids.
 * setListener then makes each selection refill the spinner below it. The name and id fields are
 * shared by every stage. On confirm only the names go to RegisteThrActivity.instance; the database
 * is closed in onDestroy.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 区域选择界面
 * */
public class AreaSwitchActivity extends Activity {
	// 城市选择框
	private Spinner citySp;
	// 行政区选择框
	private Spinner districtSp;
	// 热点区域选择框
	private Spinner hotAreaSp;

	/**
	 * The district and hot area adapters are replaced with new ones whenever their lists are
	 * re-queried, rather than updated in place.
	 */
	private ArrayAdapter<String> cityAdapter;
	private ArrayAdapter<String> districtAdapter;
	private ArrayAdapter<String> hotAreaAdapter;

	private LinearLayout areaOkLl;

	// 从上一个界面传过来的城市，行政区和热点区域
	private String city;
	/**
	 * These start as intent extras and are then overwritten with the current choice. The listeners
	 * compare the old value with the new list to keep the same item selected when it is still
	 * present.
	 */
	private String district;
	private String hotArea;

	// 城市id
	private int cityId;
	// 行政区id
	private int districtId;
	// 热点区域id
	private int hotAreaId;

	// 城市列表
	private List<String> citys = new ArrayList<String>();
	// 行政区列表
	private List<String> districts = new ArrayList<String>();
	// 热点区域列表
	private List<String> hotAreas = new ArrayList<String>();

	// 城市，热点区域数据库操作
	private SQLiteDatabase db;
	// 城市，热点区域数据库路径
	private String hotAreaDbPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initData loads the lists and db that initView reads, and setListener
		// needs the spinner and button fields that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_area_switch_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
	}

	// 设置监听事件
	private void setListener() {
		// 城市选择框选中时的监听
		citySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The city name is resolved to an id, and that id is used to re-query the
				// districts shown in the next spinner.
				city = (String) citySp.getSelectedItem();
				cityId = CityHotareaDao.queryCityIdByCityName(db, city);
				districts = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
				// A placeholder entry keeps the list non-empty, so the get(0) calls below cannot
				// throw on a city with no districts.
				if (districts == null || districts.size() == 0) {
					if (districts == null) {
						districts = new ArrayList<String>();
					}
					districts.add("该分类无内容");
				}
				districtAdapter = new ArrayAdapter<String>(
						AreaSwitchActivity.this,
						android.R.layout.simple_spinner_item, districts);
				districtAdapter
						.setDropDownViewResource(R.layout.alertdialog_sel_item);
				districtSp.setAdapter(districtAdapter);
				// Keep the previously chosen district if the new city still has it; otherwise fall
				// back to the first entry. Either way districtId is re-resolved from the name.
				if (StringUtils.isEmpty(district)) {
					districtSp.setSelection(0);
					district = districts.get(0);
					districtId = CityHotareaDao.queryDistrictIdByDistrictName(
							db, districts.get(0));
				} else {
					if (districts.contains(district)) {
						districtSp
								.setSelection(districts.indexOf(district));
						district = districts.get(districts.indexOf(district));
						districtId = CityHotareaDao
								.queryDistrictIdByDistrictName(db, district);
					}else{
						districtSp.setSelection(0);
						district = districts.get(0);
						districtId = CityHotareaDao.queryDistrictIdByDistrictName(
								db, districts.get(0));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// 行政区选择框选中时的监听
		districtSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				district = (String) districtSp.getSelectedItem();
				// The placeholder district has no database row, so the hot area list becomes just
				// the placeholder and no query is made.
				if ("该分类无内容".equals(district)) {
					hotAreas = new ArrayList<String>();
					hotAreas.add("该分类无内容");
				} else {
					districtId = CityHotareaDao
							.queryDistrictIdByDistrictName(db, district);
					hotAreas = CityHotareaDao.queryAllhotAreaByDistrictId(db,
							districtId);
					if (hotAreas == null || hotAreas.size() == 0) {
						if (hotAreas == null) {
							hotAreas = new ArrayList<String>();
						}
						hotAreas.add("该分类无内容");
					}
				}

				hotAreaAdapter = new ArrayAdapter<String>(
						AreaSwitchActivity.this,
						android.R.layout.simple_spinner_item, hotAreas);
				hotAreaAdapter
						.setDropDownViewResource(R.layout.alertdialog_sel_item);
				// Setting the new adapter may trigger the hot area listener, which recomputes
				// hotAreaId from the shown item.
				hotAreaSp.setAdapter(hotAreaAdapter);
				// For the placeholder district, or with no hot area passed in, the first entry
				// is shown, and hotAreaId is left to the hot area listener.
				if ("该分类无内容".equals(district) || StringUtils.isEmpty(hotArea)) {
					hotAreaSp.setSelection(0);
					hotArea = hotAreas.get(0);
				} else if (hotAreas.contains(hotArea)) {
					hotAreaSp.setSelection(hotAreas.indexOf(hotArea));
					hotArea = hotAreas.get(hotAreas.indexOf(hotArea));
					hotAreaId = CityHotareaDao
							.queryHotAreaIdByHotAreaName(db, hotArea);
				}else{
					hotAreaSp.setSelection(0);
					hotArea = hotAreas.get(0);
					hotAreaId = CityHotareaDao.queryHotAreaIdByHotAreaName(
							db, hotAreas.get(0));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 热点区域选择框选中时的监听
		hotAreaSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each hot area choice re-resolves hotAreaId by name.
				hotArea = (String) hotAreaSp.getSelectedItem();
				hotAreaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db,
						hotArea);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// 点击确定按钮
		areaOkLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the three names are handed back; the ids computed on this screen are not
				// passed on.
				RegisteThrActivity.instance.setCity(city);
				RegisteThrActivity.instance.setDistrict(district);
				RegisteThrActivity.instance.setHotArea(hotArea);
				finish();
			}
		});

	}

	// 初始化视图
	private void initView() {
		citySp = (Spinner) findViewById(R.id.yf_city_sp);
		cityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, citys);
		cityAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		citySp.setAdapter(cityAdapter);// 设置城市adapter
		// 如果从上个activity中传回的city为空，则设置默认值
		if (StringUtils.isEmpty(city)) {
			citySp.setSelection(0);
		} else {
			// The position is taken as cityId - 1, which assumes ids start at 1 and follow the
			// order of queryAllCity; for example, id 3 selects position 2.
			citySp.setSelection(cityId - 1);
		}
		districtSp = (Spinner) findViewById(R.id.yf_district_sp);
		// Same placeholder guard as in the city listener, for a passed city with no districts.
		if (districts == null || districts.size() == 0) {
			if (districts == null) {
				districts = new ArrayList<String>();
			}
			districts.add("该分类无内容");
		}
		districtAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, districts);
		districtAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		districtSp.setAdapter(districtAdapter);
		// Passed-in district is matched the same way as in the city listener, setting both the
		// selection and districtId.
		districtAdapter.notifyDataSetChanged();
		if (StringUtils.isEmpty(district)) {
			districtSp.setSelection(0);
			district = districts.get(0);
			districtId = CityHotareaDao.queryDistrictIdByDistrictName(db,
					districts.get(0));
		} else {
			if (districts.contains(district)) {
				districtSp.setSelection(districts.indexOf(district));
				district = districts.get(districts.indexOf(district));
				districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, district);
			}else{
				districtSp.setSelection(0);
				district = districts.get(0);
				districtId = CityHotareaDao.queryDistrictIdByDistrictName(
						db, districts.get(0));
			}
		}
		hotAreaSp = (Spinner) findViewById(R.id.yf_hotarea_sp);
		// Uses the districtId resolved just above, so the initial hot areas belong to the
		// initially selected district.
		hotAreas = CityHotareaDao.queryAllhotAreaByDistrictId(db, districtId);
		// When the passed hot area is itself the placeholder, it is appended even to a non-empty
		// list, so the contains() check below can still find it.
		if (hotAreas == null || hotAreas.size() == 0 || "该分类无内容".equals(hotArea)) {
			if (hotAreas == null) {
				hotAreas = new ArrayList<String>();
			}
			hotAreas.add("该分类无内容");
		}
		hotAreaAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, hotAreas);
		hotAreaAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		hotAreaSp.setAdapter(hotAreaAdapter);
		hotAreaAdapter.notifyDataSetChanged();
		// With no passed hot area, the first entry is shown and hotAreaId is left for the hot area
		// listener to set.
		if (StringUtils.isEmpty(hotArea)) {
			hotAreaSp.setSelection(0);
			hotArea = hotAreas.get(0);
		} else {
			if (hotAreas.contains(hotArea)) {
				hotAreaSp.setSelection(hotAreas.indexOf(hotArea));
				hotArea =hotAreas.get(hotAreas.indexOf(hotArea));
				hotAreaId = CityHotareaDao
						.queryHotAreaIdByHotAreaName(db, hotArea);
			}else{
				hotAreaSp.setSelection(0);
				hotArea = hotAreas.get(0);
				hotAreaId = CityHotareaDao.queryHotAreaIdByHotAreaName(
						db, hotAreas.get(0));
			}
		}
		// Looked up last, but before setListener attaches the confirm click handler to it.
		areaOkLl = (LinearLayout) findViewById(R.id.yf_updateuser_area_ok_ll);
	}

	// 加载数据
	private void initData() {
		city = getIntent().getStringExtra("city");
		district = getIntent().getStringExtra("district");
		hotArea = getIntent().getStringExtra("hotArea");
		// Database file expected in the app's private files directory.
		hotAreaDbPath = this.getFilesDir() + "/sqlite-init.db";
		// Opened read-only without localized collators. The handle is kept for the activity's
		// lifetime and shared by all the queries.
		db = SQLiteDatabase.openDatabase(hotAreaDbPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS
						| SQLiteDatabase.OPEN_READONLY);
		// The passed city name is resolved before any spinner exists; its districts seed the
		// district spinner.
		cityId = CityHotareaDao.queryCityIdByCityName(db, city);
		citys = CityHotareaDao.queryAllCity(db);
		districts = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
	}

	/**
	 * 点击头部返回键
	 */
	public void back(View v) {
		// Back discards the selection; nothing is written to RegisteThrActivity.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Null check covers a destroy after openDatabase failed or never ran.
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Deregistering here means both the back and confirm paths remove the activity from
		// MainApplication's list before closing.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
