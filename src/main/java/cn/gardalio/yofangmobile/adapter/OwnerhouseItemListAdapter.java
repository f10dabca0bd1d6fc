/*
 * Binds commission records to list rows, showing for each the owner house it points to, looked up
 * in ownerhouseMap by owner house id. getView fills the title, price, layout, age and address from
 * that house. It sets the status icon, label and colour from the commission's agree status, then
 * asks the shared AsyncImageLruCacheLoader to load the house's first image over a placeholder. In
 * delete mode, each row shows a marker that is selected when the commission id is in
 * OwnerhouseListActivity.deleteListTemp, so that static set and this adapter share the selection
 * state. The delete flag is read at bind time, so a change through setDeleteFlag shows on rows as
 * they are bound again.
 */
package cn.gardalio.yofangmobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.server.model.Commissioned;
import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.OwnerhouseListActivity;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.widget.roundedimageview.RoundedImageView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 买房委托item适配器
 * 
 */
public class OwnerhouseItemListAdapter extends ListDeleteBaseAdapter {
	/**
	 * Reassigned on every getView call; it is only meaningful within that call.
	 */
	private ViewHolder holder;

	// 列表数据和上下文
	private List<Commissioned> list;
	private Context context;
	private Map<String,OwnerHouse> ownerhouseMap;

	// UI Handler
	private Handler handler;

	// 异步加载异步图片工具类对象
	private AsyncImageLruCacheLoader loader = AsyncImageLruCacheLoader.getInstance();
	

	private boolean isDeleteFlag;// 是否有删除功能
	
	/**
	 * Decoded once, as RGB_565, and shown by every row until its own image arrives.
	 */
	private Bitmap detaultImg;
	
	// 构造函数
	public OwnerhouseItemListAdapter(Context context, LinkedList<Commissioned> list, Map<String,OwnerHouse> ownerhouseMap,
			Handler handler, boolean isDeleteFlag) {
		// 首次加载异步图片加载工具，需要一次初始化
		loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(context));
		detaultImg = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_list_img, ImageUtils.RGB_565, true, 0);
		this.context = context;
		this.list = list;
		this.handler = handler;
		startPoint = new Point();
		endPoint = new Point();
		// Every commission's owner house id must have an entry here, because getView uses the
		// looked-up house without a check.
		this.ownerhouseMap = ownerhouseMap;
		this.isDeleteFlag = isDeleteFlag;
	}

	public int getCount() {
		return list.size();
	}

	public Commissioned getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are list positions, so they shift when items are removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.project_ownerhouse_item, null);
			holder.imageRiv = (RoundedImageView) convertView.findViewById(R.id.yf_project_guesthouses_item_img);

			holder.title = (TextView) convertView.findViewById(R.id.yf_own_title);
			holder.price = (TextView) convertView.findViewById(R.id.yf_own_price);
			holder.huxing = (TextView) convertView.findViewById(R.id.yf_own_huxing);
			holder.fetchdata = (TextView) convertView.findViewById(R.id.yf_own_fetchDate);
			holder.address = (TextView) convertView.findViewById(R.id.yf_own_address);
			
			holder.statusImg = (ImageView) convertView.findViewById(R.id.yf_ownerhouse_status_iv);
			holder.statusTv = (TextView) convertView.findViewById(R.id.yf_ownerhouse_status_tv);
			
			holder.deleteFlagIv = (ImageView) convertView.findViewById(R.id.yf_delete_flag_iv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(isDeleteFlag) {
			holder.deleteFlagIv.setVisibility(View.VISIBLE);
			// The marker's selected state shows whether this commission's _id is in the activity's
			// pending delete set.
			if(OwnerhouseListActivity.deleteListTemp.contains(getItem(position).get_id())) {
				holder.deleteFlagIv.setSelected(true);
			} else {
				holder.deleteFlagIv.setSelected(false);
			}
		} else {
			holder.deleteFlagIv.setVisibility(View.GONE);
		}

		Commissioned commissioned = getItem(position);
		OwnerHouse own = ownerhouseMap.get(commissioned.getOwnerHouseId());
		holder.title.setText(own.getTitle());
		// Price is shown in units of 万 with no rounding.
		holder.price.setText(own.getPrice() + "万");
		// Square is cut to an int. For example, 3 rooms, 2 lobbies, 1 toilet and 89.6 give
		// "3室2厅1卫/ 89㎡".
		holder.huxing.setText(own.getRooms() + "室" + own.getLobby() + "厅" + own.getToilet() + "卫" + "/ "
				+ (int)own.getSquare() + "㎡");
		// Turns the update time in milliseconds into a relative-time text.
		holder.fetchdata.setText(DateUtil.since(new Date(own.getUpdateTimeLong())));
		holder.address.setText(own.getDistrict() + "-" + own.getHotArea());
		
		
		if(commissioned!=null){
			// Values 0, 1 and 2 pick untreated, accepted and refused styling; any other value
			// leaves whatever the recycled row showed before.
			int userAgreeStatus = commissioned.getUserAgreeStatus();
			switch (userAgreeStatus) {
			case 0:
				holder.statusImg.setBackgroundResource(R.drawable.yf_appointment_untreated);
				holder.statusTv.setText("未处理");
				
				holder.statusTv.setTextColor(context.getResources().getColor(R.color.yf_orange_text));
				break;
			case 1:
				holder.statusImg.setBackgroundResource(R.drawable.yf_myweituo_agree);
				holder.statusTv.setText("已接受");
				holder.statusTv.setTextColor(context.getResources().getColor(R.color.green));
				break;
			case 2:
				holder.statusImg.setBackgroundResource(R.drawable.yf_myweituo_refuse);
				holder.statusTv.setText("已拒绝");
				holder.statusTv.setTextColor(context.getResources().getColor(R.color.red));
				break;
			default:
				break;
			}
		}

		List<Map<String, String>> images = own.getImages();
		if (images != null && images.size() != 0) {
			// The image URL is passed to the loader through the view's tag; the empty tag stops a
			// recycled row from keeping the previous house's URL.
			holder.imageRiv.setTag(images.get(0).get("bigUrl"));
		} else {
			holder.imageRiv.setTag("");
		}
		loader.loadBitmap(holder.imageRiv,detaultImg);

		return convertView;
	}

	public boolean isDeleteFlag() {
		return isDeleteFlag;
	}

	public void setDeleteFlag(boolean isDeleteFlag) {
		this.isDeleteFlag = isDeleteFlag;
	}

	// 取消图片加载任务
	public void cancelTask() {
		// Passes the cancel request to the shared loader.
		loader.cancelTask();
	}

	// 组件优化类
	class ViewHolder {
		RoundedImageView imageRiv;
		TextView title;
		TextView price;
		TextView huxing;
		TextView fetchdata;
		TextView address;
		
		TextView statusTv;
		ImageView statusImg;
		
		ImageView deleteFlagIv;
		
	}
}
