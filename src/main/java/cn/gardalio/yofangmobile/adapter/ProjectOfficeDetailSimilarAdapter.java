/*
 * Row adapter for the similar-offices list in the office detail page. Each row shows the estate
 * name, or "暂无数据", and a line joining a price text with the floor area.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gardalio.server.model.Office;
import cn.gardalio.yofangmobile.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 写字楼详情中, 相似写字楼数据适配器:楼盘及价格、面积
 */
public class ProjectOfficeDetailSimilarAdapter extends BaseAdapter {

	private Context context;
	private List<Office> list;

	public ProjectOfficeDetailSimilarAdapter(Context context, List<Office> list) {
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
		// Reuses the recycled row when there is one, otherwise inflates a new row.
		View v = convertView != null ? convertView : View.inflate(context, R.layout.yf_project_ershoufang_detail_similer, null);
		Office office = list.get(position);
		TextView tx = (TextView) v.findViewById(R.id.yf_project_ershoufang_detail_similer_xiaoqu);
		tx.setText(StringUtils.isBlank(office.getXiaoqu()) ? "暂无数据" : office.getXiaoqu());
		// 出售为总价(万元),出租为月租(元/月),与详情页一致
		String priceString = "";
		// A NaN price leaves the prefix empty, so only the area shows.
		if (!office.getPrice().isNaN()) {
			int price = (int) office.getPrice().doubleValue();
			// The cast truncates: 85.9 for a sale gives "85万元  ", 0.4 gives "面议  ", 3500.0 for a
			// rental gives "3500元/月  ".
			priceString = price == 0 ? "面议  " : price + (office.isSale() ? "万元  " : "元/月  ");
		}
		TextView square = (TextView) v.findViewById(R.id.yf_project_ershoufang_detail_similer_square);
		// Price and area share one text view, for example "85万元  120㎡".
		square.setText(priceString + office.getSquare() + "㎡");
		return v;
	}
}
