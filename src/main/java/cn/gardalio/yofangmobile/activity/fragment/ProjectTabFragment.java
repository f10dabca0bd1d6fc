/*
 * Shows a pageable, pull-to-refresh list of projects filtered by district, hot area, business type
 * and keyword, above a one-line news marquee. When the activity is created, the fragment reads the
 * login city and binds its views. It then fills three spinners from a local read-only SQLite file
 * and a string array, requests one news headline and loads the first page. Spinner choices, pulls,
 * clearing the keyword and the refresh text all set the shared filter fields and call getData.
 * getData builds its request off the main thread and applies the result only if no newer load has
 * started. The isAutoSelect flags swallow the position-0 callback that follows each spinner
 * binding, so binding alone does not start a second load.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.gardalio.server.model.News;
import cn.gardalio.server.model.Project;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.MyWebViewActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailNewActivity;
import cn.gardalio.yofangmobile.adapter.ProjectElectronicAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.engine.ProjectEngineImpl;
import cn.gardalio.yofangmobile.engine.YofangzixunEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.widget.MarqueeTextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ProjectTabFragment extends BaseTabFragment implements OnClickListener{
	private static final String TAG = "[ProjectTabFragment]-->";
	/**
	 * Set to the most recent fragment in onActivityCreated, so outside code can reach the live
	 * fragment.
	 */
	public static ProjectTabFragment instance;
	
	/**
	 * Read-only database opened in setSpinner and kept open, because the district listener queries
	 * it on every selection. It is closed on reopen and in onDestroy.
	 */
	private SQLiteDatabase db;
	private ProjectEngineImpl project = new ProjectEngineImpl();
	/**
	 * Static, so one adapter is shared by every instance. It is built on the first non-empty
	 * result and set to null by onDestroyView and cleanProjectElectronicAdapter, so the next load
	 * creates a new one bound to the current list view.
	 */
	private static ProjectElectronicAdapter adapter;
	private PullToRefreshListView listV;
	private Spinner spinnerDistrict;
	private Spinner spinnerHotArea;
	private Spinner spinnerYetai;
	private ArrayAdapter<String> adapterDistrict;
	private ArrayAdapter<String> adapterHotArea;
	private ArrayAdapter<String> adapterYetai;
	/**
	 * Handed to the adapter itself and changed in place, so notifyDataSetChanged is enough to show
	 * new rows.
	 */
	private LinkedList<Project> listItems = new LinkedList<Project>();
	private List<String> districtListItems = new ArrayList<String>();
	private List<String> hotAreaListItems = new ArrayList<String>();
	private List<String> yetaiListItems = new ArrayList<String>();
	private LinearLayout error_tip;
	private TextView error_tip_word;
	private LinearLayout keywordLl;
	private TextView keywordTv;
	private Button keywordClearBtn;
	private LinearLayout yf_loading;
	private ImageView loading_img;
	private Handler handler = new Handler();
	/**
	 * Next page to request on a pull from the end. After page 1 returns rows it becomes 2; after
	 * that pull returns rows it becomes 3. An empty page leaves it unchanged.
	 */
	private int pageNo = 1;
	private final String perPageCount = "10";
	private TextView freshListTv;
	
	private LinearLayout newsTextLl;
	private MarqueeTextView newsTextTv;
	private Button newsTextBtn;
	
	/**
	 * Increased by each getData call; a finished load applies its result only while its own number
	 * still equals this.
	 */
	private int loadCount = 0;
	
	/**
	 * These filter fields are read by every request; null means no filter on that field.
	 */
	private String city = null; //城市
	private String district = null; //区域
	private String hotArea = null; //热点
	private String yetai = null; //业态名称
	/**
	 * When true, the next position-0 selection of the matching spinner is taken as the binding's
	 * automatic callback and only clears the flag.
	 */
	private boolean isAutoSelect = true;
	private boolean isAutoSelectHotArea = true;
	private boolean isAutoSelectYetai = true;
	/**
	 * Holds the name of the current pull mode, compared with the two constants below. Null means a
	 * plain load that shows the full-screen loading view. It is reset to null after every applied
	 * result.
	 */
	private String pullDirection = null;
	/**
	 * Read once when the fragment is constructed; news requests instead read the user name at call
	 * time.
	 */
	private final String userId = MainApplication.getInstance().getUserName();
	
	public static final String PULL_FROM_END = "PULL_FROM_END";
	public static final String PULL_FROM_START = "PULL_FROM_START";
	/**
	 * Empty means no keyword filter; setKeyword stores a new one and refreshData shows it and
	 * reloads.
	 */
	private String keyword = "";
	/**
	 * Link for the headline currently shown, opened when the marquee is tapped.
	 */
	private String YFzixunUrl = "";
	
	public ProjectTabFragment() {
	}
	
	public ProjectTabFragment(int position,Activity activity) {
		super(position, activity);
	}
	
	public ProjectTabFragment(int position,Activity activity,Handler mhandler) {
		super(position, activity,mhandler);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.yf_project_tab_fragment, container, false);
		return contextView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);  
        instance = this;  
		getLoginCity();
        initView(getView()); //初始化布局
        initSelectFlag(); //初始化选择标志
        setSpinner(); //初始化行政区域、热点地区、业态
        getZixunData(); //咨询填充数据
        getData(); //填充数据
        setListener(); //设置监听器
	}
	
	/**
	 * Asks for a single news item for the city. A result code of 1 counts as success here, while
	 * getData treats 0 as success. On success it shows and starts the marquee and looks up the
	 * link by the news id; an empty list hides the bar. Any other code leaves the bar as it was.
	 */
	private void getZixunData(){
		new MyHttpTask<Object>(activity) {
			private YofangzixunEngineImpl yofangzixunEngineImpl;

			@Override
			protected Object doInBackground(Object... objs) {
				yofangzixunEngineImpl = new YofangzixunEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
		        requestDataMap.put("userId", MainApplication.getInstance().getUserName());
		        requestDataMap.put("city", city);
		        requestDataMap.put("column", "楼盘动态");
		        requestDataMap.put("location", "5");
		        requestDataMap.put("limit", "1");
		        requestDataMap.put("device", "1");
		        requestDataMap.put("version", CommonUtils.getAppVersion(activity));
		        yofangzixunEngineImpl.requestYofangzixunInfo(requestDataMap, activity);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if(yofangzixunEngineImpl.getErrorCode() == 1){
					List<News> news = yofangzixunEngineImpl.getNews();
					Map<String, String> urlMap = yofangzixunEngineImpl.getUrlMap();
					if(news!=null&&news.size()!=0){
						newsTextLl.setVisibility(View.VISIBLE);
						newsTextTv.setText(news.get(0).getTitle());
						newsTextTv.Start();
						YFzixunUrl = urlMap.get(news.get(0).getId());
					}else{
						newsTextLl.setVisibility(View.GONE);
						YFzixunUrl = "";
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Rereads the city and, only once the spinners are bound, resets the flags, rebuilds the
	 * spinner lists and reloads. Before initView has run, it updates just the city.
	 */
	public void freshFragment(){
		getLoginCity();
		if(spinnerDistrict != null && spinnerHotArea != null && spinnerYetai != null){
	        initSelectFlag(); //初始化选择标志
	        setSpinner(); //初始化行政区域、热点地区、业态
	        getData(); //填充数据
		}
	}
	
	public void initSelectFlag(){
		isAutoSelect = true;
		isAutoSelectHotArea = true;
		isAutoSelectYetai = true;
	}
	
	private void getLoginCity(){
		city = CommonUtils.appCity(activity);
	}
	
	private void initView(View view){
		keywordLl = (LinearLayout) view.findViewById(R.id.yf_keyword_text_ll);
		keywordTv = (TextView) view.findViewById(R.id.yf_keyword_text_tv);
		keywordClearBtn = (Button) view.findViewById(R.id.yf_keyword_clear_btn);
		if(StringUtils.isEmpty(keyword)){
			keywordLl.setVisibility(View.GONE);
		}else{
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}
		
		listV = (PullToRefreshListView) view.findViewById(R.id.dianshang_listV);
		spinnerDistrict = (Spinner) view.findViewById(R.id.yf_project_dianshang_spinner_district);
		spinnerHotArea = (Spinner) view.findViewById(R.id.yf_project_dianshang_spinner_hotArea);
		spinnerYetai = (Spinner) view.findViewById(R.id.yf_project_dianshang_spinner_yetai);
		error_tip = (LinearLayout) view.findViewById(R.id.error_tip);
		error_tip_word = (TextView) view.findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) view.findViewById(R.id.yf_loading);
		loading_img = (ImageView) view.findViewById(R.id.loading_img);
		freshListTv = (TextView) view.findViewById(R.id.yf_freshlist_tv);
		newsTextLl = (LinearLayout) view.findViewById(R.id.yf_news_text_ll);
		newsTextTv = (MarqueeTextView) view.findViewById(R.id.yf_news_text_tv);
		newsTextBtn = (Button) view.findViewById(R.id.yf_news_clear_btn);
	}
	
	/**
	 * Rebuilds all three spinner lists from scratch. District gets a placeholder at index 0 and
	 * then the city's districts. Hot area gets only its placeholder until a district is chosen.
	 * Business type comes from a string array. Setting each adapter puts its spinner back at
	 * position 0, which the auto-select flags absorb.
	 */
	private void setSpinner(){
		districtListItems.clear(); //清空行政区域所有信息
		hotAreaListItems.clear();  //清空热点街道所有信息
		yetaiListItems.clear();    //清空业态名称所有信息
		int cityId;
		//读取数据库文件
		if(db != null && db.isOpen()){
			db.close();
		}
		db = SQLiteDatabase.openDatabase(activity.getFilesDir() + "/sqlite-init.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);		
		//查找城市ID
		cityId = CityHotareaDao.queryCityIdByCityName(db, city);
		districtListItems.add("全部城区");

		//行政区域信息		
		List<String> list = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
		if (list.size() != 0) {
			for (String districtname : list) {
				districtListItems.add(districtname);
			}
		}
		adapterDistrict = new ArrayAdapter<String>(activity,
				R.layout.yf_myspinner_item, districtListItems);
		adapterDistrict.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerDistrict.setAdapter(adapterDistrict);
		
		//热点地区信息
		hotAreaListItems.add("全部热点");
		adapterHotArea = new ArrayAdapter<String>(activity,
				R.layout.yf_myspinner_item, hotAreaListItems);
		adapterHotArea.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerHotArea.setAdapter(adapterHotArea);
		adapterDistrict.notifyDataSetChanged();
		
		//业态名称信息
		String[] items = this.getResources().getStringArray(R.array.spinner_yetai);
		for(int i = 0; i < items.length; i++){
			yetaiListItems.add(items[i]);
		}
		adapterYetai = new ArrayAdapter<String>(activity,
				R.layout.yf_myspinner_item, yetaiListItems);
		adapterYetai.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerYetai.setAdapter(adapterYetai);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapterDistrict.notifyDataSetChanged();
				adapterHotArea.notifyDataSetChanged();
				adapterYetai.notifyDataSetChanged();
			}
		});
		
	}
	
	public void getData(){
		
		// Only a pull from the end asks for the next page and keeps the rows; every other call
		// asks for page 1 and replaces the rows once that page returns rows.
		final int requestPageNo = PULL_FROM_END.equals(pullDirection) ? pageNo : 1;
		// Captured before the task starts, so the callback can tell whether a newer getData call
		// has happened since.
		final int thisLoad = ++loadCount;
		// A separate engine per load keeps each task's error code and rows apart from those of an
		// older task still running.
		final ProjectEngineImpl project = new ProjectEngineImpl();
		// A pull keeps the list visible because the pull header already shows progress; other
		// loads swap the list for the spinning loading view.
		if(pullDirection == null){
			showLoadingView();
		}else{
			closeLoadingView();
		}
		new MyHttpTask<Object>(activity) {
			@Override
			protected void onPostExecute(Object result) {
				// A load followed by a newer one is dropped; the newer one updates the list.
				if(thisLoad != loadCount){
					return;
				}
				// Any non-zero code shows the error view with the engine's message, or a fixed
				// text when that message is null.
				if(project.getErrorCode() != 0){
					showErrorView(project.getErrorMessage() == null ? "无网络" : project.getErrorMessage());
				}else{
					closeLoadingView();
					if(project.getProjects() != null && project.getProjects().size() != 0){
						if(PULL_FROM_END.equals(pullDirection)){
							for(Project pro : project.getProjects()){
								listItems.addLast(pro);
							}							
						}else{
							listItems.clear();
							listItems.addAll(project.getProjects());
						}
						// Counts from the page actually requested, not the current field, so a
						// page-1 reload always leads to page 2 next.
						pageNo = requestPageNo + 1;
						if(adapter == null){
							adapter = new ProjectElectronicAdapter(activity, listItems, handler);
							listV.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}else{
						// An empty plain load clears the rows and shows an empty-state message. An
						// empty pull keeps the rows and only shows a toast naming the pull
						// direction.
						if(pullDirection == null){
							listItems.clear();
							showErrorView("未查询到相关项目信息");
						}else if(PULL_FROM_START.equals(pullDirection)){
							PromptManager.showToast(activity, "没有最新的项目信息了");
						}else if(PULL_FROM_END.equals(pullDirection)){
							PromptManager.showToast(activity, "没有更多项目信息了");
						}
					}
				}
				// Runs after errors and empty results as well, so the pull header always stops and
				// the next load starts as a plain one.
				pullDirection = null;
				listV.onRefreshComplete();
			}

			@Override
			protected Object doInBackground(Object... params) {
				// Each load fills its own map off the main thread from the current filter fields;
				// filters with no choice are sent as null.
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", city);
				requestDataMap.put("district", district);
				requestDataMap.put("hotArea", hotArea);
				requestDataMap.put("yetai", yetai);
				requestDataMap.put("pageNo", Integer.toString(requestPageNo));
				requestDataMap.put("perPageCount", perPageCount);
				requestDataMap.put("keyword", keyword);
				project.search(requestDataMap, activity);
				return null;
			}
		}.executeProxy();
	}
	
	private void setListener(){
		newsTextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newsTextLl.setVisibility(View.GONE);
			}
		});
		newsTextTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent= new Intent(activity,MyWebViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("detailUrl", YFzixunUrl);
				activity.startActivity(intent);
			}
		});
		
		keywordClearBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				keyword = "";
				keywordTv.setText(keyword);				
				keywordLl.setVisibility(View.GONE);
				getData();
			}
		});
		
		spinnerDistrict.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the all-districts placeholder. Its first callback after binding
				// only clears the flag; a later one clears the district and hot-area filters,
				// resets the hot-area list to its placeholder and reloads.
				switch (position) {
					case 0:
						if (isAutoSelect == true) {
							isAutoSelect = false;
						} else {
							district = null;
							isAutoSelectHotArea = true;
							hotAreaListItems.clear();
							hotAreaListItems.add("全部热点");
							spinnerHotArea.setAdapter(adapterHotArea);
							adapterHotArea.notifyDataSetChanged();
							district = null;
							hotArea = null;
							getData();
						}
						break;
					default:
						// Rebinding the hot-area adapter below moves that spinner to position 0,
						// so the flag is armed so that this callback does not load a second time.
						isAutoSelectHotArea = true;
						district = districtListItems.get(position);
						// The district id comes from its name, and the hot areas are queried by
						// that id from the database opened in setSpinner.
						int districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, district);
						List<String> list = CityHotareaDao.queryAllhotAreaByDistrictId(db, districtId);
						hotAreaListItems.clear();
						hotAreaListItems.add("全部热点");
						for (String item : list) {
							hotAreaListItems.add(item);
						}
						
						spinnerHotArea.setAdapter(adapterHotArea);
						adapterHotArea.notifyDataSetChanged();
					
						hotArea = null;
						getData();
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		spinnerHotArea.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// As with districts, position 0 means all hot areas and is ignored once after each
				// rebinding; any other position filters by that hot area within the chosen
				// district.
				switch(position){
					case 0:		
						if(isAutoSelectHotArea == true){
							isAutoSelectHotArea = false;
						}else{
							hotArea = null;
							getData();
						}
						break;
					default:
						hotArea = hotAreaListItems.get(position);
						getData();	
						break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		spinnerYetai.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Index 0 of the business-type array is treated as no filter and is skipped once
				// after binding; other entries are sent by name.
				switch (position) {
					case 0:
						if (isAutoSelectYetai == true) {
							isAutoSelectYetai = false;
						} else {					
							yetai = null;
							getData();
						}
						break;
					default:
						yetai = yetaiListItems.get(position);
						getData();	
						break;
					}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		listV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, ProjectElectronicDetailNewActivity.class);
				// Offset by one, so list position 1 maps to the first project in listItems.
				intent.putExtra("projectId", listItems.get(position - 1).getId());
				startActivity(intent);
			}
		});

		listV.setOnRefreshListener(new OnRefreshListener<ListView>() {  
		        @Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		            Mode currentMode = listV.getCurrentMode();
		            // The mode name equals one of the two pull constants, so getData can tell a
		            // next-page pull from a reload of page 1.
		            pullDirection = currentMode.toString();
		            getData();
		        }
		});
		freshListTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// pullDirection is null here, so this reloads page 1 with the current filters
				// behind the loading view.
				getData();
			}
		});
	}
	
	/**
	 * Hides the list and error panel and spins the loading image with a linear interpolator, so
	 * the rotation turns at an even speed.
	 */
	public void showLoadingView(){
		error_tip.setVisibility(View.GONE);
		listV.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}
	
	/**
	 * Stops the spin and shows the list; getData also calls this at the start of a pull.
	 */
	public void closeLoadingView(){
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		listV.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}
	
	/**
	 * Replaces both the list and the loading view with the error panel and its message.
	 */
	public void showErrorView(String errorWold){
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listV.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Lets callers drop the shared adapter, so the next non-empty result builds a new one and
	 * binds it to the list view.
	 */
	public static void cleanProjectElectronicAdapter(){
		adapter = null;
	}
	
	@Override
	public void onDestroyView() {
		
		if(adapter != null){
			adapter.cancelTask();
		}
		adapter = null;
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		if(db != null && db.isOpen()){
			db.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Only stores the keyword; call refreshData to show it and load with it.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	/**
	 * Shows or hides the keyword bar to match the stored keyword, then loads with the current
	 * filters. Unless a pull from the end is in progress, this loads page 1.
	 */
	public void refreshData(){
		if(StringUtils.isEmpty(keyword)){
			keywordLl.setVisibility(View.GONE);
		}else{
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}
		getData();
	}
}
