package cn.gardalio.yofangmobile.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.AdvertisementActivity;
import cn.gardalio.yofangmobile.activity.CooperationInfoActivity208;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.activity.MyAppointmentDetailActivity;
import cn.gardalio.yofangmobile.activity.MyAppraiseActivity;
import cn.gardalio.yofangmobile.activity.MyLookHouseActivity;
import cn.gardalio.yofangmobile.activity.MyWebViewActivity;
import cn.gardalio.yofangmobile.activity.OwnerhouseDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectChuzuDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectGuesthousesDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectOfficeDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectShopDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectUsersaleDetailActivity;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.PushMessageDao;
import cn.gardalio.yofangmobile.engine.CooperationEngine;
import cn.gardalio.yofangmobile.engine.CooperationEngineImpl;
import cn.gardalio.yofangmobile.engine.JpushMessageEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PushMessageTypePreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles JPush broadcasts. A received notification is stored with status 1, and opening it sets
 * the stored row to status 2 and starts the screen for its type.
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	// 当前上下文，供createPushCache使用
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// This must be set before createPushCache runs, because that method reads this field
		// rather than taking a context parameter.
		this.context = context;
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			/**
			 * 推送消息接收时候响应动作
			 * 将推送消息入库
			 * 推送消息离线化
			 */
			PushMessage pushMessage = new PushMessage();
			// The message is stored with status 1. If the user later opens it, the matching row is
			// updated to status 2.
			pushMessage.fromNotice(bundle);
			//初始化推送状态
			pushMessage.setStatus(PushMessage.WAIT_READ);
			//消息入库
			new PushMessageDao(context).savePushMessage(pushMessage);
			// This keeps the latest content for each type in preferences. When a notification of
			// that type is opened, the value is reset to an empty string.
			createPushCache(pushMessage.getType(),pushMessage.getContent());
			//当MainActivity存在于任务栈中时，将更新MainActivity中的未读推送个数及未读消息更新标志
			isMainActivityExist(context);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED
				.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			//统计通知打开次数
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
			/**
			 * 推送消息点击之后响应动作
			 * 推送消息入库之已读
			 * 根据推送消息跳转更新对应的界面内容
			 */

			PushMessage pushMessage = new PushMessage();
			pushMessage.fromNotice(bundle);
			// oid is read inside the anonymous task in case 8, so it must stay effectively final.
			String oid = pushMessage.getOid();
			int type = pushMessage.getType();
			//只处理type在1-12之间的推送
			if(type <= 12 && type >= 1){
				String pubDate = pushMessage.getPubDate();
				Map<String,String> attributes = pushMessage.getAttributes();
				// The stored row is matched on oid, type and pubDate together. If no row matches,
				// the status is left unchanged, but navigation below still happens.
				PushMessage getPushMessage = new PushMessageDao(context).get(oid,type,pubDate);
				if (getPushMessage != null) {
					getPushMessage.setStatus(PushMessage.ALREADY_READ);
					new PushMessageDao(context).update(getPushMessage);
					//当MainActivity存在于任务栈中时，将更新MainActivity中的未读推送个数及未读消息更新标志
					isMainActivityExist(context);
				}
				// pushUrl is null when the attribute is absent. Cases 4 and 5 treat null, an empty
				// string and the text "null" all as "no link".
				String pushUrl = attributes.get("pushUrl");
				switch (type) {
					case PushMessage.PUSHMESSAGE_HOUSE://房源推送消息
						//清空推送历史记录缓存
						PushMessageTypePreferenceUtils.getInstance(context).setTypeHouse("");
						//多种类型的房源功能
						int businessType = Integer.parseInt(attributes.get("business"));
						// Business types other than 1, 2, 4 and 6 open no screen, even though the
						// message has already been marked as read.
						switch (businessType) {
						case PushMessage.PROPERTYTYPE_ERSHOU://二手房
							// In this case and the ones below, any open instance is finished
							// first. The new screen then shows this message's id instead of
							// another copy stacking on top.
							if (ProjectUsersaleDetailActivity.activity != null) {
								ProjectUsersaleDetailActivity.activity.getActivity().finish();
							}
							Intent ershoufangIntent = new Intent(context,ProjectUsersaleDetailActivity.class);
							// FLAG_ACTIVITY_NEW_TASK is needed in every branch because the
							// receiver's context is not an Activity.
							ershoufangIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ershoufangIntent.putExtra("usersaleId", oid);
							context.startActivity(ershoufangIntent);
							break;
						case PushMessage.PROPERTYTYPE_CHUZU://出租
							if (ProjectChuzuDetailActivity.activity != null) {
								ProjectChuzuDetailActivity.activity.getActivity().finish();
							}
							Intent chuzuIntent = new Intent(context,ProjectChuzuDetailActivity.class);
							chuzuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							chuzuIntent.putExtra("chuzuId", oid);
							context.startActivity(chuzuIntent);
							break;
						case PushMessage.PROPERTYTYPE_OFFICEBUILDING://写字楼
							if (ProjectOfficeDetailActivity.activity != null) {
								ProjectOfficeDetailActivity.activity.getActivity().finish();
							}
							Intent officeIntent = new Intent(context,ProjectOfficeDetailActivity.class);
							officeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							officeIntent.putExtra("officeId", oid);
							context.startActivity(officeIntent);
							break;
						case PushMessage.PROPERTYTYPE_BUSINESS://商铺
							if (ProjectShopDetailActivity.activity != null) {
								ProjectShopDetailActivity.activity.getActivity().finish();
							}
							Intent businessIntent = new Intent(context,ProjectShopDetailActivity.class);
							businessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							businessIntent.putExtra("shopId", oid);
							context.startActivity(businessIntent);
							break;
						default:
							break;
						}
						break;
					case PushMessage.PUSHMESSAGE_COOPERATION://合作房源推送消息
						//清空推送历史记录缓存
						PushMessageTypePreferenceUtils.getInstance(context).setTypeCooperation("");
						String cooperationId = pushMessage.getOid();
						String userId = MainApplication.getInstance().getUserName();
						// The click is reported in the background, and the detail screen opens
						// without waiting for the result.
						new UserClickCooperation(context,cooperationId,userId).executeProxy();
						if (CooperationInfoActivity208.instance != null) {
							CooperationInfoActivity208.instance.getActivity().finish();
						}
						Intent i = new Intent(context, CooperationInfoActivity208.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("cooperationHouseId", pushMessage.getOid());
						context.startActivity(i);
						break;
					case PushMessage.PUSHMESSAGE_PROJECT://项目信息推送消息
						PushMessageTypePreferenceUtils.getInstance(context).setTypeProject("");
						if (ProjectElectronicDetailActivity.activity != null) {
							ProjectElectronicDetailActivity.activity.getActivity().finish();
						}
						Intent projectIntent = new Intent(context,ProjectElectronicDetailActivity.class);
						projectIntent.putExtra("projectId", pushMessage.getOid());
						projectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(projectIntent);
						break;
					case PushMessage.PUSHMESSAGE_AD://广告推送消息
						PushMessageTypePreferenceUtils.getInstance(context).setTypeAd("");
						if (pushUrl == null || "".equals(pushUrl) || "null".equals(pushUrl)) {
							if (AdvertisementActivity.activity != null) {
								AdvertisementActivity.activity.getActivity().finish();
							}
							Intent taskIntent = new Intent(context,AdvertisementActivity.class);
							taskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							taskIntent.putExtra("title", pushMessage.getTitle());
							taskIntent.putExtra("content", pushMessage.getContent());
							context.startActivity(taskIntent);
						} else {
							// 有推送链接时在webview中打开
							if (MyWebViewActivity.activity != null) {
								MyWebViewActivity.activity.getActivity().finish();
							}
							Intent adIntent = new Intent(context,MyWebViewActivity.class);
							adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							adIntent.putExtra("detailUrl",pushUrl);
							context.startActivity(adIntent);
						}
						break;
					case PushMessage.PUSHMESSAGE_SYSTEM_NOTICE://系统通知推送消息
						PushMessageTypePreferenceUtils.getInstance(context).setTypeSystemNotice("");
						if (pushUrl == null || "".equals(pushUrl) || "null".equals(pushUrl)) {
							if (AdvertisementActivity.activity != null) {
								AdvertisementActivity.activity.getActivity().finish();
							}
							Intent advertisementIntent = new Intent(context,AdvertisementActivity.class);
							advertisementIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							advertisementIntent.putExtra("title",pushMessage.getTitle());
							advertisementIntent.putExtra("content",pushMessage.getContent());
							context.startActivity(advertisementIntent);
						} else {
							// 有推送链接时在webview中打开
							if (MyWebViewActivity.activity != null) {
								MyWebViewActivity.activity.getActivity().finish();
							}
							Intent systemIntent = new Intent(context,MyWebViewActivity.class);
							systemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							systemIntent.putExtra("detailUrl",pushUrl);
							context.startActivity(systemIntent);
						}
						break;
					case PushMessage.PUSHMESSAGE_APPOINTMENT_NOTICE://预约通知推送消息,预约状态为未处理状态
						//清空预约通知推送历史记录缓存
						PushMessageTypePreferenceUtils.getInstance(context).setTypeAppointmentNotice("");
						if (MyAppointmentDetailActivity.instance != null) {
							MyAppointmentDetailActivity.instance.finish();
						}
						//预约通知推送消息,预约状态为未处理状态
						Intent appointmentIntent = new Intent(context, MyAppointmentDetailActivity.class);
						appointmentIntent.putExtra("customerId", pushMessage.getOid());
						appointmentIntent.putExtra("dealStatus", 1);
						appointmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(appointmentIntent);
						break;
					case PushMessage.PUSHMESSAGE_YEZHU_NOTICE://业主通知推送消息
						//清空消息历史记录缓存
						PushMessageTypePreferenceUtils.getInstance(context).setTypeYezhuNotice("");
						if (MyAppointmentDetailActivity.instance != null) {
							MyAppointmentDetailActivity.instance.finish();
						}
						Intent yezhuIntent = new Intent(context, OwnerhouseDetailActivity.class);
						yezhuIntent.putExtra("id", pushMessage.getOid());
						yezhuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(yezhuIntent);
						break;
					case PushMessage.PUSHMESSAGE_YOFANGDONGTAI_NOTICE: //有房资讯资讯推送消息
						//清空消息历史记录缓存
						PushMessageTypePreferenceUtils.getInstance(context).setTypeYofangdongtaiNotice("");
						if (MyWebViewActivity.activity != null) {
							MyWebViewActivity.activity.getActivity().finish();
						}
						//异步调用接口请求url,并在webview中显示新闻资讯
						new MyHttpTask<java.lang.Object>(MainApplication.applicationContext) {
							//定义一个请求到Engine
							private JpushMessageEngineImpl jpushMessageEngineImpl;

							@Override
							protected java.lang.Object doInBackground(java.lang.Object... objs) {
								this.jpushMessageEngineImpl = new JpushMessageEngineImpl();
								Map<String, String> requestDataMap = new HashMap<String, String>();
								requestDataMap.put("houseNewsId", oid);
								// userId is sent only when a user name is present. device is
								// always "1", and version is the installed app version.
								if(StringUtils.isNotEmpty(MainApplication.getInstance().getUserName())){
									requestDataMap.put("userId", MainApplication.getInstance().getUserName());
								}
								requestDataMap.put("device", "1");
								requestDataMap.put("version", CommonUtils.getAppVersion(MainApplication.applicationContext));
								jpushMessageEngineImpl.requestGardalioDongtaiUrl(requestDataMap, MainApplication.applicationContext);
								return null;
							}

							@Override
							protected void onPostExecute(java.lang.Object result) {
								// Success requires error code 1 and a non-empty URL. Any other
								// result falls back to the news list for the app's current city.
								if(jpushMessageEngineImpl.getErrorCode()==1 && StringUtils.isNotEmpty(jpushMessageEngineImpl.getUrl())){
									// These values are set in doInBackground, so this method
									// relies on that having run first.
									System.out.println("newsUrl ==== "+ jpushMessageEngineImpl.getUrl());
									Intent dongtaiIntent = new Intent(MainApplication.applicationContext, MyWebViewActivity.class);
									dongtaiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									dongtaiIntent.putExtra("detailUrl", jpushMessageEngineImpl.getUrl());
									MainApplication.applicationContext.startActivity(dongtaiIntent);
								} else{
									Log.i(TAG,"未获取到有房资讯Url，跳转到有房资讯列表webview页");
									Intent dongtaiIntent = new Intent(MainApplication.applicationContext,
											MyWebViewActivity.class);
									dongtaiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// The URL is host_name followed by "/news/html/index?city="
									// and the city, so city C gives
									// host_name/news/html/index?city=C.
									String newsUrl = MainApplication.applicationContext.getResources().getString(R.string.host_name) + "/news/html/index?"
											+"city=" + CommonUtils.appCity(MainApplication.applicationContext);
									dongtaiIntent.putExtra("detailUrl", newsUrl);
									MainApplication.applicationContext.startActivity(dongtaiIntent);
								}
							}
						}.execute();
					break;
				case PushMessage.PUSHMESSAGE_LOOKHOUSE_NOTICE: //带看消息推送
					//清空消息历史记录缓存
					PushMessageTypePreferenceUtils.getInstance(context).setTypeLookHouseMsgNum("");
					if(MyLookHouseActivity.instance!=null){
						MyLookHouseActivity.instance.finish();
					}
					//带看消息通知点击直接跳转到我的带看页面
					Intent lookHouseIntent = new Intent(context,MyLookHouseActivity.class);
					lookHouseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(lookHouseIntent);
					break;
				case PushMessage.PUSHMESSAGE_DEALCONFIRM: //业主房源代理申请
					//清空消息历史记录缓存
					PushMessageTypePreferenceUtils.getInstance(context).setTypeOwnerhouseDealApplication("");
					if (ProjectGuesthousesDetailActivity.instance != null) {
						ProjectGuesthousesDetailActivity.instance.finish();
					}
					Intent projectguestIetent = new Intent(context, ProjectGuesthousesDetailActivity.class);
					projectguestIetent.putExtra("ownerHouseId", pushMessage.getOid());
					projectguestIetent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(projectguestIetent);
					break;
				case PushMessage.PUSHMESSAGE_DEAL: //业主房源成交
					PushMessageTypePreferenceUtils.getInstance(context).setTypeOwnerhouseDeal("");
					if (ProjectGuesthousesDetailActivity.instance != null) {
						ProjectGuesthousesDetailActivity.instance.finish();
					}
					//跳转到业主房源详情，传入业主房源id
					Intent ownerhouseIetent = new Intent(context, ProjectGuesthousesDetailActivity.class);
					ownerhouseIetent.putExtra("ownerHouseId", pushMessage.getOid());
					ownerhouseIetent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(ownerhouseIetent);
					break;
				case PushMessage.PUSHMESSAGE_USERAPPRAISE: //业主房源中评价消息
					//清空推送历史记录缓存
					PushMessageTypePreferenceUtils.getInstance(context).setTypeMyappraise("");
					if (MyAppraiseActivity.instance != null) {
						MyAppraiseActivity.instance.finish();
					}
					Intent myappraiseIetent = new Intent(context, MyAppraiseActivity.class);
					myappraiseIetent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(myappraiseIetent);
					break;
				}
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// This defaults to false when the extra is missing.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id is stored as an int and the connection state as a boolean.
		// Bundle.getString would return null for them, so each is read with its own type.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 创建推送缓存
	 * @param type
	 * @param content
	 */
	private void createPushCache(int type,String content){
		//创建推送历史记录缓存
		switch (type) {
		case PushMessage.PUSHMESSAGE_HOUSE:
			PushMessageTypePreferenceUtils.getInstance(context).setTypeHouse(content);
			break;
		case PushMessage.PUSHMESSAGE_COOPERATION:
			PushMessageTypePreferenceUtils.getInstance(context).setTypeCooperation(content);
			break;
		case PushMessage.PUSHMESSAGE_PROJECT:
			PushMessageTypePreferenceUtils.getInstance(context).setTypeProject(content);
			break;
		case PushMessage.PUSHMESSAGE_AD:
			PushMessageTypePreferenceUtils.getInstance(context).setTypeAd(content);
			break;
		case PushMessage.PUSHMESSAGE_SYSTEM_NOTICE:
			PushMessageTypePreferenceUtils.getInstance(context).setTypeSystemNotice(content);
			break;
		case PushMessage.PUSHMESSAGE_APPOINTMENT_NOTICE:
			PushMessageTypePreferenceUtils.getInstance(context).setTypeAppointmentNotice(content);
			break;
		case PushMessage.PUSHMESSAGE_YEZHU_NOTICE:
			PushMessageTypePreferenceUtils.getInstance(context).setTypeYezhuNotice(content);
			break;
		case PushMessage.PUSHMESSAGE_YOFANGDONGTAI_NOTICE:
			PushMessageTypePreferenceUtils.getInstance(context).setTypeYofangdongtaiNotice(content);
			break;
		case PushMessage.PUSHMESSAGE_LOOKHOUSE_NOTICE:
			PushMessageTypePreferenceUtils.getInstance(context).setTypeLookHouseMsgNum(content);
			break;
		case PushMessage.PUSHMESSAGE_DEALCONFIRM:
			PushMessageTypePreferenceUtils.getInstance(context).setTypeOwnerhouseDealApplication(content);
			break;
		case PushMessage.PUSHMESSAGE_DEAL:
			PushMessageTypePreferenceUtils.getInstance(context).setTypeOwnerhouseDeal(content);
			break;
		case PushMessage.PUSHMESSAGE_USERAPPRAISE:
			PushMessageTypePreferenceUtils.getInstance(context).setTypeMyappraise(content);
			break;
		default:
			break;
		}
	}


	/**
	 * When MainActivity is the root of the most recent task, this refreshes its unread push types
	 * and resets its new-message flag to 0.
	 */
	private void isMainActivityExist(Context context){
		//当MainActivity存在于任务栈中时，将更新MainActivity中的未读推送个数及未读消息更新标志
		//取最近任务的根activity，与MainActivity比较
		Intent intent = new Intent(context, MainActivity.class);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single most recent task is examined.
		List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);
		// The intent is built only to get MainActivity's ComponentName for this comparison.
		if (appTask.size() > 0 && appTask.get(0).baseActivity.equals(intent.getComponent())) {
			MainActivity.instance.updateUnreadPushMessageType();
			MainActivity.instance.updateNewMessageFlag(0);
		}
	}


	/**
	 * This inner class sends the cooperation id and user id as a click report, and its result is
	 * ignored. Because it is non-static, it holds a reference to the enclosing receiver.
	 */
	private class UserClickCooperation extends MyHttpTask<java.lang.Object> {
		CooperationEngine ce = new CooperationEngineImpl();
		private Context context;
		private String cooperationId;
		private String userId;

		public UserClickCooperation(Context context, String cooperationId, String userId) {
			super(context);
			this.context = context;
			this.cooperationId = cooperationId;
			this.userId = userId;
		}

		@Override
		protected java.lang.Object doInBackground(java.lang.Object... objs) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("cooperationId", cooperationId);
			requestData.put("userId", userId);
			ce.userClick(requestData,context);
			return null;
		}
	}

}
