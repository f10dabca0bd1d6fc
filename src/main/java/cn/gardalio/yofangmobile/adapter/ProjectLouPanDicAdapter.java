/*
 * Binds a list of Loupan records to reusable list rows that use rounded images, caching child
 * views in a holder stored as each row's tag. Each bind tags the image with the "big" URL of the
 * first effect image and asks the image loader to fill it, with an empty tag when the image list
 * is null or empty. It shows placeholder text for a blank name or an empty address and hides an
 * empty price. It also joins the district and hot area into one label and sets the pmType.
 * cancelTask stops pending image loads in the loader.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gardalio.server.model.Loupan;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.widget.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: 房源列表适配器
 */
public class ProjectLouPanDicAdapter extends BaseAdapter {
	private Context context;
	private List<Loupan> list;
	private AsyncImageLruCacheLoader asyImageLoader;
	private Handler handler;
	private Bitmap defaultBitmap;
	private ViewHolder holder;

	public ProjectLouPanDicAdapter(Context context, List<Loupan> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		// The handler and the cache path set here are used by the loader for this adapter's image
		// loads.
		this.asyImageLoader = AsyncImageLruCacheLoader.getInstance();
		this.asyImageLoader.setHandlerAndCachePath(handler,
				CommonUtils.getCachePicPath(context));
		this.defaultBitmap = ImageUtils.getBitmapFromResource(context,
				R.drawable.yf_default_list_img, ImageUtils.RGB_565, true, 0);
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
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only on first inflation; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.yf_project_lou_pan_item, null);
			holder.img = (RoundedImageView) convertView
					.findViewById(R.id.yf_project_loupan_item_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.yf_loupan_title_tv);
			holder.price = (TextView) convertView
					.findViewById(R.id.yf_loupan_price_tv);
			holder.hotArea = (TextView) convertView
					.findViewById(R.id.yf_loupan_quyu_tv);
			holder.yetai = (TextView) convertView
					.findViewById(R.id.yf_loupan_yetai_tv);
			holder.address = (TextView) convertView
					.findViewById(R.id.yf_loupan_address_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		List<Map<String, String>> imgs = list.get(position).getXiaoguoImgs();
		// Both a null list and an empty list give an empty tag. The tag must be reset on every
		// bind because loadBitmap reads its URL from it.
		if (imgs == null || imgs.size() == 0) {
			holder.img.setTag("");
		} else {
			holder.img.setTag(imgs.get(0)
					.get("big"));
		}
		asyImageLoader.loadBitmap(holder.img, defaultBitmap);
		// isBlank also treats whitespace-only names as missing, whereas the address below uses
		// isEmpty, so an address made only of spaces is shown as it is.
		holder.title.setText(StringUtils.isBlank(list.get(position).getName()) ? "暂无标题"
				: list.get(position).getName());
		// A price of "" hides the view with GONE; VISIBLE is restored for recycled rows that were
		// hidden earlier.
		if (list.get(position).getPrice().isEmpty()) {
			holder.price.setVisibility(View.GONE);
		} else {
			holder.price.setVisibility(View.VISIBLE);
			holder.price.setText(list.get(position).getPrice());
		}

		String districtStr = StringUtils
				.isEmpty(list.get(position).getDistrict()) ? "" : list.get(
				position).getDistrict();
		// District "A" with hot area "B" gives "A-B", while an empty or null district gives just
		// "B".
		districtStr = districtStr
				+ (StringUtils.isEmpty(districtStr) ? list.get(position)
						.getHotArea() : "-" + list.get(position).getHotArea());
		holder.hotArea.setText(districtStr);
		holder.yetai.setText(list.get(position).getPmType());
		holder.address
				.setText(StringUtils.isEmpty(list.get(position).getAddress()) ? "暂无数据"
						: list.get(position).getAddress());
		return convertView;
	}

	/**
	 * Stops pending image loads in the loader; the owner of this adapter calls it.
	 */
	public void cancelTask() {
		asyImageLoader.cancelTask();
	}

	/**
	 * Holds one row's child views so that findViewById runs only once for each inflated row.
	 */
	class ViewHolder {
		RoundedImageView img;
		TextView title;
		TextView price;
		TextView hotArea;
		TextView yetai;
		TextView address;
	}
}
