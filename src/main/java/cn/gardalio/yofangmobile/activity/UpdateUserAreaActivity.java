/*
 * Lets the user pick a city, district and hot area from three linked spinners filled from a
 * read-only local SQLite file, then sends the choice to the server. initData reads the current
 * names from the intent, opens the database and loads the city and district lists. initView binds
 * the spinners and picks the first selections. The listeners in setListener cascade, so a new city
 * reloads the districts and a new district reloads the hot areas. The OK button skips the network
 * when the names match those in shared preferences; otherwise it posts them in a MyHttpTask and
 * stores them on errorCode 0.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UpdateUserAreaActivity extends Activity {
	
	private static final String TAG = "[UpdateUserAreaActivity]";
	/** 服务器返回码 */
	private int errorCode;
	/** 服务端返回的提示信息 */
	private String errorMessage;
	/**
	 * Preferences file holding the last saved city, district and hotarea; the OK handler compares
	 * against these and rewrites them after a successful update.
	 */
	private SharedPreferences sp;
	/**
	 * Names of the current selection. They start as intent extras, are overwritten by the spinner
	 * listeners, and are what requestUpdateArea sends.
	 */
	private String city;
	private String district;
	private String hotarea;
	/**
	 * Ids looked up by name through CityHotareaDao; initView also uses cityId to compute the
	 * initial city spinner position.
	 */
	private int cityId;
	private int districtId;
	private int hotareaId;
	private String userId;
	/**
	 * This empty list is replaced in initData by the query result, and cityAdapter is built on
	 * that replacement.
	 */
	private List<String> citys = new ArrayList<String>();
	//根据cityId，获取district列表
	private List<String> districts  = new ArrayList<String>();
	//根据districtId，获取hotarea列表
	private List<String> hotAreas   = new ArrayList<String>();
	private Spinner citysp;
	private ArrayAdapter<String> cityAdapter;
	private Spinner districtsp;
	private ArrayAdapter<String> districtAdapter;
	private Spinner hotareasp;
	private ArrayAdapter<String> hotAreaAdapter;
	private LinearLayout okLl;
	
	private String hotAreaDbPath;
	/**
	 * Opened in initData and closed in onDestroy; every CityHotareaDao query in this class goes
	 * through it.
	 */
	private SQLiteDatabase db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_area_switch_activity);
		MainApplication.getInstance().addActivity(this);
		// Order matters: initView needs db, citys and districts from initData, and setListener
		// needs the spinners found by initView.
		initData();
		initView();
		setListener();
	}
	
	private void setListener() {
		//城市Spinner监听事件
		citysp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Resolves the chosen city to its id and replaces the district adapter with a
				// fresh one built on that city's districts.
				city = (String) citysp.getSelectedItem();
				cityId = CityHotareaDao.queryCityIdByCityName(db, city);
				districts = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
				// A placeholder entry keeps the list non-empty, so get(0) below works and the
				// district listener can recognise the "no content" case by its text.
				if (districts == null || districts.size() == 0) {
					districts.add("该分类无内容");
				}
				districtAdapter = new ArrayAdapter<String>(UpdateUserAreaActivity.this, android.R.layout.simple_spinner_item, districts);
				districtAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
				districtsp.setAdapter(districtAdapter);
				// Keeps the previous district if the new city also has it, otherwise falls back to
				// index 0; e.g. switching to a city whose list lacks the old district selects its
				// first district.
				if (StringUtils.isEmpty(district)) {
					districtsp.setSelection(0);
					district = districts.get(0);
					districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, districts.get(0));
				}else if (districts.contains(district)) {
					districtsp.setSelection(districts.indexOf(district));
					district = districts.get(districts.indexOf(district));
					districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, district);
				}else {
					districtsp.setSelection(0);
					district = districts.get(0);
					districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, districts.get(0));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		//区县Spinner监听事件
		districtsp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				district = (String) districtsp.getSelectedItem();
				// For the placeholder district no query is made; the hot area list becomes the
				// single placeholder and hotareaId keeps its old value.
				if ("该分类无内容".equals(district)) {
					hotAreas = new ArrayList<String>();
					hotAreas.add("该分类无内容");
					hotAreaAdapter = new ArrayAdapter<String>(UpdateUserAreaActivity.this, android.R.layout.simple_spinner_item, hotAreas);
					hotAreaAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
					hotareasp.setAdapter(hotAreaAdapter);
					hotareasp.setSelection(0);
					hotarea = hotAreas.get(0);
				} else {
					districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, district);
					// Same fallback rule as for districts: keep the old hot area when the new list
					// contains it, else take index 0.
					hotAreas = CityHotareaDao.queryAllhotAreaByDistrictId(db, districtId);
					if (hotAreas == null || hotAreas.size() == 0) {
						hotAreas.add("该分类无内容");
					}
					hotAreaAdapter = new ArrayAdapter<String>(UpdateUserAreaActivity.this, android.R.layout.simple_spinner_item, hotAreas);
					hotAreaAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
					hotareasp.setAdapter(hotAreaAdapter);
					if (StringUtils.isEmpty(hotarea)) {
						hotareasp.setSelection(0);
						hotarea = hotAreas.get(0);
					}else if (hotAreas.contains(hotarea)) {
						hotareasp.setSelection(hotAreas.indexOf(hotarea));
						hotarea = hotAreas.get(hotAreas.indexOf(hotarea));
						hotareaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db, hotarea);
					}else {
						hotareasp.setSelection(0);
						hotarea = hotAreas.get(0);
						hotareaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db, hotAreas.get(0));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		//热点Spinner监听事件
		hotareasp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Every hot area pick refreshes hotareaId from its name.
				hotarea = (String) hotareasp.getSelectedItem();
				hotareaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db, hotarea);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		//保存修改并请求数据
		okLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * 确认修改
        		 * 1、城市为空，则不让修改
        		 * 2、与缓存里的数据相等，则不修改，直接返回
        		 * 3、联网修改
				 */
				if (StringUtils.isEmpty(city)) {
					return;
				}else{
					// Missing keys read as "", so with a non-empty city a first save always goes
					// to the server; only an exact match on all three names closes without a
					// request.
					if (StringUtils.equals(sp.getString("city", ""), city) 
							&& StringUtils.equals(sp.getString("district", ""), district)
							&& StringUtils.equals(sp.getString("hotarea", ""), hotarea)) {
						finish();
					}else {
						// requestUpdateArea runs in doInBackground; onPostExecute then reads the
						// errorCode field that call wrote.
						new MyHttpTask<Object>(UpdateUserAreaActivity.this){
							@Override
							protected Object doInBackground(Object... arg0) {
								requestUpdateArea();
								return null;
							}
							@Override
							protected void onPostExecute(Object result) {
								// On success the three names are written to preferences, so
								// pressing OK again with the same choice closes without a request.
								if (errorCode == 0) {
									Log.i(TAG, "名字修改成功");
									Editor edit = sp.edit();
									edit.putString("city", city);
									edit.putString("district", district);
									edit.putString("hotarea", hotarea);
									edit.commit();
									finish();
								}else {
									PromptManager.showToast(UpdateUserAreaActivity.this, "名字修改失败");
								}
							}
						}.executeProxy();
					}
				}
			}
		});
		
	}
	
	private void initView() {
		okLl = (LinearLayout) findViewById(R.id.yf_updateuser_area_ok_ll);
		citysp = (Spinner) findViewById(R.id.yf_city_sp);
		cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, citys);
		cityAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		citysp.setAdapter(cityAdapter);
		// When a city was passed in, its id minus one is used as the spinner position; e.g. cityId
		// 3 selects the third entry of citys.
		if (StringUtils.isEmpty(city)) {
			citysp.setSelection(0);
		}else{
			citysp.setSelection(cityId -1);
		}
		
		districtsp = (Spinner) findViewById(R.id.yf_district_sp);
		districtAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, districts);
		districtAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		districtsp.setAdapter(districtAdapter);
		districtAdapter.notifyDataSetChanged();
		// Same selection rule as the city listener, applied once to the list loaded in initData.
		if (StringUtils.isEmpty(district)) {
			districtsp.setSelection(0);
			district = districts.get(0);
			districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, districts.get(0));
		}else if (districts.contains(district)) {
			districtsp.setSelection(districts.indexOf(district));
			district = districts.get(districts.indexOf(district));
			districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, district);
		}else {
			districtsp.setSelection(0);
			district = districts.get(0);
			districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, districts.get(0));
		}
		
		hotareasp = (Spinner) findViewById(R.id.yf_hotarea_sp);
		// The hot area list is loaded here rather than in initData because it depends on
		// districtId, which is only settled just above.
		hotAreas = CityHotareaDao.queryAllhotAreaByDistrictId(db, districtId);
		if (hotAreas == null || hotAreas.size() == 0) {
			hotAreas.add("该分类无内容");
		}
		hotAreaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hotAreas);
		hotAreaAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		hotareasp.setAdapter(hotAreaAdapter);
		hotAreaAdapter.notifyDataSetChanged();
		if (StringUtils.isEmpty(hotarea)){
			hotareasp.setSelection(0);
			hotarea = hotAreas.get(0);
		}else if (hotAreas.contains(hotarea)) {
			hotareasp.setSelection(hotAreas.indexOf(hotarea));
			hotarea = hotAreas.get(hotAreas.indexOf(hotarea));
			hotareaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db, hotarea);
		}else {
			hotareasp.setSelection(0);
			hotarea = hotAreas.get(0);
			hotareaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db, hotAreas.get(0));
		}
	}
	
	private void initData() {
		sp = getSharedPreferences("yf_userinfo_preferences", MODE_PRIVATE);
		city = getIntent().getStringExtra("city");
		district = getIntent().getStringExtra("district");
		hotarea = getIntent().getStringExtra("hotarea");
		userId = getIntent().getStringExtra("userId");
		
		// The database file lives in the app's private files directory and is opened read-only
		// without localized collators.
		hotAreaDbPath = getFilesDir() + "/sqlite-init.db";
        db = SQLiteDatabase.openDatabase(hotAreaDbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        cityId = CityHotareaDao.queryCityIdByCityName(db, city);
        citys = CityHotareaDao.queryAllCity(db);
        districts = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
	}
	/**
	 * 发送请求服务端修改区域
	 */
	private void requestUpdateArea(){
		// Called from the background step. It sends userId and the three names (the hot area under
		// the key "hotArea"), then copies the engine's error code and message into the fields read
		// by onPostExecute.
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userId", userId);
		requestDataMap.put("city", city);
        requestDataMap.put("district", district);
        requestDataMap.put("hotArea", hotarea);
        userEngineImpl.postBaseInfo(requestDataMap, this);
		
        errorCode = userEngineImpl.getErrorCode();
        errorMessage = userEngineImpl.getErrorMessage();
	}
	
	/**
	 * Takes a View so it can serve directly as a click handler.
	 */
	public void back(View v) {
        finish();
    }
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// The null check covers the case where onCreate ended before initData opened the database.
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

}
