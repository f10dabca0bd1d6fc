/*
 * Shows user search results, one row per User, with real name, an area line and a head picture.
 * The row layout and image handling match the friend search adapter: the same layout, the loader
 * from AsyncImageLruCacheLoader.getInstance() with a "/headpic" cache path, a shared RGB_565
 * default avatar, and a holder cached in each row's tag. getView builds the area text from city,
 * district and hot area, and passes the medium-size picture path to the loader through the
 * ImageView's tag.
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

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 搜索用户Adapter
 */
public class SearchUserAdapter extends BaseAdapter {

	private Context context;
	private List<User> userList;
	private String userId;
	/**缓存头像的loader*/
	private AsyncImageLruCacheLoader loader;
	private Bitmap defaultHeadPic;
	/**
	 * 构造方法
	 *
	 * @param context
	 * @param userList
	 * @param handler 用于异步加载头像的handler
	 * @param userId
	 */
	public SearchUserAdapter(Context context, List<User> userList,
			Handler handler, String userId) {
		this.context = context;
		this.userList = userList;
		this.userId = userId;
		String cacheHeadPicPath = CommonUtils.getCachePicPath(context)+"/headpic";
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, cacheHeadPicPath);
		defaultHeadPic = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_avatar,
				ImageUtils.RGB_565, true, 0);
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.yf_searchuserlist_item, null);
		}
		
		// A null tag marks a newly inflated row whose child views still need to be looked up.
		UserHolder holder = (UserHolder) convertView.getTag();
		
		if(holder == null) {
			holder = new UserHolder();
			
			holder.name = (TextView) convertView.findViewById(R.id.yf_searchuser_name_tv);
			holder.area = (TextView) convertView.findViewById(R.id.yf_searchuser_area_tv);
			holder.headPic = (ImageView) convertView.findViewById(R.id.yf_searchuser_headpic_iv);
			
			convertView.setTag(holder);
		}
		
		User user = (User) getItem(position);
		holder.name.setText(user.getRealName());
		// Non-empty parts are joined with "-". For example, city "A", empty district and hot area
		// "C" give "A-C". An empty city with district "B" gives "-B", because the dash is added
		// before every part except the city.
		String areaStr = "";
		if(StringUtils.isNotEmpty(user.getCity()))
		{
			areaStr += user.getCity();
		}
		if(StringUtils.isNotEmpty(user.getDistrict())){
			areaStr += "-" + user.getDistrict();
		}
		if(StringUtils.isNotEmpty(user.getHotArea()))
		{
			areaStr += "-" + user.getHotArea();
		}
		
		holder.area.setText(areaStr);
		//异步加载头像
		holder.headPic.setTag(user.getMediumPath());
		// The medium-size picture path was just set as the ImageView's tag. loadBitmap receives
		// only the view and the placeholder, so a recycled row's old image request is replaced by
		// this tag.
		loader.loadBitmap(holder.headPic, defaultHeadPic);
		
		return convertView;
	}

	/**ListView的item的缓存view*/
	private class UserHolder{
		TextView name;
		TextView area;
		ImageView headPic;
	}
	
	/**
	 * 取消异步加载头像的任务
	 */
	public void cancelTask()
	{
		// Stops the shared loader's pending head-picture tasks.
		loader.cancelTask();
	}
}
