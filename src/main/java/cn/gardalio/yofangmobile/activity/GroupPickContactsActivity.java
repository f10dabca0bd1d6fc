/*
 * Shows the user's contacts with checkboxes so members can be picked either for a new group or for
 * the existing group named by the "groupId" extra, and returns the newly picked usernames to the
 * caller. onCreate builds a filtered, sorted contact list and hands it to PickContactAdapter,
 * whose isCheckedArray holds one flag per row position. Row clicks toggle the row's checkbox, and
 * its change listener writes the flag. save then reads the flags, drops anyone already in the
 * group, and returns the rest. Existing members get a gray checkbox and stay checked.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ContactAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.widget.Sidebar;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择群成员的联系人列表
 *
 */
public class GroupPickContactsActivity extends Activity {
	
	private ListView userListLv;;
	protected boolean isCreatingNewGroup;
	private Handler handler=new Handler();
	private PickContactAdapter contactAdapter;
	private List<String> exitingMembers;
	private boolean isSignleChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_grouppickcontacts_activity);
		MainApplication.getInstance().addActivity(this);

		// A missing groupId means a new group is being made; otherwise the group's current members
		// are read from the chat SDK's local group.
		String groupId = getIntent().getStringExtra("groupId");
		// 是新建群，还是添加成员
		if (groupId == null) {
			isCreatingNewGroup = true;
		} else {
			EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
			exitingMembers = group.getMembers();
		}
		// exitingMembers is never null after this, so the later contains checks need no null test;
		// for a new group it is empty.
		if (exitingMembers == null)
			exitingMembers = new ArrayList<String>();
		
		// 获取好友列表，排除特殊条目
		List<FriendInfo> alluserList = new ArrayList<FriendInfo>();
		// Four reserved usernames mark special entries in the contact list and are skipped so they
		// never appear as pickable people.
		for (FriendInfo user : MainApplication.getInstance().getContactList().values()) {
			if (!user.getUsername().equals("item_new_friends") && !user.getUsername().equals("item_groups") 
					&& !user.getUsername().equals("item_house_subscription") && !user.getUsername().equals("item_gardalio_team")) 
				alluserList.add(user);
		}
		// 对list进行排序
		Collections.sort(alluserList, new Comparator<FriendInfo>() {

			@Override
			public int compare(FriendInfo lhs, FriendInfo rhs) {
				// Sorting is by header, then by nickname, so rows with the same header sit
				// together; for example two "A" contacts are ordered by nick, and both come before
				// any "B" contact.
				int headerFlag = lhs.getHeader().compareTo(rhs.getHeader());
				if(headerFlag == 0){
					return lhs.getNick().compareTo(rhs.getNick());
				}else{
					return headerFlag;
				}
			}
		});	
		
		userListLv=(ListView) findViewById(R.id.yf_userlist_lv);
		// Row positions from this sorted list index isCheckedArray, so the list must not be
		// reordered after the adapter is built.
		contactAdapter=new PickContactAdapter(this, R.layout.yf_contact_with_checkbox_item, alluserList, handler);
		userListLv.setAdapter(contactAdapter);
		/** 设置ListView的右侧导航栏**/
		Sidebar sidebar=(Sidebar) findViewById(R.id.yf_sidebar_sb);
		sidebar.setListView(userListLv, "ContactAdapter");
		userListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggling fires the change listener set in getView, which records the new state.
				CheckBox selectUserCb = (CheckBox) view.findViewById(R.id.yf_select_user_cb);
				selectUserCb.toggle();
			}
		});
	}

	public void save(View v) {
		// "newmembers" is a String array and is empty when nothing new was picked.
		setResult(Activity.RESULT_OK,
				new Intent().putExtra("newmembers", getToBeAddMembers().toArray(new String[0])));
		finish();
	}

	private List<String> getToBeAddMembers() {
		List<String> members = new ArrayList<String>();
		// For example, if rows 0 and 2 are checked and row 2 is an existing member, only row 0's
		// username is returned.
		int length = contactAdapter.isCheckedArray.length;
		for (int i = 0; i < length; i++) {
			String username = contactAdapter.getItem(i).getUsername();
			if (contactAdapter.isCheckedArray[i] && !exitingMembers.contains(username)) {
				members.add(username);
			}
		}
		return members;
	}
	
	public void back(View view){
		finish();
	}
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	

	private class PickContactAdapter extends ContactAdapter {

		/**
		 * Sized once from the list in the constructor and indexed by row position.
		 */
		private boolean[] isCheckedArray;

		public PickContactAdapter(Context context, int resource, List<FriendInfo> users,Handler handler) {
			super(context, resource, users,null,handler);
			isCheckedArray = new boolean[users.size()];
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			final String username = getItem(position).getUsername();
			final CheckBox selectUserCb = (CheckBox) view.findViewById(R.id.yf_select_user_cb);
			if (exitingMembers != null && exitingMembers.contains(username)) {
				selectUserCb.setButtonDrawable(R.drawable.yf_checkbox_gray_style_selector);
			} else {
				selectUserCb.setButtonDrawable(R.drawable.yf_checkbox_green_style_selector);
			}
				
			if (selectUserCb != null) {
				// The listener is set again on every bind because a recycled view may now show
				// another position. Setting it before setChecked below keeps the old listener from
				// writing this row's state into its previous position.
				selectUserCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Existing members cannot be unchecked; any uncheck is reversed at once.
						if (exitingMembers.contains(username)) {
							isChecked = true;
							selectUserCb.setChecked(true);
						}
						isCheckedArray[position] = isChecked;
						// 单选
						if(isSignleChecked && isChecked){
							for (int i = 0; i < isCheckedArray.length; i++) {
								if (i != position) {
									isCheckedArray[i] = false;
								}
							}
							contactAdapter.notifyDataSetChanged();
						}
					}
				});
				// This setChecked runs the listener just set, which writes the same value back for
				// this position.
				if (exitingMembers.contains(username)) {
					selectUserCb.setChecked(true);
					isCheckedArray[position] = true;
				} else {
					selectUserCb.setChecked(isCheckedArray[position]);
				}
			}
			return view;
		}
	}
}
