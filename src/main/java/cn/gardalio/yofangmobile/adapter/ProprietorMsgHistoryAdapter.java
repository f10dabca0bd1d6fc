package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.ChatContact;
import cn.gardalio.server.model.Customer;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.ProprietorInfoDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.ChatToServerEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.SmileUtils;

import com.easemob.util.DateUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 业主聊天历史记录表对应的Adapter
 *
 */
public class ProprietorMsgHistoryAdapter extends ArrayAdapter<ChatContact> {

	private static final String TAG = "[ProprietorMsgHistoryAdapter]-->";
	
	private List<ChatContact> objects;
	private Context context;
	private LayoutInflater inflater;
	private ProprietorInfoDao proprietorDao;
	private AsyncImageLruCacheLoader loader;
	private Bitmap defaultHeadPic;

	/**
	 * Re-points the shared image loader at the headpic cache directory. Any adapter built earlier
	 * with the same singleton now shares this handler and path.
	 */
	public ProprietorMsgHistoryAdapter(Context context, int textViewResourceId, List<ChatContact> objects, Handler handler) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		this.context = context;
		this.proprietorDao = new ProprietorInfoDao(context);
		
		String cacheHeadPicPath = CommonUtils.getCachePicPath(context) + "/headpic";
		// The directory is created before the loader is given the path.
		checkDirs(cacheHeadPicPath);
		// 头像加载器对象
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, cacheHeadPicPath);
		defaultHeadPic = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_avatar, ImageUtils.RGB_565, true, 0);
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Backed by the same list passed to super.
	 */
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public ChatContact getItem(int position) {
		return objects.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yf_row_proprietor_history_item, parent, false);
		}

		// The holder is read from the tag rather than created together with the inflate, so any
		// view arriving without a tag gets one.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.friendnameTv = (TextView) convertView.findViewById(R.id.yf_friendname_tv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.yf_title_tv);
			holder.unreadMsgNumTv = (TextView) convertView.findViewById(R.id.yf_unread_msg_number_tv);
			holder.messageTv = (TextView) convertView.findViewById(R.id.yf_message_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.yf_time_tv);
			holder.avatarIv = (ImageView) convertView.findViewById(R.id.yf_avatar_iv);
			holder.msgItemRl = (RelativeLayout) convertView.findViewById(R.id.yf_msg_item_rl);
			convertView.setTag(holder);
		}

		ChatContact user = getItem(position);
		// Local info is keyed by customerId plus "_1", the same form sent as easemobId in
		// updateProprietorInfo. Keep the two in step.
		FriendInfo info = proprietorDao.getFriendInfoById(user.getCustomerId() + "_1");
	
		if (info != null) {
			holder.avatarIv.setTag(info.getSourceHeadPic());
			loader.loadBitmap(holder.avatarIv, defaultHeadPic);
			// The title falls back to the stored nick when the chat has none.
			holder.titleTv.setText(StringUtils.isNotEmpty(user.getTitle()) ? user.getTitle() : info.getNick());
			holder.friendnameTv.setText(user.getCustomerNickName());
			
		} else {
			// An empty tag is set so a recycled avatar view does not keep the previous row's URL.
			holder.avatarIv.setTag("");
			loader.loadBitmap(holder.avatarIv, defaultHeadPic);
			holder.titleTv.setText(user.getTitle());
			holder.friendnameTv.setText(user.getCustomerNickName());
			// One request is started per bind while no local record is found. Scrolling past the
			// row again can start another request before the first one saves.
			updateProprietorInfo(user.getCustomerId());
		}
		// Zero or negative counts hide the badge.
		if (user.getUnreadNumber() > 0) {
			holder.unreadMsgNumTv.setVisibility(View.VISIBLE);
			holder.unreadMsgNumTv.setText(user.getUnreadNumber() + "");
		} else {
			holder.unreadMsgNumTv.setVisibility(View.GONE);
		}
		String lastContent = user.getLastContent();
		// Empty content clears the text so a recycled row does not keep the previous message.
		if (StringUtils.isEmpty(lastContent))
			holder.messageTv.setText("");
		else
			holder.messageTv.setText(SmileUtils.getSmiledText(context, user.getLastContent()), TextView.BufferType.SPANNABLE);
		// The last send time is read as epoch milliseconds.
		holder.timeTv.setText(DateUtils.getTimestampString(new Date(user.getLastSendTimeLong())));

		return convertView;
	}

	private static class ViewHolder {

		TextView friendnameTv; // 业主微信昵称
		TextView titleTv; // 房源消息标题
		TextView unreadMsgNumTv; // 是收到的未读消息数
		TextView messageTv; // 消息文字内容
		TextView timeTv; // 消息发送时间
		ImageView avatarIv; // 业主头像
		RelativeLayout msgItemRl; // 聊天条目
	}
	
	/**
	 * 检查文件目录,如果不存在则创建
	 * @param dirPath
	 */
	private void checkDirs(String dirPath) {
		File dirs = new File(dirPath);
		if (!dirs.exists())
			dirs.mkdirs();
	}
	
	/**
	 * 根据客户ID更新业主信息
	 * @param customerId
	 */
	private void updateProprietorInfo(final String customerId) {
		// doInBackground only fills the fields below. The DAO save and the shared map update
		// happen in onPostExecute.
		new MyHttpTask<Object>(context) {

			private ChatToServerEngineImpl chatToServerEngineImpl;
			private Customer customer;
			private int errorCode;
			private String errorMessage;
			
			@Override
			protected Object doInBackground(Object... objs) {

				chatToServerEngineImpl = new ChatToServerEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("easemobId", customerId + "_1");
				chatToServerEngineImpl.requestProprietorInfoByEasemobId(requestDataMap, ProprietorMsgHistoryAdapter.this.context);
				
				customer = chatToServerEngineImpl.getCustomer();
				errorCode = chatToServerEngineImpl.getErrorCode();
				errorMessage = chatToServerEngineImpl.getErrorMessage();
				
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				
				// A separate DAO is used for this save and closed at the end. The adapter's own
				// DAO stays open.
				ProprietorInfoDao proprietorDao = new ProprietorInfoDao(ProprietorMsgHistoryAdapter.this.context);
				FriendInfo friendInfo = new FriendInfo();
				
				// errorCode 0 with a null customer saves nothing, but an empty FriendInfo is still
				// put into the app-wide map.
				if (errorCode == 0) {
					
					if (customer != null) {
						
						// Only the first openId is kept.
						if (!customer.getOpenId().isEmpty()) {
							friendInfo.setOpenId(customer.getOpenId().get(0));
						}
						friendInfo.setUsername(customer.getEasemobId());
						friendInfo.setNick(customer.getNickName());
						friendInfo.setSourceHeadPic(customer.getHeadimgurl());
						proprietorDao.saveContact(friendInfo);
					}
				} else {
					
					// On error, a record holding only the raw customerId, without the "_1" suffix,
					// is saved.
					friendInfo.setUsername(customerId);
					proprietorDao.saveContact(friendInfo);
				}
				// The app-wide cache is keyed by the raw customerId, not the "_1" form.
				MainApplication.getInstance().getProprietorList().put(customerId, friendInfo);
				proprietorDao.closeDB();
			}
		}.execute();
	}


	/**
	 * Acts on the shared loader singleton.
	 */
	public void cancelTask() {
		loader.cancelTask();
	}
	
}
