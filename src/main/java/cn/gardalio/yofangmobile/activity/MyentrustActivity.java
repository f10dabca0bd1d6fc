/*
 * Lists the signed-in user's entrusted listings in a pull-to-refresh list, loading them page by
 * page through OwnerhouseEngineImpl and opening MyhousingDetailActivity for a tapped row. getData
 * is the single loading path: the first load, the refresh text and both pull gestures call it, and
 * pullDirection tells it whether to start over or append. The background task fills the engine,
 * and onPostExecute reads the engine's error code, message and result list to choose between a
 * toast, the error panel or an update of the shared lists field the adapter shows. A search bar is
 * toggled by an icon and closed by back before the screen itself is left.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.Commissioned;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.MyentrustListAdapter;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MyentrustActivity extends Activity implements View.OnClickListener {

	public static MyentrustActivity activity;
	/**
	 * Passed to MyentrustListAdapter when the adapter is created.
	 */
	private Handler handler = new Handler();
	private OwnerhouseEngineImpl ownerhouseImpl = new OwnerhouseEngineImpl();
	private PullToRefreshListView ListView;
	/**
	 * getData changes this list in place and then calls notifyDataSetChanged; the same object is
	 * handed to the adapter and returned by getLists.
	 */
	private LinkedList<Commissioned> lists = new LinkedList<Commissioned>();
	private List<String> districtListItems =new ArrayList<String>();
	private List<String> hotAreaListItems =new ArrayList<String>();
	private List<String> priceListItems =new ArrayList<String>();
	private List<String> squareListItems =new ArrayList<String>();
	private MyentrustListAdapter adapter;
	/**
	 * Starts at 1, is reset to 1 on each load that is not a pull from the end, and rises by one
	 * after each non-empty result; it is not put in the request but is read through getPageNo.
	 */
	private int pageNo=1;
	/**
	 * These match the names of PullToRefreshBase.Mode values, because onRefresh stores
	 * currentMode.toString() in pullDirection and getData compares against them.
	 */
	public static final String PULL_FROM_START="PULL_FROM_START";
	public static final String PULL_FROM_END="PULL_FROM_END";
	private String lastTime=null;
	private String city=null,district=null,hotArea=null;
	private final String limit="10";
	private String price=null,isShare=null;
	private boolean isAutoSelect=true,isAutoSelectHotArea=true,isAutoSelectPrice=true,isAutoSelectIsShare=true;
	/**
	 * null means a full load with the loading spinner; onRefresh sets it and each response clears
	 * it again.
	 */
	private String pullDirection=null;
	private final String perPageCount="10";
	private LinearLayout error_tip;
	private TextView error_tip_word;
	private LinearLayout yf_loading;
	private ImageView loading_img;
	private int  location=0;
	private ImageView searchimg;
	private LinearLayout searchLl;
	private AutoCompleteTextView searchEt;
	private ImageView searchiv;
	private TextView freshListTv;
	private boolean searchFlag=false;
	private ArrayAdapter<String> adapterDistrict;
	private ArrayAdapter<String> adapterHotArea;
	private ArrayAdapter<String> adapterPrice;
	private ArrayAdapter<String> adapterSquare;	
	private SQLiteDatabase db;
	private String keyword=null;
	/**
	 * Read once, when the activity object is constructed.
	 */
	private final String userId = MainApplication.getInstance().getUserName();
	protected String publishFlagStr = "";
	protected String keywordStr = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_myhousing_list);
		MainApplication.getInstance().addActivity(this);
		activity=this;
		// getLoginCity must run before initView, which passes city to the search suggestion
		// adapter, and initView before getData and setListener, which use the views it looks up.
		getLoginCity();
		initView();
		getData();
		setListener();
	}

	private void getLoginCity() {
		city = CommonUtils.appCity(MyentrustActivity.this.getBaseContext());
	}

	private void initView() {
		((TextView) findViewById(R.id.yf_myhousing_title)).setText("我的房源");
		ListView = (PullToRefreshListView) findViewById(R.id.yf_project_guesthouses_listView);
		error_tip=(LinearLayout) findViewById(R.id.error_tip);
		error_tip_word=(TextView) findViewById(R.id.error_tip_word);
		yf_loading=(LinearLayout) findViewById(R.id.yf_loading);
		loading_img=(ImageView) findViewById(R.id.loading_img);	
		searchimg=(ImageView) findViewById(R.id.yf_guesthouses_search_img);
		searchLl = (LinearLayout) findViewById(R.id.yf_guesthouses_search_ll);
		searchEt = (AutoCompleteTextView) findViewById(R.id.yf_guesthouse_search_input_et);
		SearchAutoCompleteAdapter cursorAdapter = new SearchAutoCompleteAdapter(
				this, R.layout.yf_autocomplete_item, null, "NAME",
				R.id.yf_email_item_tv, city);
		searchEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
		// A threshold of 1 makes suggestions appear after the first typed character.
		searchEt.setThreshold(1);
		searchEt.setAdapter(cursorAdapter);
		searchiv = (ImageView) findViewById(R.id.yf_guesthouses_search_confirm_iv);
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);
	}

	private void getData() {
		// Any load other than a pull from the end starts over at page 1 with an emptied list, and
		// the adapter is told at once so it stops drawing removed rows.
		if(!PULL_FROM_END.equals(pullDirection)){
			pageNo=1;
			lists.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// Only calls with pullDirection null, such as the first load or the refresh text, show the
		// full-screen spinner; pulls keep the list visible under the widget's own indicator.
		if(pullDirection==null){
			showLoadingView();
		}else{
			closeLoadingView();
		}		
		// A new map is built for every request, so a load still running keeps its own.
		final Map<String, String> requestData = new HashMap<String, String>();
		requestData.put("userId", userId);
		requestData.put("device", "1");
		requestData.put("version", CommonUtils.getAppVersion(MyentrustActivity.this));
		// Paging continues from the update time of the last loaded item
		if(PULL_FROM_END.equals(pullDirection)){
			// This needs at least one loaded row; for example, if the last row's
			// getUpdateTimeLong() is 5000, moredate is "5000", while a full or top load sends "0".
			requestData.put("moredate", lists.get(lists.size()-1).getUpdateTimeLong()+"");	
		}else{
			requestData.put("moredate", "0");	
		}				
		requestData.put("limit", limit);
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... params) {
				// Nothing is returned; the engine keeps the error code, message and result list
				// that onPostExecute reads back.
				ownerhouseImpl.requestAcceptcommission(requestData,
						MyentrustActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();
				// On failure, rows already shown stay and only a toast appears, with a fixed
				// fallback text when the engine has no message; with no rows, the error panel
				// replaces the list.
				if (ownerhouseImpl.getErrorCode() != 0) {
					if(lists.size()!=0){
						PromptManager.showToast(MyentrustActivity.this, ownerhouseImpl
								.getErrorMessage() == null ? "无网络" : ownerhouseImpl
								.getErrorMessage());
					}else{
						showErrorView(ownerhouseImpl.getErrorMessage());
					}							
				} else {
					// An empty result shows the error panel only for a full load; after a pull, a
					// toast for that direction appears and the current rows are kept.
					if (ownerhouseImpl.getCommissioneds().size() == 0) {
						if(pullDirection==null){
							showErrorView(ownerhouseImpl.getErrorMessage());
						}else{
							if (PULL_FROM_START.equals(pullDirection)) {
								PromptManager.showToast(MyentrustActivity.this, "没有最新房源信息了");
							} else if (PULL_FROM_END.equals(pullDirection)) {
								PromptManager.showToast(MyentrustActivity.this, "没有更多房源信息了");
							}							
						}	
					}else{
						// Loads other than a pull from the end emptied the list before the
						// request, so addAll here replaces its contents, while a pull from the end
						// appends after the existing rows.
						if (PULL_FROM_END.equals(pullDirection)) {
							for (Commissioned com : ownerhouseImpl.getCommissioneds()) {
								lists.addLast(com);
							}
						}
						else {
							lists.addAll(ownerhouseImpl.getCommissioneds());
						}
					
						++pageNo;
	
						// The adapter is created on the first non-empty result and reused
						// afterwards.
						if (adapter == null) {
							adapter = new MyentrustListAdapter(MyentrustActivity.this,
									lists, handler);
							ListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Runs on every outcome so the pull indicator always stops; clearing pullDirection
				// makes the next call that is not a pull a full load.
				ListView.onRefreshComplete();
				pullDirection = null;
			}

		}.executeProxy();
	}

	private void setListener() {
		searchLl.setVisibility(View.GONE);
		searchimg.setOnClickListener(this);
		ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyentrustActivity.this,
						MyhousingDetailActivity.class);
				// The pull-to-refresh header occupies position 0
				intent.putExtra("memberSaleId", lists.get(position - 1).get_id());
				MyentrustActivity.this.startActivity(intent);
			}
		});
		
		ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull at the top gives PULL_FROM_START and a pull at the bottom gives
				// PULL_FROM_END, which getData uses to choose between reload and append.
				PullToRefreshBase.Mode currentMode = ListView.getCurrentMode();
				pullDirection = currentMode.toString();
				getData();
			}
		});
		
		searchiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The trimmed text is kept in keyword for getKeyword; when it is empty only a
				// prompt toast is shown.
				keyword = searchEt.getText().toString().trim();
				if (StringUtils.isEmpty(keyword)) {
					PromptManager.showToast(MyentrustActivity.this, "请输入搜索关键字");
				}else{
					PromptManager.showToast(MyentrustActivity.this, "搜索已点击");
				}
			}
		});

		freshListTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With no pull in progress pullDirection is null, so this reloads from page 1 with
				// the spinner.
				getData();
			}
		});
		
	}
	
	/**
	 * Bound from the layout: an open search bar is closed first, with its text cleared, and the
	 * screen is left only when the bar is hidden; unlike displaySearch, this leaves keyword as it
	 * is.
	 */
	public void back(View view) {
		if (searchLl.isShown()) {
			searchLl.setVisibility(View.GONE);
			searchEt.setText("");
			searchFlag = false;
		} else if (!searchLl.isShown()) {
			backMode();
		}
	}

	private void backMode() {
		Intent intent = new Intent(this, MainActivity.class);
		if (CommonUtils.isActivityRunning(this,
				"cn.gardalio.yofangmobile.activity.MainActivity")) {
			finish();
		} else {
			this.startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Hides the list and the error panel, shows the loading panel and spins the loading image.
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		ListView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);

		Animation operatingAnim = AnimationUtils
				.loadAnimation(this, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * Also makes the list visible again, which is why pull loads call this instead of
	 * showLoadingView.
	 */
	public void closeLoadingView() {	
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		ListView.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}
	
	/**
	 * Leaves only the error panel visible, showing the given text, and stops the spinner.
	 */
	public void showErrorView(String errorWold) {	
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		ListView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public  int getPageNo() {
		return pageNo;
	}
	
	/**
	 * Stores the page number and returns the same value.
	 */
	public  int setPageNo(int pageNo) {
		this.pageNo =pageNo;
		return pageNo;
	}
	
	public  String getLastTime() {
		return lastTime;
	}
	
	public  String setLastTime(String lastTime) {
		this.lastTime =lastTime;
		return lastTime;
	}
	
	public String getPerpagecount() {
		return perPageCount;
	}
	
	public String getDistrict() {
		return district;
	}
	
	public String getHotarea() {
		return hotArea;
	}
	
	public String getPrice() {
		return price;
	}
	
	public String getIsShare() {
		return isShare;
	}
	
	public String getCity() {
		return city;
	}
	
    /**
     * Returns the field itself, so callers see the rows getData adds and removes.
     */
    public LinkedList<Commissioned> getLists() {
		return lists;
	}
    
	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}
	
    public MyentrustListAdapter getAdapter() {
		return adapter;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: it closes an open search bar, otherwise it runs
		// backMode; other keys get the default handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchLl.isShown()) {
				displaySearch();
				flag = true;
			} else if (!searchLl.isShown()) {
				backMode();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_guesthouses_search_img:
			// searchFlag records whether the bar is shown, so each tap on the icon opens or closes
			// it.
			if (!searchFlag) {
				showSearch();
			} else {
				displaySearch();
			}
			break;
		}
		
	}

	/**
	 * Hides the search bar, clears its text and drops the stored keyword.
	 */
	private void displaySearch() {
		searchLl.setVisibility(View.GONE);
		searchEt.setText("");
		keyword = null;
		searchFlag = false;
	}

	private void showSearch() {
		searchLl.setVisibility(View.VISIBLE);
		searchFlag = true;
	}
	
	@Override
	public void finish() {
		// Paired with addActivity in onCreate so the application's activity list drops this
		// instance on every close path.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	
	
}
