/*
 * Lists the user's Cooperation listings. Each row shows title, house-type label, commission, price
 * with unit, area, rooms, relative fetch date and a type icon, plus push and care counts and a
 * group-chat button when a PushHistory is attached. Touch, click and long-click handling comes
 * through listener wrappers from ListDeleteBaseAdapter. The row whose position equals the
 * inherited mLastPosition shows its delete button with a slide-in animation. Deletion starts from
 * that button or from a long-press popup and sends the id through a CooperationEngine on a
 * MyHttpTask. On success the row plays a push-out animation, and only when it ends is the item
 * removed from the list, mLastPosition reset to -1 and the adapter refreshed.
 */
package cn.gardalio.yofangmobile.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.server.model.PushHistory;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ChatActivity;
import cn.gardalio.yofangmobile.activity.CooperationInfoActivity208;
import cn.gardalio.yofangmobile.activity.MyCooperationListActivity;
import cn.gardalio.yofangmobile.engine.CooperationEngine;
import cn.gardalio.yofangmobile.engine.CooperationEngineImpl;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("UseValueOf")
public class MyCooperationItemAdapter extends ListDeleteBaseAdapter {

	private Context context;
	/**
	 * The caller's list instance itself is kept, so the removals done after a delete also change
	 * the list the caller holds.
	 */
	private List<Cooperation> list;
	private ViewHolder holder;
	/**
	 * Loaded once and restarted on whichever row currently shows its delete button.
	 */
	private Animation animationDeleteBtn;
	/**
	 * One engine serves every delete from this adapter; success or failure is read from its
	 * getErrorCode and getErrorMessage after each request, not from a return value.
	 */
	CooperationEngine impl = new CooperationEngineImpl();

