/*
 * Binds a list of Office listings to rows of the second-hand listing layout, showing title, price,
 * location, a size line, a source badge and how long ago the listing was fetched. getView reuses
 * rows through a ViewHolder kept as the row's tag, then formats every field from the Office at
 * that position. The price text depends on the truncated price and the sale flag. The row
 * background turns gray when the listing's mobile number is found through BlackListDao, which the
 * constructor creates once and getView queries for each row.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.server.model.Office;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.db.dao.BlackListDao;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProjectOfficeAdapter extends BaseAdapter {

	private Context context;
	private List<Office> list;
	private Handler handler;
	private BlackListDao blackDao;
	/**
	 * Holder of the row most recently bound; getView overwrites it on every call, so it only
	 * describes the row being filled in that call.
	 */
	private ViewHolder holder;

	public ProjectOfficeAdapter(Context context, List<Office> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		// One DAO per adapter, reused by every getView call for the blacklist lookup.
		blackDao = new BlackListDao(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Office getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and its children looked up only when no recycled view is offered; a
		// recycled row brings its holder back through getTag.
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
			holder.quyu = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_xiaoqu);
			holder.black = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_black);
			holder.yofangke = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_yofangke);
			holder.fetchDate = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_fetchDate);
			holder.square = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_square);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or blank title shows a placeholder meaning "no title yet".
		holder.title
				.setText(StringUtils.isBlank(list.get(position).getTitle()) ? "暂无标题"
						: list.get(position).getTitle());

		// The price is truncated by the int cast, so 0.9 counts as 0 and shows "面议" (negotiable);
		// getPrice() must not return null here.
		if (((int) getItem(position).getPrice().doubleValue()) == 0) {
			holder.price.setText("面议");
		} else if (list.get(position).isSale() == false) {
			if (((int) list.get(position).getPrice().doubleValue()) < 20) {
				holder.price.setText(new StringBuilder(String.valueOf((int) list.get(position)
						.getPrice().doubleValue()))
						.append("元/㎡/天")
						.toString());
			} else {
				holder.price.setText(new StringBuilder(String.valueOf((int) list.get(position)
						.getPrice().doubleValue()))
						.append("元/月")
						.toString());
			}
		} else {
			// Sale prices are shown in units of ten thousand yuan, e.g. 120.0 gives "120万元".
			holder.price.setText(new StringBuilder(String.valueOf((int) list.get(position)
					.getPrice().doubleValue())).append("万元").toString());
		}

		String district = list.get(position).getDistrict();
		String hotArea = list.get(position).getHotArea();
		String xiaoqu = list.get(position).getXiaoqu();
		// CommonUtils joins district, hot area and xiaoqu into one location text; a blank result
		// shows the "no data" placeholder.
		String quyuStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea,
				xiaoqu);

		holder.quyu.setText(StringUtils.isBlank(quyuStr) ? "暂无数据" : quyuStr);

		// Only a from value of 5 shows the badge; the else branch is needed because a recycled row
		// may still have it visible.
		if (list.get(position).getFrom() == 5) {
			holder.yofangke.setVisibility(View.VISIBLE);
		} else {
			holder.yofangke.setVisibility(View.GONE);
		}

		// Builds "square㎡  decoration floor" followed by whether the unit can be sold or is for
		// rent only.
		holder.square.setText(new StringBuilder(String.valueOf(list
				.get(position).getSquare()))
				.append("㎡  ")
				.append(list.get(position).getDecoration())
				.append(" ")
				.append(list.get(position).getLouceng())
				.append(" ")
				.append(list.get(position).isSale() ? "可出售  " : "仅出租  ")
				.toString());
		// getFetchDate() is read as epoch milliseconds for Date, and DateUtil.since supplies the
		// text.
		holder.fetchDate.setText(DateUtil.since(new Date(list.get(position)
				.getFetchDate())));

		// The DAO is asked only for a non-blank mobile; both branches set a color so a recycled
		// gray row turns white again.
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

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		LinearLayout back;
		TextView title, price, quyu, fetchDate, square, black, yofangke;
	}
}
