/*
 * Friend list grouped by header letter, built like the address list: the constructor records each
 * header's first position, and getView shows the header only there. Rows show the nick or, when
 * the nick is empty, the username, plus an unread badge. Four fixed usernames show built-in icons.
 * Other rows load the friend's head picture through the AsyncImageLruCacheLoader from getInstance,
 * which the constructor points at this adapter's handler and a "headpic" cache folder. cancelTask
 * forwards to that loader.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.widget.Sidebar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 好友列表Adapter,列表已按header排序,每组首行显示header
 */
public class ContactAdapter extends ArrayAdapter<FriendInfo> implements SectionIndexer {

	private int resource;
	private AsyncImageLruCacheLoader loader;
	private Bitmap defaultHeadPic;
	private List<String> sections = new ArrayList<String>();
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	public ContactAdapter(Context context, int resource, List<FriendInfo> users, Sidebar sidebar, Handler handler) {
		super(context, resource, users);
		this.resource = resource;
		// The head-picture cache folder sits under CommonUtils' picture cache path and is created
		// before the loader is given it.
		String cachePath = CommonUtils.getCachePicPath(context) + "/headpic";
		new File(cachePath).mkdirs();
		// The loader is the instance from getInstance, and this call sets that instance's handler
		// and cache path to this adapter's.
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, cachePath);
		// Decoded once and handed to every loadBitmap call as the placeholder.
		defaultHeadPic = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_avatar, ImageUtils.RGB_565, true, 0);
		// For headers A, A, B the first positions are [0, 2]; the list must already be sorted by
		// header for the groups to be correct.
		for (int i = 0; i < users.size(); i++) {
			String header = users.get(i).getHeader();
			if (!sections.contains(header)) {
				sections.add(header);
				sectionPositions.add(i);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), resource, null);
		}
		FriendInfo user = getItem(position);
		TextView headerTv = (TextView) convertView.findViewById(R.id.yf_header_tv);
		headerTv.setText(user.getHeader());
		headerTv.setVisibility(sectionPositions.contains(position) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.yf_name_tv)).setText(StringUtils.isNotEmpty(user.getNick()) ? user.getNick() : user.getUsername());
		TextView unreadTv = (TextView) convertView.findViewById(R.id.yf_unread_msg_number_tv);
		unreadTv.setText(String.valueOf(user.getUnreadMsgCount()));
		// INVISIBLE rather than GONE keeps the badge's space, so rows with zero unread line up
		// with the others.
		unreadTv.setVisibility(user.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);

		// 四个常用列表显示固定图标,好友异步加载头像
		ImageView avatarIv = (ImageView) convertView.findViewById(R.id.yf_avatar_iv);
		String username = user.getUsername();
		// Cleared first so a recycled row shown as a fixed entry does not keep the previous
		// friend's picture address as its tag; friend rows set the tag before loadBitmap.
		avatarIv.setTag(null);
		if ("item_new_friends".equals(username)) {
			avatarIv.setImageResource(R.drawable.yf_new_friends_icon);
		} else if ("item_groups".equals(username)) {
			avatarIv.setImageResource(R.drawable.yf_groups_icon);
		} else if ("item_gardalio_team".equals(username)) {
			avatarIv.setImageResource(R.drawable.yf_gardalio_team_icon);
		} else if ("item_house_subscription".equals(username)) {
			avatarIv.setImageResource(R.drawable.yf_house_subscription_icon);
		} else {
			avatarIv.setTag(user.getHeadPic());
			loader.loadBitmap(avatarIv, defaultHeadPic);
		}
		return convertView;
	}

	/**
	 * Forwards to the loader's cancelTask.
	 */
	public void cancelTask() {
		loader.cancelTask();
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sections.indexOf(getItem(position).getHeader());
	}
}
