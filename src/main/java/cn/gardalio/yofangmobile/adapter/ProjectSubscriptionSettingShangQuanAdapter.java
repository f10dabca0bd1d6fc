/*
 * Backs a list of hot-area names on a subscription setting screen, with one row highlighted as
 * selected, an optional count badge and an optional checkbox. The row layout id is passed in, so
 * getView looks up each child and skips any the layout lacks. The highlight follows the index
 * stored by setClickPosition, counts come from myMap by name, and a checkbox is checked when its
 * name appears in LocalhotAreaList, which callers can read back through getLocalhotAreaList.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.RepeatKeyMap;

import java.util.List;

public class ProjectSubscriptionSettingShangQuanAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private int layoutId;
	private List<String> LocalhotAreaList;
	public List<String> getLocalhotAreaList() {
		return LocalhotAreaList;
	}

	private RepeatKeyMap myMap;
	private String district;

	public ProjectSubscriptionSettingShangQuanAdapter(Context context,
			int layoutId, List<String> list, RepeatKeyMap myMap,
			List<String> LocalhotAreaList, String district) {
		this.context = context;
		this.list = list;
		this.layoutId = layoutId;
		this.myMap = myMap;
		this.LocalhotAreaList = LocalhotAreaList;
		this.district = district;
	}

	// 选中的下标
	private int clickposition = 0;

	/**
	 * Only stores the index; rows change the next time getView runs for them.
	 */
	public void setClickPosition(int position) {
		clickposition = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept, so every bind repeats the findViewById calls on the given or inflated
		// view.
		View v = null;
		if (convertView == null) {
			v = View.inflate(context, layoutId, null);
		} else {
			v = convertView;
		}
		LinearLayout shangquanItemLl = (LinearLayout) v
				.findViewById(R.id.shangquan_item);
		if (shangquanItemLl != null) {
			// White is set first and gray only for the selected index, so a recycled row loses an
			// old highlight.
			shangquanItemLl
					.setBackgroundResource(R.drawable.yf_project_subscription_bc_white);
			if (clickposition == position) {
				shangquanItemLl
						.setBackgroundResource(R.drawable.yf_project_subscription_bc_gray);
			}
		}
		// text_content is used without a null check, so every layout passed in must contain it.
		TextView text_content = (TextView) v.findViewById(R.id.text_content);
		text_content.setText(list.get(position));
		TextView text_count = (TextView) v.findViewById(R.id.text_count);
		if (text_count != null) {
			// The badge shows the size of what myMap returns for this name; a null result hides
			// the badge.
			if (myMap.get(list.get(position)) != null) {
				text_count.setText(myMap.get(list.get(position)).size() + "");
				text_count.setVisibility(View.VISIBLE);
			} else {
				text_count.setVisibility(View.GONE);
			}

		}
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);

		if (checkBox != null) {
			// Unchecked first so a recycled row does not keep an earlier row's checked state.
			checkBox.setChecked(false);
		}

		// 处理勾选事件
		if (checkBox != null) {
			// Checks the box when any saved entry equals this row's name, e.g. a row "A" is
			// checked when the saved list contains "A".
			if (LocalhotAreaList.size() != 0) {
				String area = list.get(position);
				for (String dis : LocalhotAreaList) {
					if (dis.equals(area)) {
						checkBox.setChecked(true);
					}
				}
			}
		}

		return v;
	}
}
