/*
 * Shows a chat with a proprietor as rows of ChatMessage. Each row uses one of four layouts, chosen
 * from launchStatus (1 received, 2 sent) and contentType (0 text, 1 picture). getView builds or
 * reuses a row through ViewHolder, then fills in the avatar, then either the text with smileys or
 * the picture thumbnail, and shows a timestamp when the previous message is not close in time.
 * Remote images go through the async loader, which finds the URL in the view's tag. The user's own
 * avatar is read from a local file when that file exists.
 */
package cn.gardalio.yofangmobile.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gardalio.server.model.ChatMessage;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ShowBigImageFromWebActivity;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.SmileUtils;

import com.easemob.chat.EMConversation;
import com.easemob.util.DateUtils;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 业主聊天适配器
 * 
 */
public class MessageOfProprietorAdapter extends BaseAdapter {
	private static final String TAG = "msg";

	private String username;
	private LayoutInflater inflater;
	private List<ChatMessage> chatMessages;
	private EMConversation conversation;
	private Context context;
	private SharedPreferences sp;
	private Activity activity;
	private String smallHeadPic;
	private String userId;
	private Map<String, FriendInfo> contactList;
	private AsyncImageLruCacheLoader loader;
	private Bitmap defaultHeadPic;
	private Bitmap defaultPic;
	private File file;
	private String customerName;

