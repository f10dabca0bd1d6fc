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

/**
 * Lists recent conversations with strangers. Each row is an EMContact that is either an EMGroup or
 * a FriendInfo, and the row's content comes from the chat manager's conversation for that
 * contact's username.
 */
public class StrangerMsgHistoryAdapter extends ArrayAdapter<EMContact> {
    private LayoutInflater inflater;
    private List<EMContact> objects;

    private AsyncImageLruCacheLoader loader;
    private Bitmap defaultHeadPic;

    private Context context;

    public StrangerMsgHistoryAdapter(Context context, int textViewResourceId, List<EMContact> objects, Handler handler) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;

        // Head pictures go in a "headpic" folder under the app picture cache, and the folder is
        // created before the loader is given this path.
        String cacheHeadPicPath = CommonUtils.getCachePicPath(context) + "/headpic";
        checkDirs(cacheHeadPicPath);

        loader = AsyncImageLruCacheLoader.getInstance();
        loader.setHandlerAndCachePath(handler, cacheHeadPicPath);

        // The default avatar is decoded once here and passed to every load as the placeholder.
        defaultHeadPic = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_avatar, ImageUtils.RGB_565, true, 0);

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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.yf_row_chat_history_item, parent, false);
        }

        // The holder is read from the tag rather than created only after inflating, so a reused
        // view that has no holder tag still gets one.
        holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.friendnameTv = ((TextView) convertView.findViewById(R.id.yf_friendname_tv));
            holder.unreadMsgNumTv = (TextView) convertView.findViewById(R.id.yf_unread_msg_number_tv);
            holder.messageTv = (TextView) convertView.findViewById(R.id.yf_message_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.yf_time_tv);
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.yf_avatar_iv);
            holder.msgStateIv = (ImageView) convertView.findViewById(R.id.yf_msg_state_iv);
            holder.msgItemRl = (RelativeLayout) convertView.findViewById(R.id.yf_msg_item_rl);
            convertView.setTag(holder);
        }

        EMContact user = getItem(position);
        if (user instanceof EMGroup) {
            holder.avatarIv.setImageResource(R.drawable.yf_group_icon);
        } else {
            // Any contact that is not an EMGroup is cast to FriendInfo, so a contact of any other
            // type throws ClassCastException here.
            FriendInfo friendUser = (FriendInfo) user;
            // loadBitmap gets no path argument, so the head picture path travels in the image
            // view's tag and has to be set before the call.
            holder.avatarIv.setTag(friendUser.getHeadPic());
            loader.loadBitmap(holder.avatarIv, defaultHeadPic);
        }
        String username = user.getUsername();

        EMConversation conversation = EMChatManager.getInstance().getConversation(username);
        // A null or empty nick shows "未知".
        holder.friendnameTv.setText(StringUtils.isNotEmpty(user.getNick()) ? user.getNick() : "未知");

        if (conversation.getUnreadMsgCount() > 0) {
            holder.unreadMsgNumTv.setText(String.valueOf(conversation.getUnreadMsgCount()));
            holder.unreadMsgNumTv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space, so the row layout does not shift when the count
            // drops to zero.
            holder.unreadMsgNumTv.setVisibility(View.INVISIBLE);
        }

        // getLastMessage is read only when the conversation holds at least one message.
        if (conversation.getMsgCount() != 0) {
            EMMessage lastMessage = conversation.getLastMessage();
            holder.messageTv.setText(SmileUtils.getSmiledText(getContext(), getMessageDigest(lastMessage, getContext())),
                    TextView.BufferType.SPANNABLE);
            // getMsgTime is used as epoch milliseconds, which is what the Date constructor takes.
            holder.timeTv.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
            // show the failure marker only for sent messages that failed
            if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
                holder.msgStateIv.setVisibility(View.VISIBLE);
            } else {
                holder.msgStateIv.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * Builds the digest text shown for the last message, depending on its type.
     */
    private String getMessageDigest(EMMessage message, Context context) {
        String digest = "";
        switch (message.getType()) {
        case LOCATION:
            if (message.direct == EMMessage.Direct.RECEIVE) {
                digest = EasyUtils.getAppResourceString(context, "location_recv");
                // "location_recv" is a format string, and its placeholder is filled with the
                // sender id.
                digest = String.format(digest, message.getFrom());
                return digest;
            } else {
                digest = EasyUtils.getAppResourceString(context, "location_prefix");
            }
            break;
        case IMAGE:
            ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
            digest = EasyUtils.getAppResourceString(context, "picture");
            break;
        case VOICE:
            digest = EasyUtils.getAppResourceString(context, "voice");
            break;
        case VIDEO:
            digest = EasyUtils.getAppResourceString(context, "video");
            break;
        case TXT:
            TextMessageBody txtBody = (TextMessageBody) message.getBody();
            digest = txtBody.getMessage();
            break;
        default:
            System.err.println("error, unknow type");
            return "";
        }

        return digest;
    }

    /**
     * mkdirs also creates missing parent folders. An existing folder is left as it is.
     */
    private void checkDirs(String cachePath) {
        File dirs = new File(cachePath);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
    }

    public void cancelTask() {
        loader.cancelTask();
    }

    /**
     * Keeps the row's child views in the row's tag, so findViewById runs only once per inflated
     * row.
     */
    private static class ViewHolder {
        TextView friendnameTv;
        TextView unreadMsgNumTv;
        TextView messageTv;
        TextView timeTv;
        ImageView avatarIv;
        ImageView msgStateIv;
        RelativeLayout msgItemRl;
    }
}
