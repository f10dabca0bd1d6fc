/*
 * Lets the user pick a project from a list loaded from the server and returns the choice to the
 * activity that started it. onCreate prepares an empty list and keeps the launching Intent.
 * getData then fetches through AppointmentEngineImpl in a MyHttpTask and binds a new adapter only
 * when the error code is 0 and the list is non-empty; any other outcome shows a toast. Tapping a
 * row writes projectId and projectname into the launch Intent and finishes with result code 202.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.Project;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.AppointmentEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectListActivity extends Activity{
	/** 列表listview */
	private ListView listLv;
	/** 页面数据适配器 */
	private CloudProjectListAdapter adapter;
	/** 上一个Intent */
	private Intent lastIntent;
	/** 项目list */
	private List<Project> projects;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_list_activity);
		MainApplication.getInstance().addActivity(this);
		
		// initData must run before initView, because the adapter needs a non-null projects list to
		// count.
		initData();
		initView();
		setListener();
		
		getData();
	}

	/** 初始化View */
	private void initView() {
		listLv = (ListView)findViewById(R.id.list_lv);
		adapter = new CloudProjectListAdapter(this, projects);
		listLv.setAdapter(adapter);
	}

	/** 设置监听事件 */
	private void setListener() {

		listLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This is a plain ListView with no header, so position indexes the adapter's list
				// directly.
				Project sp = adapter.getItem(position);
				lastIntent.putExtra("projectId", sp.getId());
				lastIntent.putExtra("projectname", sp.getName());
				// The launching Intent is reused as the result data, and the caller receives it
				// under result code 202.
				setResult(202, lastIntent);
				finish();
			}
		});
		
	}

	/** 获取数据 */
	private void getData() {
		PromptManager.showProgressDialog(this, "请稍后...");
		new MyHttpTask<Object>(this) {
			// The engine is kept in a field of the task so that onPostExecute can read what
			// doInBackground produced.
			private AppointmentEngineImpl appointmentEngineImpl;
			@Override
			protected Object doInBackground(Object... params) {
				appointmentEngineImpl = new AppointmentEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId",(MainApplication.getInstance().getUserName()));
				appointmentEngineImpl.requestCloudProjectList(requestDataMap,
						ProjectListActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				int errorCode = appointmentEngineImpl.getErrorCode();
				projects.clear();
				// projects is replaced by the engine's list, which can be null. The null case
				// falls into the toast branch below.
				projects = appointmentEngineImpl.getProjects();
				
				if(errorCode ==0 && projects != null && projects.size() > 0){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// A new adapter is built because the old one still holds the earlier
							// list object.
							adapter = new CloudProjectListAdapter(ProjectListActivity.this,projects);
							listLv.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					});
					
				}else{
					PromptManager.showToast(ProjectListActivity.this, "数据获取失败:"
							+ appointmentEngineImpl.getErrorMessage());
				}
			}
		}.executeProxy();
	}

	private class CloudProjectListAdapter extends BaseAdapter{
		
		private Context context;
		/** 项目list */
		private List<Project> projects;
		
		
		public CloudProjectListAdapter(Context context, List<Project> projects) {
			super();
			this.context = context;
			this.projects = projects;
		}

		@Override
		public int getCount() {
			return projects.size();
		}

		@Override
		public Project getItem(int position) {
			return projects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused when one is passed in, and only its text is rebound.
			if(convertView == null){
				convertView = View.inflate(ProjectListActivity.this, R.layout.test_item, null);
			}
			Project project = getItem(position);
			TextView nameTv = (TextView) convertView.findViewById(R.id.test_item);
			nameTv.setText(project.getName());
			return convertView;
		}
		
	}
	
	
	
	/** 初始化数据 */
	private void initData() {
		lastIntent = getIntent();
		projects = new ArrayList<Project>();
	};
	
	// 重写finish
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
