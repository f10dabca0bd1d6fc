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

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.SmileUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.easemob.util.EasyUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProprietorMsgHistoryAdapter208 extends ArrayAdapter<EMContact> {
	/**
	 * getCount and getItem read this list directly, so the row count always follows this list.
	 */
	private List<EMContact> objects;
	private static class ViewHolder {
		TextView friendnameTv;
		TextView unreadMsgNumTv;
		TextView messageTv;
		TextView timeTv;
		ImageView avatarIv;
		ImageView msgStateIv;
		RelativeLayout msgItemRl;

	}

	private Context context;
	private AsyncImageLruCacheLoader loader;
	private Bitmap defaultHeadPic;
	private LayoutInflater inflater;
	
	public ProprietorMsgHistoryAdapter208(Context context, int textViewResourceId, List<EMContact> objects,Handler handler) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		this.context=context;
		
		// Head pictures are cached in a "headpic" folder under the app's picture cache path. The
		// folder is created before the loader is given that path.
		String cacheHeadPicPath=CommonUtils.getCachePicPath(context)+"/"+"headpic";
		checkDirs(cacheHeadPicPath);
		loader=AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, cacheHeadPicPath);
		// The default avatar is decoded once here and reused for every row while real pictures
		// load.
		defaultHeadPic=ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_avatar, ImageUtils.RGB_565, true, 0);
		
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return objects.size();
	}
	@Override
	public EMContact getItem(int position) {
		return objects.get(position);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.yf_row_chat_history_item, parent, false);
		}
		// The holder is taken from the tag, so each row view runs its findViewById lookups only
		// once. A recycled view without a tag gets a new holder.
		ViewHolder holder = (ViewHolder)convertView.getTag();
		if (holder==null) {
			holder=new ViewHolder();
			holder.friendnameTv=(TextView)convertView.findViewById(R.id.yf_friendname_tv);	
			holder.unreadMsgNumTv=(TextView)convertView.findViewById(R.id.yf_unread_msg_number_tv);
			holder.messageTv=(TextView)convertView.findViewById(R.id.yf_message_tv);
			holder.timeTv=(TextView)convertView.findViewById(R.id.yf_time_tv);
			holder.avatarIv=(ImageView)convertView.findViewById(R.id.yf_avatar_iv);	
			holder.msgStateIv= (ImageView) convertView.findViewById(R.id.yf_msg_state_iv);
			holder.msgItemRl=(RelativeLayout)convertView.findViewById(R.id.yf_msg_item_rl);
			convertView.setTag(holder);
		}
		
		EMContact user = getItem(position);
		if(user instanceof EMGroup)
		    holder.avatarIv.setImageResource(R.drawable.yf_group_icon);
		else{
			// Every contact that is not an EMGroup must be a FriendInfo, or this cast throws.
			FriendInfo friendUser=(FriendInfo)user;
			// The head picture source goes on the avatar view's tag before loadBitmap is called.
			// loadBitmap receives only the view and the default bitmap.
			holder.avatarIv.setTag(friendUser.getSourceHeadPic());// 设置图片
			
			loader.loadBitmap(holder.avatarIv, defaultHeadPic);
			
		}
		// 获取用户username或者群组groupid
		String username = user.getUsername();
		// 获取与此用户/群组的聊天记录
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(username);
		// isNotEmpty is false for both null and "", so either case shows the "未知" fallback.
		holder.friendnameTv.setText(StringUtils.isNotEmpty(user.getNick())?user.getNick():"未知");
		if (conversation.getUnreadMsgCount() > 0) {
			// 显示与此用户的消息未读数
			holder.unreadMsgNumTv.setText(String.valueOf(conversation
					.getUnreadMsgCount()));
			holder.unreadMsgNumTv.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so the row layout stays the same
			// whether or not there are unread messages.
			holder.unreadMsgNumTv.setVisibility(View.INVISIBLE);
		}

		// getLastMessage is read only when the conversation holds at least one message.
		if (conversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();
			
			holder.messageTv.setText(SmileUtils.getSmiledText(getContext(),
					getMessageDigest(lastMessage, (this.getContext()))),
					TextView.BufferType.SPANNABLE);
			
            Date lastMessageTime=new Date(lastMessage.getMsgTime());
            holder.timeTv.setText(DateUtils.getTimestampString(lastMessageTime));

			// The failure icon shows only for messages this side sent that ended in FAIL. Received
			// messages never show it.
			if (lastMessage.direct == EMMessage.Direct.SEND
					&& lastMessage.status == EMMessage.Status.FAIL) {
				holder.msgStateIv.setVisibility(View.VISIBLE);
			} else {
				holder.msgStateIv.setVisibility(View.GONE);
			}

		}

		return convertView;
	}


	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		case TXT: {
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			digest = txtBody.getMessage();
		}
			break;
		case IMAGE:
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			digest = EasyUtils.getAppResourceString(context, "picture");
			break;
		case LOCATION:
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = EasyUtils.getAppResourceString(context, "location_recv");
				// The location_recv string must contain a format placeholder, which is filled with
				// the sender's id.
				digest = String.format(digest, message.getFrom());
			} else {
				digest = EasyUtils.getAppResourceString(context, "location_prefix");
			}
			break;
		case VOICE:
			digest = EasyUtils.getAppResourceString(context, "voice");
			break;
		case VIDEO:
			digest = EasyUtils.getAppResourceString(context, "video");
			break;
	
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}

	
	private void checkDirs(String cachePathStr) {
		  File cachePath=new File(cachePathStr);
		  if(!cachePath.exists()){
			  cachePath.mkdirs();
		  }
	}
	
	/**
	 * Cancels pending avatar loads in the loader.
	 */
	public void cancelTask(){
		loader.cancelTask();
	}

}
