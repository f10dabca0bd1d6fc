/*
 * Shows a public chat group's details and lets the user join it. onCreate reads the group id and
 * name from the "groupinfo" extra and points the shared image loader at a headpic cache directory.
 * getGroupInfo then fetches the group record from the app's server in a background task. On
 * success it fills in the name, avatar and description, enables the join button for users who are
 * neither members nor the manager, and starts a second task that turns the manager id into a real
 * name. addToGroup then applies or joins directly, depending on the group's members-only flag.
 * getGroupInfo1 and addToGroup1 do the same through EMGroupManager and use the group field instead
 * of clientGroup.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gardalio.server.model.ClientGroup;
import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.GroupEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 显示群的一些信息，包括头像，名称，简介，管理员以及加群按钮
 */
public class GroupDetailActivity extends Activity{

	private ImageView avatarIv;// 群头像
	private TextView nameTv;// 群名称
	private TextView adminTv;// 群管理员
	private TextView introductionTv;// 群简介
	private Button addGroupBtn;// 加群按钮
	private ProgressBar loadingPb;// 正在加载信息的进度条
	/**
	 * Chat-group id from the intent. It is sent to the server as group_em_Id and passed to the
	 * join calls.
	 */
	private String groupid;
	private String errorMessage;
	/**
	 * Copied from the engine inside doInBackground and read in onPostExecute; 0 means the lookup
	 * succeeded.
	 */
	private int errorCode;
	
	/**
	 * Filled by getGroupInfo. addToGroup reads its members-only flag, so it relies on that lookup
	 * having finished.
	 */
	private ClientGroup clientGroup;
	/**
	 * Set only by getGroupInfo1 and read only by addToGroup1.
	 */
	private EMGroup group;
	
