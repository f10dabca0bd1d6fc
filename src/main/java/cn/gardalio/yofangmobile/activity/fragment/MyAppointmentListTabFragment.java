/*
 * Shows a paged list of customer records fetched from the cloud, optionally filtered by a progress
 * state and a keyword, with pull-down refresh and pull-up load-more. getData builds request
 * parameters from pageNo, stateFlag and keyword and passes them to AppointmentEngineImpl.
 * onPostExecute then reads the engine's error code and customers, fills appointmentList and
 * updates the adapter. pullDirection, set by the refresh listener, decides whether results replace
 * or extend the list, and it is reset to null after every response. The loading, error and list
 * views are switched so exactly one of them is visible. Other code sets a filter with setStateFlag
 * or setKeyword and then calls refreshData.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.cloud.Customer;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.MyAppointmentDetailActivity;
import cn.gardalio.yofangmobile.adapter.MyAppointmentListAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.AppointmentEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/*********************************************************************************************************************
 * Description：  我的客户页面的填写状态页面
 * @Package_Name: cn.gardalio.yofangmobile.activity.fragment 
 **********************************************************************************************************************
 */
public class MyAppointmentListTabFragment extends BaseTabFragment {
	
	/**
	 * These values equal the names of the pull mode constants, so the string taken from the
	 * current mode in the refresh listener can be compared with them.
	 */
	public final static String PULL_FROM_START = "PULL_FROM_START"; // 下拉刷新
	public final static String PULL_FROM_END= "PULL_FROM_END";

	/**
	 * getData changes this list object in place and never replaces it, so the adapter built on it
	 * sees each change after notifyDataSetChanged.
	 */
	private LinkedList<Customer> appointmentList = new LinkedList<Customer>();
	
	private PullToRefreshListView appointmentListLv;
	/**
	 * Static, so every instance shares it. onDestroyView and cleanMyAppointmentListAdapter set it
	 * to null, and getData rebuilds it when it finds null.
	 */
	private static MyAppointmentListAdapter myAppointmentListAdapter;
	
	private LinearLayout yf_loading;
	private LinearLayout error_tip;
	private TextView error_tip_word;
	private TextView freshListTv;
	
	private ImageView loading_img; 
	
	private LinearLayout keywordLl;
	private TextView keywordTv;
    private TextView typeTv;
	private Button keywordClearBtn;
		
	// 拉动的方向：向下拉刷新、向上加载更多
	private String pullDirection = null;
	/**
	 * Holds the next page a load-more asks for. After a non-empty response it becomes the
	 * requested page plus one, so page 1 returning rows sets it to 2.
	 */
	private int pageNo = 1;
	private final String perPageCount = "5";

    /**
     * Keeps the error code, message and customers from the last request, which onPostExecute reads
     * back.
     */
    AppointmentEngineImpl appointmentEngineImpl = new AppointmentEngineImpl();
    Map<String, String> requestDataMap = new HashMap<String, String>();
    
    /**
     * A value of 0 means all states and sends no progress parameter. Values 1 to 7 have labels in
     * stateFlagToString.
     */
    private int stateFlag = 0;
    private String keyword = "";
    
    /**
     * Static, and set in onActivityCreated to the most recently created fragment.
     */
    public static MyAppointmentListTabFragment instance;
	
