/*
 * Shows similar rental listings as short rows: one line for the location name and one combining
 * price and layout. getView reuses the given row view but looks its text views up again on each
 * call, and it uses no cached holder.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gardalio.server.model.Chuzu;
import cn.gardalio.yofangmobile.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProjectChuzuDetailSimilerAdapter extends BaseAdapter {

	private List<Chuzu> list;
	private Context context;

	public ProjectChuzuDetailSimilerAdapter(Context context,
			List<Chuzu> list) {
		super();
		this.context = context;
		this.list = list;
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
		View v;
		if (convertView == null) {
			v = View.inflate(context,
					R.layout.yf_project_ershoufang_detail_similer, null);
		} else {
			v = convertView;
		}
		TextView tx = (TextView) v
				.findViewById(R.id.yf_project_ershoufang_detail_similer_xiaoqu);
		// A blank xiaoqu shows the placeholder text.
		tx.setText(StringUtils.isBlank(list.get(position).getXiaoqu())?"暂无数据":list.get(position).getXiaoqu());

		TextView square = (TextView) v
				.findViewById(R.id.yf_project_ershoufang_detail_similer_square);
		// Stays empty for a NaN price, so the line starts with the layout. The NaN test must come
		// before the cast, since (int) NaN is 0 and would otherwise show the negotiable label.
		String priceString = "";
		if(!list.get(position).getPrice().isNaN()){
			if(((int)list.get(position).getPrice().doubleValue())==0){
				priceString = "面议";
			}else{
				// For example, 1800.0 gives "1800元/月 "; the trailing space separates it from the
				// room count.
				priceString = ((int)list.get(position).getPrice().doubleValue()) + "元/月 ";
			}
		}
		// The line reads price, then rooms, lobbies and toilets, then square with no rounding.
		square.setText(priceString + list.get(position).getRooms() + "室"
				+ list.get(position).getLobby() + "厅"
				+ list.get(position).getToilet() + "卫  "
				+ list.get(position).getSquare() + "㎡");
		return v;
	}

}
