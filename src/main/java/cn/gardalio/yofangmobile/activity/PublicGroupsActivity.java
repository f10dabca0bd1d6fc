/*
 * Lists public chat groups and opens a group's detail page when its row is tapped. onCreate shows
 * a progress dialog and starts a background task that asks the chat SDK's EMGroupManager for all
 * public groups, then fetches each group's full record from the server one by one. On the UI
 * thread the groups are bound through a GroupAdapter, and onDestroy cancels that adapter's pending
 * work.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.GroupAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 公开群组列表,点击进入群详情
 */
public class PublicGroupsActivity extends Activity {

	private ListView groupsLv;
	private GroupAdapter groupAdapter;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_publicgroups_activity);
		MainApplication.getInstance().addActivity(this);

		groupsLv = (ListView) findViewById(R.id.yf_publicgroups_list_lv);
		groupsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// groupAdapter is set before any row exists, so a tap always finds it; only the id
				// and name are passed on, wrapped in an EMGroupInfo.
				EMGroup group = groupAdapter.getItem(position);
				startActivity(new Intent(PublicGroupsActivity.this, GroupDetailActivity.class)
						.putExtra("groupinfo", new EMGroupInfo(group.getGroupId(), group.getGroupName())));
			}
		});

		PromptManager.showProgressDialog(this, "正在获取数据...");
		new MyHttpTask<Object>(this) {
			private List<EMGroup> groups;

			@Override
			protected Object doInBackground(Object... params) {
				// One server call per group follows the list call, so n public groups cost n + 1
				// requests.
				try {
					List<EMGroup> list = new ArrayList<EMGroup>();
					for (EMGroupInfo info : EMGroupManager.getInstance().getAllPublicGroupsFromServer()) {
						list.add(EMGroupManager.getInstance().getGroupFromServer(info.getGroupId()));
					}
					// groups is assigned only after every fetch succeeds, so any exception, for
					// example on the third group, discards the whole list and leaves groups null.
					groups = list;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				// null means the fetch failed; the toast is the only feedback and the list stays
				// empty.
				if (groups == null) {
					PromptManager.showToast(PublicGroupsActivity.this, "公开群组信息获取失败");
					return;
				}
				groupAdapter = new GroupAdapter(PublicGroupsActivity.this, 1, groups, handler);
				groupsLv.setAdapter(groupAdapter);
			}
		}.executeProxy();
	}

	@Override
	protected void onDestroy() {
		// The adapter is null when loading failed or the screen closed first, so the cancel is
		// skipped.
		if (groupAdapter != null) {
			groupAdapter.cancelTask();
		}
		super.onDestroy();
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