	public MyAppointmentListTabFragment() {
		super();
	}
	public MyAppointmentListTabFragment(int index, Activity activity) {
		super(index, activity);
	}
	public MyAppointmentListTabFragment(int index, Activity activity,
			Handler mHandler) {
		super(index, activity, mHandler);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.yf_myappointmentlist_fragment, container, false);
		return contextView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initView must find the views before setListener attaches to them and
        // getData shows or hides them.
        instance = this;
        initData();
        initView(getView());
        setListener();
        getData();
    }
	
	private void initData() {}
	
	public void getData(){ 
		// Any request that is not a load-more (first load, button reload or pull-down) asks for
		// page 1; only a non-pull load empties the list up front, a pull-down replaces it on success.
		final int requestPageNo = PULL_FROM_END.equals(pullDirection) ? pageNo : 1;
		if(pullDirection == null) {
			pageNo = 1;
			appointmentList.clear();
		}
		// A first load covers the screen with the spinner. A pull keeps the list visible instead.
		if(pullDirection == null) {
			showLoadingView();
		}else {
			closeLoadingView();
		}
		//请求云
	    new MyHttpTask<Object>(getActivity()){
	    	@Override
			protected Object doInBackground(Object... objs) {
	    		// The map is reused for every request, so it is cleared first. Otherwise a
	    		// progress key from an earlier filter would stay after stateFlag returns to 0.
	    		requestDataMap.clear();
	    		if(stateFlag != 0) {
	    			requestDataMap.put("progress", (stateFlag)+"");
	    		}
	    		requestDataMap.put("userId", MainApplication.getInstance().getUserName());
				requestDataMap.put("pageNo", Integer.toString(requestPageNo));
				requestDataMap.put("perPageCount", perPageCount);
				requestDataMap.put("version", CommonUtils.getAppVersion(activity));
				requestDataMap.put("device", "1");
				requestDataMap.put("keyword", keyword);
				// The result is not returned. It is left on appointmentEngineImpl and read in
				// onPostExecute.
				appointmentEngineImpl.requestCloudCustomerSearch(requestDataMap, activity);
				return null;
			}
	    	@Override
			protected void onPostExecute(Object result) {
	    		// A nonzero error code replaces the list with the error view. A null message is
	    		// shown as the no-network text.
	    		if(appointmentEngineImpl.getErrorCode() != 0) {
	    			//------进入错误界面----
	    			showErrorView(appointmentEngineImpl.getErrorMessage() == null ? "无网络":appointmentEngineImpl.getErrorMessage());
	    		}else {
	    			closeLoadingView();//关闭加载更多
					// On an empty result, a first load clears the list and shows the no-data
					// error. A pull leaves the list unchanged and shows a toast that depends on
					// the direction.
					if(appointmentEngineImpl.getCustomers() == null || appointmentEngineImpl.getCustomers().size() == 0) {
						//没更多数据了
						if(pullDirection == null) {
							//逻辑 如果为空则提示网络和无数据
							appointmentList.clear();
							showErrorView("当前状态无数据");
						}else if(PULL_FROM_START.equals(pullDirection)){
							PromptManager.showToast(activity, "没有最新的客户信息了");
						}else if(PULL_FROM_END.equals(pullDirection)){
							PromptManager.showToast(activity, "没有更多客户信息了");
						}
					}else {
						// Load-more appends the new page after the rows already shown. A first
						// load or pull-down replaces the whole list with page 1.
						if(PULL_FROM_END.equals(pullDirection)) {
							for (Customer customer : appointmentEngineImpl.getCustomers()) {
								appointmentList.addLast(customer);
							}
						}else {
							appointmentList.clear();
							appointmentList.addAll(appointmentEngineImpl.getCustomers());
						}
						// Worked example: a load-more for page 3 that returns rows sets pageNo to
						// 4, while a pull-down returning rows sets it to 2.
						pageNo = requestPageNo + 1;
						//全部列表 提示数据 更新适配器
						if(myAppointmentListAdapter == null) {
							myAppointmentListAdapter = new MyAppointmentListAdapter(activity,
									appointmentList);
							appointmentListLv.setAdapter(myAppointmentListAdapter);
						}else {
							myAppointmentListAdapter.notifyDataSetChanged();
						}
					}
					
	    		}
	    		// Resetting pullDirection makes the next button tap or filter change count as a
	    		// first load. onRefreshComplete ends the pull state on every path, including
	    		// errors.
	    		pullDirection = null;
	    		appointmentListLv.onRefreshComplete();
	    	}   	
	    }.executeProxy();
	}
	
	private void setListener() {
		keywordClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The clear button resets both the keyword and the state, hides the filter bar,
				// and reloads from page 1.
				keyword = "";
				keywordTv.setText(keyword);
				stateFlag = 0;
				typeTv.setText(stateFlagToString(stateFlag));
				keywordLl.setVisibility(View.GONE);
				getData();
			}
		});
		appointmentListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(activity, MyAppointmentDetailActivity.class);
				// The clicked position is reduced by one before it is looked up in the adapter.
				// The customer's id is passed to the detail screen.
				intent.putExtra("customerId", myAppointmentListAdapter.getItem(position - 1).getId());
				startActivity(intent);
			}
		});
		freshListTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		appointmentListLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				PullToRefreshBase.Mode currentMode = appointmentListLv.getCurrentMode();
				// Calling toString on the mode enum gives its constant name, which getData matches
				// against PULL_FROM_START and PULL_FROM_END.
				pullDirection = currentMode.toString();
				getData();
			}
		});
	}
	
	private void initView(View view) {
        keywordLl = (LinearLayout) view.findViewById(R.id.yf_keyword_text_ll);
        keywordTv = (TextView) view.findViewById(R.id.yf_keyword_text_tv);
        typeTv = (TextView) view.findViewById(R.id.yf_type_text_tv);
        keywordClearBtn = (Button) view.findViewById(R.id.yf_keyword_clear_btn);
        // The filter bar is shown only when a keyword or a nonzero state is set. A filter set
        // before the view exists appears here.
        if(StringUtils.isEmpty(keyword) && stateFlag == 0) {
        	keywordLl.setVisibility(View.GONE);
        }else {
        	keywordLl.setVisibility(View.VISIBLE);
        	keywordTv.setText(keyword);
        	typeTv.setText(stateFlagToString(stateFlag));
    	}
		
		appointmentListLv = (PullToRefreshListView) view.findViewById(R.id.yf_appointment_list_lv);
		// A new adapter is attached every time the view is created. It wraps the same
		// appointmentList, which keeps its rows.
		myAppointmentListAdapter = new MyAppointmentListAdapter(getActivity(), 
				appointmentList); 
		appointmentListLv.setAdapter(myAppointmentListAdapter);
		
		//错误字段
		error_tip = (LinearLayout) view.findViewById(R.id.error_tip);
		error_tip_word = (TextView) view.findViewById(R.id.error_tip_word);
		
		//------加载更多-----
		yf_loading = (LinearLayout) view.findViewById(R.id.yf_loading);
		loading_img = (ImageView) view.findViewById(R.id.loading_img);
		
		freshListTv = (TextView) view.findViewById(R.id.yf_freshlist_tv);
	}
	
	
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		appointmentListLv.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		//泽开始动画
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}
	
	public void closeLoadingView() {
		// Stops the spinner before the list is shown again.
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		appointmentListLv.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}
	
	
	/**
	 * errorWold is the text shown in the error box. Both the list and the loading view are hidden.
	 */
	public void showErrorView(String errorWold) {
		//将布局全部切换为error框    或者在这里创建刷新按钮 貌似一直可能展现网络错误 该怎么办 引导去网络界面？
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		appointmentListLv.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

    public void setStateFlag(int stateFlag) {
		this.stateFlag = stateFlag;
	}
    
    /**
     * Static, so other code can drop the shared adapter without an instance. The next successful
     * getData then creates a new one.
     */
    public static void cleanMyAppointmentListAdapter() {
    	myAppointmentListAdapter = null;
    }
    
	@Override
    public void onDestroyView() {
		// The shared adapter is set to null when the view goes away. A view created later then
		// gets its own adapter.
		myAppointmentListAdapter = null;
        super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	/**
	 * Updates the filter bar to match the current keyword and stateFlag, then reloads. With
	 * pullDirection null, this clears the list and requests page 1.
	 */
	public void refreshData() {
		if(StringUtils.isEmpty(keyword) && stateFlag == 0) {
        	keywordLl.setVisibility(View.GONE);
        }else {
        	keywordLl.setVisibility(View.VISIBLE);
        	keywordTv.setText(keyword);
        	typeTv.setText(stateFlagToString(stateFlag));
    	}
		getData();
	}
	
	/**
	 * Maps a progress state to its display label, so 3 gives 预约. Values outside 0 to 7 fall
	 * through to default and keep 全部, but getData still sends them as the progress parameter.
	 */
	public String stateFlagToString(int stateFlag) {
		String flagStateString = "全部";
		switch (stateFlag) {
			case 0:
				flagStateString = "全部";
				break;
			case 1:
				flagStateString = "报备";
				break;
			case 2:
				flagStateString = "配单";
				break;
			case 3:
				flagStateString = "预约";
				break;
			case 4:
				flagStateString = "看房";
				break;
			case 5:
				flagStateString = "认购";
				break;
			case 6:
				flagStateString = "签约";
				break;
			case 7:
				flagStateString = "结佣";
				break;
			default:
				break;
		}
		return flagStateString;
	}
}
