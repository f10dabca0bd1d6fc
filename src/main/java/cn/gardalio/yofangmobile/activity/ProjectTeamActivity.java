/*
 * Shows a project's service team, which arrives as a JSON array in the launching intent's
 * "teamStr" extra and is parsed into CloudUser records. Entries are split by role: role 2 fills
 * the manager header and role 1 entries fill a photo grid. onCreate must run initData before
 * initView, since the adapter wraps the list initData creates, and getData after initView, since
 * it writes into the views. Phone controls dial the person's mobile, and chat icons open a
 * one-to-one chat or, when not logged in, the login screen. Head pictures come from a shared
 * asynchronous loader that reads each picture's URL from its ImageView's tag.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.server.model.cloud.CloudUser;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.ProjectEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ProjectTeamActivity extends Activity{

	private String projectId;
	private String projectName;
	private TextView projectNameTv;
	private GridView teamPicGv;
	private PhotoWallAdapter adapter;
	private Map<String,String> requestDataMap;
	private ProjectEngineImpl projectEngineImpl;
	private TextView managerNameTv;
	private TextView managerMobileTv;
	private AsyncImageLruCacheLoader loader;
	private Bitmap defaultBitmap;
	private ImageView managerpicIv;
	private Handler handler = new Handler();
	public static final int ROLE_MANAGER = 101;
	public static final int ROLE_YEWUYUAN =102;
	private ImageView managerphoneIv;
	/**
	 * Holds the last team entry with role 2, or stays null when there is none; every manager click
	 * handler returns early on null.
	 */
	private CloudUser managerUser;
	/**
	 * Role-1 members; the adapter keeps this same list instance, so adding to it and calling
	 * notifyDataSetChanged refreshes the grid.
	 */
	private List<CloudUser> userList;
	private ImageView chatIv;
	private String teamStr;
	private List<CloudUser> teamlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_electron_team);
		MainApplication.getInstance().addActivity(this);
		requestDataMap = new HashMap<String, String>();
		projectEngineImpl =new ProjectEngineImpl();
		projectId = getIntent().getStringExtra("id");
		projectName = getIntent().getStringExtra("name");
		teamStr=getIntent().getStringExtra("teamStr");
		// Parsed before any view exists; getData walks this list after the views are bound.
		teamlist=JSON.parseArray(teamStr, CloudUser.class);
		// initData creates userList and the image loader, initView hands that list to the adapter,
		// and getData fills the list and the manager views, so this order must hold.
		initData();
		initView();
		getData();
		setlistener();
	}

	private void setlistener() {
		managerphoneIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (managerUser == null) {
					return;
				}
				CommonUtils.functionCallPhone(ProjectTeamActivity.this,managerUser.getMobile());
			}
		});
		managerMobileTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (managerUser == null) {
					return;
				}
				CommonUtils.functionCallPhone(ProjectTeamActivity.this, managerUser.getMobile());
			}
		});
		chatIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (managerUser == null) {
					return;
				}
				if (GlobalParameters.IS_LOGIN) {
					// 接下去校验如果所查询的人是自己，则不能给自己发消息
					if(StringUtils.equals(MainApplication.getInstance().getUserName(), managerUser.getUserId())){
						PromptManager.showToast(ProjectTeamActivity.this, "不能给自己发消息");
					}else{
						Intent intent = new Intent(ProjectTeamActivity.this, ChatActivity.class);
						// Uses the same extras, with chatType 1, as the member chat in the grid,
						// so ChatActivity receives both kinds of chat the same way.
						intent.putExtra("chatType", 1);
						intent.putExtra("userId", managerUser.getUserId());
						intent.putExtra("realName", managerUser.getRealName());
						intent.putExtra("headPic", managerUser.getMediumPath());
						intent.putExtra("smallPic", managerUser.getSmallPath());
						intent.putExtra("bigPic", managerUser.getBigPath());
						// 是否是陌生人
						if(!MainApplication.getInstance().getContactList().containsKey(managerUser.getUserId())){
							intent.putExtra("isStranger", true);
						}
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(ProjectTeamActivity.this, LoginActivity.class);
					startActivity(intent);
				}				
			}
		});
	}

	private void initView() {
		projectNameTv = (TextView)findViewById(R.id.yf_project_team_name);
		projectNameTv.setText(projectName);
		managerpicIv= (ImageView) findViewById(R.id.yf_team_manager_headpic);
		managerNameTv = (TextView)findViewById(R.id.yf_project_electron_team_manager);
		managerMobileTv = (TextView)findViewById(R.id.yf_project_electron_team_mobile);
		managerphoneIv= (ImageView) findViewById(R.id.yf_team_manager_mobile);
		chatIv= (ImageView) findViewById(R.id.yf_project_team_chat);
		teamPicGv = (GridView)findViewById(R.id.yf_project_team_gv);
		// userList must already exist here, which is why initData runs first.
		adapter = new PhotoWallAdapter(this, userList);
		teamPicGv.setAdapter(adapter);
		
	}

	private void initData() {
		// Head pictures are cached under a "headpic" subfolder of the app's picture cache, created
		// before the loader is given the path.
		String cacheHeadPicPath = CommonUtils.getCachePicPath(this) + "/headpic";
		checkDirs(cacheHeadPicPath);
		loader = AsyncImageLruCacheLoader.getInstance();
		// The loader is a shared instance, so this call repoints it at this activity's handler and
		// cache folder.
		loader.setHandlerAndCachePath(handler, cacheHeadPicPath);
		defaultBitmap = ImageUtils.getBitmapFromResource(this,
				R.drawable.yf_default_list_img, 4, true, 0);
		userList = new ArrayList<CloudUser>();
	}

	private void getData() {
		// Expects teamlist to be non-null. Entries with roles other than 1 and 2 are skipped. For
		// roles [1, 2, 1, 2], the grid gets the first and third entries and the manager is the
		// fourth.
		for (final CloudUser unit : teamlist) {
			switch (unit.getRole()) {
			case 1:
				userList.add(unit);
				break;
			case 2:
				managerUser = unit;
				break;
			}

		}
		// The grid refreshes before the manager check, so members still show when the team has no
		// manager.
		adapter.notifyDataSetChanged();
		if (managerUser == null) {
			return;
		}
		// The loader finds the picture URL in the view's tag, so the tag must be set before
		// loadBitmap is called; defaultBitmap is shown meanwhile.
		managerpicIv.setTag("http://img.example" + managerUser.getMediumPath());
		loader.loadBitmap(managerpicIv, defaultBitmap);
		managerNameTv.setText(managerUser.getRealName());
		managerMobileTv.setText(managerUser.getMobile());
	}
	
	
	/**
	 * Queries the team through ProjectEngineImpl in the background, then reads the error code and
	 * team from the engine in onPostExecute. New members are appended to userList without clearing
	 * it, using the same role rules as getData.
	 */
	private void getTeamFromServer() {
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... params) {
				requestDataMap.put("projectId", projectId);
				projectEngineImpl.searchCloudTeam(requestDataMap,ProjectTeamActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (projectEngineImpl.getErrorCode() == 0) {
					if (projectEngineImpl.getTeam() != null&& projectEngineImpl.getTeam().size() > 0) {
						List<CloudUser> list = projectEngineImpl.getTeam();
						for (final CloudUser unit : list) {
							switch (unit.getRole()) {
							case 1:
								userList.add(unit);
								break;
							case 2:
								managerUser = unit;
								break;
							}

						}
						ProjectTeamActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					} else {
						// An empty or missing team only shows a toast; it leaves the list as it
						// was.
						PromptManager.showToast(ProjectTeamActivity.this,"暂时没有服务团队");
					}
				} else {
					PromptManager.showToast(ProjectTeamActivity.this, "请求失败 : " + projectEngineImpl.getErrorMessage());
				}
				managerpicIv.setTag("http://img.example"+managerUser.getMediumPath());
				loader.loadBitmap(managerpicIv, defaultBitmap);
				managerNameTv.setText(managerUser.getRealName());
				managerMobileTv.setText(managerUser.getMobile());
			}
		}.executeProxy();
	}

  public void back(View view){
	    backMode();
	 }
	    
	 /**
	  * If MainActivity is already running, this just closes; otherwise it starts MainActivity
	  * first, so leaving this screen always lands on the main screen.
	  */
	 private void backMode(){
	        Intent intent = new Intent(this, MainActivity.class);
	        if (CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity")) {
	            finish();
	        } else {
	            startActivity(intent);
	            finish();
	        }  
	    }  
	 
	@Override
	protected void onDestroy() {
		// 回收bitmap，释放内存
		if(defaultBitmap!=null){
			// Recycling frees the default placeholder's pixels; after this the loader and adapter
			// must not draw it again, so it is nulled.
			defaultBitmap.recycle();
			defaultBitmap=null;
		}
		super.onDestroy();
	}
    
	private class PhotoWallAdapter extends BaseAdapter {

		/**
		 * The same list reference as the activity's userList, not a copy, so getCount follows
		 * whatever the activity adds.
		 */
		private List<CloudUser> userList;
		private Context context;
		private String mobile;

		public PhotoWallAdapter(Context context, List<CloudUser> userList) {
			this.context = context;
			this.userList = userList;
		}

		public int getCount() {
			return userList.size();
		}

		public Object getItem(int position) {
			return userList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,ViewGroup parent) {
			// Rows are reused: a new row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null, otherwise the cached holder is reused.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ProjectTeamActivity.this,R.layout.yf_picture_projectteam_item, null);
				holder.photoIv = (ImageView) convertView.findViewById(R.id.yf_photo_iv);
				holder.chatIv = (ImageView) convertView.findViewById(R.id.yf_project_team_chat);
				holder.nameTv = (TextView) convertView.findViewById(R.id.yf_photo_name);
				holder.mobileTv = (TextView) convertView.findViewById(R.id.yf_project_team_mobile);
				holder.mobileIv= (ImageView) convertView.findViewById(R.id.yf_project_team_mobile_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag is reset on every bind, so a recycled row loads the picture of the member
			// now at this position, not the previous one.
			holder.photoIv.setTag("http://img.example"+userList.get(position).getMediumPath());
			loader.loadBitmap(holder.photoIv, defaultBitmap);
			holder.nameTv.setText(userList.get(position).getRealName());
			// This field is overwritten on every bind; the click handlers below read the number
			// from userList by position instead.
			mobile = userList.get(position).getMobile();
			holder.mobileTv.setText(mobile);
			
			// Listeners are rebuilt on every bind and capture the final position, so a recycled
			// row acts on the member it currently shows.
			holder.chatIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptManager.showToastTest(ProjectTeamActivity.this, "聊天");
					// Applies the same login check, self-chat check and chat extras as the manager
					// chat icon, but for the member at this position.
					if (GlobalParameters.IS_LOGIN) {
						// 接下去校验如果所查询的人是自己，则不能给自己发消息
						if(StringUtils.equals(MainApplication.getInstance().getUserName(), userList.get(position).getUserId())){
							PromptManager.showToast(ProjectTeamActivity.this, "不能给自己发消息");
						}else{
							Intent intent = new Intent(ProjectTeamActivity.this, ChatActivity.class);
							intent.putExtra("chatType", 1);
							intent.putExtra("userId", userList.get(position).getUserId());
							intent.putExtra("realName", userList.get(position).getRealName());
							intent.putExtra("headPic", userList.get(position).getMediumPath());
							intent.putExtra("smallPic", userList.get(position).getSmallPath());
							intent.putExtra("bigPic", userList.get(position).getBigPath());
							// 是否是陌生人
							if(!MainApplication.getInstance().getContactList().containsKey(userList.get(position).getUserId())){
								intent.putExtra("isStranger", true);
							}
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(ProjectTeamActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				
				}
			});
			// The number text and the phone icon both dial the same member's mobile.
			holder.mobileTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptManager.showToastTest(ProjectTeamActivity.this, "打电话");
					CommonUtils.functionCallPhone(ProjectTeamActivity.this, userList.get(position).getMobile());
				}
			});
			holder.mobileIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptManager.showToastTest(ProjectTeamActivity.this, "打电话");
					CommonUtils.functionCallPhone(ProjectTeamActivity.this, userList.get(position).getMobile());
				}
			});
			return convertView;
		}

		 private class ViewHolder {
			  ImageView photoIv;
			  ImageView chatIv;
			  TextView nameTv; 
			  ImageView mobileIv;
			  TextView mobileTv;
		 }
	}

	/**
	 * mkdirs also creates any missing parent folders; an existing folder is left as it is.
	 */
	private void checkDirs(String path) {
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}
	@Override
	public void finish() {
		// Pairs with addActivity in onCreate; because the unregistering is done in finish, both
		// back paths and any other call to finish remove this activity from the application's
		// list.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