	private AsyncImageLruCacheLoader loader;
	private Handler handler = new Handler();
	private Bitmap defaultGroupHeadPic;// 默认群头像
	private static final String TAG = "[GroupDetailActivity]";
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_groupdetail_activity);
		MainApplication.getInstance().addActivity(this);
		// The cache directory is created before its path is handed to the loader.
		String cacheHeadPicPath = CommonUtils.getCachePicPath(this)
				+ "/headpic";
		checkDirs(cacheHeadPicPath);
		// The loader is a shared instance. This screen sets its handler and cache path here, and
		// onDestroy calls cancelTask on it.
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, cacheHeadPicPath);
		defaultGroupHeadPic = ImageUtils.getBitmapFromResource(this, R.drawable.yf_group_icon, 4, true, 0);
		nameTv = (TextView) findViewById(R.id.yf_name_tv);
		avatarIv = (ImageView) findViewById(R.id.yf_avatar_iv);
		adminTv = (TextView) findViewById(R.id.yf_admin_tv);
		addGroupBtn = (Button) findViewById(R.id.yf_add_group_btn);
		introductionTv = (TextView) findViewById(R.id.yf_introduction_tv);
		loadingPb = (ProgressBar) findViewById(R.id.yf_loading_pb);
		// The caller must pass an EMGroupInfo under "groupinfo". Its name is shown at once while
		// the full record loads.
		EMGroupInfo groupInfo = (EMGroupInfo) getIntent().getSerializableExtra("groupinfo");
		String groupname = groupInfo.getGroupName();
		groupid = groupInfo.getGroupId();
		nameTv.setText(groupname);
		getGroupInfo();
	}
	
	/**
	 * 从群公开信息中获取数据
	 */
	private void getGroupInfo(){
		new MyHttpTask<Object>(GroupDetailActivity.this) {
			
			@Override
			protected Object doInBackground(Object... params) {
				GroupEngineImpl groupEngineImpl = new GroupEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("isHuanxin", "true");//是否是环信的群聊ID，传入true
				requestDataMap.put("group_em_Id", groupid);
				groupEngineImpl.getGroupByGroupId(requestDataMap, GroupDetailActivity.this);
				// The engine keeps its results after getGroupByGroupId returns, and they are
				// copied into fields for onPostExecute.
				errorCode = groupEngineImpl.getErrorCode();
				errorMessage = groupEngineImpl.getErrorMessage();
				clientGroup = groupEngineImpl.getClientGroup();
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				loadingPb.setVisibility(View.INVISIBLE);
				// Needs both a zero error code and a non-null group; otherwise a toast is shown
				// and the screen closes.
				if (errorCode == 0 && clientGroup != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							// Join is enabled only when the current user is missing from the
							// member id list and is not the manager; otherwise the button keeps
							// its layout state.
							if (!clientGroup.getGroup_em_userIds().contains(
									MainApplication.getInstance().getUserName())
									&& !StringUtils.equals(
											clientGroup.getGroup_em_manager(),
											MainApplication.getInstance()
													.getUserName())) {
								addGroupBtn.setEnabled(true);
							}
							nameTv.setText(clientGroup.getGroup_em_name());
							// loadBitmap receives only the view and the default bitmap, so the
							// image URL must be placed on the view's tag first.
							avatarIv.setTag(clientGroup.getImageUrl());
							loader.loadBitmap(avatarIv,defaultGroupHeadPic);
							// 将群管理员id转换为名字
							List<String> owners = new ArrayList<String>();
							owners.add(clientGroup.getGroup_em_manager());
							// The one-element list becomes a JSON array such as ["abc"], the form
							// sent as the userIds parameter.
							final String jsonStr = JSON.toJSONString(owners);
							if (StringUtils.isNotEmpty(jsonStr)){
								new MyHttpTask<Object>(GroupDetailActivity.this){
									private UserEngineImpl userEngineImpl;
									@Override
									protected Object doInBackground(Object... objs) {
										userEngineImpl = new UserEngineImpl();
										Map<String, String> requestDataMap = new HashMap<String, String>();
										requestDataMap.put("userIds", jsonStr);
										userEngineImpl.match(requestDataMap, GroupDetailActivity.this);
										return null;
									}
									@Override
									protected void onPostExecute(Object result) {
										// Only the first matched user's real name is shown; on an
										// error or an empty result the admin text is left
										// unchanged.
										if (userEngineImpl != null
												&& userEngineImpl
														.getErrorCode() == 0) {
											List<User> users = userEngineImpl.getUsers();
											if (users != null && users.size() > 0) {
												final User user = users.get(0);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														adminTv.setText(user.getRealName());
													}
												});
											}
										}
									};
								}.executeProxy();
							}
							introductionTv.setText(clientGroup
									.getGroup_em_description());
						}
					});
				} else {
					// On failure, shows a toast, closes the screen and logs the server's error
					// message.
					runOnUiThread(new Runnable() {// 显示提示并关闭界面
								public void run() {
									PromptManager.showToast(GroupDetailActivity.this,
											"公开群组信息获取失败");
									finish();
									Log.d(TAG, "公开群组信息获取失败:" + errorMessage);
								}
							});
				}
			}
			
		}.executeProxy();
	}
	
	private void getGroupInfo1(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// getGroupFromServer blocks, which is why it runs on its own thread with UI
					// work posted back through runOnUiThread.
					group = EMGroupManager.getInstance().getGroupFromServer(groupid);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingPb.setVisibility(View.INVISIBLE);
							// Unlike getGroupInfo, only the member list is checked here, not the
							// owner separately.
							if (!group.getMembers().contains(MainApplication.getInstance().getUserName())) {
								addGroupBtn.setEnabled(true);
							}
							nameTv.setText(group.getGroupName());
							// 将群管理员id转换为名字
							List<String> owners = new ArrayList<String>();
							owners.add(group.getOwner());
							final String jsonStr = JSON.toJSONString(owners);
							if (StringUtils.isNotEmpty(jsonStr)){
								new MyHttpTask<Object>(GroupDetailActivity.this){
									private UserEngineImpl userEngineImpl;
									@Override
									protected Object doInBackground(Object... objs) {
										userEngineImpl = new UserEngineImpl();
										Map<String, String> requestDataMap = new HashMap<String, String>();
										requestDataMap.put("userIds", jsonStr);
										userEngineImpl.match(requestDataMap, GroupDetailActivity.this);
										return null;
									}
									@Override
									protected void onPostExecute(Object result) {
										if (userEngineImpl != null
												&& userEngineImpl
														.getErrorCode() == 0) {
											List<User> users = userEngineImpl.getUsers();
											if (users != null && users.size() > 0) {
												final User user = users.get(0);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														adminTv.setText(user.getRealName());
													}
												});
											}
										}
									};
								}.executeProxy();
							}
							introductionTv.setText(group.getDescription());
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingPb.setVisibility(View.INVISIBLE);
							PromptManager.showToast(GroupDetailActivity.this, "获取群聊信息失败: "+e.getMessage());
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 申请加入群聊
	 * @param view
	 */
	public void addToGroup(View view){
		// The dialog cannot be dismissed by touching outside it; both the success and failure
		// branches dismiss it.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在发送请求...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Members-only groups get a join request with a fixed reason text, and open
					// groups are joined directly. Both paths show the same success toast and
					// disable the button so it is not pressed twice.
					if (clientGroup.isGroup_em_membersonly()) {
						EMGroupManager.getInstance().applyJoinToGroup(groupid, "求加入");
					}else{
						EMGroupManager.getInstance().joinGroup(groupid);
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							pd.dismiss();
							PromptManager.showToast(GroupDetailActivity.this, "加入群聊成功");
							addGroupBtn.setEnabled(false);
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							pd.dismiss();
							PromptManager.showToast(GroupDetailActivity.this, "加入群聊失败："+e.getMessage());
						}
					});
				}
			}
		}).start();
	}
	
	public void addToGroup1(View view){
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在发送请求...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Same flow as addToGroup, but it reads the members-only flag from the group
					// field set by getGroupInfo1.
					if (group.isMembersOnly()) {
						EMGroupManager.getInstance().applyJoinToGroup(groupid, "求加入");
					}else{
						EMGroupManager.getInstance().joinGroup(groupid);
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							pd.dismiss();
							PromptManager.showToast(GroupDetailActivity.this, "加入群聊成功");
							addGroupBtn.setEnabled(false);
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							pd.dismiss();
							PromptManager.showToast(GroupDetailActivity.this, "加入群聊失败："+e.getMessage());
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 检查目录是否存在，若不存在，则创建相应目录
	 * @param path 需要判断的目录路径
	 */
	private void checkDirs(String path) {
		File file = new File(path);
		if (!file.exists())
			file.mkdirs();
	}
	
	public void back(View view){
		finish();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Calls cancelTask on the shared loader when this screen is destroyed, before the
		// framework teardown.
		loader.cancelTask();
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Removes this screen from the application's activity list, mirroring addActivity in
		// onCreate.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
