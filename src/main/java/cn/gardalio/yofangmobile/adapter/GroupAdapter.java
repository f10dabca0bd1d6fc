/*
 * Lists chat groups as rows with a name and an avatar. On each bind the adapter looks up the
 * group's image URL in the local groups table, puts it on the ImageView tag and asks the async
 * loader to fill the view, with the default group icon shown meanwhile. The constructor creates
 * the headpic cache directory before handing it to the loader, and cancelTask forwards to the
 * loader.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.db.dao.GroupUserInfoDao;
import cn.gardalio.yofangmobile.db.dao.GroupsDao;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;

import com.easemob.chat.EMGroup;

import java.io.File;
import java.util.List;

/**
 * 群聊列表适配器
 * 
 */
public class GroupAdapter extends ArrayAdapter<EMGroup> {

	private LayoutInflater inflater;
	private GroupUserInfoDao groupUserInfoDao;
	private GroupsDao groupsDao;
	private Context context;
	private Handler handler;
	private EMGroup group;
	private AsyncImageLruCacheLoader loader;
	private Bitmap defaultHeadPic;

	public GroupAdapter(Context context, int res, List<EMGroup> groups,Handler handler) {
		super(context, res, groups);
		inflater = LayoutInflater.from(context);
		groupUserInfoDao = new GroupUserInfoDao(context);
		groupsDao = new GroupsDao(context);
		this.context = context;
		this.handler = handler;
		// Avatars use a headpic subfolder of the common picture cache path. checkDirs creates it
		// before the path is passed to the loader.
		String cachePath = CommonUtils.getCachePicPath(context)+"/headpic";
		checkDirs(cachePath);
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, cachePath);
		defaultHeadPic = ImageUtils.getBitmapFromResource(context,R.drawable.yf_group_icon,ImageUtils.RGB_565,true,0);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yf_row_group, null);
		}
		String groupId = getItem(position).getGroupId();
		String groupName = getItem(position).getGroupName();
		// The URL is read from the database on every bind, not taken from the EMGroup. A null
		// result still goes to the loader as the tag.
		String groupImageUrl = groupsDao.queryImageUrlByGroupId(groupId);
		ImageView groupIv = (ImageView) convertView.findViewById(R.id.yf_group_iv);
		groupIv.setBackgroundResource(R.drawable.yf_icon_bg);
		groupIv.setTag(groupImageUrl);
		loader.loadBitmap(groupIv,defaultHeadPic);
		((TextView) convertView.findViewById(R.id.yf_group_name_tv)).setText(groupName);
		return convertView;
	}
	
	/**
	 * Creates the directory and any missing parents. An existing path is left as it is, and the
	 * mkdirs result is not checked.
	 */
	private void checkDirs(String path){
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
	}
	
	public void cancelTask(){
		loader.cancelTask();
	}

}
