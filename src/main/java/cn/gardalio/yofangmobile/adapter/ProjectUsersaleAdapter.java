/*
 * Binds a list of UserSale records to recycled rows of the yf_project_ershoufang_item layout for
 * an AdapterView. getView inflates a row only once, caches its child views in a ViewHolder stored
 * as the view's tag, and on every call rewrites each shown field from the record at that position,
 * so no value from an earlier record survives recycling. Each row whose record has a non-blank
 * mobile number also asks BlackListDao about that number to choose a gray or a white background.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.server.model.UserSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.db.dao.BlackListDao;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 二手房列表适配器
 *
 */
public class ProjectUsersaleAdapter extends BaseAdapter {

	private Context context;
	private List<UserSale> list;
	/**
	 * Holds the views of the row most recently bound; getView reassigns it on every call, so it is
	 * only meaningful inside that call.
	 */
	private ViewHolder holder;
	private Handler handler;
	private BlackListDao blackDao;

	public ProjectUsersaleAdapter(Context context, List<UserSale> list,Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.handler = handler;
		// One DAO per adapter, queried once for each bound row that has a non-blank mobile number.
		this.blackDao = new BlackListDao(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserSale getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh view is inflated and has its children looked up; a recycled view already
		// carries its ViewHolder in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yf_project_ershoufang_item, null);
			holder = new ViewHolder();
			holder.back = (LinearLayout)convertView.findViewById(R.id.yf_project_ershoufang_bg);
			holder.title = (TextView)convertView.findViewById(R.id.yf_project_ershoufang_item_title);
			holder.price = (TextView)convertView.findViewById(R.id.yf_project_ershoufang_item_price);
			holder.black = (TextView)convertView.findViewById(R.id.yf_project_ershoufang_item_black);
			holder.yofangke = (TextView)convertView.findViewById(R.id.yf_project_ershoufang_item_yofangke);
			holder.xiaoqu = (TextView)convertView.findViewById(R.id.yf_project_ershoufang_item_xiaoqu);
			holder.fetchDate = (TextView)convertView.findViewById(R.id.yf_project_ershoufang_item_fetchDate);
			holder.square = (TextView)convertView.findViewById(R.id.yf_project_ershoufang_item_square);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.title.setText(StringUtils.isEmpty(list.get(position).getTitle()) ? "暂无数据" : list.get(position).getTitle());

		// Both branches set visibility so a recycled row does not keep the badge from an earlier
		// record whose from value was 5.
		if(list.get(position).getFrom() == 5){
			holder.yofangke.setVisibility(View.VISIBLE);
		}else{
			holder.yofangke.setVisibility(View.GONE);
		}
		
		// The price is truncated to an int before the comparison, so any price below 1, such as
		// 0.6, shows 面议, and 85.7 shows 85万元.
		if((int)getItem(position).getPrice().doubleValue() == 0){
			holder.price.setText("面议");
		}else{
			holder.price.setText(new StringBuilder().append((int)list.get(position).getPrice().doubleValue()).append("万元"));
		}
		String district = getItem(position).getDistrict();
		String hotarea = getItem(position).getHotArea();
		String xiaoqu = getItem(position).getXiaoqu();
		String districtHotAreaXiaoqu =  CommonUtils.districtHotAreaXiaoqu(district, hotarea, xiaoqu);
		holder.xiaoqu.setText(StringUtils.isBlank(districtHotAreaXiaoqu) ? "暂无数据" : districtHotAreaXiaoqu);
		holder.fetchDate.setText(DateUtil.since(new Date(getItem(position).getFetchDate())));
		// For example rooms 3, lobby 2 and toilet 1 start the text with 户型:3室2厅1卫 and then the
		// area label, the value from getSquare and ㎡.
		holder.square.setText(new StringBuilder().append("户型:").append(getItem(position).getRooms()).append("室")
				.append(getItem(position).getLobby()).append("厅")
                .append(getItem(position).getToilet()).append("卫   面积:")
                .append(getItem(position).getSquare()).append("㎡"));

		// 黑名单中的号码显示灰色背景
		if(!StringUtils.isBlank(getItem(position).getMobile()) && blackDao.isExist(getItem(position).getMobile())){
			// The blank check runs first so the DAO is never queried for a null or empty number;
			// the else branch restores white on a row that was recycled from a gray one.
			holder.back.setBackgroundColor(context.getResources().getColor(R.color.yf_gray_bg));
		}else{
			holder.back.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		
		return convertView;
	}
	class ViewHolder{
		TextView title;
		TextView price;
		TextView black;
		TextView yofangke;
		TextView xiaoqu;
		TextView fetchDate;
		TextView square;
		LinearLayout back;
	}
}
