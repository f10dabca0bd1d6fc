/*
 * Loads one project's details in the background and flattens its four picture groups into a single
 * list for a picture viewer. onCreate publishes the activity through the static instance and
 * starts initData. initData shows a progress dialog and runs the request through MyHttpTask.
 * onPostExecute closes the dialog and fills picList and the four counts. toPicShow opens
 * PictureViewActivity only when that data is present.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.gardalio.server.model.Project;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.ProjectEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestProjectDetailActivity extends Activity {

	/**
	 * Counts of the four groups in the order they are appended to picList, so a reader can split
	 * it: sizes 3, 2, 4 and 0 give indices 0-2, 3-4 and 5-8, and the last group is empty.
	 */
	protected int xuanchuanSize = 0;
	protected int xiaoguoSize = 0;
	protected int huxingSize = 0;
	protected int jiaotongSize = 0;

	protected Project project;

	private List<Map<String, String>> picList;

	/**
	 * Set in onCreate so code that holds no reference can read picList and the counts through the
	 * getters.
	 */
	public static TestProjectDetailActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_testprojectdetail_activity);
		MainApplication.getInstance().addActivity(this);

		instance = this;

		initData();
	}

	private void initData() {
		// Created before the request starts, so toPicShow and getPicList see an empty list rather
		// than null while loading or after a failure.
		picList = new ArrayList<Map<String, String>>();
		PromptManager.showProgressDialog(TestProjectDetailActivity.this, "请稍后...");

		new MyHttpTask<Object>(TestProjectDetailActivity.this) {

			private ProjectEngineImpl pie;

			@Override
			protected Object doInBackground(Object... params) {
				pie = new ProjectEngineImpl();

				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("projectId", "538eb7e90cf25dda25c0b6e3");
				requestDataMap.put("userId", "53e096a6e4b0fb6c08588d34");

				pie.searchInfo(requestDataMap, TestProjectDetailActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
				// A non-zero error code or a null project both end with the same toast and leave
				// project null, so toPicShow refuses to navigate.
				if (pie.getErrorCode() != 0) {
					PromptManager.showToast(TestProjectDetailActivity.this, "没拿到数据...");
				} else {
					if (pie.getProject() == null) {
						PromptManager.showToast(TestProjectDetailActivity.this, "没拿到数据...");
					} else {
						project = pie.getProject();

						// A missing group adds nothing and its count becomes 0, which keeps the
						// four counts summing to picList.size().
						if (project.getXuanchuan() != null) {
							picList.addAll(project.getXuanchuan());
							xuanchuanSize = project.getXuanchuan().size();
						} else {
							xuanchuanSize = 0;
						}

						if (project.getXiaoguo() != null) {
							picList.addAll(project.getXiaoguo());
							xiaoguoSize = project.getXiaoguo().size();
						} else {
							xiaoguoSize = 0;
						}

						if (project.getHuxing() != null) {
							picList.addAll(project.getHuxing());
							huxingSize = project.getHuxing().size();
						} else {
							huxingSize = 0;
						}

						if (project.getJiaotong() != null) {
							picList.addAll(project.getJiaotong());
							jiaotongSize = project.getJiaotong().size();
						} else {
							jiaotongSize = 0;
						}
					}
				}
			}
		}.executeProxy();
	}

	public void toPicShow(View view) {
		// The new activity gets no extras; the picture data stays reachable through instance and
		// its getters.
		if (project == null || picList.size() == 0) {
			PromptManager.showToast(TestProjectDetailActivity.this, "无数据，无法跳转!");
		} else {
			Intent intent = new Intent(TestProjectDetailActivity.this, PictureViewActivity.class);
			startActivity(intent);
		}
	}

	public List<Map<String, String>> getPicList() {
		return picList;
	}

	public int getXuanchuanSize() {
		return xuanchuanSize;
	}

	public int getXiaoguoSize() {
		return xiaoguoSize;
	}

	public int getHuxingSize() {
		return huxingSize;
	}

	public int getJiaotongSize() {
		return jiaotongSize;
	}

	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	};

}
