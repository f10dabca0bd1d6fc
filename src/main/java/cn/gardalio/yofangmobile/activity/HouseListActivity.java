/*
 * Shows the list of house listings that arrived as push messages. On create, and on each refresh
 * tap, it shows a spinner and runs a background query. The query reads stored house IDs from the
 * push-message DAO, groups them into typed request parameters and asks the user engine to search
 * them. When the query finishes it fills the list or shows an error panel. The `engine` field is
 * shared state: the background task creates it and `fillData` reads its error code and results
 * afterwards.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.PushHouseMessage;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.PushHouseMessageAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.PushMessageDao;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PushMessageTypePreferenceUtils;
import cn.gardalio.yofangmobile.utils.RepeatKeyMap;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class HouseListActivity extends Activity {

	/**
	 * Local store of push messages; the source of the house IDs and the target of delete-all.
	 */
	private PushMessageDao dao;
	private ListView listView;
	private LinearLayout error_tip;
	private TextView freshListTv;
	private LinearLayout yf_loading;
	private PushHouseMessageAdapter adapter;
	private UserEngineImpl engine;
	private ImageView loading_img;
	private TextView error_tip_word;
	private ImageView deleteAllIv;
	private static final int REQUEST_CODE_DELETE_ALL_PUSHMESSAGE = 100;
	/**
	 * Static handle to the live instance, set in `onCreate` and cleared in `onDestroy`.
	 */
	public static HouseListActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_house_list_activity);
		MainApplication.getInstance().addActivity(this);
		// Publishes this instance before loading starts, so other code can reach `getAdapter`.
		activity = this;
		dao = new PushMessageDao(this);
		PushMessageTypePreferenceUtils.getInstance(this).setTypeHouse("");
		initView();
		getData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.yf_project_collection_listView);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);
		freshListTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		deleteAllIv = (ImageView) findViewById(R.id.yf_house_list_deleteall_iv);
	}

	public void back(View view) {
		finish();
	}

	public void setting(View view) {
		Intent intent = new Intent(this, ProjectSubscriptionSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens a confirmation dialog; the deletion itself only happens in `onActivityResult` when the
	 * dialog returns `RESULT_OK`.
	 */
	public void deleteAllPushMessage(View view) {
		startActivityForResult(new Intent(this, AlertDialogActivity.class)
				.putExtra("titleIsCancel", true).putExtra("msg", "是否清空全部推送消息？")
				.putExtra("cancel", true), REQUEST_CODE_DELETE_ALL_PUSHMESSAGE);
	}

	private void getData() {
		showLoadingView();
		new HouseQuery(this).executeProxy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_DELETE_ALL_PUSHMESSAGE:
				// Clears stored messages, then reloads. The reload finds no IDs, hides the delete
				// icon and ends in the no-data error view.
				dao.deleteAllPushMessage();
				getData();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class HouseQuery extends MyHttpTask<Object> {

		public HouseQuery(Context context) {
			super(context);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// A fresh engine per query, so error codes and results from an earlier run never leak
			// into this one.
			engine = new UserEngineImpl();
			RepeatKeyMap repeatKeyMap = dao.getHouseIDList();
			// With no stored IDs, the delete-all icon is hidden and no request is made. The error
			// code is forced to 0 so `fillData` takes its no-data path rather than the
			// error-message path.
			if (repeatKeyMap == null || repeatKeyMap.isEmpty()) {
				// View changes are posted to the UI thread because this method runs off it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						deleteAllIv.setVisibility(View.GONE);
					}
				});
				engine.setErrorCode(0);
				return null;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					deleteAllIv.setVisibility(View.VISIBLE);
				}
			});
			// Each numeric map key feeds one request parameter: "1" feeds `usersaleIds`, "2"
			// `chuzuIds`, "6" `shopIds` and "4" `officeIds`.
			List<String> usersaleIds = repeatKeyMap.get("1");
			List<String> chuzuIds = repeatKeyMap.get("2");
			List<String> shopIds = repeatKeyMap.get("6");
			List<String> officeIds = repeatKeyMap.get("4");
			// The request is skipped only when all four lists are null or empty.
			if ((usersaleIds == null || usersaleIds.size() <= 0)
					&& (chuzuIds == null || chuzuIds.size() <= 0)
					&& (shopIds == null || shopIds.size() <= 0)
					&& (officeIds == null || officeIds.size() <= 0)) {
				engine.setErrorCode(0);
				return null;
			}
			HashMap<String, String> requestData = new HashMap<String, String>();
			String[] array;
			// A list that is present but empty is still sent, serialized by Gson as `[]`. For
			// example, IDs a and b become `["a","b"]`.
			if (usersaleIds != null) {
				array = new String[usersaleIds.size()];
				for (int i = 0; i < usersaleIds.size(); i++) {
					array[i] = usersaleIds.get(i);
				}
				requestData.put("usersaleIds", new Gson().toJson(array));
			}
			if (chuzuIds != null) {
				array = new String[chuzuIds.size()];
				for (int i = 0; i < chuzuIds.size(); i++) {
					array[i] = chuzuIds.get(i);
				}
				requestData.put("chuzuIds", new Gson().toJson(array));
			}
			if (shopIds != null) {
				array = new String[shopIds.size()];
				for (int i = 0; i < shopIds.size(); i++) {
					array[i] = shopIds.get(i);
				}
				requestData.put("shopIds", new Gson().toJson(array));
			}
			if (officeIds != null) {
				array = new String[officeIds.size()];
				for (int i = 0; i < officeIds.size(); i++) {
					array[i] = officeIds.get(i);
				}
				requestData.put("officeIds", new Gson().toJson(array));
			}
			// A failed search is only logged. `fillData` then reports whatever error code and
			// messages the engine holds.
			try {
				engine.subSettingSearch(requestData, getBaseContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			fillData();
		}
	}

	private void fillData() {
		// A non-zero error code shows the engine's own message. A zero code with no messages shows
		// the no-data text instead.
		if (engine.getErrorCode() != 0) {
			showErrorView(engine.getErrorMessage());
		} else {
			List<PushHouseMessage> list = engine.getPushHouseMessages();
			if (list == null || list.isEmpty()) {
				showErrorView("未查到相关数据");
			} else {
				// The adapter is rebuilt from each non-empty result so the list shows the latest
				// query.
				adapter = new PushHouseMessageAdapter(this, list, 1);
				listView.setAdapter(adapter);
				closeLoadingView();
			}
		}
	}

	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		// The rotate animation is reloaded on each call. The linear interpolator keeps the spinner
		// turning at a constant speed.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	public void closeLoadingView() {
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
	 * Returns null until the first query that yields messages.
	 */
	public PushHouseMessageAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void finish() {
		// Unregisters from the application's activity list before finishing.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Clears the static handle only if it still points here, so a newer instance that has
		// replaced it is left alone.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}
}