	public MyCooperationItemAdapter(Context context, List<Cooperation> mCooperations) {
		this.context = context;
		list = mCooperations;
		// startPoint and endPoint are inherited from ListDeleteBaseAdapter and must exist before
		// rows are bound.
		this.startPoint = new Point();
		this.endPoint = new Point();
		// 获取加载动画
		animationDeleteBtn = AnimationUtils.loadAnimation(context,R.anim.button_show_pullin_right);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Cooperation getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row is inflated and searched for its children; recycled rows get the holder
		// back from their tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yf_push_history_item,
					null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.commission = (TextView) convertView.findViewById(R.id.commission);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.priceUnit = (TextView) convertView.findViewById(R.id.priceUnit);
			holder.square = (TextView) convertView.findViewById(R.id.square);
			holder.room = (TextView) convertView.findViewById(R.id.room);
			holder.fetchDate = (TextView) convertView.findViewById(R.id.fetchDate);
			holder.pushNum = (TextView) convertView.findViewById(R.id.push_num);
			holder.careNum = (TextView) convertView.findViewById(R.id.care_num);
			holder.groupChat = (TextView) convertView.findViewById(R.id.group_chat);
			holder.delete_layout = (RelativeLayout) convertView.findViewById(R.id.test_delete_layout);
			holder.delete = (TextView) convertView.findViewById(R.id.test_delete_btn);
			holder.linearlayout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
			holder.pushItemLinearLayout = (LinearLayout) convertView.findViewById(R.id.pushItem);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Cooperation coop = getItem(position);
		final String group_em_Id=coop.getGroup_em_Id();
		String title =coop.getTitle();
		// Null, empty or whitespace-only titles are replaced with placeholder text.
		if(StringUtils.isBlank(title)){
			title = "暂无数据";
		}
		holder.title.setText(title);
		
		// Each optional view is set both to VISIBLE and to GONE in its branches, because a
		// recycled row would otherwise keep the previous listing's visibility.
		if(StringUtils.isBlank(coop.getHouseTypeTypeStr())){
			holder.type.setVisibility(View.GONE);
		}else{
			holder.type.setText(coop.getHouseTypeTypeStr());
			holder.type.setVisibility(View.VISIBLE);
		}
		
		String yongjin = coop.getYongjin();
		if(StringUtils.isBlank(yongjin)){
			holder.commission.setVisibility(View.GONE);
		}else{
			holder.commission.setText("佣金"+yongjin);
			holder.commission.setVisibility(View.VISIBLE);
		}
		
		// A price of zero hides both price and unit; a fractional part is kept.
		double price = coop.getPrice();
		String priceUnit = "";
		
		// A null or blank unit is shown as an empty string, never as null.
		if(StringUtils.isBlank(coop.getPriceUnit())){
			priceUnit = "";
		}else{
			priceUnit = coop.getPriceUnit();			
		}

		if(price == 0){
			holder.price.setVisibility(View.GONE);
			holder.priceUnit.setVisibility(View.GONE);
		}else{
			// Going through String.valueOf avoids the long binary expansion that new
			// BigDecimal(double) gives. For example 120.50 becomes "120.5", and 100.0 becomes
			// "100.0", then 1E+2 after stripTrailingZeros, then "100" from toPlainString.
			holder.price.setText(new BigDecimal(String.valueOf(coop.getPrice())).stripTrailingZeros().toPlainString());
			holder.priceUnit.setText(priceUnit);
			holder.price.setVisibility(View.VISIBLE);
			holder.priceUnit.setVisibility(View.VISIBLE);
		}
		
		int square = coop.getSquare();
		// Zero or negative areas hide the view; a positive one is shown with a square-metre
		// suffix.
		if(square > 0){
			holder.square.setText(String.valueOf(square)+"㎡");
			holder.square.setVisibility(View.VISIBLE);
		}else{
			holder.square.setVisibility(View.GONE);
		}
		
		int rooms = coop.getRooms();
		if(rooms > 0){
			holder.room.setText(String.valueOf(rooms)+"室");
			holder.room.setVisibility(View.VISIBLE);
		}else{
			holder.room.setVisibility(View.GONE);
		}
		
		// getFetchDate is treated as epoch milliseconds and shown as a relative time.
		holder.fetchDate.setText(DateUtil.since(new Date(coop.getFetchDate())));
		
		// Types 3, 6 and 7 each have their own icon; 8 and any other value share the same fallback
		// icon.
		switch(coop.getHouseType()){
			case 3 :
				holder.image.setImageResource(R.drawable.yf_project_tab_dialog_webresource);
				break;
			case 6 :
				//商业
				holder.image.setImageResource(R.drawable.yf_project_tab_dialog_shop);
				break;
			case 7 :
				//写字楼
				holder.image.setImageResource(R.drawable.yf_project_tab_dialog_office);
				break;
			case 8 :
				//其他
				holder.image.setImageResource(R.drawable.yf_project_tab_dialog_else);
				break;
			default:
				holder.image.setImageResource(R.drawable.yf_project_tab_dialog_else);
				break;
		}
		
		// The push section is hidden first and shown again further down only when this listing has
		// a PushHistory, so a recycled row never shows stale counts.
		holder.pushItemLinearLayout.setVisibility(View.GONE);
		holder.pushNum.setVisibility(View.GONE);
		holder.careNum.setVisibility(View.GONE);
		holder.groupChat.setVisibility(View.GONE);
		final PushHistory pushHistory=coop.getPushHistory();
		// 这里是删除文本框的显隐
		final int clickPosition = position; // 获取当前的ID
		// Final copies let the listeners below use the position; view is the row's main layout,
		// which is the one animated out after a delete.
		final int finalPosition = position;
		final View view = holder.linearlayout;
		// Only the row at mLastPosition shows its delete button; every other row keeps the space
		// INVISIBLE rather than GONE.
		if (clickPosition == mLastPosition) {
			holder.delete_layout.setVisibility(View.VISIBLE);
			holder.delete.startAnimation(animationDeleteBtn);

		} else {
			holder.delete_layout.setVisibility(View.INVISIBLE);
		}

		holder.delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The item is looked up when the button is clicked, so it is whatever sits at this
				// position at that moment.
				final Cooperation item = list.get(clickPosition);
				PromptManager.showProgressDialog(context,"正在删除。。。");
				new MyHttpTask<Object>(context){
	
					@Override
					protected Object doInBackground(Object... params) {
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("id",item.getId());
						try {
							// Exceptions are printed and swallowed here, so the outcome is judged
							// only by the engine's error code in onPostExecute.
							impl.deleteCooperation(requestDataMap,context);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
					
					protected void onPostExecute(Object result) {
						// Closes the progress dialog opened before the task started, whether or
						// not the delete succeeded.
						PromptManager.closeProgressDialog();
						if(impl.getErrorCode()!=0){
							PromptManager.showErrorDialog(context,impl.getErrorMessage(),false);
						}else{
							// 开启view动画
							final Animation rowAnimation = AnimationUtils.loadAnimation(context,R.anim.item_delete_pushout_right);
							view.startAnimation(rowAnimation);
							// 监听动画状态
							rowAnimation.setAnimationListener(new AnimationListener() {
								public void onAnimationStart(Animation animation) {
								}
								public void onAnimationRepeat(Animation animation) {
									
								}
								// 删除动画结束后，删除数据
								public void onAnimationEnd(Animation animation) {
									// Removal is by object, not by index, so the right listing
									// goes even if positions changed while the animation ran.
									list.remove(item);
									// Resetting to -1 means no row shows a delete button after the
									// refresh.
									mLastPosition = -1;
									notifyDataSetChanged();
								}
							});
						}
						super.onPostExecute(result);
					}					
					
				}.executeProxy();
				
			}
		});

