/*
 * Shows locally stored push messages as an appointment list. onCreate binds the views, then
 * getData loads the messages from PushMessageDao on a background task and, back on the UI thread,
 * either shows the error tip for an empty result or binds a fresh adapter. Tapping a row opens the
 * detail screen with the message's oid as customerId. A long press opens a menu screen, and a
 * removal result deletes that message by its date and reloads. Three helpers switch between the
 * loading, list and error views, and each one leaves exactly one of them visible.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.PushMessageDao;
import cn.gardalio.yofangmobile.receiver.PushMessage;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class AppointmentListActivity extends Activity {

    public final static int REQUEST_CODE_APPOINTMENT_LIST_REMOVE = 401;
    public final static int APPOINTMENT_LIST_ITEM_FLAG = 400;
    /**
     * Shared by the background load in getData and the delete in onActivityResult.
     */
    private PushMessageDao dao = new PushMessageDao(this);
    private PullToRefreshListView listView;
    private AppointmentListAdapter adapter;
    /**
     * Written on the background thread in getData and read on the UI thread in onPostExecute; each
     * load replaces the reference, so the adapter is rebuilt around it.
     */
    private List<PushMessage> appointmentList;
    private LinearLayout error_tip;
    private TextView error_tip_word;
    private LinearLayout yf_loading;
    private ImageView loading_img;
    /**
     * onActivityResult switches on this result code only; the request code is not checked.
     */
    public final static int RESULT_CODE_APPOINTMENT_LIST_REMOVE = 402;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_appointment_list_activity);
        MainApplication.getInstance().addActivity(this);
        initView();
        getData();
        
    }

	/**
	 * Each call shows the spinner, queries the store off the UI thread and rebinds; it is also the
	 * refresh path after a delete.
	 */
	private void getData() {
		showLoadingView();
		new MyHttpTask<Object>(this) {
			
			@Override
			protected Object doInBackground(Object... objs){
	       		
			      // Runs off the UI thread, so it only stores the result; all view changes wait
			      // for onPostExecute.
			      appointmentList = dao.getPushMessageList2(6);

				return null;
			}
			@Override
			protected void onPostExecute(Object result){
			    
			       AppointmentListActivity.this.runOnUiThread(new Runnable(){
                       @Override
                       public void run() {
                           closeLoadingView();
                           // Both a null and an empty result show the error tip instead of the
                           // list.
                           if(appointmentList == null||appointmentList.size()==0){
                               showErrorView("没有数据了!");
                           }else{
                               error_tip.setVisibility(View.GONE);
                               // A new adapter is built for each load, around whatever list this
                               // load returned.
                               adapter = new AppointmentListAdapter(AppointmentListActivity.this, appointmentList);
                               listView.setAdapter(adapter);
                               adapter.notifyDataSetChanged();
                           }
                       }
			       });
			}
		}.execute();
		
		// Runs as soon as the task starts, before any data arrives; the handlers read adapter only
		// when a row is tapped.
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
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list's positions run one ahead of the adapter's indices, so position 1 maps
				// to item 0.
				PushMessage msg = adapter.getItem(position - 1);
				Intent intent = new Intent(AppointmentListActivity.this, MyAppointmentDetailActivity.class);
				intent.putExtra("customerId", msg.getOid());
				startActivity(intent);
			}
    		
    	});
    	// A long press opens the appointment menu; its removal comes back to onActivityResult
    	// with the row's index in the adapter.
    	listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(AppointmentListActivity.this, ContextMenuActivity.class);
				intent.putExtra("position", position - 1);
				// The flag and request code come from the server list activity; they carry the
				// same values, 400 and 401, as this class's own constants.
				intent.putExtra("type", AppointmentListServerActivity.APPOINTMENT_LIST_ITEM_FLAG);
				startActivityForResult(intent, AppointmentListServerActivity.REQUEST_CODE_APPOINTMENT_LIST_REMOVE);
				return true;
			}
    		
    	});
    }
    
    /**
     * Reads the list it was given directly; getItemId is just the row position.
     */
    private class AppointmentListAdapter extends BaseAdapter{
    	private Context context;
    	private List<PushMessage> appointmentList;
    	
    	public AppointmentListAdapter(Context context,List<PushMessage> appointmentList){
    		this.context = context;
    		this.appointmentList = appointmentList;
    	}
    	
		@Override
		public int getCount() {
			return appointmentList.size();
		}

		@Override
		public PushMessage getItem(int position) {
			return appointmentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                // Inflates only when no recycled row is offered; the holder cached in the tag
                // saves the findViewById lookups on reuse.
                convertView = View.inflate(context, R.layout.yf_appointment_list_item, null);
                holder = new ViewHolder();
                holder.titleTv = (TextView)convertView.findViewById(R.id.yf_title_tv);
                holder.timeTv = (TextView)convertView.findViewById(R.id.yf_time_tv);
                holder.contentTv = (TextView)convertView.findViewById(R.id.yf_content_tv);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            PushMessage msg = getItem(position);
            holder.titleTv.setText(msg.getTitle());
            holder.timeTv.setText(DateUtil.since(msg.getDate()));
            holder.contentTv.setText(msg.getContent());
			return convertView;
		}
		
		private class ViewHolder{
		    private TextView titleTv;
		    private TextView contentTv;
		    private TextView timeTv;
		    
		}
    	
    }
    
    //--------------------------------------页面跳转---------------------------------------------
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		case RESULT_CODE_APPOINTMENT_LIST_REMOVE:
			// This is already an adapter index, because the long-press handler sent position - 1.
			int position = data.getIntExtra("position", -1);
			PushMessage item = adapter.getItem(position);
			// Deletes by the message date in milliseconds, passing the same 6 that the load uses.
			dao.deletePushMessageById(6, null, item.getDate().getTime());
			// Reloads so that both the list and a new adapter reflect the deletion.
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
  		// Stops the spin so the hidden image does not keep animating.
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
  	 * Deregisters from MainApplication, pairing with addActivity in onCreate, before the activity
  	 * closes.
  	 */
  	public void finish() {
  		MainApplication.getInstance().removeActivity(this);
  		super.finish();
  	}
}
