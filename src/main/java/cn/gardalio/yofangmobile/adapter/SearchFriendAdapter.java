/*
 * Shows friend search results, one row per FriendInfo, with account, nickname and head picture.
 * The constructor sets up the loader from AsyncImageLruCacheLoader.getInstance() with the caller's
 * handler and a "/headpic" cache directory, and decodes a default avatar. getView recycles rows
 * through a holder in the tag and asks the loader to fill each head picture. cancelTask stops the
 * loader's pending work.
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

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;

import java.util.List;

/**
 * 搜索好友Adapter
 */
public class SearchFriendAdapter extends BaseAdapter {

	private Context context;
	private List<FriendInfo> userList;
	private String userId;
	/**缓存头像的loader*/
	private AsyncImageLruCacheLoader loader;
	/**
	 * Decoded once in RGB_565 and shared by every row as the placeholder while a head picture is
	 * loading.
	 */
	private Bitmap defaultHeadPic;
	/**
	 * 构造方法
	 *
	 * @param context
	 * @param userList
	 * @param handler 用于异步加载头像的handler
	 * @param userId
	 */
	public SearchFriendAdapter(Context context, List<FriendInfo> userList,
			Handler handler, String userId) {
		this.context = context;
		this.userList = userList;
		this.userId = userId;
		String cacheHeadPicPath = CommonUtils.getCachePicPath(context)+"/headpic";
		// The handler and cache path are set on whatever instance getInstance returns, so they
		// apply to every use of that instance.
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

		// A freshly inflated row has no tag, so the null check, not the convertView check, decides
		// when the holder is built.
		UserHolder holder = (UserHolder) convertView.getTag();

		if(holder == null) {
			holder = new UserHolder();

			holder.account = (TextView) convertView.findViewById(R.id.yf_searchuser_name_tv);
			holder.nickName = (TextView) convertView.findViewById(R.id.yf_searchuser_area_tv);
			holder.headPic = (ImageView) convertView.findViewById(R.id.yf_searchuser_headpic_iv);

			convertView.setTag(holder);
		}

		FriendInfo user = (FriendInfo) getItem(position);
		holder.account.setText("有房帐号:"+user.getAccount());

		holder.nickName.setText("昵称:" + user.getNick());


		//异步加载头像
		holder.headPic.setTag(user.getHeadPic());
		// The head-picture path was just stored as the ImageView's tag. loadBitmap gets only the
		// view and the placeholder bitmap, so the tag is what links this row to its image.
		loader.loadBitmap(holder.headPic, defaultHeadPic);

		return convertView;
	}

	/**ListView的item的缓存view*/
	private class UserHolder{
		TextView account;
		TextView nickName;
		ImageView headPic;
	}

	/**
	 * 取消异步加载头像的任务
	 */
	public void cancelTask()
	{
		// Delegates to the shared loader. This is meant for when the list goes away, so pending
		// loads no longer target its views.
		loader.cancelTask();
	}
}
