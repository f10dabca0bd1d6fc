/*
 * Shows friend-invitation and notification messages as list rows, one per InviteMessage, and lets
 * the user accept a pending invitation from its row. getView fills a recycled row in two steps.
 * First it sets the name and reason, taken from the message's reason text split on "+", or from
 * the stored friend record when there is no reason. Then the message status sets the reason text
 * and the button's label, visibility and enabled state. Tapping the button on an invited row runs
 * acceptInvitation, which calls the chat SDK on a background thread. On the UI thread it then
 * marks the message agreed, writes the status to the message table and disables the button, so the
 * context must be an Activity.
 */
package cn.gardalio.yofangmobile.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.db.dao.FriendInfoDao;
import cn.gardalio.yofangmobile.db.dao.InviteMessgeDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.domain.InviteMessage;
import cn.gardalio.yofangmobile.domain.InviteMessage.InviteMesageStatus;

import com.easemob.chat.EMChatManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 申请与通知消息adapter
 * 
 */
public class NewFriendsMsgAdapter1 extends ArrayAdapter<InviteMessage> {

	/**
	 * Used to inflate rows and build the progress dialog, and cast to Activity so background
	 * results can be posted with runOnUiThread.
	 */
	private Context context;
	/**
	 * Invite message table access; acceptInvitation writes the new status through it, keyed by
	 * message id.
	 */
	private InviteMessgeDao messgeDao;
	/**
	 * Lets a row show a sender's stored nickname instead of the raw sender id.
	 */
	private FriendInfoDao friendInfoDao;
	
	public NewFriendsMsgAdapter1(Context context, int textViewResourceId, List<InviteMessage> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		messgeDao = new InviteMessgeDao(context);
		friendInfoDao = new FriendInfoDao(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder;
		if (convertView == null) {
			holder = new ViewHolder1();
			convertView = View.inflate(context, R.layout.yf_row_invite_msg_item, null);
			holder.avatorImgIv = (ImageView) convertView.findViewById(R.id.yf_avatar_img_iv);
			holder.reasonTv = (TextView) convertView.findViewById(R.id.yf_reason_tv);
			holder.newFriendNameTv = (TextView) convertView.findViewById(R.id.yf_newfriend_name_tv);
			holder.userStateBtn = (Button) convertView.findViewById(R.id.yf_user_state_btn);
			// Kept because AGREED and REFUSED rows clear the background to null; when a recycled
			// row later binds an invited message, this drawable puts it back.
			holder.userStateBtnBg = holder.userStateBtn.getBackground();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}

		final InviteMessage msg = getItem(position);
		if (msg != null) {
			// Without a reason, the name comes from the stored friend's nick, or the sender id
			// when no friend record exists, and the reason line is blanked.
			if (msg.getReason() == null) {
				holder.reasonTv.setText("");
				FriendInfo friendInfo = friendInfoDao.getFriendInfoById(msg.getFrom());
				if (friendInfo != null) {
					holder.newFriendNameTv.setText(friendInfo.getNick());
				} else {
					holder.newFriendNameTv.setText(msg.getFrom());
				}
			} else {
				
				// Splits on a literal plus. For example, "Tom+hello" gives name "Tom" and reason
				// "hello", while "Tom" alone gives only a name; with two plus signs, text after
				// the second is not shown.
				String[] strs = msg.getReason().split("\\+");
				if(strs.length == 1) {
					holder.newFriendNameTv.setText(strs[0]);
					holder.reasonTv.setText("");
				} else {
					holder.newFriendNameTv.setText(strs[0]);
					holder.reasonTv.setText(strs[1]);
				}
			}

			// Status text overrides any reason text set above; here the button is hidden.
			if (msg.getStatus() == InviteMesageStatus.BEAGREED) {
				holder.userStateBtn.setVisibility(View.INVISIBLE);
				holder.reasonTv.setText("已同意你的好友请求");
			} else if (msg.getStatus() == InviteMesageStatus.BEINVITEED) {
				// Every button property is reset because the recycled row may have been hidden,
				// disabled or stripped of its background by an earlier binding.
				holder.userStateBtn.setVisibility(View.VISIBLE);
				holder.userStateBtn.setText("同意");
				holder.userStateBtn.setBackgroundDrawable(holder.userStateBtnBg);
				holder.userStateBtn.setEnabled(true);
				// The default request text is used only when the reason part is blank after
				// trimming.
				if (StringUtils.isEmpty(holder.reasonTv.getText().toString().trim())) {
					holder.reasonTv.setText("请求加你为好友");
				}
				final ViewHolder1 holder1 = holder;
				// The listener is replaced on each bind, so it always refers to this row's current
				// message.
				holder.userStateBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						acceptInvitation(holder1.userStateBtn, msg);
					}
				});
			} else if (msg.getStatus() == InviteMesageStatus.AGREED) {
				// The button turns into a plain label: no background and not clickable.
				holder.userStateBtn.setText("已同意");
				holder.userStateBtn.setBackgroundDrawable(null);
				holder.userStateBtn.setEnabled(false);
			} else if (msg.getStatus() == InviteMesageStatus.REFUSED) {
				holder.userStateBtn.setText("已拒绝");
				holder.userStateBtn.setBackgroundDrawable(null);
				holder.userStateBtn.setEnabled(false);
			}
		}

		return convertView;
	}

	/**
	 * 同意好友请求
	 * 
	 * @param button
	 * @param msg
	 */
	private void acceptInvitation(final Button button, final InviteMessage msg) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在添加...");
		// The dialog stays up until the success or failure callback dismisses it.
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The SDK accept call runs off the main thread; all view and database work is posted back
		// with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用sdk的同意方法
					EMChatManager.getInstance().acceptInvitation(msg.getFrom());
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							button.setText("已同意");
							// The status is changed on the same object the adapter holds, so the
							// next getView for this row shows the agreed state.
							msg.setStatus(InviteMesageStatus.AGREED);
							// 更新db
							ContentValues values = new ContentValues();
							// Stored as the enum's ordinal, so reordering InviteMesageStatus
							// constants would change what saved rows mean.
							values.put("status", msg.getStatus().ordinal());
							messgeDao.updateMessage(msg.getId(), values);
							button.setBackgroundDrawable(null);
							button.setEnabled(false);
						}
					});

				} catch (final Exception e) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(context, "添加失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Views for one row plus the button's original background, stored in the row's tag.
	 */
	private static class ViewHolder1 {
		ImageView avatorImgIv;
		TextView reasonTv;
		TextView newFriendNameTv;
		Button userStateBtn;
		Drawable userStateBtnBg;
	}

}
