/*
 * Lets the user pick a city, district and hot area through three linked spinners backed by a
 * read-only SQLite database, then hands the choice back to the screen that opened it. onCreate
 * must run initData, initView and setListener in that order. initData opens the database and loads
 * the cities and the districts of the incoming city. initView builds the adapters and preselects
 * the incoming values, and setListener needs the spinners and OK button that initView finds.
 * Choosing a city reloads the districts, choosing a district reloads the hot areas, and each level
 * keeps its earlier value only if the new list still contains it.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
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

public class AreaSwitchInCooperationActivity1 extends Activity {
	public static final int REQUEST_SELECT_QUYU_FLAG = 101;
	/**
	 * Result code sent back with the selection, set only when from is egistrationCustomer.
	 */
	public static final int RESULT_SELECT_QUYU_FLAG = 102;

	/**
	 * Current selection at each level, seeded from the intent extras, rewritten by the listeners
	 * and read by the OK button.
	 */
	private String city;
	private String district;
	private String hotArea;

	private Spinner citySp, districtSp, hotAreaSp;

	private ArrayAdapter<String> cityAdapter, districtAdapter, hotAreaAdapter;

	private List<String> citys = new ArrayList<String>();
	private List<String> districts = new ArrayList<String>();
	private List<String> hotAreas = new ArrayList<String>();
	private LinearLayout areaOkLl;

	/**
	 * Database ids of the current names; cityId also decides the initial position of the city
	 * spinner.
	 */
	private int cityId, districtId, hotAreaId;

	private SQLiteDatabase db;

	private String hotAreaDbPath;
	
	// 上一个Activity传来的intent
	private Intent lastIntent;
	// 获取从前一个Activity发送的from
	private String from;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_area_switch_activity);
		
		// 将activity压入activity栈中
		MainApplication.getInstance().addActivity(this);
		
		initData();
		initView();
		setListener();
	}

	// 为city,district,hotArea的spinner添加选择事件
	private void setListener() {
		citySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// 获取用户选择的城市名
				city = (String) citySp.getSelectedItem();
				// 根据城市名查询cityId
				cityId = CityHotareaDao.queryCityIdByCityName(db, city);

				// 将该城市下的区域填入district的spinner中
				districts = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
				// A null result is treated like an empty list, and an empty list gets the
				// placeholder, so districts has an element 0 for the fallbacks below.
				if (districts == null) {
					districts = new ArrayList<String>();
				}
				// 当该分类下没有内容时设置一个“该分类无内容”
				if (districts.size() == 0) {
					districts.add("该分类无内容");
				}

				districtAdapter = new ArrayAdapter<String>(
						AreaSwitchInCooperationActivity1.this,
						android.R.layout.simple_spinner_item, districts);
				districtAdapter
						.setDropDownViewResource(R.layout.alertdialog_sel_item);
				districtSp.setAdapter(districtAdapter);

				// Keep the previous district when the new city still has it; otherwise fall back
				// to index 0, e.g. switching to a city whose list lacks the old district selects
				// its first district.
				if (StringUtils.isEmpty(district)) {
					districtSp.setSelection(0);
					// 获取到district
					district = districts.get(0);
					districtId = CityHotareaDao.queryDistrictIdByDistrictName(db,
							districts.get(0));
				} else {
					if (districts.contains(district)) {
						districtSp.setSelection(districts.indexOf(district));
						district = districts.get(districts.indexOf(district));
						districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, district);
					} else {
						districtSp.setSelection(0);
						// 获取到district
						district = districts.get(0);
						districtId = CityHotareaDao.queryDistrictIdByDistrictName(db,
								districts.get(0));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		districtSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// 获取被选中的条目
				district = (String) districtSp.getSelectedItem();
				// The placeholder district has no id to look up, so the hot area list holds only
				// the placeholder.
				if ("该分类无内容".equals(district)) {
					hotAreas = new ArrayList<String>();
					hotAreas.add("该分类无内容");
				} else {
					
					districtId = CityHotareaDao.queryDistrictIdByDistrictName(
							db, district);
					
					hotAreas = CityHotareaDao.queryAllhotAreaByDistrictId(db,
							districtId);
					if (hotAreas == null) {
						hotAreas = new ArrayList<String>();
					}
					
					// 当该分类下没有内容时设置一个“该分类无内容”
					if (hotAreas.size() == 0) {
						hotAreas.add("该分类无内容");
					}
				}

				hotAreaAdapter = new ArrayAdapter<String>(
						AreaSwitchInCooperationActivity1.this,
						android.R.layout.simple_spinner_item, hotAreas);
				hotAreaAdapter
						.setDropDownViewResource(R.layout.alertdialog_sel_item);
				hotAreaSp.setAdapter(hotAreaAdapter);

				// The placeholder district shows only the placeholder. As with district, a hot
				// area chosen earlier survives a district change only if the new list contains it.
				if ("该分类无内容".equals(district) || StringUtils.isEmpty(hotArea)) {
					hotAreaSp.setSelection(0);
					hotArea = hotAreas.get(0);
				} else {
					if (hotAreas.contains(hotArea)) {
						hotAreaSp.setSelection(hotAreas
								.indexOf(hotArea));
						hotArea = hotAreas.get(hotAreas
								.indexOf(hotArea));
						hotAreaId = CityHotareaDao
								.queryHotAreaIdByHotAreaName(db, hotArea);
					} else {
						hotAreaSp.setSelection(0);
						// 获取到hotArea
						hotArea = hotAreas.get(0);
						hotAreaId = CityHotareaDao
								.queryHotAreaIdByHotAreaName(db,
										hotAreas.get(0));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Only the hot area name and its id change here; no other spinner depends on them.
		hotAreaSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取被选中的条目
				hotArea = (String) hotAreaSp.getSelectedItem();
				
				hotAreaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db,
						hotArea);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		areaOkLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// from picks which caller receives the choice: four callers get it written into
				// their static instance, egistrationCustomer gets it as an activity result, and
				// any other value closes the screen without passing anything on.
				if("publish".equals(from)){
					PublishCooperationActivity.instance.setCity(city);
					PublishCooperationActivity.instance.setDistrict(district);
					PublishCooperationActivity.instance.setHotArea(hotArea);
				}
				if("modify".equals(from)){
					ModifyCooperationActivity.instance.setCity(city);
					ModifyCooperationActivity.instance.setDistrict(district);
					ModifyCooperationActivity.instance.setHotArea(hotArea);
				}
				if("egistrationhouse".equals(from)){
					EgistrationhouseActivity.instance.setCity(city);
					EgistrationhouseActivity.instance.setDistrict(district);
					EgistrationhouseActivity.instance.setHotArea(hotArea);
				}
				if("egistrationhouseUpdate".equals(from)){
					EgistrationhouseUpdateActivity.instance.setCity(city);
					EgistrationhouseUpdateActivity.instance.setDistrict(district);
					EgistrationhouseUpdateActivity.instance.setHotArea(hotArea);
				}
				if("egistrationCustomer".equals(from)){
					// lastIntent is the intent that started this screen, so its extras go back
					// with the result; position is echoed, becoming -1 if it was never sent.
					lastIntent.putExtra("position", lastIntent.getIntExtra("position", -1));
					lastIntent.putExtra("city", city);
					lastIntent.putExtra("district", district);
					lastIntent.putExtra("hotArea", hotArea);
					setResult(RESULT_SELECT_QUYU_FLAG, lastIntent);
				}

				finish();
			}
		});
	}

	/**
	 * Runs before any listener is attached, using the lists loaded by initData, and leaves a
	 * current value at each level.
	 */
	private void initView() {
		citySp = (Spinner) findViewById(R.id.yf_city_sp);
		cityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, citys);
		cityAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		citySp.setAdapter(cityAdapter);

		// 根据传入的城市选中对应条目
		if (StringUtils.isEmpty(city)) {
			citySp.setSelection(0);
		} else {
			// Takes the position as cityId - 1, so city id n must sit at index n-1 of the
			// queryAllCity list, e.g. cityId 3 selects the third city.
			citySp.setSelection(cityId - 1);
		}

		// 将默认信息填入区域district下的spinner中
		districtSp = (Spinner) findViewById(R.id.yf_district_sp);
		districtAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, districts);
		districtAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		districtSp.setAdapter(districtAdapter);
		districtAdapter.notifyDataSetChanged();

		// Same keep-or-fall-back rule as the city listener uses for districts.
		if (StringUtils.isEmpty(district)) {
			districtSp.setSelection(0);
			// 获取到district
			district = districts.get(0);
			districtId = CityHotareaDao.queryDistrictIdByDistrictName(db,
					districts.get(0));
		} else {
			if (districts.contains(district)) {
				districtSp.setSelection(districts.indexOf(district));
				district = districts.get(districts.indexOf(district));
				districtId = CityHotareaDao.queryDistrictIdByDistrictName(db,
						district);
			} else {
				districtSp.setSelection(0);
				// 获取到district
				district = districts.get(0);
				districtId = CityHotareaDao.queryDistrictIdByDistrictName(db,
						districts.get(0));
			}
		}

		hotAreaSp = (Spinner) findViewById(R.id.yf_hotarea_sp);
		// The hot areas depend on districtId, so they can only be loaded after the district has
		// been chosen above.
		hotAreas = CityHotareaDao.queryAllhotAreaByDistrictId(db, districtId);
		if (hotAreas == null) {
			hotAreas = new ArrayList<String>();
		}
		// An incoming hotArea equal to the placeholder appends the placeholder even to a real list
		// so it can be preselected below, e.g. [A, B] becomes [A, B, placeholder] and index 2 is
		// selected.
		if ("该分类无内容".equals(hotArea) || hotAreas.size() == 0) {
			hotAreas.add("该分类无内容");
		}
		hotAreaAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, hotAreas);
		hotAreaAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		hotAreaSp.setAdapter(hotAreaAdapter);
		hotAreaAdapter.notifyDataSetChanged();

		if (StringUtils.isEmpty(hotArea)) {
			hotAreaSp.setSelection(0);
			hotArea = hotAreas.get(0);
		} else {
			if (hotAreas.contains(hotArea)) {
				hotAreaSp.setSelection(hotAreas.indexOf(hotArea));
				hotArea = hotAreas.get(hotAreas.indexOf(hotArea));
				hotAreaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db,
						hotArea);
			} else {
				hotAreaSp.setSelection(0);
				// 获取到hotArea
				hotArea = hotAreas.get(0);
				hotAreaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db,
						hotAreas.get(0));
			}
		}

		// Found last, but setListener attaches the OK handler to it, so setListener must run after
		// initView.
		areaOkLl = (LinearLayout) findViewById(R.id.yf_updateuser_area_ok_ll);
	}

	private void initData() {
		
		// Kept so the OK button can send back the same intent with the selection added.
		lastIntent = getIntent();
		// 获取前一个activity的from
		from = getIntent().getStringExtra("from");

		city = getIntent().getStringExtra("city");
		district = getIntent().getStringExtra("district");
		hotArea = getIntent().getStringExtra("hotArea");
		
		// Opened read-only without the create flag, so opening fails if this file is not already
		// in the app's files directory.
		hotAreaDbPath = this.getFilesDir() + "/sqlite-init.db";
		// 得到SQLiteDatabase对象
		db = SQLiteDatabase.openDatabase(hotAreaDbPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS
						| SQLiteDatabase.OPEN_READONLY);

		// Districts are loaded here for the incoming city so initView can preselect the incoming
		// district before any listener runs.
		cityId = CityHotareaDao.queryCityIdByCityName(db, city);
		citys = CityHotareaDao.queryAllCity(db);

		districts = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
		if (districts == null) {
			districts = new ArrayList<String>();
		}
		if (districts.size() == 0) {
			districts.add("该分类无内容");
		}

	}

	/**
	 * Closes without passing any selection back.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Both the back handler and the OK button leave through here, so each removes this screen from
	 * the application's activity stack.
	 */
	@Override
	public void finish() {
		// 将activity从activity栈中移除
		MainApplication.getInstance().removeActivity(this);

		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Closed here rather than in finish because the listeners query db for as long as the
		// activity lives.
		db.close();
		super.onDestroy();
	}
}
