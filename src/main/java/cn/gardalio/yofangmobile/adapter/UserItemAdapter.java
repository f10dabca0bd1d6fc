/*
 * Rows for the nearby-users list: each row shows a user's real name and mobile, reusing recycled
 * rows when available.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;

import java.util.List;

/**
 * 地图附近用户列表Adapter:姓名、电话
 */
public class UserItemAdapter extends ArrayAdapter<User> {

	public UserItemAdapter(Context context, List<User> users) {
		super(context, R.layout.ul_map_user_item, users);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reuses the recycled row when there is one and only inflates otherwise.
			convertView = View.inflate(getContext(), R.layout.ul_map_user_item, null);
		}
		User user = getItem(position);
		((TextView) convertView.findViewById(R.id.map_item_realName)).setText(user.getRealName());
		((TextView) convertView.findViewById(R.id.map_item_mobile)).setText(user.getMobile());
		return convertView;
	}
}
