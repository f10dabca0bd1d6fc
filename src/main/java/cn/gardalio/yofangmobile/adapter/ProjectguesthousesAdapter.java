/*
 * Binds OwnerHouse records to rows of the yf_project_guesthouses_item layout, showing the xiaoqu
 * name, price, location text, a deal status looked up by record id, layout and area, refresh age
 * and a thumbnail. The constructor configures the loader obtained from
 * AsyncImageLruCacheLoader.getInstance with the caller's handler and a cache path, and decodes one
 * default bitmap for every row. getView stores the first image's bigUrl, or an empty string, in
 * the image view's tag and then calls the loader with the default bitmap. cancelTask forwards to
 * the loader's cancelTask.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.db.dao.BlackListDao;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.widget.roundedimageview.RoundedImageView;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ProjectguesthousesAdapter extends BaseAdapter {

	private Context context;
	private List<OwnerHouse> list;
	private ViewHolder holder;
	/**
	 * Maps a record's _id to the status text shown in its row; a record without an entry gets no
	 * status label.
	 */
	private Map<String, String> dealStatusMap;
	private String ownerhouseId;
	private AsyncImageLruCacheLoader loader = AsyncImageLruCacheLoader.getInstance();
	private Bitmap detaultImg;
	private BlackListDao blackDao;
	
	public ProjectguesthousesAdapter(Context context, List<OwnerHouse> list, Map<String, String> dealStatusMap, Handler handler) {
		super();
		// This runs before any getView call, so the loader already holds the handler and cache
		// path when the first row asks for an image.
		loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(context));
		// Decoded once here rather than per row, and passed to every loadBitmap call.
		detaultImg = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_list_img, ImageUtils.RGB_565, true, 0);
		this.context = context;
		this.list = list;
		this.dealStatusMap = dealStatusMap;
		this.blackDao = new BlackListDao(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OwnerHouse getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yf_project_guesthouses_item, null);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.yf_guesthouse_item_title);
			holder.price = (TextView)convertView.findViewById(R.id.yf_guesthouse_item_price);
			holder.status = (TextView)convertView.findViewById(R.id.yf_guesthouse_item_status_tv);
			holder.address = (TextView)convertView.findViewById(R.id.yf_guesthouse_item_address);
			holder.square = (TextView)convertView.findViewById(R.id.yf_guesthouse_item_square);
			holder.fetchDate = (TextView)convertView.findViewById(R.id.yf_project_guesthouse_item_fetchDate);
			holder.fetchDate.setVisibility(View.VISIBLE);
			holder.guesthouseLl = (RelativeLayout)convertView.findViewById(R.id.yf_project_guesthouse_rl);
			holder.imageRiv = (RoundedImageView)convertView.findViewById(R.id.yf_project_guesthouses_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A blank xiaoqu falls back to 暂无标题, whereas a blank combined location below falls back to
		// 暂无数据.
		holder.title.setText(StringUtils.isBlank(list.get(position).getXiaoqu()) ? "暂无标题" : list.get(position).getXiaoqu());

		// Truncated to an int before comparing: 0.8 shows 面议 and 150.9 shows 150万元.
		if((int)getItem(position).getPrice() == 0){
			holder.price.setText("面议");
		}else{
			holder.price.setText(new StringBuilder().append((int)list.get(position).getPrice()).append("万元"));
		}
		
		String district = list.get(position).getDistrict();
		String hotarea = list.get(position).getHotArea();
		String xiaoqu = list.get(position).getXiaoqu();
		String districtHotAreaXiaoqu = CommonUtils.districtHotAreaXiaoqu(district, hotarea, xiaoqu);		
		holder.address.setText(StringUtils.isBlank(districtHotAreaXiaoqu) ? "暂无数据" : districtHotAreaXiaoqu);
		
		
		OwnerhouseEngineImpl ownerhouseEngineImpl = new OwnerhouseEngineImpl();
		ownerhouseId = list.get(position).get_id();
		// Visibility is set in both branches because a recycled row may still show another
		// record's status.
		if (dealStatusMap.get(ownerhouseId) == null) {
			holder.status.setVisibility(View.GONE);
		}else {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText(dealStatusMap.get(ownerhouseId));
		}
		
		
		// The area is cast to int, so rooms 2, lobby 1, toilet 1 and area 88.6 give 2室1厅1卫  / 88㎡
		// .
		holder.square.setText(new StringBuilder().append(list.get(position).getRooms()).append("室")
								.append(list.get(position).getLobby()).append("厅")
								.append(list.get(position).getToilet()).append("卫  ")
								.append("/ ").append((int)list.get(position).getSquare()).append("㎡  "));
		holder.fetchDate.setText(DateUtil.since(new Date(getItem(position).getRefreshDateLong())));
		
		holder.guesthouseLl.setVisibility(View.GONE);
		
		List<Map<String, String>> images = list.get(position).getImages();
		
		// loadBitmap takes no URL argument, so the tag set here is the only link between this row
		// and its image; the empty string replaces a previous record's URL on recycled rows.
		if(images != null && images.size() != 0){
			String url = images.get(0).get("bigUrl");
			holder.imageRiv.setTag(url);
		}else{
			holder.imageRiv.setTag("");
		}
		loader.loadBitmap(holder.imageRiv, detaultImg);
		
		return convertView;
	}
	
	
	public void cancelTask() {
		loader.cancelTask();
	}
	
	class ViewHolder{
		TextView title;
		TextView price;
		TextView status;
		TextView address;
		TextView square;
		TextView huxing;
		RoundedImageView imageRiv;
		TextView fetchDate;
		RelativeLayout guesthouseLl;
    }
}