		// The base class's touch listener is built with this row's position.
		holder.linearlayout.setOnTouchListener(new ListDeleteOnTouchListener(finalPosition));
		
		holder.linearlayout.setOnClickListener(new ListDeleteOnClickListener(new ClickCallBack() {
			public void onClickCallBack(View view) {
				//第一步打开一个详情的界面
				Intent intent = new Intent(context,CooperationInfoActivity208.class);
				// Push-related extras are added only when a PushHistory exists; the detail screen
				// always gets the listing id and the isMySelf flag.
				if(pushHistory != null){
					String sendUserId = pushHistory.getSendUserId();
					int messageType = pushHistory.getMessageType();
					String xiaoqu = pushHistory.getXiaoqu();
					String groupId = pushHistory.getGroupId();
					String pushHistoryId=pushHistory.getMessageId();
					intent.putExtra("pushHistoryId", pushHistoryId);
					intent.putExtra("sendUserId", sendUserId);
					intent.putExtra("messageType", messageType);
					intent.putExtra("xiaoqu", xiaoqu);
					intent.putExtra("groupId", groupId);
					intent.putExtra("group_em_Id", group_em_Id);
				}
				// The id is read from the list at click time, not from the coop captured while
				// binding.
				intent.putExtra("cooperationHouseId", list.get(clickPosition).getId());
				intent.putExtra("isMySelf", true);
				context.startActivity(intent);
			}
		}));
		
		holder.linearlayout.setOnLongClickListener(new ListDeleteOnLongClickListener(new LongClickCallBack() {
			@Override
			public void onLongClickCallBack(View view) {
				// The popup is placed relative to the long-pressed view, and its delete acts on
				// the position captured while binding.
				initPop(view, clickPosition);
			}
		}));		
		
