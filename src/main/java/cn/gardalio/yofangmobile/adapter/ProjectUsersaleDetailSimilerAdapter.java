/*
 * Fills rows of the yf_project_ershoufang_detail_similer layout with each UserSale's xiaoqu name
 * and one line combining price, layout and area. It keeps no ViewHolder, so every getView call
 * looks up both TextViews again in the freshly inflated or recycled view.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gardalio.server.model.UserSale;
import cn.gardalio.yofangmobile.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 二手房详情中, 同小区二手房数据适配器
 *
 */
public class ProjectUsersaleDetailSimilerAdapter extends BaseAdapter {

	private Context context;
	private List<UserSale> list;
	
	public ProjectUsersaleDetailSimilerAdapter(Context context,
			List<UserSale> list) {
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
		View v = null;
		if(convertView == null){
			v = View.inflate(context, R.layout.yf_project_ershoufang_detail_similer, null);
		}else{
			v = convertView;
		}
		
		TextView tx = (TextView)v.findViewById(R.id.yf_project_ershoufang_detail_similer_xiaoqu);
		tx.setText(StringUtils.isBlank((list.get(position).getXiaoqu())) ? "暂无数据" : list.get(position).getXiaoqu());
		TextView square = (TextView)v.findViewById(R.id.yf_project_ershoufang_detail_similer_square);
		String priceString ="";
		// In Java (int) of NaN is 0, so without this check a NaN price would show 面议; instead
		// priceString stays empty and the line shows only rooms and area.
		if(!list.get(position).getPrice().isNaN()){
			if((int) list.get(position).getPrice().doubleValue() == 0){
				priceString = "面议";
			}else{
				priceString = new StringBuilder().append((int)list.get(position).getPrice().doubleValue()).append("万元  ").toString();
			}	
		}
		
		// For example price 120.0 with rooms 3, lobby 2 and toilet 1 starts the text with 120万元
		// 3室2厅1卫  followed by the value from getSquare and ㎡.
		square.setText(priceString+ new StringBuilder().append(list.get(position).getRooms()).append("室")
							.append(list.get(position).getLobby()).append("厅")
							.append(list.get(position).getToilet()).append("卫  ")
							.append(list.get(position).getSquare()).append("㎡"));
		return v;
	}

}
