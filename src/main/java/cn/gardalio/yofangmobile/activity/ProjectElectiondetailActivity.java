/*
 * Shows a read-only parameter sheet for one property project: onCreate reads the project id from
 * the launching Intent and the user name from MainApplication, starts a background fetch and then
 * binds the text views. The fetch runs in MyHttpTask, where doInBackground asks
 * ProjectEngineImpl.searchInfo for the project and onPostExecute copies the Project fields into
 * the views when the engine reports error code 0. The activity registers itself on
 * MainApplication's activity stack when created and removes itself in finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.gardalio.server.model.Project;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.ProjectEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;

import java.util.HashMap;
import java.util.Map;

public class ProjectElectiondetailActivity extends Activity {

	private TextView opendateTv;// 开盘时间
	private TextView checkintimeTv;// 入伙日期
	private TextView yetaiTv;// 业态
	private TextView constructTv;// 建造形式
	private TextView decorationTv;// 装修情况
	private TextView householdsTv;// 建造户数
	private TextView volumeTv;// 容积率
	private TextView greeningTv;// 绿化率
	private TextView parkingTv;// 停车位
	private TextView propertyTv;// 权属
	private TextView developerTv;// 开发商
	private TextView permitTv;// 物业许可证
	private Project project;
	private String projectId;
	private String userId;
	/**
	 * Collects the 业态 entries, each followed by a space; it starts empty and is only appended to.
	 */
	private String string="";
	private ProjectEngineImpl pie;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_electron_detail_canshu);
		// 添加Activity到堆栈
		MainApplication.getInstance().addActivity(this);
		// projectId comes from the Intent extra "projectId", and userId is the user name held by
		// MainApplication; both go into the request map.
		projectId = getIntent().getStringExtra("projectId");
		userId = MainApplication.getInstance().getUserName();

		// onPostExecute writes into the text views, so initView must have bound them before it
		// runs.
		initData();
		initView();
	}

	private void initData() {
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... params) {
				// pie is created on the background side and read again in onPostExecute, so it is
				// shared between the two steps through this field.
				pie = new ProjectEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				// 楼盘ID
				requestDataMap.put("projectId", projectId);
				// 用户ID
				requestDataMap.put("userId", userId);
				pie.searchInfo(requestDataMap, ProjectElectiondetailActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Only error code 0 with a non-null project fills the views; otherwise they keep
				// their layout text.
				if (pie.getErrorCode() == 0) {
					if (pie.getProject() != null) {
						project = pie.getProject();
						opendateTv.setText(project.getOpendate());
						checkintimeTv.setText(project.getSubmitdate());
						// For yetai ["住宅", "商业"] the text becomes "住宅 商业 ", with a trailing space.
						for (String st : project.getYetai()) {
							string = string+st+" ";
						}
						yetaiTv.setText(string);
						constructTv.setText(project.getConstruct_cag());
						decorationTv.setText(project.getDecoration());
						householdsTv.setText(project.getHouseholds().equals("null户")?"":project.getHouseholds());
						volumeTv.setText(project.getVolume_rate().equals("null%")?"":project.getVolume_rate());
						greeningTv.setText(project.getGreening_rate().equals("null%")?"":project.getGreening_rate());
						parkingTv.setText(project.getParking());
						propertyTv.setText(project.getProperty_right());
						developerTv.setText(project.getDevelopers());
						permitTv.setText(project.getPermit());
						propertycompanyTv.setText(project.getPropertycompany());
						managementTv.setText(project.getPropertyfee().equals("null元/平米/月")?"":project.getPropertyfee());
					}

				}
			}

		}.executeProxy();

	}
	/**
	 * Declared here but bound in initView and filled in onPostExecute like the fields above.
	 */
	private TextView propertycompanyTv;// 物业公司
	private TextView managementTv;//物业费
	private void initView() {
		opendateTv = (TextView) findViewById(R.id.yf_project_electron_detail_opendate);
		checkintimeTv = (TextView) findViewById(R.id.yf_project_electron_checkintime);
		yetaiTv = (TextView) findViewById(R.id.yf_project_electron_detail_yetai);
		constructTv = (TextView) findViewById(R.id.yr_project_electron_construct_cag);
		decorationTv = (TextView) findViewById(R.id.yf_project_electron_decoration);
		householdsTv = (TextView) findViewById(R.id.yf_project_electron_households);
		volumeTv = (TextView) findViewById(R.id.yf_project_electron_volume_rate);
		greeningTv = (TextView) findViewById(R.id.yf_project_electron_greening_rate);
		parkingTv = (TextView) findViewById(R.id.yf_project_electron_parking);
		propertyTv = (TextView) findViewById(R.id.yf_project_electron_property);
		developerTv = (TextView) findViewById(R.id.yf_project_electron_developer);
		permitTv = (TextView) findViewById(R.id.yf_project_electron_permit);
		propertycompanyTv = (TextView) findViewById(R.id.yf_project_electron_propertycompany);
		managementTv = (TextView) findViewById(R.id.yf_project_electron_property_management);
	}

	// 返回
	public void back(View view) {
		backMode();
	}

	/*** 引导用户回到主页 ***/
	private void backMode() {
		// If MainActivity is already running, finishing returns to it; otherwise it is started
		// first, so the user lands on the main page either way.
		Intent itt = new Intent(this, MainActivity.class);
		if (CommonUtils.isActivityRunning(this,
				"cn.gardalio.yofangmobile.activity.MainActivity")) {
			finish();
		} else {
			startActivity(itt);
			finish();
		}
	}

	@Override
	public void finish() {
		// 从堆栈中移除当前Activity
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
