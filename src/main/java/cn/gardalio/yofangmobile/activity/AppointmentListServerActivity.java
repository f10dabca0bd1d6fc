/*
 * Shows appointment notices fetched from the server in a pull-to-refresh list, asking for ten per
 * request. getData builds the request on a background task. onPostExecute merges the reply into
 * the one appointmentList that the adapter also holds: a plain load or a pull from the start
 * replaces the rows, and a pull from the end appends them after sending lastTime, the last row's
 * creation date, as lastDate. pullDirection carries the kind of load from onRefresh into getData
 * and is reset to null after every reply. Other code can reach the activity through the static
 * instance and send message 1 to its handler to mark a customer's notices as read.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.DealMessage;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.AppointmentEngineImpl;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.PushMessageTypePreferenceUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AppointmentListServerActivity extends Activity {

    public final static int REQUEST_CODE_APPOINTMENT_LIST_REMOVE = 401;
    public final static int APPOINTMENT_LIST_ITEM_FLAG = 400;
    private PullToRefreshListView listView;
    private AppointmentListAdapter adapter;
    private LinearLayout error_tip;
    private TextView error_tip_word;
    private LinearLayout yf_loading;
    private ImageView loading_img;
    public final static int RESULT_CODE_APPOINTMENT_LIST_REMOVE = 402;
    /**
     * Set in onCreate, so it refers to the most recently created screen.
     */
    public static AppointmentListServerActivity instance;
    public static final String PULL_FROM_END = "PULL_FROM_END";
    /**
     * Compared with the string form of the list's current mode, which onRefresh stores in
     * pullDirection.
     */
    public static final String PULL_FROM_START = "PULL_FROM_START";
    /**
     * Null means a full load with the spinner; otherwise it holds the pull mode that started the
     * load.
     */
    private String pullDirection = null;
    // 将指定客户的消息标记为已读
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
    	// Message 1 must carry a customer id String in obj; every row for that customer is then
    	// redrawn as read.
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 1:
    			String customerId = (String)msg.obj;
    			adapter.setMsgStatus(customerId);
    			break;
    		}
    	}
    };
    /**
     * One instance for the activity's whole life; loads clear and refill it instead of replacing
     * it.
     */
    private LinkedList<DealMessage> appointmentList = new LinkedList<DealMessage>();
	/**
	 * String form of the last shown row's createDate, refreshed after every non-empty reply; only
	 * pulls from the end send it.
	 */
	private String lastTime = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_appointment_list_activity);
        MainApplication.getInstance().addActivity(this);
        instance = this;
        PushMessageTypePreferenceUtils.getInstance(AppointmentListServerActivity.this).setTypeAppointmentNotice("");
        initView();
        getData();
        
    }

	private void getData() {
		/*
		 * pullDirection为null时加载Loadingview；
		 * 不为null时为下拉刷新而执行的getData(),不加载loading动画，
		 * 例如上滑加载，而且在没有数据的时候不应执行错误界面，而且里面原有数据依然显示
		 */
		//如果是从底部上拉刷新，原有数据应该保留在listview中
		if(pullDirection == null){
			// A non-pull load starts from an empty list; a pull from the start clears it only when
			// its rows arrive, so the results replace the old rows instead of merging. The adapter
			// holds this same list instance, so clear it rather than reassign it.
			appointmentList.clear();
		}
		// Pulls skip the spinner, so the current rows stay on screen while a pull runs.
		if(pullDirection == null){
			showLoadingView();
		}else{
			closeLoadingView();
		}
		
		
		new MyHttpTask<Object>(this) {
			
			private AppointmentEngineImpl appointmentEngineImpl;

			@Override
			protected Object doInBackground(Object... objs){
	       		//获取预约通知
		        appointmentEngineImpl = new AppointmentEngineImpl();
		        Map<String, String> requestDataMap = new HashMap<String, String>();
		        // Every request identifies the agent by the user name held in MainApplication.
		        requestDataMap.put("agentUserId", MainApplication.getInstance().getUserName());
				if(PULL_FROM_END.equals(pullDirection)){//只有在上拉刷新的时候，才需要传递lastTime参数
					requestDataMap.put("lastDate",AppointmentListServerActivity.this.lastTime);
				}
				//每次加载的数据条数
				requestDataMap.put("pageEvery","10");
		        // The engine keeps the outcome; onPostExecute later reads the error code, message
		        // and rows from this same instance.
		        appointmentEngineImpl.requestCloudMessageQuery(requestDataMap,AppointmentListServerActivity.this);
				return null;
			}
			@Override
			protected void onPostExecute(Object result){
		       // Error code 1 means success. Any other code hides the list and shows the engine's
		       // message, or 无网络 when that message is null.
		       if(1 != appointmentEngineImpl.getErrorCode()){//获取列表出错
		    	   showErrorView(appointmentEngineImpl.getErrorMessage() == null?"无网络":appointmentEngineImpl.getErrorMessage());
		       }else{
		    	   closeLoadingView();
                   if(appointmentEngineImpl.getDealMessages() == null || appointmentEngineImpl.getDealMessages().size() == 0){//后台没有数据
                	   // An empty reply to a plain load clears the rows and shows the error tip;
                	   // after a pull the old rows stay and a toast says which end had nothing.
                	   if(pullDirection == null){
                		   appointmentList.clear();
                		   showErrorView("当前状态无数据");
                	   }else{
                		   if(PULL_FROM_START.equals(pullDirection)) {
                			   PromptManager.showToast(AppointmentListServerActivity.this, "没有最新的客户信息了");
                		   }else if(PULL_FROM_END.equals(pullDirection)) {
                			   PromptManager.showToast(AppointmentListServerActivity.this, "没有更多客户信息了");
                		   }
                	   }
                   }else{
                	   //获取到数据
                	   if(PULL_FROM_END.equals(pullDirection)) {
                		   // New rows are appended after the ones already shown. On other loads
                		   // the list is cleared first, so addAll fills it from scratch.
                		   for (DealMessage dealRemark : appointmentEngineImpl.getDealMessages()) {
                			   appointmentList.addLast(dealRemark);
                		   }
                	   }else{
                		   appointmentList.clear();
                		   appointmentList.addAll(appointmentEngineImpl.getDealMessages());
                	   }
                	   //列表绑定数据源
                	   AppointmentListServerActivity.this.runOnUiThread(new Runnable(){
                		   @Override
                		   public void run() {
                			   // The adapter is made once; later loads only notify it, because it
                			   // shares appointmentList.
                			   if(adapter == null){
                				   adapter = new AppointmentListAdapter(AppointmentListServerActivity.this, appointmentList);
                				   listView.setAdapter(adapter);
                			   }else{
                				   adapter.notifyDataSetChanged();
                			   }
                			   // For example, after a first load of 10 rows, lastTime becomes row
                			   // 9's createDate, and the next pull from the end sends it as
                			   // lastDate.
                			   DealMessage item = adapter.getItem(adapter.getCount()-1);
                			   lastTime = item.getCreateDate()+"";
                		   }
                	   });
                   }
               }
		       // Runs for every outcome, errors included, so the pull indicator always stops and
		       // the next non-pull getData shows the spinner again.
		       pullDirection = null;
		       listView.onRefreshComplete();
			}
		}.executeProxy();
		
		// Sets the click and refresh listeners again on each load, replacing the earlier ones.
		setListener();
	}
    
    
    private void initView(){
        listView = (PullToRefreshListView)findViewById(R.id.yf_appointment_list_listView);
        error_tip = (LinearLayout)findViewById(R.id.error_tip);
        error_tip_word = (TextView)findViewById(R.id.error_tip_word);
        yf_loading = (LinearLayout)findViewById(R.id.yf_loading);
        loading_img = (ImageView)findViewById(R.id.loading_img);
    }
    
    private void setListener(){
    	//点击操作
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list's positions run one ahead of the adapter's indices, so tapping position
				// 1 opens item 0.
				DealMessage msg = adapter.getItem(position-1);//刷新后从position-1开始
				Intent intent = new Intent(AppointmentListServerActivity.this, MyAppointmentDetailActivity.class);
				intent.putExtra("customerId", msg.getProjectCustomerId());
				// Hands the current read status to the detail screen along with the customer id.
				intent.putExtra("dealStatus", msg.getReadStatus());
				intent.putExtra("entranceFlag", "entranceFlag");
				startActivity(intent);
			}
    		
    	});
    	//下拉刷新和上拉加载更多
    	listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
    		@Override
    		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    			PullToRefreshBase.Mode currentMode = listView.getCurrentMode();
    			//设置获取数据的方式
    			AppointmentListServerActivity.this.pullDirection = currentMode.toString();
    			getData();
    		}
    	});
    }
    
    private class AppointmentListAdapter extends BaseAdapter{
    	private Context context;
    	private List<DealMessage> appointmentList;
    	
    	public AppointmentListAdapter(Context context,LinkedList<DealMessage> appointmentList){
    		this.context = context;
    		this.appointmentList = appointmentList;
    	}
    	
		@Override
		public int getCount() {
			return appointmentList.size();
		}

		@Override
		public DealMessage getItem(int position) {
			return appointmentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Marks every row whose customer id matches as read (status 2). StringUtils.equals treats
		 * two nulls as equal, so a null id matches rows with no id. It then notifies the adapter
		 * so the colors redraw.
		 */
		public void setMsgStatus(String customerId){
			for(DealMessage msg : appointmentList){
				if(StringUtils.equals(msg.getProjectCustomerId(), customerId)){
					msg.setReadStatus(2);
				}
					
			}
			this.notifyDataSetChanged();
		}

		@SuppressLint("NewApi") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = View.inflate(context, R.layout.yf_appointment_listtest_item, null);
                holder = new ViewHolder();
                holder.titleTv = (TextView)convertView.findViewById(R.id.yf_title_tv);
                holder.timeTv = (TextView)convertView.findViewById(R.id.yf_time_tv);
                holder.contentTv = (TextView)convertView.findViewById(R.id.yf_content_tv);
                holder.lineLl = (LinearLayout)convertView.findViewById(R.id.activity_line);
                holder.messageIv = (ImageView)convertView.findViewById(R.id.yf_message_iv);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            DealMessage msg = getItem(position);
            holder.titleTv.setText(msg.getTitle());
            holder.timeTv.setText(DateUtil.since(DateUtil.parseDate(msg.getCreateDate())));
            holder.contentTv.setText(msg.getContent());
            holder.lineLl.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            int status = msg.getReadStatus();
            // Status 1 gets the unread icon and orange text, and status 2 the read icon and gray
            // text. Any other value sets nothing, so a recycled row keeps the look of the row it
            // showed before.
            if(status == 1){//未读
                //此时对象背景改变
            	Drawable ivDrawable = AppointmentListServerActivity.this.getBaseContext().getResources().getDrawable(R.drawable.yf_message_unread);
            	holder.messageIv.setBackground(ivDrawable);
            	//设置字体为橙色
            	holder.titleTv.setTextColor(convertView.getResources().getColor(R.color.yf_orange_text));
            	holder.timeTv.setTextColor(convertView.getResources().getColor(R.color.yf_orange_text));
            }else if(status == 2){//已读
            	Drawable ivDrawable = AppointmentListServerActivity.this.getBaseContext().getResources().getDrawable(R.drawable.yf_message_read);
            	holder.messageIv.setBackground(ivDrawable);
            	//设置字体为灰色
            	holder.titleTv.setTextColor(convertView.getResources().getColor(R.color.yf_gray_text));
            	holder.timeTv.setTextColor(convertView.getResources().getColor(R.color.yf_gray_text));
            }
			return convertView;
		}
		
		private class ViewHolder{
		    private TextView titleTv;
		    private TextView contentTv;
		    private TextView timeTv;
		    private LinearLayout lineLl;
		    private ImageView messageIv;
		    
		}
    	
    }
    
    //--------------------------------------页面跳转---------------------------------------------
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; a removal reloads from the first page, clearing the
		// rows and showing the spinner when no pull is in progress.
		switch(resultCode){
		case RESULT_CODE_APPOINTMENT_LIST_REMOVE:
			getData();
			break;
		}
	}
    
    public void back(View v){
        finish();
    }
    
  //--------------------------------------程序框架---------------------------------------------
  	public void showLoadingView() {
  		error_tip.setVisibility(View.GONE);
  		listView.setVisibility(View.GONE);
  		yf_loading.setVisibility(View.VISIBLE);
  		
  		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
  		LinearInterpolator lin = new LinearInterpolator();
  		// A linear interpolator keeps the spinner turning at a constant speed.
  		operatingAnim.setInterpolator(lin);
  		if (operatingAnim != null) {
  			loading_img.startAnimation(operatingAnim);
  		}
  	}

  	public void closeLoadingView() {
  		// Stops the spin before the loading view is hidden.
  		loading_img.clearAnimation();
  		yf_loading.setVisibility(View.GONE);
  		listView.setVisibility(View.VISIBLE);
  		error_tip.setVisibility(View.GONE);
  	}

  	public void showErrorView(String errorWold) {
  		loading_img.clearAnimation();
  		error_tip.setVisibility(View.VISIBLE);
  		error_tip_word.setText(errorWold);
  		listView.setVisibility(View.GONE);
  		yf_loading.setVisibility(View.GONE);
  	}
    
  	/**
  	 * Lets other code post messages, such as message 1 with a customer id, to this screen's
  	 * handler.
  	 */
  	public Handler getHandler() {
  		return handler;
  	}
  	
  	
	/**
	 * Deregisters from MainApplication, pairing with addActivity in onCreate, before closing.
	 */
	public void finish() {
  		MainApplication.getInstance().removeActivity(this);
  		super.finish();
  	}
}
