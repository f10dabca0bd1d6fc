/*
 * Lists incoming friend requests and group join requests. Each InviteMessage row shows avatar,
 * name, reason, an optional group name and an action button whose look follows the message status.
 * Pending messages get an enabled 同意 button that calls acceptInvitation. It accepts through the
 * Easemob SDK on a worker thread, starts a task that fetches and stores the group's details, then
 * on the UI thread marks the message AGREED in memory and through InviteMessgeDao. Avatars load
 * through the AsyncImageLruCacheLoader, which is set to a headpic subfolder of the picture cache.
 */
package cn.gardalio.yofangmobile.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardalio.server.model.ClientGroup;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.db.dao.GroupsDao;
import cn.gardalio.yofangmobile.db.dao.InviteMessgeDao;
import cn.gardalio.yofangmobile.domain.InviteMessage;
import cn.gardalio.yofangmobile.engine.GroupEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友请求（申请加群请求和接受加群请求）
 * 
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {
	public static final String TAG = "[NewFriendsMsgAdapter]-->";
	private Context context;
	private InviteMessgeDao messgeDao;
	private AsyncImageLruCacheLoader loader;
	private Bitmap defaultHeadPic;

	public NewFriendsMsgAdapter(final Context context, final int textViewResourceId,
	        final List<InviteMessage> objects, Handler handler) {
		super(context, textViewResourceId, objects);
		this.context = context;
		messgeDao = new InviteMessgeDao(context);
		// Avatars are cached under the headpic subfolder of the general picture cache path.
		String cacheHeadPicPath = new StringBuilder(String.valueOf(CommonUtils.getCachePicPath(context))).append("/headpic").toString();
		loader = AsyncImageLruCacheLoader.getInstance();
        loader.setHandlerAndCachePath(handler, cacheHeadPicPath);
        defaultHeadPic = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_avatar, ImageUtils.RGB_565, true, 0);
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.yf_row_invite_msg_item, null);
			holder.avatorImgIv = (ImageView) convertView.findViewById(R.id.yf_avatar_img_iv);
			holder.reasonTv = (TextView) convertView.findViewById(R.id.yf_reason_tv);
			holder.newFriendNameTv = (TextView) convertView.findViewById(R.id.yf_newfriend_name_tv);
			holder.userStateBtn = (Button) convertView.findViewById(R.id.yf_user_state_btn);
			// The original background is kept because the AGREED and REFUSED branches clear it;
			// pending rows put it back, so a recycled button regains its normal look.
			holder.userStateBtnBg = holder.userStateBtn.getBackground();
			holder.groupContainer = (LinearLayout) convertView.findViewById(R.id.yf_group_ll);
			holder.groupname = (TextView) convertView.findViewById(R.id.yf_groupName_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final InviteMessage msg = getItem(position);
		if (msg != null) {
			// A non-null group id marks a group message and shows the group name line.
			if(msg.getGroupId() != null){ // 显示群聊提示
				holder.groupContainer.setVisibility(View.VISIBLE);
				holder.groupname.setText(msg.getGroupName());
		    }else {
		        holder.groupContainer.setVisibility(View.GONE);
		    }
			holder.reasonTv.setText(msg.getReason());
			
			holder.newFriendNameTv.setText(msg.getRealName());

			// BEAGREED hides the button while keeping its space, and overrides the reason text set
			// just above.
			if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {
			    holder.userStateBtn.setVisibility(View.INVISIBLE);
				holder.reasonTv.setText("已同意你的好友请求");
			} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED || msg.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) {
			    holder.userStateBtn.setVisibility(View.VISIBLE);
			    holder.userStateBtn.setText("同意");
			    holder.userStateBtn.setBackgroundDrawable(holder.userStateBtnBg);
			    holder.userStateBtn.setEnabled(true);
			    // Default reasons differ: an invitation gets 请求加你为好友 only when its reason is null,
			    // while an application gets 申请加入群 plus the group name when its reason is null or
			    // empty.
			    if(msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED){
    				if (msg.getReason() == null) {
    				    holder.reasonTv.setText("请求加你为好友");
    				}
			    }
				else{
				    if(TextUtils.isEmpty(msg.getReason())){
    					holder.reasonTv.setText("申请加入群："+msg.getGroupName());
				    }
					
				}
				// A new listener is set on every bind of a pending row, so a recycled button
				// always accepts the message at this position.
				holder.userStateBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					    acceptInvitation(holder.userStateBtn, msg);
					}
				});
			} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
				// Finished states show a flat, disabled button with a status label.
				holder.userStateBtn.setVisibility(View.VISIBLE);
				holder.userStateBtn.setText("已同意");
				holder.userStateBtn.setBackgroundDrawable(null);
				holder.userStateBtn.setEnabled(false);
			} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) {
				holder.userStateBtn.setVisibility(View.VISIBLE);
				holder.userStateBtn.setText("已拒绝");
				holder.userStateBtn.setBackgroundDrawable(null);
				holder.userStateBtn.setEnabled(false);
			}
			// The avatar tag is set to the message's head picture value before loadBitmap runs.
			holder.avatorImgIv.setTag(msg.getHeadPic());
            loader.loadBitmap(holder.avatorImgIv, defaultHeadPic);
		}

		return convertView;
	}

	private void acceptInvitation(final Button button, final InviteMessage msg) {
		// The dialog cannot be closed by touching outside it; the worker thread dismisses it on
		// both success and failure.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在添加...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				// A null group id means a friend request, otherwise a group application; if the
				// accept call throws, the group refresh and the success update are skipped and the
				// catch reports the error.
				try {
					// 调用sdk的同意方法
					if (msg.getGroupId() == null) // 同意好友请求
						EMChatManager.getInstance().acceptInvitation(msg.getFrom());
					else
						// 同意加群申请
						EMGroupManager.getInstance().acceptApplication(msg.getFrom(), msg.getGroupId());
					
					//获取最新的群组信息并保存到本地
					new MyHttpTask<Object>(context){
                        @Override
                        protected Object doInBackground(Object... params) {
                            GroupEngineImpl groupEngineImpl = new GroupEngineImpl();
                            Map<String,String> requestDataMap = new HashMap<String,String>();
                            requestDataMap.put("isHuanxin","true");
                            requestDataMap.put("group_em_Id",msg.getGroupId());
                            groupEngineImpl.getGroupByGroupId(requestDataMap,context);
                            // Results are copied into the task's own fields so onPostExecute can
                            // read them after the background work ends.
                            errorCode = groupEngineImpl.getErrorCode();
                            errorMessage = groupEngineImpl.getErrorMessage();
                            clientGroup = groupEngineImpl.getClientGroup();
                            return null;
                        }
                        
                        @Override
                        protected void onPostExecute(Object result) {
                            // Only a zero error code together with a returned group writes to the
                            // local groups table; any other outcome is just logged.
                            if(errorCode == 0 && null != clientGroup){
                                GroupsDao groupsDao = new GroupsDao(context);
                                groupsDao.saveOrUpdateGroupInfo(clientGroup);
                            }else{
                                Log.d(TAG,"更新群组信息失败:"+errorMessage);
                            }
                        }
                        private int errorCode;
                        private String errorMessage;
                        private ClientGroup clientGroup;
                    }.executeProxy();
					
					((Activity) context).runOnUiThread(new Runnable() {
						// Posted right after the group task is started, without waiting for it;
						// context must be an Activity for the cast to work.
						public void run() {
							pd.dismiss();
							button.setText("已同意");
							msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
							// 更新db
							ContentValues values = new ContentValues();
							// Stored as the enum ordinal, so the saved number depends on the order
							// of the InviteMesageStatus constants.
							values.put("status", msg.getStatus().ordinal());
							messgeDao.updateMessage(msg.getId(), values);
							button.setBackgroundDrawable(null);
							button.setEnabled(false);

						}
					});
				} catch (final Exception e) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							// On failure the dialog closes and a long toast shows the exception
							// message, while the status and the button stay unchanged.
							pd.dismiss();
							Toast.makeText(context, "添加失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	/**
     * 取消异步任务
     */
	public void cancelTask(){
	    // Stops pending loader work through the loader's own cancelTask.
	    loader.cancelTask();
	}

	/**
	 * Static, so holders keep no reference to the adapter; userStateBtnBg holds the button
	 * background captured at inflate time.
	 */
	private static class ViewHolder {
	    ImageView avatorImgIv;
		TextView reasonTv;
		TextView newFriendNameTv;
		Button userStateBtn;
		Drawable userStateBtnBg;
		LinearLayout groupContainer;
		TextView groupname;
	}

}
