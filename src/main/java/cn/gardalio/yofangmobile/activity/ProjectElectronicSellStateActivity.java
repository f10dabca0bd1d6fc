/*
 * Shows a project's sales-control data: the buildings of the project whose id comes from the
 * intent, one building's floors in a spinner, and the rooms of each floor in a list. setupData
 * sends the request on a background task. Its onPostExecute copies the engine's results into
 * shared fields and then calls setupView, which binds those fields to the two spinners and the
 * list. Picking another building calls setupData again with that building's id. Picking a floor
 * scrolls the list to the same position. onCreate must call initData and initView before
 * setupData, because the request reads projectId and setupView uses the views.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectSellStateAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.domain.BuildingInfo;
import cn.gardalio.yofangmobile.domain.FloorInfo;
import cn.gardalio.yofangmobile.domain.RoomInfo;
import cn.gardalio.yofangmobile.engine.ProjectEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;

public class ProjectElectronicSellStateActivity extends Activity {

	private ArrayAdapter<String> buildingAdapter;
	private Spinner buildingNumSelectSp;
	private ArrayList<String> buildingNums;
	private String projectId;
	private List<BuildingInfo> buildings;
	private BuildingInfo building;
	private Map<String, FloorInfo> floorsMap;
	private ArrayList<String> floorNums;
	private Map<String, List<RoomInfo>> floorMap;
	private Map<String, String> floorSurplusSquareMap;
	private ListView sellStateLv;
	private ProjectSellStateAdapter sellStateAdapter;
	private ArrayAdapter<String> floorAdapter;
	private Spinner floorNumSelectSp;
	/**
	 * Index in buildings of the building being shown. The building listener compares against it so
	 * that it does not reload the same building.
	 */
	protected int buildingPos = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_projectelectronic_selstate_activity);
		
		MainApplication.getInstance().addActivity(this);
		
		initData();

		initView();
		// A null id means no cloudBuildingId is sent, so the engine's response decides which
		// building is shown first.
		setupData(null);
		// The spinner adapters are only set later, when the request returns.
		// setSelection(buildingPos) then reports the current position, and the guard in the
		// building listener stops that callback from starting another request.
		setListener();
	}
	
	private void initData() {
		projectId =getIntent().getStringExtra("projectId");

	}
	
	private void initView() {
		sellStateLv = (ListView) findViewById(R.id.yf_sellstate_lv);
		buildingNumSelectSp = (Spinner) findViewById(R.id.yf_building_num_select_sp);
		floorNumSelectSp = (Spinner) findViewById(R.id.yf_floor_num_select_sp);
	}
	
	private void setupData(final String buildingId) {
		PromptManager.showProgressDialog(this,"请稍后...");
		new MyHttpTask<Object>(this) {

			private ProjectEngineImpl projectEngineImpl;

			@Override
			protected Object doInBackground(Object... params) {
				projectEngineImpl = new ProjectEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				// An empty or null id sends only cloudProjectId.
				if(StringUtils.isNotEmpty(buildingId)){
					requestDataMap.put("cloudBuildingId", buildingId);
				}
				
				requestDataMap.put("cloudProjectId", projectId);
				// The results are read back from this same engine instance's getters in
				// onPostExecute, so it is kept as a field of the task.
				projectEngineImpl.requestSellStateInfo(requestDataMap,
						ProjectElectronicSellStateActivity.this);
				return null;
			}
			
			
			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				
				// 根据错误类型，处理错误
				int errorCode = projectEngineImpl.getErrorCode();
				projectEngineImpl.getErrorMessage();
				// The three outcomes are: 0 gives full data, 101 gives the building list with no
				// floor data for the building, and any other code shows a project-level toast and
				// leaves every field as it was.
				if (errorCode == 0) {
					// 成功的处理逻辑
					 //获取数据列表
					
					 buildings = projectEngineImpl.getBuildings();
					 // The name list is built only on the first response. Later reloads for
					 // another building keep it, and its order matches buildings, so spinner
					 // positions index buildings directly.
					 if(buildingNums == null){
						 buildingNums = new ArrayList<String>();
						 for(BuildingInfo building : buildings){								
							 buildingNums.add(building.getName());
						 }
					 }
					
					  building = projectEngineImpl.getBuilding();
					  // Example: buildings with ids A, B and C and a returned building B give
					  // buildingPos = 1. If no id matches, buildingPos keeps its previous value.
					  for(int i = 0; i < buildings.size(); i++){
						  if(StringUtils.equals(buildings.get(i).getIdForPhone(), building.getIdForPhone())){
							  buildingPos = i;
						  }
					  }
					  floorsMap = projectEngineImpl.getFloorsMap();
					  // The list is cleared in place because an existing floorAdapter may still be
					  // bound to it.
					  if(floorNums != null){
						  floorNums.clear();
					  }else{
						  floorNums = new ArrayList<String>();
					  }
					  Iterator<Entry<String, FloorInfo>> iterator = floorsMap.entrySet().iterator();
					  while(iterator.hasNext()){
						  Entry<String, FloorInfo> next = iterator.next();
						  floorNums.add(next.getValue().getName());
					  }
					
					
					 floorMap = projectEngineImpl.getFloorMap();
				     floorSurplusSquareMap = projectEngineImpl.getFloorSurplusSquareMap();
					
					
				} else if(errorCode == 101){
					
					buildings = projectEngineImpl.getBuildings();
					 if(buildingNums == null){
						 buildingNums = new ArrayList<String>();
						 for(BuildingInfo building : buildings){								
							 buildingNums.add(building.getName());
						 }
					 }
					 
					 if(projectEngineImpl.getBuilding() != null){
						 building = projectEngineImpl.getBuilding();
					 } else {
						 building = buildings.get(0);
					 }
					 // These collections are cleared rather than replaced. The adapters built from
					 // an earlier response therefore show empty rows when setupView notifies them.
					 if(floorsMap != null){
						 floorsMap.clear();
					 }
					 if(floorNums != null){
						 floorNums.clear();
					 }
					 if(floorMap != null){
						 floorMap.clear();
					 }
					 if(floorSurplusSquareMap != null){
						 floorSurplusSquareMap.clear();
					 }
					 PromptManager.showToast(ProjectElectronicSellStateActivity.this, "该楼没有销控信息");
					
				} else {
					PromptManager.showToast(ProjectElectronicSellStateActivity.this, "该项目没有销控信息");
				}
				// This runs after every outcome, errors included, so the views always match the
				// fields.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setupView();
					}
				});
				
			}

			
		}.executeProxy();
	}
	
	private void setupView() {
		if(buildings != null && buildings.size() != 0){
		// The building spinner is created and positioned only once. Later responses leave its
		// selection to the user.
		if (buildingAdapter == null) {
			buildingAdapter = new ArrayAdapter<String>(this,
					R.layout.yf_myspinner_item, buildingNums);
			buildingAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
			buildingNumSelectSp.setAdapter(buildingAdapter);
			buildingAdapter.notifyDataSetChanged();
			buildingNumSelectSp.setSelection(buildingPos);
		}
		// Each response that has floors gets fresh sell-state and floor adapters built from the
		// current maps and building name.
		if(floorsMap != null && floorsMap.size() != 0 ){
			sellStateAdapter = new ProjectSellStateAdapter(ProjectElectronicSellStateActivity.this, 
					floorMap, floorsMap, floorSurplusSquareMap, building.getName());
			sellStateLv.setAdapter(sellStateAdapter);
			sellStateAdapter.notifyDataSetChanged();
			floorAdapter = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item,
					floorNums);
			floorAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
			floorNumSelectSp.setAdapter(floorAdapter);
			floorAdapter.notifyDataSetChanged();
		}else {
			if(sellStateAdapter != null){
				sellStateAdapter.notifyDataSetChanged();
			}
			if(floorAdapter != null){
				floorAdapter.notifyDataSetChanged();
			}
		}
		}
		else{
			if(buildingAdapter != null){
				buildingAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void setListener(){
		buildingNumSelectSp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A reload needs both a different building id and a different position from the
				// one shown. This skips the callback that the initial setSelection triggers.
				if(building != null && 
						!StringUtils.equals(buildings.get(position).getIdForPhone(), building.getIdForPhone()) 
						&& buildingPos != position){
				building = buildings.get(position);
				buildingPos = position;
				setupData(building.getIdForPhone());
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		floorNumSelectSp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The floor's spinner position is used directly as the list row to scroll to.
				sellStateLv.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
	}
	
	public void back(View v) {
		finish();
	}

	@Override
	public void finish() {
		// The activity is deregistered from MainApplication before the normal finish runs.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
}
