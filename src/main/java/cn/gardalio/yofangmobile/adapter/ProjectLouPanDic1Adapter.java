/*
 * Binds a list of Loupan records to reusable rows, caching each row's child views in a holder
 * stored as the row's tag. Each bind tags the image view with the "recomend" URL of the first
 * effect image and lets the image loader fill it, showing the default bitmap meanwhile. It then
 * fills in the name, shows the price only when it is non-empty, and shows the district joined with
 * the hot area, the pmType and the address. cancelTask stops pending loads in the loader.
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

import cn.gardalio.server.model.Loupan;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: 房源列表适配器
 */
public class ProjectLouPanDic1Adapter extends BaseAdapter
{

	private Context context;
	private List<Loupan> list;
	private AsyncImageLruCacheLoader asyImageLoader;
	private Handler handler;
	private Bitmap defaultBitmap;
	private ViewHolder holder;

	public ProjectLouPanDic1Adapter(Context context, List<Loupan> list,
			Handler handler)
	{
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
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.yf_project_lou_pan_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.yf_project_dianshang_item_image);
			holder.tx = (TextView) convertView
					.findViewById(R.id.dianshang_title);
			holder.price = (TextView) convertView
					.findViewById(R.id.yf_project_dianshang_item_price);
			holder.hotArea = (TextView) convertView
					.findViewById(R.id.yf_project_dianshang_item_hotArea);
			holder.category = (TextView) convertView
					.findViewById(R.id.yf_project_dianshang_item_category);
			holder.address = (TextView) convertView
					.findViewById(R.id.yf_project_dianshang_item_address);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag has to be reset on every bind because the loader reads its URL from it and rows
		// are recycled; an empty image list gives an empty tag.
		if (list.get(position).getXiaoguoImgs().isEmpty())
		{
			holder.img.setTag("");
		} else
		{
			holder.img.setTag(list.get(position).getXiaoguoImgs().get(0).get("recomend"));
		}
		
		asyImageLoader.loadBitmap(holder.img, defaultBitmap);
		holder.tx.setText(list.get(position).getName());
		// Hiding an empty price with GONE lets the layout close the gap; VISIBLE is restored
		// explicitly because a recycled row may have been hidden before.
		if(list.get(position).getPrice().isEmpty()){
			holder.price.setVisibility(View.GONE);
		}else{
			holder.price.setVisibility(View.VISIBLE);
			holder.price.setText(list.get(position).getPrice());
		}
		
		String districtStr = StringUtils.isEmpty(list.get(position).getDistrict())? "":list.get(position).getDistrict();
		// District "A" with hot area "B" gives "A-B", while an empty district gives just "B".
		// Unlike the project list, no brackets are added around the label.
		districtStr = districtStr + (StringUtils.isEmpty(districtStr)? list.get(position).getHotArea():"-"+list.get(position).getHotArea());
		holder.hotArea.setText(districtStr);
		holder.category.setText(list.get(position).getPmType());
		holder.address.setText(list.get(position).getAddress());
		return convertView;
	}

	/**
	 * Stops pending image loads in the loader; the owner of this adapter calls it.
	 */
	public void cancelTask()
	{
		asyImageLoader.cancelTask();
	}

	/**
	 * Holds one row's child views so that findViewById runs only once for each inflated row.
	 */
	class ViewHolder
	{

		ImageView img;
		TextView tx;
		TextView price;
		TextView hotArea;
		TextView category;
		TextView address;

	}
}
