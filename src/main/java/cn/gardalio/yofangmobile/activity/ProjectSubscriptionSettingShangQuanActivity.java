/*
 * Lets the user pick hot business areas for the subscription. The left list shows the current
 * city's districts and the right list shows the selected district's hot areas, both read from a
 * local read-only SQLite file. Each click writes "district,hotArea" straight into the parent
 * settings activity's set through ProjectSubscriptionSettingActivity.instance, so that activity
 * must still exist. myMap is rebuilt from that set and groups the chosen areas by district.
 * LocalhotAreaList holds the chosen areas of the shown district; both adapters get these same
 * objects and redraw from them.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectSubscriptionSettingShangQuanAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.RepeatKeyMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProjectSubscriptionSettingShangQuanActivity extends Activity{
	/**
	 * 显示所选城市的地区表的全部地区
	 */
	private ListView districtListView;
	
	/**
	 * 显示所选城市的地区表的全部热点商圈
	 */
	private ListView hotAreaListView;
	
	/**
	 * 定义一个适配器
	 */
	private ProjectSubscriptionSettingShangQuanAdapter adapterDistrict;
	private ProjectSubscriptionSettingShangQuanAdapter adapterHotArea;
	
	/**
	 * 热点商圈列表的源数据集合
	 */
	private List<String> hotAreaListItems = new ArrayList<String>();
	
	/**
	 * 当前区县下已选的热点商圈集合
	 */
	private List<String> LocalhotAreaList;
	
	private SQLiteDatabase db;
	
	/**
	 * 当前所在的城市
	 */
	private String city;
	
	/**
	 * 指定区县的热点商圈显示
	 */
	private String district;
	public String getDiatrict() {
		return district;
	}

	/**
	 * 指定区县的编号
	 */
	private int districtId;
	
	/**
	 * 指定区县的源数据集合
	 */
	private List<String> districtListItems;
	
	/**
	 * 实现区县和热点商圈的对应
	 */
	private RepeatKeyMap myMap;
	
	/**
	 * 保存已选好的商圈
	 */
	private Set<String> businessAreaSet = new HashSet<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_subscription_setting_shangquan);
		// The map and list must exist before getDirect and getHotArea pass them to the adapters.
		// The database must be open and the views found before the districts load, and getDirect
		// sets the district that getHotArea uses.
		LocalhotAreaList = new ArrayList<String>();
		myMap  = new RepeatKeyMap();
		MainApplication.getInstance().addActivity(this);
		cloneSet();
		getMyMap();
		getLoginCity();
		getLocalDB();
		initView();
		getDirect();
		getHotArea();
		setListener();
	}
	
	
	private void cloneSet(){
		// Reads through the parent's static instance, which must be non-null here.
		for(String s:ProjectSubscriptionSettingActivity.instance.getSubscriptionBusinessArea()){
			businessAreaSet.add(s);
		}
	}
	private void getMyMap(){
		myMap.clear();
		for(String s1:ProjectSubscriptionSettingActivity.instance.getSubscriptionBusinessArea()){
			// Splits each entry at the comma, so "A,B" becomes key "A" and value "B"; an entry
			// without a comma makes arr[1] throw.
			String[] arr = s1.split(",");
			myMap.add(arr[0], arr[1]);
		}
	}
	/**
	 * 初始化控件
	 */
	public void initView() {
		districtListView = (ListView) findViewById(R.id.yf_project_subscription_setting_shangquan_district);
		hotAreaListView = (ListView) findViewById(R.id.yf_project_subscription_setting_shangquan_hotArea);
	}
	
	/**
	 * 获取当前所在城市
	 */
	private void getLoginCity(){
		city = CommonUtils.appCity(getBaseContext());
	}
	
	/**
	 * 以只读方式打开本地数据库
	 */
	private void getLocalDB(){
		// Opens sqlite-init.db in the app's files directory read-only without localized collators;
		// onDestroy closes it.
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}
	
	/**
	 * 将查询到的区县封装到集合districtListItems中，用于适配器迭代取值
	 */
	private void getDirect(){
		// The first district becomes the default selection. If the city has no districts, district
		// stays null and no district adapter is created.
		int cityId = CityHotareaDao.queryCityIdByCityName(db, city);
		districtListItems = CityHotareaDao.queryAllDistrictByCityId(db,cityId);
		if(districtListItems.size()!= 0){
			district = districtListItems.get(0);			
			adapterDistrict = new ProjectSubscriptionSettingShangQuanAdapter(ProjectSubscriptionSettingShangQuanActivity.this,
					R.layout.yf_project_subscription_setting_shangquan_item, districtListItems, myMap,LocalhotAreaList,district);
			districtListView.setAdapter(adapterDistrict);	
		}
		 
	}

	/**
	 * 查询当前区县对应的热点商圈集合
	 */
	@SuppressWarnings("unchecked")
	private void getHotArea(){
		// Refills the chosen areas for the shown district from myMap, so that adapter rows can
		// show their checkboxes.
		LocalhotAreaList.clear();
		if(myMap.get(district) != null){
			for(String s2: myMap.get(district)){
				LocalhotAreaList.add(s2);
			}			
		}
		
		hotAreaListItems.clear();
		districtId = CityHotareaDao.queryDistrictIdByDistrictName(db,district);
		List<String> hotAreaLists = CityHotareaDao.queryAllhotAreaByDistrictId(db,districtId);
		if(hotAreaLists.size() != 0){
			for(String list:hotAreaLists){
				hotAreaListItems.add(list);
			}
		}
		
		// The hot-area adapter is created once; later calls reuse the same list objects and only
		// notify it of the change.
		if(adapterHotArea == null){
		adapterHotArea = new ProjectSubscriptionSettingShangQuanAdapter(ProjectSubscriptionSettingShangQuanActivity.this,
				R.layout.yf_project_subscription_setting_shangquan_item2, hotAreaListItems,
				myMap,LocalhotAreaList,district);
		hotAreaListView.setAdapter(adapterHotArea);
		}
		else{
		hotAreaListView.setAdapter(adapterHotArea);
		adapterHotArea.notifyDataSetChanged();
		}
		
	}
	/**
	 * 注册监听器，通过点击事件处理多选和获得每个区县下点击的热点商圈集合
	 */
	private void setListener(){
		districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Selecting a district moves the highlight, then reloads that district's hot areas
				// and chosen set.
				district = districtListItems.get(position);
				adapterDistrict.setClickPosition(position);
				adapterDistrict.notifyDataSetChanged();
				getHotArea();
			}
		});
		hotAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Flips the row's checkbox and adds or removes "district,hotArea" in the parent's
				// set. Then myMap and LocalhotAreaList are rebuilt from that set so they stay in
				// step with it.
				CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
				if(cb.isChecked()){
					cb.setChecked(false);
					ProjectSubscriptionSettingActivity.instance.getSubscriptionBusinessArea().remove(district+","+hotAreaListItems.get(position));
				}
				else{
					cb.setChecked(true);	
					ProjectSubscriptionSettingActivity.instance.getSubscriptionBusinessArea().add(district+","+hotAreaListItems.get(position));
				}
				getMyMap();
				LocalhotAreaList.clear();
				if(myMap.get(district)!= null){
					for(String s2: myMap.get(district)){
						LocalhotAreaList.add(s2);
					}			
				}
				adapterDistrict.notifyDataSetChanged();
			}
		});
	}
	 
	 
	 /**
	  * 返回上一级菜单
	  */
	 public void back(View v){
		 finish();
	 }
	 
	 @Override
	 public void finish() {
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

	 @Override
	 protected void onDestroy() {
		 // Closes the database opened in onCreate.
		 db.close();
		 super.onDestroy();
	 }
}
