/*
 * Shows the logged-in user's push history in a list. onCreate starts QueryPushHistoryTask, whose
 * doInBackground sends the user name as userId to PushHistoryEngineImpl. Its onPostExecute takes
 * the engine's list and binds it to the ListView. sendCooperation opens the publish screen when
 * the user is logged in, and the login screen otherwise.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.gardalio.server.model.PushHistory;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.PushHistoryAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.PushHistoryEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;

import java.util.HashMap;
import java.util.List;

public class PushHistoryActivity extends Activity {
	private List<PushHistory> list;
	/**
	 * Created anew by each query task; onPostExecute reads the fetched list from it.
	 */
	private PushHistoryEngineImpl phe;
	private ListView listV;
	private PushHistoryAdapter adapter;
	private final int REQUEST_PUSHHISTORYACTIVITY_FLAG = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_push_history);
		MainApplication.getInstance().addActivity(this);
		listV = (ListView) findViewById(R.id.listV);
		new QueryPushHistoryTask(this).execute();
	}

	public class QueryPushHistoryTask extends MyHttpTask<Object> {
		public QueryPushHistoryTask(Context context) {
			super(context);

		}

		@Override
		protected Object doInBackground(Object... arg0) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			String userId = MainApplication.getInstance().getUserName();
			requestData.put("userId", userId);
			phe = new PushHistoryEngineImpl();
			phe.pushList(requestData, PushHistoryActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			list = phe.getList();
			// The first load creates the adapter around the fetched list; later loads only notify
			// the existing adapter.
			if (adapter == null) {
				adapter = new PushHistoryAdapter(PushHistoryActivity.this, list);
				listV.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	public void back(View view) {
		finish();
	}

	public void sendCooperation(View view) {
		// When not logged in, LoginActivity is started for a result with request code 100.
		if (GlobalParameters.IS_LOGIN) {
			Intent intent = new Intent(this, PublishCooperationActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_PUSHHISTORYACTIVITY_FLAG);
		}
	}

	@Override
	public void finish() {
		// Unregisters from MainApplication before the real finish, matching the addActivity call
		// in onCreate.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
