/*
 * Shows the detail screen for one property project whose id comes from the "projectId" intent
 * extra. onCreate reads the stored auth status and intent extras, looks up the views, starts the
 * main project request in initData and then attaches the click handlers. The result of that
 * request fills the price, area, address, discount, commission, image carousel and news sections,
 * and then starts further requests for cloud project data, sales-control buildings and the project
 * team. Several handlers read the shared project field and return early until the first request
 * has stored it. FavoriteSave and FavoriteDelete keep isCollected and the collect button's
 * selected state in step, and the activity is added to the application's activity list on create
 * and removed in finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gardalio.server.model.Favorite;
import cn.gardalio.server.model.News;
import cn.gardalio.server.model.Project;
import cn.gardalio.server.model.cloud.CloudProject;
import cn.gardalio.server.model.cloud.CloudUser;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectElectronicDetailViewPagerAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.dialog.ErrorDialog;
import cn.gardalio.yofangmobile.domain.BuildingInfo;
import cn.gardalio.yofangmobile.domain.CollectInfo;
import cn.gardalio.yofangmobile.engine.FavoriteEngineImpl;
import cn.gardalio.yofangmobile.engine.ProjectEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader.onImageLoaderListener;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.Utility;
import cn.gardalio.yofangmobile.widget.MarqueeTextView;
import cn.gardalio.yofangmobile.widget.ScrollAwaysTextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 项目电子详情页
 */
public class ProjectElectronicDetailNewActivity extends Activity implements OnClickListener {

	public static final String ENTRANCE_FLAG = "ProjectElectronicDetailNewActivity";
	private static final String TAG = "[ProjectElectronicDetailNewActivity]-->";
	private Handler handler = new Handler();
	/**
	 * Read from the "authStatus" preference in onCreate; it is -1 when that key has never been
	 * written.
	 */
	private int authStatusFlag;
	/**
	 * Tracks whether the project is in the user's favorites. initData's result sets it from the
	 * server answer, FavoriteSave and FavoriteDelete update it on success, and doCollect reads it
	 * to choose between saving and deleting.
	 */
	private boolean isCollected = false;
	/**
	 * Request code passed with the login screen launched from collection() when the user is not
	 * logged in.
	 */
	protected static final int REQUEST_PROJECTELECTRONIC_FLAG = 100;
	private String projectId;
	private String userId;

	private LinearLayout titleLl;
	private AsyncImageLruCacheLoader asyImageLoader;
	private Project project;// 项目详情类
	private ImageView xiaokongIv, maidianIv, youhuiIv, yongjinIv, teamIv,
			pictureIv, dongtaiIv;
	private TextView discountTv, maidianTv, commissionTv;
	/**
	 * The project's "xiaoguo" image list that backs the carousel; the page listener divides page
	 * positions by its size to show a 1-based index.
	 */
	private List<Map<String, String>> mpath;
	private TextView img_current, img_total;
	private LinearLayout detail_loupan, commissionLl, discountLl,
			cooperationLl, housingLl, comrentLl, comdealLl,
			zdycooLl, yf_loading,mobileLl;

	/**
	 * matrix, bm, width and heigh hold the arrow bitmap and its size. onCreate assigns them after
	 * initData has started, and initData's result handler rotates and slices them, so they must be
	 * set before that handler runs.
	 */
	private Matrix matrix;
	private Bitmap bm;
	private BitmapDrawable bmd;
	private int width, heigh;
	private LinearLayout appointLl, wantSaleLl;
	private TextView priceunitTv;
	/**
	 * All project pictures joined in the fixed order xuanchuan, xiaoguo, huxing, jiaotong; the
	 * four size fields below record each group's length so the list can be split back into groups
	 * through the public getters.
	 */
	private List<Map<String, String>> picList;
	private Bitmap shareBitmap;
	private byte[] sharePicArrays;
	protected int xuanchuanSize = 0, xiaoguoSize = 0, huxingSize = 0,jiaotongSize=0;
	private ImageView yf_collection_btn;
	private TextView titleTv;
	private ScrollView detailSv;
	private ProjectElectronicDetailViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private LinearLayout map;
	private TextView nameTitleTv, kehuNumTitleTv, kehuNumTv, guanzhuNumTv;
	private TextView salepriceUnit;
	private LinearLayout salepriceLl;
	private String sharePic;
	private LinearLayout groupchatLl;
	private String enterFlag;
	/**
	 * Static reference to the most recently created instance; getActivity returns this static
	 * value, not necessarily the receiver.
	 */
	public static ProjectElectronicDetailNewActivity instance;
	public ProjectElectronicDetailNewActivity getActivity() {
		return instance;
	}
	private Intent intent;
	private List<BuildingInfo> sell;
	/**
	 * Nullable boxed prices copied from the project; a null or zero value is treated as having no
	 * price.
	 */
	private Double salePriceAverage, rentPriceAverage,salePriceLow,salePriceHigh,rentPriceLow,rentPriceHigh;
	private ListView dongtaiLv;
	private ImageView loading_img;
	private LinearLayout areaLl;
	private String proArea;
	/**
	 * Selects the price layout: 1 is rent only, 2 is sale only, 3 shows both, and any other value
	 * shows "暂无数据".
	 */
	private int rentsaleType;
	protected CustomBaseDialog customBaseDialog;
	private View numberView;
	private TextView salepriceTv;
	private List<CloudUser> team;
	private TextView zdicooTv;
	private CustomBaseDialog dialog;
	private LinearLayout xiaokongLl,teamLl;
	private String tel;
	/**
	 * Starts as an empty object so reading it before the cloud request returns does not
	 * dereference null; the request replaces it on success.
	 */
	private CloudProject cloudProject=new CloudProject();
	private String activityFlag;
	private LinearLayout newsTextLl;
	private Button newsTextBtn;
	private MarqueeTextView newsTextTv;
	/**
	 * Detail URL of the first news item, built in initData; until then the marquee click opens an
	 * empty URL.
	 */
	private String YFzixunUrl="";
	private Animation animation1;
	private TextView comdealRuleTv, comdealTv, comrentRuleTv, comrentTv;
	private TextView discountpackTv, housingTv;

	private TextView buyDayTv, lockedDayTv, dealDayTv;

	private LinearLayout error_tip;