	public MessageOfProprietorAdapter(Context context,
			List<ChatMessage> chatMessages, Handler handler,
			String smallHeadPic, String customerName) {
		this.context = context;
		this.chatMessages = chatMessages;
		this.smallHeadPic = smallHeadPic;
		this.customerName = customerName;
		inflater = LayoutInflater.from(context);
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		activity = (Activity) context;
		sp = context.getSharedPreferences("yf_userinfo_preferences",
				Context.MODE_PRIVATE);
		// The stored user id names the folder of the user's own avatar file, which is built below.
		userId = sp.getString("id", "");
		String cachePath = CommonUtils.getCachePicPath(context) + "/headpic";
		checkDirs(cachePath);
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, cachePath);
		defaultHeadPic = ImageUtils.getBitmapFromResource(context,
				R.drawable.yf_default_avatar, ImageUtils.RGB_565, true, 0);
		defaultPic = ImageUtils.getBitmapFromResource(context,
				R.drawable.yf_default_list_img, ImageUtils.RGB_565, true, 0);
		// The path is built once, but getView checks whether the file exists on every sent-message
		// bind. A file saved later is therefore picked up without creating a new adapter.
		file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/yofangmobile/picture/myhead/"
				+ userId
				+ "/Img_myheadpic.jpg");

	}

	public int getCount() {
		return chatMessages.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		return chatMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取item类型数
	 */
	@Override
	public int getViewTypeCount() {
		// Matches the four types, 0 to 3, that getItemViewType returns.
		return 4;
	}

	private View createViewByMessage(int index) {
		// Uses the same type numbers as getItemViewType; -1 falls to the default branch and gets
		// the received text layout.
		int item = getItemViewType(index);
		View view;
		switch (item) {
		case 0:
			view = inflater.inflate(R.layout.yf_row_received_message, null);
			break;
		case 1:
			view = inflater.inflate(R.layout.yf_row_sent_message, null);
			break;
		case 2:
			view = inflater.inflate(R.layout.yf_row_received_picture, null);
			break;
		case 3:
			view = inflater.inflate(R.layout.yf_row_sent_picture, null);
			break;
		default:
			view = inflater.inflate(R.layout.yf_row_received_message, null);
			break;
		}
		return view;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage message = getItem(position);
		// Launch 1 with content 0 gives 0, 2 with 0 gives 1, 1 with 1 gives 2, and 2 with 1 gives
		// 3. Any other pair returns -1, which equals Adapter.IGNORE_ITEM_VIEW_TYPE, so the list
		// does not recycle such rows.
		if (message.getLaunchStatus() == 1 && message.getContentType() == 0) {
			return 0;
		} else if (message.getLaunchStatus() == 2
				&& message.getContentType() == 0) {
			return 1;
		} else if (message.getLaunchStatus() == 1
				&& message.getContentType() == 1) {
			return 2;
		} else if (message.getLaunchStatus() == 2
				&& message.getContentType() == 1) {
			return 3;
		}
		return -1;
	}

	@SuppressLint({ "NewApi", "CutPasteId" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMessage message = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A recycled view only ever comes from a row of the same type. The holder built here
			// therefore always matches the layout that the rest of getView binds.
			convertView = createViewByMessage(position);
			if (message.getContentType() == 0) {
				holder.staus_iv = (ImageView) convertView
						.findViewById(R.id.msg_status);
				holder.head_iv = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				holder.tv_userId = (TextView) convertView
						.findViewById(R.id.tv_userid);
				convertView.setTag(holder);
			} else if (message.getContentType() == 1) {
				holder.iv = ((ImageView) convertView
						.findViewById(R.id.iv_sendPicture));
				holder.head_iv = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) convertView
						.findViewById(R.id.percentage);
				holder.pb = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				holder.staus_iv = (ImageView) convertView
						.findViewById(R.id.msg_status);
				holder.tv_userId = (TextView) convertView
						.findViewById(R.id.tv_userid);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Sent picture rows hide the percentage label, the status icon and the progress bar.
		if (getItemViewType(position) == 3) {
			holder.tv.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.GONE);
			holder.pb.setVisibility(View.GONE);
		}
		switch (message.getLaunchStatus()) {
		case 1:
			// A received message shows the other party's avatar URL, which was given to the
			// constructor.
			holder.head_iv.setTag(smallHeadPic);
			loader.loadBitmap(holder.head_iv, defaultHeadPic);
			break;
		case 2:
			// Own messages show the local avatar file, decoded on the spot. Without that file they
			// fall back to the URL stored under "smallpath", loaded through the loader.
			if (file.exists()) {
				holder.head_iv.setImageBitmap(ImageUtils.getBitmapFromSDcard(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/yofangmobile/picture/myhead/"
								+ userId
								+ "/Img_myheadpic.jpg", ImageUtils.RGB_565, true, 0));
			} else {
				holder.head_iv.setTag(sp.getString("smallpath", ""));
				loader.loadBitmap(holder.head_iv, defaultHeadPic);
			}
			break;
		}
		switch (message.getContentType()) {
		case 0:
			// Null or empty content clears the text; otherwise a recycled row would keep showing
			// its previous message.
			if (StringUtils.isEmpty(message.getContent())) {
				holder.tv.setText("");
			} else {
				Spannable span = SmileUtils.getSmiledText(context,
						message.getContent());
				// 设置内容
				holder.tv.setText(span, TextView.BufferType.SPANNABLE);
			}
			break;
		case 1:
			final Map<String, String> pic = message.getPic();
			// A picture row without pic map entries shows the default picture and opens nothing. The thumbnail comes from
			// "recomendUrl", and a click opens "bigUrl" full size. The listener is set again on
			// each bind so it holds this row's URL.
			if (pic != null && pic.size() > 0) {
				String recomendUrl = pic.get("recomendUrl");
				final String bigUrl = pic.get("bigUrl");
				holder.iv.setTag(recomendUrl);
				loader.loadBitmap(holder.iv, defaultPic);

				holder.iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ShowBigImageFromWebActivity.class);
						intent.putExtra("bigUrl", bigUrl);
						context.startActivity(intent);
					}
				});
			} else {
				holder.iv.setTag(null);
				holder.iv.setImageBitmap(defaultPic);
				holder.iv.setOnClickListener(null);
			}
			break;
		}
		TextView timestamp = (TextView) convertView
				.findViewById(R.id.timestamp);
		// The first row always shows its time. A later row shows it only when
		// DateUtils.isCloseEnough finds it not close to the previous message, so a run of quick
		// messages shares one header.
		if (position == 0) {
			timestamp.setText(DateUtils.getTimestampString(new Date(
					message.getCreateDateLong())));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			// 两条消息时间离得如果稍长，显示时间
			if (DateUtils.isCloseEnough(message.getCreateDateLong(),
					chatMessages.get(position - 1).getCreateDateLong())) {
				timestamp.setVisibility(View.GONE);
			} else {
				timestamp.setText(DateUtils.getTimestampString(new Date(
						message.getCreateDateLong())));
				timestamp.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * getView fills only pb, staus_iv, iv, head_iv, tv and tv_userId. tv holds the chat text in
	 * text rows and the percentage label in picture rows.
	 */
	public static class ViewHolder {
		ProgressBar pb;
		ImageView staus_iv;
		ImageView iv;
		ImageView head_iv;
		TextView tv;
		TextView tv_ack;
		TextView tv_userId;
		LinearLayout container_status_btn;
		ImageView iv_read_status;
		ImageView playBtn;
		TextView timeLength;
		TextView size;
	}

	/**
	 * Creates the avatar cache directory and its parents when missing; the mkdirs result is not
	 * checked.
	 */
	private void checkDirs(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public void cancelTask() {
		loader.cancelTask();
	}

}
