/*
 * Binds Shop listings to the same row layout the office listings use, showing title, price,
 * location, fetch age, a size line and a gray background for blacklisted numbers. Rows are reused
 * through a ViewHolder kept as the tag. The price text depends on the truncated price and the sale
 * flag, and BlackListDao, created once in the constructor, is queried for each row's mobile
 * number.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.server.model.Shop;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.db.dao.BlackListDao;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProjectShopAdapter extends BaseAdapter {

	private Context context;
	private List<Shop> list;
	private Handler handler;
	private BlackListDao blackDao;
	/**
	 * Overwritten on every getView call, so it only describes the row currently being bound.
	 */
	private ViewHolder holder;

	public ProjectShopAdapter(Context context, List<Shop> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		blackDao = new BlackListDao(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Shop getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and has its children looked up; a recycled row returns its
		// holder through getTag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.yf_project_ershoufang_item, null);
			holder = new ViewHolder();
			holder.back = (LinearLayout) convertView
					.findViewById(R.id.yf_project_ershoufang_bg);
			holder.title = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_title);
			holder.price = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_price);
			holder.xiaoqu = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_xiaoqu);

			holder.fetchDate = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_fetchDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or blank title shows the placeholder meaning "no data".
		holder.title
				.setText(StringUtils.isBlank(list.get(position).getTitle()) ? "暂无数据"
						: list.get(position).getTitle());

		// Truncation by the int cast means 0.5 counts as 0 and shows "面议"; getPrice() must not
		// return null.
		if (((int) getItem(position).getPrice().doubleValue()) == 0) {
			holder.price.setText("面议");
		} else if (list.get(position).isSale()) {
			holder.price.setText(new StringBuilder(String.valueOf((int) list.get(position)
					.getPrice().doubleValue()))
					.append("万元")
					.toString());
		} else {
			holder.price.setText(new StringBuilder(String.valueOf((int) list.get(position)
					.getPrice().doubleValue()))
					.append("元/月")
					.toString());
		}

		String district = list.get(position).getDistrict();
		String hotArea = list.get(position).getHotArea();
		String xiaoqu = list.get(position).getXiaoqu();

		// Location text joined by CommonUtils; a blank result falls back to the placeholder.
		String xiaoquStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea,
				xiaoqu);

		holder.xiaoqu.setText(StringUtils.isBlank(xiaoquStr) ? "暂无数据"
				: xiaoquStr);

		// getFetchDate() is taken as epoch milliseconds and formatted by DateUtil.since.
		holder.fetchDate.setText(DateUtil.since(new Date(list.get(position)
				.getFetchDate())));

		// The square view is looked up on every bind rather than read from the holder.
		TextView square = (TextView) convertView
				.findViewById(R.id.yf_project_ershoufang_item_square);
		// e.g. a square of 50 on a sale listing gives "50㎡  可出售".
		square.setText(new StringBuilder(String.valueOf(list.get(position).getSquare()))
				.append("㎡  ")
				.append(list.get(position).isSale() ? "可出售" : "仅出租")
				.toString());

		// The DAO is asked only for a non-blank mobile; setting white in the else branch clears
		// gray left on a recycled row.
		if (!StringUtils.isBlank(getItem(position).getMobile())
				&& blackDao.isExist(getItem(position).getMobile())) {
			holder.back.setBackgroundColor(context.getResources().getColor(
					R.color.yf_gray_bg));
		} else {
			holder.back.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout back;
		TextView title, price, xiaoqu, fetchDate, square, black;
	}
}