	private TextView error_tip_word;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_electron_detail);
		//将当前activity添加到列表中
        MainApplication.getInstance().addActivity(this);
		instance = this;
		// Mode 0 is Context.MODE_PRIVATE, so the preferences file is private to the app.
		sp = getSharedPreferences("yf_userinfo_preferences", 0);
		authStatusFlag = sp.getInt("authStatus", -1);
		asyImageLoader = AsyncImageLruCacheLoader.getInstance();
		// The image loader is configured with this activity's handler and cache directory before
		// any download is requested below.
		asyImageLoader.setHandlerAndCachePath(handler,
				CommonUtils.getCachePicPath(this));
		projectId = getIntent().getStringExtra("projectId");
		userId=MainApplication.getInstance().getUserName();
		activityFlag=getIntent().getStringExtra("activityFlag");
		enterFlag=getIntent().getStringExtra("enterFlag");
		// initView must run first because initData and setListener dereference the view fields it
		// assigns.
		initView();
		initData();
		setListener();
		// The arrow bitmap is decoded here, after initData has only started its request; the
		// request's result handler needs bm, width, heigh and matrix.
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.yf_more);
		width = bm.getWidth();
		heigh = bm.getHeight();
		matrix = new Matrix();

	}

	/**
	 * Looks up each view once and stores it in a field; the title text is fixed here rather than
	 * taken from the project.
	 */
	private void initView() {
		maidianIv = (ImageView) findViewById(R.id.yf_project_maidian_iv);
		youhuiIv = (ImageView) findViewById(R.id.yf_project_youhui_iv);
		yongjinIv = (ImageView) findViewById(R.id.yf_project_yongjin_iv);
		xiaokongIv = (ImageView) findViewById(R.id.yf_project_xiaokong_iv);
		teamIv = (ImageView) findViewById(R.id.yf_project_team_iv);
		pictureIv = (ImageView) findViewById(R.id.yf_project_picture_iv);
		dongtaiIv = (ImageView) findViewById(R.id.yf_project_dongtai_iv);
		nameTitleTv = (TextView) findViewById(R.id.yf_project_dianshang_name);
		nameTitleTv.setText("新房详情");
		detailSv = (ScrollView) findViewById(R.id.yf_detail_sv);
		img_current = (TextView) findViewById(R.id.yf_project_electron_detail_img_current);
		mViewPager = (ViewPager) findViewById(R.id.yf_project_electron_viewpage);
		img_total = (TextView) findViewById(R.id.yf_project_electron_detail_img_total);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		mobileLl=(LinearLayout) findViewById(R.id.yf_project_mobile_ll);
		groupchatLl=(LinearLayout)findViewById(R.id.yf_project_groupchat_ll);
		yf_collection_btn = (ImageView) findViewById(R.id.yf_collection_btn);
		titleTv = (TextView) findViewById(R.id.yf_project_electron_detail_title);
		map = (LinearLayout) findViewById(R.id.yf_project_map_ll);
		detail_loupan = (LinearLayout) findViewById(R.id.yf_project_electron_detail_loupan);
		commissionLl = (LinearLayout) findViewById(R.id.yf_commission_ll);
		discountLl = (LinearLayout) findViewById(R.id.yf_project_discount_ll);
		appointLl = (LinearLayout) findViewById(R.id.yf_project_electron_appoint_ll);
		wantSaleLl = (LinearLayout) findViewById(R.id.yf_project_electron_wantsale_ll);
		dongtaiLv = (ListView) findViewById(R.id.yf_dongtai_lv);
		titleLl = (LinearLayout) findViewById(R.id.yf_project_electron_layout1);
		teamLl=(LinearLayout) findViewById(R.id.yf_project_electron_team_ll);
		priceunitTv = (TextView) findViewById(R.id.yf_project_price_unit);
		xiaokongLl=(LinearLayout) findViewById(R.id.yf_project_electron_xiaokong_ll);
		numberView=findViewById(R.id.yf_project_number_view);
		kehuNumTitleTv=(TextView) findViewById(R.id.yf_kehu_num_title_tv);
		kehuNumTv=(TextView) findViewById(R.id.yf_kehu_num_tv);
		guanzhuNumTv=(TextView) findViewById(R.id.yf_guanzhu_num_tv);
		newsTextLl=(LinearLayout) findViewById(R.id.yf_news_text_ll);
		newsTextTv=(MarqueeTextView) findViewById(R.id.yf_news_text_tv);
		newsTextBtn=(Button) findViewById(R.id.yf_news_clear_btn);
		salepriceLl=(LinearLayout)findViewById(R.id.yf_project_detail_saleprice_ll);
		salepriceTv=(TextView) findViewById(R.id.yf_project_electron_detail_saleprice);
		salepriceUnit=(TextView) findViewById(R.id.yf_project_saleprice_unit);
	}

	/**
	 * Attaches all click and page handlers. For the team and sales-control rows the anonymous
	 * listeners set later replace the activity listener registered for the same views, so
	 * onClick(View) never receives those ids.
	 */
	private void setListener() {
		newsTextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The close button only hides the news bar; it is shown again only when initData
				// runs.
				newsTextLl.setVisibility(View.GONE);
			}
		});
		newsTextTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						ProjectElectronicDetailNewActivity.this,
						MyWebViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Passes whatever YFzixunUrl holds at click time, which is empty if no news has
				// been loaded.
				intent.putExtra("detailUrl", YFzixunUrl);
				startActivity(intent);
				
			}
		});
		titleLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Writes to the shared intent field rather than a local, as the sales-control
				// handler also does.
				intent = new Intent(ProjectElectronicDetailNewActivity.this,
						ProjectElectiondetailActivity.class);
				intent.putExtra("projectId", projectId);
				startActivity(intent);
			}
		});
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Maps any page position back into the image range: with 4 images the start page 8
				// gives 8 % 4 + 1 = 1, and page 11 gives 3 + 1 = 4. mpath is only set once the
				// project request succeeds.
				img_current.setText((arg0 % mpath.size() + 1) + "");
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		mobileLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (project == null) {
					return;
				}
				showMobileDialog();
			}
		});
		
		groupchatLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Joining a group chat needs a login; otherwise the login screen is opened and
				// nothing else happens.
				if(GlobalParameters.IS_LOGIN){
					if (project == null) {
						return;
					}
					if (StringUtils.isNotEmpty(project.getGroup_em_Id())) {
						// A null local group means the user has not joined yet, so a join is sent
						// to the server; otherwise the group chat opens directly.
						if (EMGroupManager.getInstance().getGroup(project.getGroup_em_Id()) == null) {
							final ProgressDialog pd = new ProgressDialog(ProjectElectronicDetailNewActivity.this);
							pd.setMessage("正在发送请求...");
							pd.setCanceledOnTouchOutside(false);
							pd.show();
							// The EaseMob server calls run on a new thread, and each outcome
							// switches back to the UI thread to dismiss the progress dialog and
							// show a toast.
							new Thread(new Runnable() {
								public void run() {
									try {
										EMGroup group = EMGroupManager.getInstance().getGroupFromServer(project.getGroup_em_Id());
										// Members-only groups receive a join application with the
										// message "申请加入", open groups are joined directly, and
										// both paths show the same success toast.
										if (group.isMembersOnly()) {
											EMGroupManager.getInstance().applyJoinToGroup(project.getGroup_em_Id(), "申请加入");
										} else {
											EMGroupManager.getInstance().joinGroup(project.getGroup_em_Id());
										}
										runOnUiThread(new Runnable() {
											public void run() {
												pd.dismiss();
												PromptManager.showToast(ProjectElectronicDetailNewActivity.this, "加入群聊成功");
											}
										});
									} catch (final EaseMobException e) {
										runOnUiThread(new Runnable() {
											public void run() {
												pd.dismiss();
												PromptManager.showToast(ProjectElectronicDetailNewActivity.this, "加入群聊失败：" + e.getMessage());
											}
										});
									}
								}
							}).start();
						} else {
							Intent intent = new Intent(ProjectElectronicDetailNewActivity.this, ChatActivity.class);
							// it's group chat
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", project.getGroup_em_Id());
							startActivity(intent);
						}
					}else{
						PromptManager.showToast(ProjectElectronicDetailNewActivity.this, "该项目暂无专题群");
					}
				}else{
					intent= new Intent(
							ProjectElectronicDetailNewActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (project == null) {
					return;
				}
				Intent intent = new Intent(
						ProjectElectronicDetailNewActivity.this,
						ProjectMapActivity.class);
				// Passes the project's Baidu coordinate string, city and name to the map screen.
				intent.putExtra("baiduzuobiao", project.getBaidu());
				intent.putExtra("city", project.getCity());
				intent.putExtra("electronicName", project.getName());
				startActivity(intent);
			}
		});

		wantSaleLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (project == null) {
					return;
				}
				// The progress dialog opened here is closed at the end of onPostExecute whatever
				// the outcome.
				PromptManager.showProgressDialog(ProjectElectronicDetailNewActivity.this, "请稍等...");
				new MyHttpTask<Object>(ProjectElectronicDetailNewActivity.this) {
					private ProjectEngineImpl projectEngineImpl;

					@Override
					protected Object doInBackground(Object... params) {
						projectEngineImpl=new ProjectEngineImpl();
						Map<String, String> requestDataMap=new HashMap<String, String>();
						requestDataMap.put("projectId", project.getId());
						requestDataMap.put("userId", MainApplication.getInstance().getUserName());
						projectEngineImpl.requestWantSell(requestDataMap, ProjectElectronicDetailNewActivity.this);
						return null;
					}
					
					@Override
					protected void onPostExecute(Object result) {
						
						// This request treats error code 1 as success, unlike the other tasks in
						// this file, which test for 0. Any other code shows the "already followed"
						// message.
						if(projectEngineImpl.getErrorCode()==1){
							final int focusNumber = projectEngineImpl.getFocusNumber();
							// An unchanged count means the server did not count this user again.
							// For example, local 10 and server 11 show the thank-you dialog, and
							// confirming it stores 11 and refreshes the label.
							if(focusNumber==project.getFoucusNumer()){
								PromptManager.showErrorDialog(ProjectElectronicDetailNewActivity.this,
										"该项目您已关注", true);
							}else{
								PromptManager.showErrorDialog(ProjectElectronicDetailNewActivity.this,	
										"谢谢您的参与！", new ErrorDialog.OnClickConfirmCallBack() {
											@Override
											public void onClickCallBack() {
												project.setFoucusNumer(focusNumber);
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														guanzhuNumTv.setText(project.getFoucusNumer()+"");
													}
												});
												
											}
										}, true);
							}
							
						}else{
							PromptManager.showErrorDialog(ProjectElectronicDetailNewActivity.this,
									"该项目您已关注", true);
						}
						PromptManager.closeProgressDialog();
					}
				}.executeProxy();
			}
		});
		
		appointLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GlobalParameters.IS_LOGIN) {
					if (project == null) {
						return;
					}
					Intent intent = new Intent(
							ProjectElectronicDetailNewActivity.this,
							AppointmentEditActivity.class);
					intent.putExtra("projectId", project.getId());
					intent.putExtra("name", project.getName());
					// The enterFlag extra 302 is added unless this screen was opened with the
					// enterFlag "HomeTabFragment".
					if(!"HomeTabFragment".equals(enterFlag)){
						intent.putExtra("enterFlag", 302);
					}
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							ProjectElectronicDetailNewActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}
		});

		// These views are routed to onClick(View); seven of them have a case there, and the last
		// two are replaced by the listeners below.
		findViewById(R.id.yf_putaway_tv).setOnClickListener(this);
		findViewById(R.id.yf_commission_putaway_tv).setOnClickListener(this);
		findViewById(R.id.yf_discount_putaway_tv).setOnClickListener(this);
		findViewById(R.id.yf_commission_title).setOnClickListener(this);
		findViewById(R.id.yf_discount_title).setOnClickListener(this);
		findViewById(R.id.yf_project_loupan).setOnClickListener(this);
		findViewById(R.id.yf_project_housepic_ll).setOnClickListener(this);
		findViewById(R.id.yf_project_electron_xiaokong_ll).setOnClickListener(this);
		findViewById(R.id.yf_project_electron_team_ll).setOnClickListener(this);
		teamLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(ProjectElectronicDetailNewActivity.this, ProjectTeamActivity.class);
				// team stays null until the team request returns a non-empty list, so before that
				// only a toast is shown.
				if(team==null){
					PromptManager.showToast(ProjectElectronicDetailNewActivity.this, "项目团队不存在");
				}else{
					// The team list is passed as a fastjson string, together with the project id
					// and name.
					String teamStr=JSON.toJSONString(team);
					intent.putExtra("teamStr", teamStr);
					intent.putExtra("id", project.getId());
					intent.putExtra("name", project.getName());
					startActivity(intent);
				}
			}
		});
		
		xiaokongLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(ProjectElectronicDetailNewActivity.this, ProjectElectronicSellStateActivity.class);
				// sell is null until the sales-control request returns at least one building, and
				// it is set back to null on failure or an empty list.
				if(sell==null){
					PromptManager.showToast(ProjectElectronicDetailNewActivity.this, "此项目不存在销控信息");
				}else{
					String sellStr=JSON.toJSONString(sell);
					intent.putExtra("sellStr",sellStr);
					intent.putExtra("projectId",project.getId());
					startActivity(intent);
				}
			}
		});
		
		dongtaiLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				News info = myDongTaiAdapter.getItem(position);
				String newsId=info.getId();
				// If MyWebViewActivity's static activity reference is set, that screen is finished
				// before a new one is started.
				if (MyWebViewActivity.activity != null) {
					
					MyWebViewActivity.activity.getActivity().finish();
				}
				Intent systemIntent = new Intent(
						ProjectElectronicDetailNewActivity.this,
						MyWebViewActivity.class);
				systemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				systemIntent.putExtra("shareTitle", project.getName());
				systemIntent.putExtra("shareContent", info.getTitle());
				// A news item without an id opens the news list filtered by city, the quoted
				// column "楼盘动态" and the quoted project name as tag, instead of a detail page.
				if (StringUtils.isEmpty(newsId)) {
					Log.i(TAG, "动态id为null，无法获取改动态详情页，跳转到动态列表");
					StringBuilder sb = new StringBuilder();
					String hostName = MainApplication.applicationContext.getResources().getString(R.string.host_name);
					sb.append(hostName).append("/news/html/index?").append("city=")
							.append(CommonUtils.appCity(MainApplication.applicationContext))
							.append("&column=").append("\"").append("楼盘动态").append("\"").append("&tag=").append("\"")
							.append(project.getName()).append("\"");
					String newsListUrl = sb.toString();
					systemIntent.putExtra("detailUrl", newsListUrl);
				} else {
					// Overwrites the newsUrl field with host + "/news/html/detail/" + the news id.
					newsUrl =MainApplication.applicationContext.getResources().getString(R.string.host_name);
					newsUrl = newsUrl.concat("/news/html/detail/").concat(newsId);
					systemIntent.putExtra("detailUrl", newsUrl);
				}
				startActivity(systemIntent);				
			}
		});

	}

	/**
	 * Builds a confirm-call dialog. It is reached only when project is non-null, and by then
	 * initData has copied the project's phone number into tel, which is the number dialled.
	 */
	private void showMobileDialog() {
		dialog=new CustomBaseDialog(ProjectElectronicDetailNewActivity.this);
		dialog.setTitle("确定拨打电话吗？");
		// The contact name line is added only when a project leader is present; otherwise only the
		// phone line is shown.
		if (StringUtils.isEmpty(project.getProjectLeader())) {
			System.out.println("项目负责人 : " + project.getProjectLeader());
			dialog.setMessage("电    话 : " + project.getTel());
		} else {
			dialog.setMessage("联系人 : " + project.getProjectLeader()
					+ "\r\n\r\n电    话 : " + project.getTel());
		}
		dialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CommonUtils.functionCallPhone(ProjectElectronicDetailNewActivity.this,
						tel);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// The dialog cannot be dismissed with back, so one of the two buttons must be pressed.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Toggles the collapsible sections. Each branch re-decodes the arrow, draws it unrotated for
	 * collapsed or turned 90 degrees for expanded, and flips the section's visibility and flag.
	 * loupanFlag true means collapsed, while discountFlag and commissionFlag true mean expanded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_project_loupan:
			// With loupanFlag false, the first tap collapses the selling-point section and sets
			// the flag to true, so the next tap expands it again.
			if (!loupanFlag) {
				bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.yf_more);
				width = bm.getWidth();
				heigh = bm.getHeight();
				maidianIv.setImageBitmap(bm);
				matrix = new Matrix();
				matrix.postRotate(0, 0, 0);
				Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, width, heigh, matrix,
						true);
				BitmapDrawable bmd = new BitmapDrawable(bm1);
				maidianIv.setAdjustViewBounds(true);
				maidianIv.setImageDrawable(bmd);
				detail_loupan.setVisibility(View.GONE);
				loupanFlag = true;
			} else {
				bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.yf_more);
				width = bm.getWidth();
				heigh = bm.getHeight();
				matrix = new Matrix();
				matrix.postRotate(90, 0, 0);
				Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, width, heigh, matrix,
						true);
				BitmapDrawable bmd = new BitmapDrawable(bm1);
				maidianIv.setAdjustViewBounds(true);
				maidianIv.setImageDrawable(bmd);
				detail_loupan.setVisibility(View.VISIBLE);
				// The scroll is posted so it runs after the newly shown section has been laid out;
				// scrolling at once would use the old content height.
				handler.post(new Runnable() {

					@Override
					public void run() {

						detailSv.fullScroll(ScrollView.FOCUS_DOWN);

					}
				});
				loupanFlag = false;
			}
			break;
		case R.id.yf_putaway_tv:
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.yf_more);
			width = bm.getWidth();
			heigh = bm.getHeight();
			maidianIv.setImageBitmap(bm);
			matrix = new Matrix();
			matrix.postRotate(0, 0, 0);
			Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, width, heigh, matrix,
					true);
			BitmapDrawable bmd = new BitmapDrawable(bm1);
			maidianIv.setAdjustViewBounds(true);
			maidianIv.setImageDrawable(bmd);
			detail_loupan.setVisibility(View.GONE);
			loupanFlag = true;
			break;
		case R.id.yf_discount_title:
			if (discountFlag) {
				bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.yf_more);
				width = bm.getWidth();
				heigh = bm.getHeight();
				matrix = new Matrix();
				matrix.postRotate(0, 0, 0);
				Bitmap discountbm = Bitmap.createBitmap(bm, 0, 0, width, heigh,
						matrix, true);
				BitmapDrawable discountbmd = new BitmapDrawable(discountbm);
				youhuiIv.setAdjustViewBounds(true);
				youhuiIv.setImageDrawable(discountbmd);
				discountLl.setVisibility(View.GONE);
				discountFlag = false;
			} else {
				bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.yf_more);
				width = bm.getWidth();
				heigh = bm.getHeight();
				matrix = new Matrix();
				matrix.postRotate(90, 0, 0);
				Bitmap discountbm = Bitmap.createBitmap(bm, 0, 0, width, heigh,
						matrix, true);
				BitmapDrawable discountbmd = new BitmapDrawable(discountbm);
				youhuiIv.setAdjustViewBounds(true);
				youhuiIv.setImageDrawable(discountbmd);
				discountLl.setVisibility(View.VISIBLE);
				discountFlag = true;

			}
			break;
		case R.id.yf_discount_putaway_tv:
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.yf_more);
			width = bm.getWidth();
			heigh = bm.getHeight();
			matrix = new Matrix();
			matrix.postRotate(0, 0, 0);
			Bitmap discountbm = Bitmap.createBitmap(bm, 0, 0, width, heigh,
					matrix, true);
			BitmapDrawable discountbmd = new BitmapDrawable(discountbm);
			youhuiIv.setAdjustViewBounds(true);
			youhuiIv.setImageDrawable(discountbmd);
			discountLl.setVisibility(View.GONE);
			discountFlag = false;
			break;
		case R.id.yf_commission_title:
			if (commissionFlag) {
				bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.yf_more);
				width = bm.getWidth();
				heigh = bm.getHeight();
				yongjinIv.setImageBitmap(bm);
				matrix = new Matrix();
				matrix.postRotate(0, 0, 0);
				Bitmap commissionbm = Bitmap.createBitmap(bm, 0, 0, width,
						heigh, matrix, true);
				BitmapDrawable commissionbmd = new BitmapDrawable(commissionbm);
				yongjinIv.setAdjustViewBounds(true);
				yongjinIv.setImageDrawable(commissionbmd);
				commissionLl.setVisibility(View.GONE);
				commissionFlag = false;

			} else {
				bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.yf_more);
				width = bm.getWidth();
				heigh = bm.getHeight();
				matrix = new Matrix();
				matrix.postRotate(90, 0, 0);
				Bitmap commissionbm = Bitmap.createBitmap(bm, 0, 0, width,
						heigh, matrix, true);
				BitmapDrawable commissionbmd = new BitmapDrawable(commissionbm);
				yongjinIv.setAdjustViewBounds(true);
				yongjinIv.setImageDrawable(commissionbmd);
				commissionLl.setVisibility(View.VISIBLE);
				commissionFlag = true;

			}
			break;
		case R.id.yf_commission_putaway_tv:
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.yf_more);
			width = bm.getWidth();
			heigh = bm.getHeight();
			yongjinIv.setImageBitmap(bm);
			matrix = new Matrix();
			matrix.postRotate(0, 0, 0);
			Bitmap commissionbm = Bitmap.createBitmap(bm, 0, 0, width, heigh,
					matrix, true);
			BitmapDrawable commissionbmd = new BitmapDrawable(commissionbm);
			yongjinIv.setAdjustViewBounds(true);
			yongjinIv.setImageDrawable(commissionbmd);
			commissionLl.setVisibility(View.GONE);
			commissionFlag = false;

			break;
		case R.id.yf_project_housepic_ll:
			toShowPic();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the picture viewer only when the project has loaded and at least one picture was
	 * collected. picList is created in initData before any request, so it is not null here.
	 */
	public void toShowPic() {
		if(project==null||picList.size()==0){
			PromptManager.showToast(this, "无数据，无法跳转!");
		}else{
			Intent intent = new Intent(this, PictureViewActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Shows the spinner, resets picList and requests the project with a "limit" of 5 and the
	 * current user name. All view filling happens in onPostExecute.
	 */
	public void initData() {
		showLoadingView();
		picList = new ArrayList<Map<String, String>>();
		new MyHttpTask<Object>(this) {
			private ProjectEngineImpl pie;

			@Override
			protected Object doInBackground(Object... params) {
				pie = new ProjectEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("projectId", projectId);
				requestDataMap.put("limit", "5");
				requestDataMap.put("userId", MainApplication.getInstance().getUserName());
				pie.searchInfo(requestDataMap,ProjectElectronicDetailNewActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// A non-zero error code shows the server message, and a missing project shows
				// "未查询到数据". In both cases project stays null, so the guarded handlers keep doing
				// nothing.
				if (pie.getErrorCode() != 0) {
					showErrorView(pie.getErrorMessage());
				} else if (pie.getProject() == null) {
					showErrorView("未查询到数据");
				} else {
					project = pie.getProject();
					salePriceAverage = project.getSalePriceAverage();// 平均二手房价
					salePriceLow = project.getSalePriceAverage();
					salePriceHigh = project.getSalePriceAverage();
					rentPriceAverage = project.getRentPriceAverage();//平均租金
					rentPriceLow=project.getRentPriceLow();//最低租金
					rentPriceHigh=project.getRentPriceHigh();//最高租金
					if (pie.isFavorite()) {
						yf_collection_btn.setSelected(true);
						isCollected = true;
					} else {
						yf_collection_btn.setSelected(false);
						isCollected = false;
					}

					// The matrix from onCreate is rotated once, because initData is called only
					// from onCreate. The single expanded-arrow drawable is then shared by five
					// section icons.
					matrix.postRotate(90, 0, 0);
					Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, width, heigh,
							matrix, true);
					bmd = new BitmapDrawable(bm1);
					xiaokongIv.setAdjustViewBounds(true);
					xiaokongIv.setImageDrawable(bmd);
					maidianIv.setAdjustViewBounds(true);
					maidianIv.setImageDrawable(bmd);
					teamIv.setAdjustViewBounds(true);
					teamIv.setImageDrawable(bmd);
					pictureIv.setAdjustViewBounds(true);
					pictureIv.setImageDrawable(bmd);
					dongtaiIv.setAdjustViewBounds(true);
					dongtaiIv.setImageDrawable(bmd);
					tel=project.getTel();
					titleTv.setText(project.getName());
					// 价格
					TextView price = (TextView) findViewById(R.id.yf_project_electron_detail_price);
					rentsaleType=project.getRentSaleType();
					// Prices are truncated by the int cast, so a rent of 3.8 is shown as "3" with
					// the per-day unit.
					if(rentsaleType==1){//租赁
						if(rentPriceAverage!=null&&rentPriceAverage!=0){
							price.setText(((int)rentPriceAverage.doubleValue())+"");
							priceunitTv.setText("元/平米/天");
						}else{
							priceunitTv.setVisibility(View.GONE);
							price.setText("暂无数据");
						}					
					} else if(rentsaleType==2){//二手房
						if(salePriceAverage!=null&&salePriceAverage!=0){
							price.setText(((int)salePriceAverage.doubleValue())+"");
							priceunitTv.setText("元/平米");
						}else{
							priceunitTv.setVisibility(View.GONE);
							price.setText("暂无数据");
						}
					
					} else if(rentsaleType==3){//租售同行
						
						// For type 3, when both prices exist the second price row is shown, for
						// example "租赁: 3" and "出售: 20000". When only one exists it goes in the
						// main row with its unit, and when neither exists "暂无数据" is shown.
						if((salePriceAverage!=null&&salePriceAverage!=0)&&(rentPriceAverage!=null&&rentPriceAverage!=0)){
							salepriceLl.setVisibility(View.VISIBLE);
							price.setText("租赁: "+((int)rentPriceAverage.doubleValue()));
							priceunitTv.setText("元/平米/天");
							salepriceTv.setText("出售: "+((int)salePriceAverage.doubleValue()));
							salepriceUnit.setText("元/平米");
						}
						else if((salePriceAverage!=null&&salePriceAverage!=0)&&(rentPriceAverage==null||rentPriceAverage==0)){
							price.setText(((int)salePriceAverage.doubleValue())+"");
							priceunitTv.setText("元/平米");
						}else if((salePriceAverage==null||salePriceAverage==0)&&(rentPriceAverage!=null&&rentPriceAverage!=0)){
							priceunitTv.setVisibility(View.VISIBLE);
							price.setText(((int)rentPriceAverage.doubleValue())+"");
							priceunitTv.setText("元/平米/天");
						}else{
							priceunitTv.setVisibility(View.GONE);
							price.setText("暂无数据");
						}						
					}
					else{
						price.setText("暂无数据");
						priceunitTv.setVisibility(View.GONE);
					}
					
					//面积
					areaLl=(LinearLayout) findViewById(R.id.yf_project_electron_detail_area_ll);
					TextView area = (TextView) findViewById(R.id.yf_project_electron_detail_area);
					String square=project.getSquare();
					// The area row is hidden when the square text is empty or contains "null平米".
					if(StringUtils.isEmpty(square)||project.getSquare().contains("null平米")){
						areaLl.setVisibility(View.GONE);
					}else{
						// Keeps the text before the first dot, so "128.50平米" shows as "128平米". A
						// value without a dot is shown whole, without repeating the unit.
						int dotIndex=square.indexOf(".");
						proArea=dotIndex>=0?square.substring(0,dotIndex):StringUtils.removeEnd(square,"平米");
						area.setText(proArea+"平米");	
					}

					// 地址
					TextView addTv = (TextView) findViewById(R.id.yf_project_electron_detail_propertyadd);
					addTv.setText(project.getAddress());

					discountTv = (TextView) findViewById(R.id.yf_project_discount_content);					
					// The discount slogan is shown only when the project is flagged as having a
					// discount.
					if(!project.isDiscount()){
						discountTv.setText("暂无数据");
					}else{
						discountTv.setText(project.getDiscountKouHao());
					}
					
					// Loads the cloud project data in a nested request. Success replaces
					// cloudProject, and failure shows the error view over the page.
					new MyHttpTask<Object>(ProjectElectronicDetailNewActivity.this) {
						private ProjectEngineImpl pei;

						@Override
						protected Object doInBackground(Object... params) {
							pei = new ProjectEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("projectId", projectId);
							pei.searchCloudSearchInfo(requestDataMap,ProjectElectronicDetailNewActivity.this);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							if (pei.getErrorCode() != 0) {
								showErrorView(pei.getErrorMessage());
							} else {
								cloudProject=pei.getCloudProject();
							}
						}
					}.executeProxy();
					System.out.println("佣金 =========================================:"+cloudProject.getRentCommisionHigh());
					
					
					maidianTv = (TextView) findViewById(R.id.yf_project_maidian_content);
					if (!StringUtils.isEmpty(project.getAdvantage())) {
						maidianTv.setText(project.getAdvantage());
					}else{
						maidianTv.setText("暂无数据");
					}
					commissionTv = (TextView) findViewById(R.id.yf_project_commission_content);
					if (!StringUtils.isEmpty(project.getCommissionString())) {
						// The commission text is rendered as HTML, so markup sent by the server is
						// shown as formatted text.
						commissionTv.setText(Html.fromHtml(project.getCommissionString()));
					}
					else{
						commissionTv.setText("暂无数据");
					}

					// 轮播
					mpath = project.getXiaoguo();
					// The counter shows "/N" for the total and starts at "1", or at "0" when there
					// are no images.
					img_total.setText("/" + mpath.size());
					if (mpath.size() == 0) {
						img_current.setText("0");
					} else {
						img_current.setText("1");
					}

					mAdapter = new ProjectElectronicDetailViewPagerAdapter(ProjectElectronicDetailNewActivity.this, handler ,
							mpath, "ProjectElectronicDetailNewActivity");
					mViewPager.setAdapter(mAdapter);
					// Starting at twice the image count gives the pager room to move backwards.
					// With 4 images it opens at item 8, which the page listener shows as 1.
					mViewPager.setCurrentItem(mpath.size() * 2);
					
					
					List<News> news=pie.getNews();
					// With no news, both the marquee bar and the news section are hidden.
					// Otherwise the marquee scrolls the first title and YFzixunUrl points to that
					// item's detail page.
					if(news.isEmpty()){
						newsTextLl.setVisibility(View.GONE);
						findViewById(R.id.yf_project_dongtai_ll).setVisibility(View.GONE);
					}else{
						newsTextLl.setVisibility(View.VISIBLE);
						newsTextTv.setText(news.get(0).getTitle());
						newsTextTv.Start();
						
						
						String newsId = news.get(0).getId();
							
							YFzixunUrl = MainApplication.applicationContext.getResources()
								.getString(R.string.host_name);
						YFzixunUrl = YFzixunUrl.concat("/news/html/detail/")
								.concat(String.valueOf(newsId));
						
						
						myDongTaiAdapter=new MyDongTaiAdapter(ProjectElectronicDetailNewActivity.this, news);
						dongtaiLv.setAdapter(myDongTaiAdapter);
						myDongTaiAdapter.notifyDataSetChanged();
						Utility.setListViewHeightBasedOnChildren(dongtaiLv);
					}
					/**
					 * 获取分享内容中的宣传图片
					 */
					if (project.getXuanchuan().size() == 0
							&& project.getXiaoguo().size() == 0
							&& project.getHuxing().size() == 0
							&& project.getJiaotong().size() == 0) {
						findViewById(R.id.yf_project_housepic_ll).setVisibility(
								View.GONE);
					} else {
						if (project.getXuanchuan() != null) {
							picList.addAll(project.getXuanchuan());
							xuanchuanSize = project.getXuanchuan().size();
						} else {
							xuanchuanSize = 0;
						}

						if (project.getXiaoguo() != null) {
							picList.addAll(project.getXiaoguo());
							xiaoguoSize = project.getXiaoguo().size();
						} else {
							xiaoguoSize = 0;
						}

						if (project.getHuxing() != null) {
							picList.addAll( project.getHuxing());
							huxingSize = project.getHuxing().size();
						} else {
							huxingSize = 0;
						}

						if (project.getJiaotong() != null) {
							picList.addAll(project.getJiaotong());
							jiaotongSize = project.getJiaotong().size();
						} else {
							jiaotongSize = 0;
						}
					}
					if(picList!=null&&picList.size()!=0){
						// The share picture is the "recomend" value of the first collected
						// picture. The download callback compares the returned url with sharePic
						// so that any other image result is ignored.
						sharePic = picList.get(0).get("recomend");
						if (StringUtils.isNotEmpty(sharePic)) {
							asyImageLoader.getDownloadImage(sharePic,
									new onImageLoaderListener() {

										@Override
										public void onImageLoader(Bitmap bitmap,
												String url) {
											if (sharePic.equals(url)) {
												shareBitmap = bitmap;
												sharePicArrays = Util
														.bmpToByteArray(
																shareBitmap,
																false);
											}
										}
									});
						}
					}			
					
					//小控
					new MyHttpTask<Object>(ProjectElectronicDetailNewActivity.this) {
						private ProjectEngineImpl ProjectEngineImpl;
						private String buildingId;

						@Override
						protected Object doInBackground(Object... objs) {
							ProjectEngineImpl = new ProjectEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							// The cloudBuildingId parameter is sent only when a building id is
							// set; the project id is always sent as cloudProjectId.
							if (StringUtils.isNotEmpty(buildingId)) {
								requestDataMap.put("cloudBuildingId", buildingId);
							}
							requestDataMap.put("cloudProjectId", projectId);
							ProjectEngineImpl.requestSellStateInfo(
									requestDataMap,ProjectElectronicDetailNewActivity.this);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							// Both this request and the team request close the loading spinner, so
							// it disappears when the first of them finishes.
							closeLoadingView();
							if (ProjectEngineImpl.getErrorCode() == 0) {
								if (ProjectEngineImpl.getBuildings() != null
										&& ProjectEngineImpl.getBuildings()
												.size() > 0) {
									
									sell = ProjectEngineImpl.getBuildings();
									
								} else {
									sell = null;
								}
							} else {
								sell = null;
							}
						}
					}.executeProxy();
					
		//团队	
					new MyHttpTask<Object>(ProjectElectronicDetailNewActivity.this) {
						private ProjectEngineImpl projectEngineImpl;

						@Override
						protected Object doInBackground(Object... objs) {
							projectEngineImpl = new ProjectEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("projectId",projectId);
							projectEngineImpl.searchCloudTeam(requestDataMap, ProjectElectronicDetailNewActivity.this);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							closeLoadingView();
							// The team row is shown only when the request succeeds with a
							// non-empty list; otherwise it is hidden and team keeps its previous
							// value.
							if (projectEngineImpl.getErrorCode() == 0) {
								if (projectEngineImpl.getTeam() != null
										&& projectEngineImpl.getTeam().size() > 0) {
									
									team = projectEngineImpl.getTeam();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											teamLl.setVisibility(View.VISIBLE);
										}
									});
									
									
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											teamLl.setVisibility(View.GONE);
										}
									});
								}
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										teamLl.setVisibility(View.GONE);
									}
								});
							}
						}
					}.executeProxy();
									
				//租售人数,关注人数
					guanzhuNumTv.setText(project.getFoucusNumer()+"");
					// Projects that accept appointments show the customer count and the
					// appointment button. Other projects hide the count and show the "want to
					// sell" button instead.
					if(project.isCanAppointment()){
						numberView.setVisibility(View.VISIBLE);
						kehuNumTitleTv.setVisibility(View.VISIBLE);
						kehuNumTv.setText(project.getCustomerNumber()+"");
					}else{
						numberView.setVisibility(View.GONE);
						kehuNumTitleTv.setVisibility(View.GONE);
						kehuNumTv.setVisibility(View.GONE);
					}
				//立即预约
					if(project.isCanAppointment()){						
						appointLl.setVisibility(View.VISIBLE);
						wantSaleLl.setVisibility(View.GONE);						
					}else{
						appointLl.setVisibility(View.GONE);
						wantSaleLl.setVisibility(View.VISIBLE);
					}									
				}
				// Posted outside the success branch, so the page scrolls to the top after error
				// results as well.
				handler.post(new Runnable() {

					@Override
					public void run() {
						detailSv.fullScroll(ScrollView.FOCUS_UP);
					}
				});
			}
		}.executeProxy();
	}

	/**
	 * Adapter for the news list. getView reuses row views through a ViewHolder stored in the view
	 * tag, and shows each title with the time since its publish date.
	 */
	private class MyDongTaiAdapter extends BaseAdapter{
		private List<News> news=new ArrayList<News>();
		private Context context;
		
		public MyDongTaiAdapter(Context context,List<News> stringList) {
			super();
			this.context=context;
			// Keeps the caller's list itself, so later changes to that list appear after
			// notifyDataSetChanged.
			this.news=stringList;
		}

		@Override
		public int getCount() {
			return news.size();
		}

		@Override
		public News getItem(int arg0) {
			return news.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int reaId, View oldView, ViewGroup arg2) {
			final News info = getItem(reaId);
			ViewHolder holder = null;
			if(oldView == null){
				holder = new ViewHolder();
				oldView = View.inflate(context, R.layout.yf_project_dianshang_detail_dongtai, null);
				holder.tv1= (ScrollAwaysTextView) oldView.findViewById(R.id.tx1);
				holder.tv2=(TextView) oldView.findViewById(R.id.tx2);
				oldView.setTag(holder);
			}else{
				holder = (ViewHolder) oldView.getTag();
			}
			holder.tv1.setText(info.getTitle());
			holder.tv2.setText(DateUtil.since(DateUtil.parseDate(info.getPubDate())));
			return oldView;
		}
		private class ViewHolder {
			ScrollAwaysTextView tv1;
			TextView tv2;
		}
	}

	/**
	 * 分享
	 * 
	 * @param v
	 */
	public void share(View v) {
		// Does nothing until the project has loaded. It passes the share page URL with the project
		// id, the whole project as a fastjson string, and sharePic, which stays null when the
		// project has no pictures.
		if (project != null) {
			Intent intent = new Intent(this, ShareBottomActivity.class);
			intent.putExtra("shareUrl",
					"http://m.househub.example/server/html/project/detail?projectId="
							+ project.getId());
			intent.putExtra("project", JSONObject.toJSONString(project));
			intent.putExtra("sharePicUrl", sharePic);
			startActivity(intent);
		}
	}

	/**
	 * 收藏
	 * 
	 * @param v
	 */
	public void collection(View v) {
		// When not logged in, a toast is shown and the login screen is opened for a result with
		// code 100; the favorite is not saved in that case.
		if (GlobalParameters.IS_LOGIN) {
			doCollect();
		} else {
			PromptManager.showToast(this, "请先登录，再收藏");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_PROJECTELECTRONIC_FLAG);
		}
	}

	/**
	 * 执行收藏
	 */
	public void doCollect() {
		// isCollected chooses the request. Saving also needs the project name as its title, so it
		// waits for the project, while deleting needs only the ids.
		if (!isCollected) {
			if (project == null) {
				return;
			}
			PromptManager.showProgressDialog(this, "正在收藏。。。");
			new FavoriteSave(userId, projectId, Favorite.TARGET_PROJECT,
					project.getName(), this).executeProxy();

		} else {
			PromptManager.showProgressDialog(this, "取消收藏。。。");
			new FavoriteDelete(userId, projectId,
					Favorite.TARGET_PROJECT, this).executeProxy();

		}
	}

	public void back(View v) {
		backMode();
	}
	
	@Override
	public void onBackPressed() {
		backMode();
	}
	
	/**
	 * If MainActivity is still running, as checked by its class name, this screen just finishes.
	 * Otherwise MainActivity is started first so the user returns to the main screen rather than
	 * leaving the app.
	 */
	private void backMode() {
		
		Intent intent = new Intent(ProjectElectronicDetailNewActivity.this, MainActivity.class);
		if (CommonUtils.isActivityRunning(this,"cn.gardalio.yofangmobile.activity.MainActivity")) {
			finish();
		} else {
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Inner task that saves the project as a favorite; its result handler updates the enclosing
	 * activity's button and isCollected.
	 */
	public class FavoriteSave extends MyHttpTask<Object> {
		FavoriteEngineImpl fe = new FavoriteEngineImpl();
		private String userId;
		private String targetId;
		private int target;
		private String title;
		private Context context;

		public FavoriteSave(String userId, String targetId, int target,
				String title, Context context) {
			super(context);
			this.userId = userId;
			this.targetId = targetId;
			this.target = target;
			this.title = title;
			this.context = context;
		}

		@Override
		protected synchronized Object doInBackground(Object... objects) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("userId", userId);
			requestData.put("targetId", targetId);
			requestData.put("target", String.valueOf(target));
			requestData.put("title", title);
			fe.save(requestData, context);

			return null;

		}

		@Override
		protected void onPostExecute(Object result) {

			PromptManager.closeProgressDialog();
			// Only error code 0 marks the project as collected; any other code shows the engine's
			// error message and leaves the state unchanged.
			if (fe.getErrorCode() == 0) {
				String projectJson=new Gson().toJson(project);
				CollectInfo info = new CollectInfo();
				info.setAttributes(projectJson);
				info.setTarget(CollectInfo.PROJECT);
				info.setTargetId(projectId);
			
				yf_collection_btn.setSelected(true);
				isCollected = true;

			} else {
				PromptManager.showErrorDialog(
						ProjectElectronicDetailNewActivity.this,
						fe.getErrorMessage(), false);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Inner task that removes the project from favorites, mirroring FavoriteSave but without a
	 * title field.
	 */
	public class FavoriteDelete extends MyHttpTask<Object> {
		FavoriteEngineImpl fe = new FavoriteEngineImpl();
		private String userId;
		private int target;
		private String targetId;
		private Context context;

		public FavoriteDelete(String userId, String targetId, int target,
				Context context) {
			super(context);
			this.userId = userId;
			this.target = target;
			this.targetId = targetId;
			this.context = context;
		}

		@Override
		protected synchronized Object doInBackground(Object... objects) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("userId", userId);
			requestData.put("targetId", targetId);
			requestData.put("target", String.valueOf(target));
			fe.delete(requestData, context);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			PromptManager.closeProgressDialog();
			// Only error code 0 clears isCollected and the button's selected state; a failure
			// shows the engine's message and keeps the project marked as collected.
			if (fe.getErrorCode() == 0) {
				isCollected = false;
				yf_collection_btn.setSelected(false);
			} else {
				PromptManager.showErrorDialog(
						ProjectElectronicDetailNewActivity.this,
						fe.getErrorMessage(), false);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Hides any earlier error, shows the loading layout and spins its image with the rotate_center
	 * animation. The linear interpolator keeps the rotation speed constant.
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
	}

	/**
	 * Closes the spinner before showing the message, so the error and loading layouts are not
	 * visible together.
	 */
	public void showErrorView(String unionProjectErrorMsg) {
		closeLoadingView();		
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(unionProjectErrorMsg); 
	}
	
	/**
	 * These getters expose the joined picture list, its per-group sizes and the share image data.
	 */
	public List<Map<String, String>> getPicList() {
		return picList;
	}

	public int getXuanchuanSize() {
		return xuanchuanSize;
	}

	public int getXiaoguoSize() {
		return xiaoguoSize;
	}

	public int getHuxingSize() {
		return huxingSize;
	}

	public int getJiaotongSize() {
		return jiaotongSize;
	}

	public Bitmap getShareBitmap() {
		return shareBitmap;
	}

	public byte[] getSharePicArrays() {
		return sharePicArrays;
	}

	public void setSharePicArrays(byte[] sharePicArrays) {
		this.sharePicArrays = sharePicArrays;
	}

	/**
	 * Cancels image loads still pending in the shared loader and the carousel adapter, and drops
	 * the share bitmap reference before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		
		// 回收
		asyImageLoader.cancelTask();
		if (mAdapter != null) {
			mAdapter.cancelTask();
		}
		if (shareBitmap != null) {
			shareBitmap = null;
		}
		super.onDestroy();
	}
	private SharedPreferences sp;
	private MyDongTaiAdapter myDongTaiAdapter;
	/**
	 * Default value; the news click handler overwrites it before using it.
	 */
	private String newsUrl="bj.househub.example";
	/**
	 * loupanFlag true means the selling-point section is collapsed, while commissionFlag and
	 * discountFlag true mean their sections are expanded.
	 */
	private boolean loupanFlag=false;
	private boolean commissionFlag=false;
	private boolean discountFlag=false;
	/**
	 * Every exit, including backMode, goes through this override, so the activity is removed from
	 * the application's list before it finishes.
	 */
	@Override
	public void finish() {
		//清除添加到列表中的activity
        MainApplication.getInstance().removeActivity(this);
        super.finish();
	}
}