		if(pushHistory != null){
			holder.pushItemLinearLayout.setVisibility(View.VISIBLE);
			int pushNum = pushHistory.getPushNum();
			holder.pushNum.setText(String.valueOf(pushNum));
			holder.pushNum.setVisibility(View.VISIBLE);
			int careNum = pushHistory.getCareNum();
			holder.careNum.setText(String.valueOf(careNum));
			holder.careNum.setVisibility(View.VISIBLE);
			holder.groupChat.setVisibility(View.VISIBLE);
			// The PushHistory is stored on the button's tag as well.
			holder.groupChat.setTag(pushHistory);
			holder.groupChat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// An empty or null group id only shows a toast.
					if (StringUtils.isNotEmpty(group_em_Id)) {
						// A null local group means the user must first join. The server lookup and
						// the join run on a new thread, with members-only groups getting a join
						// application and others a direct join.
						if (EMGroupManager.getInstance().getGroup(group_em_Id) == null) {
							final ProgressDialog pd = new ProgressDialog(context);
							pd.setMessage("正在发送请求...");
							pd.setCanceledOnTouchOutside(false);
							pd.show();
							new Thread(new Runnable() {
								public void run() {
									try {
										EMGroup group = EMGroupManager.getInstance().getGroupFromServer(group_em_Id);
										if (group.isMembersOnly()) {
											EMGroupManager.getInstance().applyJoinToGroup(group_em_Id,"申请加入");
										} else {
											EMGroupManager.getInstance().joinGroup(group_em_Id);
										}
										// Results are posted through the static
										// MyCooperationListActivity.instance, which must be set
										// while this adapter is in use.
										MyCooperationListActivity.instance
												.runOnUiThread(new Runnable() {
													public void run() {
														pd.dismiss();
														PromptManager.showToast(context, "加入群聊成功");
													}
												});

									} catch (final EaseMobException e) {
										MyCooperationListActivity.instance
												.runOnUiThread(new Runnable() {
													public void run() {
														pd.dismiss();
														PromptManager.showToast(context, "加入群聊失败："+ e.getMessage());
													}
												});
									}
								}
							}).start();
						} else {
							// 已在群中，直接启动聊天页面
							Intent intent = new Intent(context,ChatActivity.class);
							// Chat type 2 together with the group id opens ChatActivity for a
							// group already present locally.
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", group_em_Id);
							context.startActivity(intent);
						}
					} else {
						PromptManager.showToast(context, "该区域暂无专题群");
					}
				}
			});
		}
		
		return convertView;
	}
	
	   // 用于初始化popupWindow
    private PopupWindow pw;
    private void initPop(final View v, final int position) {
        // 获取布局文件
        LinearLayout pv = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.yf_item_popup_popupwindow, null);
        TextView collectTv = (TextView) pv.findViewById(R.id.yf_item_popup_collect_tv);
        // The collect option is hidden, so the popup offers only delete.
        collectTv.setVisibility(View.GONE);
        TextView deleteTv = (TextView) pv.findViewById(R.id.yf_item_popup_delete_tv);

        pw = new PopupWindow(context);
        // A background drawable is set together with outside-touchable and focusable so touches
        // outside close the popup.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setContentView(pv);
        pw.setWidth(LayoutParams.WRAP_CONTENT);
        pw.setHeight(LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);

        // For example, with the row's top at y = 800 and measured content of 120 pixels, the popup
        // is shown at y = 800 - 120 - 30 = 650.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The height is WRAP_CONTENT, so the measured height of the content puts the popup's
        // bottom 30 pixels above the row top, centred horizontally.
        pv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        pw.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1]
                - pv.getMeasuredHeight() - 30);

        deleteTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clickedView) {
            	
				// Looked up when delete is clicked, using the position captured when the popup was
				// opened.
				final Cooperation item = list.get(position);
				PromptManager.showProgressDialog(context,"正在删除。。。");
				new MyHttpTask<Object>(context){
	
					@Override
					protected Object doInBackground(Object... params) {
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("id",item.getId());
						try {
							impl.deleteCooperation(requestDataMap,context);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
					
					protected void onPostExecute(Object result) {
						PromptManager.closeProgressDialog();
						if(impl.getErrorCode()!=0){
							PromptManager.showErrorDialog(context,impl.getErrorMessage(),false);
						}else{
							// 开启view动画
							final Animation rowAnimation = AnimationUtils.loadAnimation(context,R.anim.item_delete_pushout_right);
							// The animation runs on the long-pressed view passed to initPop.
							v.startAnimation(rowAnimation);
							// 监听动画状态
							rowAnimation.setAnimationListener(new AnimationListener() {
								public void onAnimationStart(Animation animation) {
								}
								public void onAnimationRepeat(Animation animation) {
									
								}
								// 删除动画结束后，删除数据
								public void onAnimationEnd(Animation animation) {
									list.remove(item);
									mLastPosition = -1;
									notifyDataSetChanged();
								}
							});
						}
						super.onPostExecute(result);
					}					
					
				}.executeProxy();
				
                // The popup closes right after the request is started, without waiting for its
                // result.
                pw.dismiss();
            }
        });

        collectTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clickedView) {
            }
        });
    }

	/**
	 * Caches each row's child views so rebinding does not search the layout again.
	 */
	class ViewHolder {
		
		ImageView image;
		TextView title;
		TextView type;
		TextView commission;
		TextView price;
		TextView priceUnit;
		TextView square;
		TextView room;
		TextView fetchDate;
		TextView pushNum;
		TextView careNum;
		TextView groupChat;
		
		TextView delete;
		
		RelativeLayout delete_layout;
		RelativeLayout linearlayout;
		LinearLayout pushItemLinearLayout;
	}
}
