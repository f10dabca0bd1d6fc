/*
 * Lists rental listings, one row each, showing the title, monthly price, location, layout details
 * and age. Blank titles or locations get placeholder text. getView looks each row's contact mobile
 * up in the local blacklist DAO: listed numbers get a grey background, all others white.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.server.model.Chuzu;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.db.dao.BlackListDao;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProjectChuzuAdapter extends BaseAdapter {

	private Context context;
	private List<Chuzu> list;
	/**
	 * Reassigned on every getView call; it only holds the current row's views.
	 */
	private ViewHolder holder;
	
	/**
	 * Queried on every bind, so each row shown triggers one blacklist lookup.
	 */
	private BlackListDao blackDao;
	
	public ProjectChuzuAdapter(Context context, List<Chuzu> list,
			Handler handler) {
		super();
		this.context = context;
		this.list = list;
		blackDao = new BlackListDao(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Chuzu getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yf_project_ershoufang_item,null);
			holder = new ViewHolder();
			holder.back= (LinearLayout) convertView.findViewById(R.id.yf_project_ershoufang_bg);
			holder.title = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_title);
			holder.price = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_price);
			holder.xiaoqu = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_xiaoqu);
			holder.black = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_black);
			holder.square = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_square);
			holder.fetchDate = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_fetchDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.title
				.setText(StringUtils.isBlank(list.get(position).getTitle())?"暂无标题":list.get(position).getTitle());
		// The price is cut to an int before testing. Any price under 1, zero included, shows the
		// negotiable label; 2500.8 shows "2500元/月".
		if(((int)getItem(position).getPrice().doubleValue())==0){
			holder.price.setText("面议");
		}else{
			holder.price.setText(((int) list.get(position).getPrice()
					.doubleValue())
					+ "元/月");
		}
		
		
		String district = list.get(position).getDistrict();
		String hotArea = list.get(position).getHotArea();
		String xiaoqu = list.get(position).getXiaoqu();
		// District, hot area and xiaoqu are merged by CommonUtils; a blank result shows the
		// placeholder.
		String xiaoquStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea, xiaoqu);
		holder.xiaoqu.setText(StringUtils.isBlank(xiaoquStr)?"暂无数据":xiaoquStr);
		// Unlike the price, the square value is printed as it is, followed by decoration, house
		// type and floor.
		holder.square.setText(list.get(position).getRooms() + "室"
				+ list.get(position).getLobby() + "厅"
				+ list.get(position).getToilet() + "卫  " + "/ "
				+ list.get(position).getSquare() + "㎡  " +"/ "
				+ list.get(position).getDecoration()+"  " + list.get(position).toStringHouseType()
				+"  "+ list.get(position).getLouceng());
		// The fetch time in milliseconds becomes a relative-time text.
		holder.fetchDate.setText(DateUtil.since(new Date(list.get(position)
				.getFetchDate())));
		
		// The blank check comes first, so the DAO is only asked about non-blank numbers; both
		// branches set a colour so a recycled row never keeps a stale grey.
		if (StringUtils.isBlank(getItem(position).getMobile()) || !blackDao.isExist(getItem(position).getMobile())) {
			holder.back.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else {
			// 设置为黑名单列表样式
			holder.back.setBackgroundColor(context.getResources().getColor(R.color.yf_gray_bg));
		}
		
		return convertView;
	}

	class ViewHolder {
		LinearLayout back;
		TextView title;
		TextView price;
		TextView xiaoqu;
		TextView square;
		TextView fetchDate;
		TextView black;
	}

}
