/*
 * Backs the ListView of a member's own listings. Each MemberSale becomes a row with estate name,
 * price, district and hot area, layout and area, publish state, cooperation flag, source, time
 * since update and a first picture. getView reuses inflated rows through a ViewHolder kept as the
 * view's tag and rebinds every field on each call. Pictures go through the
 * AsyncImageLruCacheLoader set up in the constructor, and cancelTask forwards to it.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.server.model.MemberSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.widget.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的房源ListView适配
 */
public class MyhousingListAdapter extends BaseAdapter {

	private List<MemberSale> list;
	private Context context;
	private Handler handler;
	/**
	 * Fallback bitmap passed to the loader for every row, decoded once here from the default list
	 * image.
	 */
	private Bitmap detaultImg;
	// 异步加载图片
	private AsyncImageLruCacheLoader loader = AsyncImageLruCacheLoader
			.getInstance();

	/**
	 * @param context
	 * @param list
	 * @param handler
	 */
	public MyhousingListAdapter(Context context, List<MemberSale> list,
			Handler handler) {
		// Set before any row is bound, since getView calls loadBitmap on this loader.
		loader.setHandlerAndCachePath(handler,
				CommonUtils.getCachePicPath(context));
		detaultImg = ImageUtils.getBitmapFromResource(context,
				R.drawable.yf_default_list_img, ImageUtils.RGB_565, true, 0);
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MemberSale getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Overwritten on every getView call, so only the row being bound uses it.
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
			holder.status = (TextView) convertView
					.findViewById(R.id.yf_guesthouse_item_status_tv);
			// Hidden only when the row is first inflated; a recycled row comes back through the
			// tag with it still hidden, and nothing later shows it again.
			holder.status.setVisibility(View.GONE);
			holder.price = (TextView) convertView
					.findViewById(R.id.yf_guesthouse_item_price);
			holder.address = (TextView) convertView
					.findViewById(R.id.yf_guesthouse_item_address);
			holder.square = (TextView) convertView
					.findViewById(R.id.yf_guesthouse_item_square);
			holder.fetchDate = (TextView) convertView
					.findViewById(R.id.yf_project_guesthouse_item_fetchDate);
			holder.OnOffImg = (ImageView) convertView
					.findViewById(R.id.yf_myhouse_on_off_img);
			holder.OnOffTv = (TextView) convertView
					.findViewById(R.id.yf_myhouse_on_off_tv);
			holder.statusImg = (ImageView) convertView
					.findViewById(R.id.yf_myhouse_status_img);
			holder.statusTv = (TextView) convertView
					.findViewById(R.id.yf_myhouse_status_tv);
			holder.fromYfkTv = (TextView) convertView
					.findViewById(R.id.yf_myhousing_fromyfk_tv);
			holder.imageRiv = (RoundedImageView) convertView
					.findViewById(R.id.yf_project_guesthouses_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 小区名称
		holder.title
				.setText(StringUtils.isBlank(list.get(position).getXiaoqu()) ? "暂无标题"
						: list.get(position).getXiaoqu());
		// 价格
		if ((int) getItem(position).getPrice() == 0) {
			holder.price.setText("面议");
		} else {
			holder.price.setText((int) list.get(position).getPrice() + "万");
		}
		// 地址
		String district = list.get(position).getDistrict();
		String hotArea = list.get(position).getHotArea();
		// Only district and hot area are passed, with an empty third part; a blank result falls
		// back to 暂无数据.
		String address = CommonUtils.districtHotAreaXiaoqu(district, hotArea,
				"");
		holder.address.setText(StringUtils.isBlank(address) ? "暂无数据"
				: address);
		// 面积和室、厅、卫
		holder.square.setText(list.get(position).getRooms() + "室"
				+ list.get(position).getLobby() + "厅"
				+ list.get(position).getToilet() + "卫  " + "/ "
				+ (int) list.get(position).getSquare() + "㎡  ");
		// 是否已上架
		holder.OnOffImg
				.setBackgroundResource(list.get(position).isPublish() ? R.drawable.yf_myhousing_up
						: R.drawable.yf_myhousing_down);
		// isPublish drives the image, this label and the text colour together: blue title colour
		// when published, grey when withdrawn.
		holder.OnOffTv.setText(list.get(position).isPublish() ? "已上架"
				: "已下架");
		holder.OnOffTv.setTextColor(list.get(position).isPublish() ? context
				.getResources().getColor(R.color.yf_blue_title_bg) : context
				.getResources().getColor(R.color.text_gray));
		// 是否发布合作
		if (list.get(position).isPublishCooperation()) {
			// The cooperation icon and its label are always shown or hidden as a pair.
			holder.statusImg.setVisibility(View.VISIBLE);
			holder.statusTv.setVisibility(View.VISIBLE);
		} else {
			holder.statusImg.setVisibility(View.GONE);
			holder.statusTv.setVisibility(View.GONE);
		}
		// 来源
		int from = list.get(position).getFrom();
		// Only 1 to 5 set a text. Any other value clears the text.
		switch (from) {
		case 1:
			holder.fromYfkTv.setText("来自网络个人");
			break;
		case 2:
			holder.fromYfkTv.setText("来自网络中介");
			break;
		case 3:
			holder.fromYfkTv.setText("来自有房个人");
			break;
		case 4:
			holder.fromYfkTv.setText("来自有房中介");
			break;
		case 5:
			holder.fromYfkTv.setText("来自有房在线");
			break;
		default:
			holder.fromYfkTv.setText("");
			break;
		}

		// 刷新时间
		holder.fetchDate.setText(DateUtil.since(DateUtil.parseDate(list.get(
				position).getUpdateTimeLong())));
		// 图片
		List<Map<String, String>> images = list.get(position).getImages();
		// A null or empty image list tags the view with an empty string; otherwise the tag is the
		// bigUrl entry of the first image map.
		if (images == null || images.size() == 0) {
			holder.imageRiv.setTag("");
		} else {
			holder.imageRiv.setTag(images.get(0).get("bigUrl"));
		}
		// Runs after the tag for this position has been set on both paths, whether the row was
		// inflated or recycled, with detaultImg as the fallback bitmap.
		loader.loadBitmap(holder.imageRiv, detaultImg);
		return convertView;
	}

	/**
	 * 取消异步任务
	 */
	public void cancelTask() {
		// Forwards to the loader's own cancelTask; the adapter holds no tasks of its own.
		loader.cancelTask();
	}

	/**
	 * Caches the views found at inflate time, so getView can rebind without calling findViewById
	 * again.
	 */
	class ViewHolder {
		TextView title, status, price, address, huxing, square,black, fetchDate,
				OnOffTv, statusTv, fromYfkTv;
		ImageView OnOffImg, statusImg;
		RoundedImageView imageRiv;
	}
}
