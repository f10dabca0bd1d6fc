/*
 * Backs a ListView of Commissioned items. getCount, getItem and getItemId read straight from the
 * constructor's list, using the position as the id. getView inflates the guesthouse item layout
 * once per new row, looks up its five text views and stores them as the row's tag, so a recycled
 * row skips the lookups.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gardalio.server.model.Commissioned;
import cn.gardalio.yofangmobile.R;

import java.util.List;

/**
 * 我的委托ListView适配
 */
public class MyentrustListAdapter extends BaseAdapter {
	private List<Commissioned> list;
	private Context context;

	public MyentrustListAdapter(Context context, List<Commissioned> list,
			Handler handler) {
		this.context = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Commissioned getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Overwritten on every getView call, so it only points at the holder of the row most recently
	 * built or recycled.
	 */
	private ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.yf_project_guesthouses_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.yf_guesthouse_item_title);
			holder.price = (TextView) convertView
					.findViewById(R.id.yf_guesthouse_item_price);
			holder.address = (TextView) convertView
					.findViewById(R.id.yf_guesthouse_item_address);
			holder.square = (TextView) convertView
					.findViewById(R.id.yf_guesthouse_item_square);
			holder.fetchDate = (TextView) convertView
					.findViewById(R.id.yf_project_guesthouse_item_fetchDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	class ViewHolder {
		TextView title, price, address,huxing,black, square, fetchDate;
	}
}
