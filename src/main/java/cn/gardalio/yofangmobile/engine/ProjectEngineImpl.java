/*
 * Wraps the property-listing server requests. Each request method builds a RequestInfo from a
 * string resource id, the caller's params and the shared BaseParserImpl, posts it through
 * HttpClientUtil, and copies the reply's status code and message into the inherited BaseResponse
 * fields. On success the parsed models are kept in instance fields, and the caller reads them
 * through the getters once the request has returned. search and searchInfo use the default
 * RequestInfo form; the sell-state, team and cloud-info requests pass the cloud host name string
 * first. Any exception, including a key missing from the reply, sets code 100 and a fixed message.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.News;
import cn.gardalio.server.model.Project;
import cn.gardalio.server.model.cloud.CloudProject;
import cn.gardalio.server.model.cloud.CloudUser;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.domain.BuildingInfo;
import cn.gardalio.yofangmobile.domain.FloorInfo;
import cn.gardalio.yofangmobile.domain.RoomInfo;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ProjectEngineImpl extends BaseResponse implements ProjectEngine {
	/**
	 * The same parser instance is handed to every RequestInfo this object builds.
	 */
	private BaseParserImpl baseParser = new BaseParserImpl();

	private Context context;
	/**
	 * Starts empty, so getProjects returns an empty list rather than null before any search. Each
	 * successful search replaces the whole list.
	 */
	private List<Project> projects = new ArrayList<Project>();

	private List<News> news = new ArrayList<News>();
	private Project project;
	private String lastTime;
	private String firstTime;

	private List<BuildingInfo> buildings;
	/**
	 * Floors keyed by their idForPhone. With String keys the TreeMap iterates in text order, so
	 * "10" comes before "2".
	 */
	private Map<String,FloorInfo> floorsMap;
	private List<FloorInfo> floors;
	/**
	 * Rooms of each floor, keyed by the floor's idForPhone.
	 */
	private Map<String,List<RoomInfo>> floorMap;
	/**
	 * For each floor, the first number of its surplusSquare array as text, or "0" when that array
	 * is empty or null.
	 */
	private Map<String,String> floorSurplusSquareMap;
	/**
	 * Set to the building whose idForPhone equals the cloudBuildingId of the last floor in the
	 * reply.
	 */
	private BuildingInfo building;
	private List<CloudUser> team = new ArrayList<CloudUser>();
	private CloudProject cloudProject;

	/**
	 * Set only by requestWantSell, when the reply has code 1 and carries focusNumber.
	 */
	private int focusNumber;
	
	private boolean isFavorite;

	@Override
	public void search(Map<String, String> params, Context context) {
		try {
			this.context = context;
			int resourceId = R.string.project_search;
			RequestInfo requestInfo = new RequestInfo(resourceId, context,
					params, baseParser);
			// The post result is cast to an org.json JSONObject. Any other type throws
			// ClassCastException, which the catch turns into code 100.
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			// getInt and getString throw when a key is absent, so a reply without errorCode or
			// errorMessage ends as code 100.
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			// The list is replaced only on code 0. On any other code the projects from the
			// previous search stay.
			if (errorCode == 0) {
				String value = jsonObject.getString("projects");
				projects = JSON.parseArray(value, Project.class);
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}

	}

	@Override
	public void searchInfo(Map<String, String> params, Context context) {
		try {
			this.context = context;
			int resourceId = R.string.project_searchInfo;
			RequestInfo requestInfo = new RequestInfo(resourceId, context,
					params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			if (errorCode == 0) {
				String value_project = jsonObject.getString("project");
				project = JSON.parseObject(value_project, Project.class);
				String value_news = jsonObject.getString("news");
				news = JSON.parseArray(value_news, News.class);
				// isFavorite is optional in the reply. When it is absent, the value from an
				// earlier call is kept.
				if(jsonObject.has("isFavorite")){
					isFavorite = jsonObject.getBoolean("isFavorite");
				}
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}

	}

	@Override
	public void requestSellStateInfo(Map<String, String> params, Context context) {
		try {
			this.context = context;
			int resourceId = R.string.sellstate_searchInfo;
			// The cloud host name string is passed ahead of the path resource, unlike the
			// two-argument form used by search.
			RequestInfo requestInfo = new RequestInfo(context.getResources()
					.getString(R.string.host_name_cloud), resourceId, context,
					params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			// Cloud replies carry their status under code and message instead of errorCode and
			// errorMessage.
			int errorCode = jsonObject.getInt("code");
			String errorMessage = jsonObject.getString("message");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			if (errorCode == 0) {
				String buildingJson = jsonObject.getString("cloudBuildings");
				buildings = JSON.parseArray(buildingJson, BuildingInfo.class);
				// cloudFloors is optional. When it is absent, floors keeps whatever an earlier
				// call stored.
				if (jsonObject.has("cloudFloors")) {
					String floorJson = jsonObject.getString("cloudFloors");
					floors = JSON.parseArray(floorJson, FloorInfo.class);
				}
				
				// An empty or missing floor list becomes code 101 while the server's message
				// stays. The maps and building are then left as they were.
				if(floors==null || floors.size()==0){
					this.setErrorCode(101);
				}
				else{
					// The maps are created fresh on each pass, so floors from an earlier reply do
					// not linger in them.
					floorsMap = new TreeMap<String, FloorInfo>();
					floorMap = new TreeMap<String, List<RoomInfo>>();
					floorSurplusSquareMap = new TreeMap<String, String>();
					String buildingId ="";
					for (FloorInfo floor : floors) {
						buildingId = floor.getCloudBuildingId();
						// Each floor's rooms sit under a top-level key equal to its idForPhone,
						// and its surplus area under that id plus "surplusSquare". For example,
						// floor id f3 reads keys f3 and f3surplusSquare. Either key missing throws
						// and ends the whole call as code 100.
						String floorJson = jsonObject.getString(floor
								.getIdForPhone());
						String floorSurplusSquareSting = jsonObject.getString(floor
								.getIdForPhone() + "surplusSquare");
						List<RoomInfo> roomInfoList = JSON.parseArray(floorJson,
								RoomInfo.class);
						List<Integer> floorSurplusSquareList = JSON.parseArray(floorSurplusSquareSting,
								Integer.class);
						floorMap.put(floor.getIdForPhone(),
								roomInfoList);
						// Only the first element is kept. For example, [35, 12] stores "35", and
						// [] stores "0".
						if(floorSurplusSquareList!=null && floorSurplusSquareList.size()>0){
							floorSurplusSquareMap.put(floor.getIdForPhone(), ""+String.valueOf(floorSurplusSquareList.get(0)));
						}
						else{
							floorSurplusSquareMap.put(floor.getIdForPhone(), 0+"");
						}
						floorsMap.put(floor.getIdForPhone(), floor);
					}
					// A later match overwrites an earlier one. If no building matches, building
					// keeps its previous value.
					for (BuildingInfo buildingInfo : buildings) {
						if(StringUtils.equals(buildingInfo.getIdForPhone(), buildingId)){
							building = buildingInfo;
						}
					}
				}
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}

	}

	@Override
	public void searchCloudTeam(Map<String, String> params, Context context) {
		try {
			this.context = context;
			int resourceId = R.string.project_cloud_team;
			RequestInfo requestInfo = new RequestInfo(context.getResources()
					.getString(R.string.host_name_cloud), resourceId, context,
					params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			int errorCode = jsonObject.getInt("code");
			String errorMessage = "";
			// message is optional in cloud replies. When it is absent, an empty message is stored.
			if (jsonObject.has("message")) {
				errorMessage = jsonObject.getString("message");
			}
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			if (errorCode == 0) {
				String value = jsonObject.getString("cloudUsers");
				team = JSON.parseArray(value, CloudUser.class);
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}

	}

	@Override
	public void searchCloudSearchInfo(Map<String, String> params, Context context) {
		try {
			this.context = context;
			int resourceId = R.string.project_cloud_searchInfo;
			RequestInfo requestInfo = new RequestInfo(context.getResources()
					.getString(R.string.host_name_cloud), resourceId, context,
					params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			int errorCode = jsonObject.getInt("code");
			String errorMessage = "";
			if (jsonObject.has("message")) {
				errorMessage = jsonObject.getString("message");
			}
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			if (errorCode == 0) {
				// When cloudProject is absent, the project from an earlier call stays.
				if (jsonObject.has("cloudProject")) {
					String teamJson = jsonObject.getString("cloudProject");
					cloudProject = JSON.parseObject(teamJson, CloudProject.class);
				}
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}

	}

	public Context getContext() {
		return context;
	}

	public BaseParserImpl getBaseParser() {
		return baseParser;
	}

	public List<Project> getProjects() {
		return projects;
	}

	public Project getProject() {
		return project;
	}

	public List<News> getNews() {
		return news;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	public List<BuildingInfo> getBuildings() {
		return buildings;
	}

	public Map<String, FloorInfo> getFloorsMap() {
		return floorsMap;
	}

	public Map<String, List<RoomInfo>> getFloorMap() {
		return floorMap;
	}

	public Map<String, String> getFloorSurplusSquareMap() {
		return floorSurplusSquareMap;
	}

	public BuildingInfo getBuilding() {
		return building;
	}

	public List<CloudUser> getTeam() {
		return team;
	}

	public CloudProject getCloudProject() {
		return cloudProject;
	}

	private int buildingPosition;
	
	public int getBuildingPosition() {
		return buildingPosition;
	}

	@Override
	public void requestWantSell(Map<String, String> params, Context context) {
		try {
			this.context = context;
			int resourceId = R.string.project_want_sale;
			// Uses the default RequestInfo form but reads the cloud-style code and message keys.
			RequestInfo requestInfo = new RequestInfo(resourceId, context, params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("code");
			String errorMessage = "";
			if (jsonObject.has("message")) {
				errorMessage = jsonObject.getString("message");
			}
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			// Here success is code 1, not 0. focusNumber changes only on code 1, and only if the
			// reply carries it.
			if (errorCode == 1) {
				if (jsonObject.has("focusNumber")) {
					focusNumber = jsonObject.getInt("focusNumber");
				}
			} 
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}

	}

	public int getFocusNumber() {
		return focusNumber;
	}

	public boolean isFavorite() {
		return isFavorite;
	}
}
