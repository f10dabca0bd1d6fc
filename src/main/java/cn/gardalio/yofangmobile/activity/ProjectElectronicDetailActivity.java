/*
 * Shows the detail screen for one project. onCreate reads the project id from the launching
 * intent, checks the local favorites table, binds the views, starts a background fetch and wires
 * the listeners. The fetch in initData fills the text fields, the image pager and the news list
 * from the Project that ProjectEngineImpl returns, and stores it in the project field that the
 * map, house-picture, share and favorite actions read later. Favorites are toggled by FavoriteSave
 * and FavoriteDelete, which call the server first and change local state only on a zero error
 * code. showLoadingView, closeLoadingView and showErrorView switch between the loading, error and
 * content states.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gardalio.server.model.Favorite;
import cn.gardalio.server.model.News;
import cn.gardalio.server.model.Project;
import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectElectronicDetailViewPagerAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CollectDao;
import cn.gardalio.yofangmobile.domain.CollectInfo;
import cn.gardalio.yofangmobile.engine.FavoriteEngineImpl;
import cn.gardalio.yofangmobile.engine.ProjectEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.ScreenShot;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity is the click listener for the three collapsible rows and the house-picture row
 * registered in setListener; the phone, SMS and map views use their own anonymous listeners.
 */
public class ProjectElectronicDetailActivity extends Activity implements OnClickListener {

	public static final String ENTRANCE_FLAG = "ProjectElectronicDetailActivity";// 入口标识符
	protected static final int REQUEST_PROJECTELECTRONIC_FLAG = 100; // 请求码
	public static ProjectElectronicDetailActivity activity;
	private TextView img_current;// 当前图片数量
	private TextView img_total; // 图片总数
	private TextView name; // 电商楼盘名称
	private ImageView mobileIv; // 拨打电话
	private ImageView messageIv; // 发送短信
	private ImageView yf_collection_btn; // 收藏
	private RelativeLayout detail; // 项目详情栏
	private RelativeLayout loupan; // 楼盘简介栏
	private RelativeLayout dongtai; // 楼盘动态栏
	private LinearLayout detail_parameter; // 楼盘详情
	private LinearLayout detail_dongtai; // 楼盘动态
	private TextView map; // 查看地图
	/**
	 * Image entries taken from project.getXiaoguo(); null until the fetch succeeds, and the
	 * page-change listener divides by its size.
	 */
	private List<Map<String, String>> mpath; // 图片地址
	private ProjectElectronicDetailViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	/**
	 * Phone number copied from the project on a successful fetch; null before that, and passed
	 * as-is to the call and SMS helpers.
	 */
	private String tel;
	private TextView detail_loupan; // 楼盘简介
	private ImageView loupan_triangle_img; // 楼盘简介三角小旗
	private ImageView dongtai_triangle_img; // 楼盘动态三角小旗
	private ImageView detail_triangle_img; // 详情三角小旗
	private Bitmap defaultBitmap;
	private AsyncImageLruCacheLoader asyImageLoader;// 图片异步加载器
	/**
	 * Created with the activity on the main thread; used to post scroll requests after layout and
	 * handed to the image loader and the pager adapter.
	 */
	private Handler handler = new Handler();
	/**
	 * Null until initData's fetch succeeds; share and doCollect check for null, while the map and
	 * house-picture clicks read it directly.
	 */
	private Project project;// 项目
	// 缓冲界面
	private LinearLayout error_tip;// 出错时的错误布局
	private TextView error_tip_word;// 错误提示的文字
	private LinearLayout yf_loading;// 数据加载工具，用于加载数据时显示
	private ImageView loading_img;// 加载图片的imageview
	private String projectId;
	private String userId;
	/**
	 * Local favorites store; queried once in isCollected and written only after the server
	 * confirms a save or delete.
	 */
	private CollectDao collectDao = new CollectDao(this);
	/**
	 * Mirrors whether a CollectInfo.PROJECT row exists for projectId, and decides whether
	 * doCollect saves or deletes.
	 */
	private boolean isCollected = false;
	private UserEngineImpl userEngineImpl = new UserEngineImpl();
	/**
	 * Expanded state of the detail section; false means collapsed. loupanFlag and dongtaiFlag play
	 * the same role for their sections.
	 */
	private boolean detailFlag = false;
	private boolean loupanFlag = false;
	private boolean dongtaiFlag = false;
	private ProjectEngineImpl pie; // 项目引擎
	private ScrollView detailSv;
	private String newsUrl = "bj.homes.example";

	public ProjectElectronicDetailActivity getActivity() {
		return activity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: isCollected runs before initView because initView reads the flag to
		// preselect the button, and initData runs after initView because showLoadingView uses the
		// bound views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_dianshang_detail);
		MainApplication.getInstance().addActivity(this);
		// The loader is a shared instance, so the handler and cache path set here are the ones it
		// uses for this screen's images.
		asyImageLoader = AsyncImageLruCacheLoader.getInstance();
		asyImageLoader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(this));
		// Placeholder bitmap passed to the loader for the contact avatar.
		defaultBitmap = ImageUtils.getBitmapFromResource(this, R.drawable.yf_default_avatar, 4, true, 0);

		Intent intent = getIntent();
		projectId = intent.getStringExtra("projectId");
		// Sent as userId in the detail request and in both favorite requests.
		userId = MainApplication.getInstance().getUserName();
		isCollected();
		initView();
		initData();
		setListener();
	}

	private void initView() {
		detailSv = (ScrollView) findViewById(R.id.yf_detail_sv);
		img_current = (TextView) findViewById(R.id.yf_project_dianshang_detail_img_current);
		mViewPager = (ViewPager) findViewById(R.id.yf_project_dianshang_viewpage);

		name = (TextView) findViewById(R.id.yf_project_dianshang_detail_title);
		img_total = (TextView) findViewById(R.id.yf_project_dianshang_detail_img_total);
		// 初始化界面
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		mobileIv = (ImageView) findViewById(R.id.contact_phone);
		messageIv = (ImageView) findViewById(R.id.contact_sms);
		yf_collection_btn = (ImageView) findViewById(R.id.yf_collection_btn);
		// Reflects the local favorite state before any network data arrives.
		if (isCollected) {
			yf_collection_btn.setSelected(true);

		}
		map = (TextView) findViewById(R.id.map);
		detail_parameter = (LinearLayout) findViewById(R.id.yf_project_detail_parameter);
		detail = (RelativeLayout) findViewById(R.id.yf_project_detail);
		detail_loupan = (TextView) findViewById(R.id.yf_project_dianshang_detail_loupan);
		detail_dongtai = (LinearLayout) findViewById(R.id.yf_project_dianshang_detail_dongtai);
		loupan = (RelativeLayout) findViewById(R.id.yf_project_loupan);
		dongtai = (RelativeLayout) findViewById(R.id.yf_project_dongtai);

	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// The pager starts at mpath.size() * 2, so positions run past the image count and
				// the modulo maps them back to a 1-based index: with 5 images, position 10 shows 1
				// and position 13 shows 4.
				img_current.setText((position % mpath.size()+1)+"");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mobileIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the tel field, which stays null until the project has loaded.
				CommonUtils.functionCallPhone(ProjectElectronicDetailActivity.this, tel);
			}
		});
		messageIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.functionSendMessage(ProjectElectronicDetailActivity.this, tel, null);
			}
		});
		map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map screen gets the project's getBaidu(), city and name values, which are
				// available only after the fetch succeeds.
				Intent intent = new Intent(ProjectElectronicDetailActivity.this, ProjectMapActivity.class);
				intent.putExtra("baiduzuobiao", project.getBaidu());
				intent.putExtra("city", project.getCity());
				intent.putExtra("electronicName", project.getName());
				startActivity(intent);
			}
		});
		// These four rows are dispatched by id in onClick(View) below.
		findViewById(R.id.yf_project_detail).setOnClickListener(this);
		findViewById(R.id.yf_project_loupan).setOnClickListener(this);
		findViewById(R.id.yf_project_dongtai).setOnClickListener(this);
		findViewById(R.id.yf_project_housepic).setOnClickListener(this);
	}

	/**
	 * 设置详情及点击功能
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 进入户型图片集
		case R.id.yf_project_housepic:
			Intent intent1 = new Intent(ProjectElectronicDetailActivity.this, PictureGridViewActivity.class);
			// Builds one entry per house-type map from its "big" value; with 3 entries the extra
			// holds a 3-element array in the same order.
			List<Map<String, String>> imgList = project.getHuxing();
			String[] recomedImg = new String[imgList.size()];
			if (imgList != null) {
				for (int i = 0; i < imgList.size(); i++) {
					recomedImg[i] = imgList.get(i).get("big");
				}
			}
			intent1.putExtra("recomendImg", recomedImg);
			startActivity(intent1);
			break;
		// 设置项目资料点击效果
		case R.id.yf_project_detail:
			// Each section toggles between collapsed (down-arrow background, body gone) and
			// expanded (up-arrow background, body visible).
			if (detailFlag) {
				detail.setBackgroundResource(R.drawable.yf_detail_item_bg_down_arrow);
				detail_parameter.setVisibility(View.GONE);
				detailFlag = false;
			} else {
				detail.setBackgroundResource(R.drawable.yf_detail_item_bg_up_arrow);
				detail_parameter.setVisibility(View.VISIBLE);
				// The scroll is posted so that it runs after the newly visible body has been laid
				// out; scrolling at once would use the old content height.
				handler.post(new Runnable() {
					@Override
					public void run() {
						detailSv.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				detailFlag = true;
			}
			break;
		// 设置楼盘简介的效果
		case R.id.yf_project_loupan:
			// Same toggle pattern for the intro text, including the posted scroll to the bottom.
			if (loupanFlag) {
				loupan.setBackgroundResource(R.drawable.yf_detail_item_bg_down_arrow);
				detail_loupan.setVisibility(View.GONE);
				loupanFlag = false;
			} else {
				loupan.setBackgroundResource(R.drawable.yf_detail_item_bg_up_arrow);
				detail_loupan.setVisibility(View.VISIBLE);
				handler.post(new Runnable() {
					@Override
					public void run() {
						detailSv.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				loupanFlag = true;
			}
			break;

		// 设置楼盘动态的效果
		case R.id.yf_project_dongtai:
			// Same toggle pattern for the news list.
			if (dongtaiFlag) {
				dongtai.setBackgroundResource(R.drawable.yf_detail_item_bg_down_arrow);
				detail_dongtai.setVisibility(View.GONE);
				dongtaiFlag = false;
			} else {
				dongtai.setBackgroundResource(R.drawable.yf_detail_item_bg_up_arrow);
				detail_dongtai.setVisibility(View.VISIBLE);
				handler.post(new Runnable() {
					@Override
					public void run() {
						detailSv.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				dongtaiFlag = true;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 从网络获取项目详情
	 */
	private void initData() {
		// Shows the spinner first. The background step only stores results and error state in pie,
		// and onPostExecute reads them back on the UI thread.
		showLoadingView();

		new MyHttpTask<Object>(ProjectElectronicDetailActivity.this) {

			@Override
			protected Object doInBackground(Object... params) {
				// pie is created on the worker thread but read in onPostExecute, so searchInfo
				// must leave its error code, project and news list on it.
				pie = new ProjectEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("projectId", projectId);
				requestDataMap.put("userId",userId);
				pie.searchInfo(requestDataMap, ProjectElectronicDetailActivity.this);
				return null;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// A nonzero error code wins first, then a missing project; the views are filled
				// only when both checks pass.
				if (pie.getErrorCode() != 0) {
					showErrorView(pie.getErrorMessage());
				} else if (pie.getProject() == null) {
					showErrorView("未查询到数据");
				} else {
					// The spinner is closed here only on success; the error paths close it through
					// showErrorView.
					closeLoadingView();
					project = pie.getProject();
					tel = project.getTel();
					name.setText(project.getName());
					// 优惠信息
					TextView priceDescription = (TextView) findViewById(R.id.yf_project_dianshang_detail_price_description);
					priceDescription.setText("");
					TextView commission = (TextView) findViewById(R.id.yf_project_dianshang_detail_commission);
					// Three cases: an empty value shows the label with a no-data text; a value
					// without the label gets it prefixed, so "3%" becomes "佣金:3%"; a value that
					// already contains the label is shown unchanged.
					if (project.getCommission().isEmpty()) {
						commission.setText("佣金:" + "暂无资料");
					} else if (project.getCommission().indexOf("佣金") == -1) {
						commission.setText("佣金:" + project.getCommission());
					} else {
						commission.setText(project.getCommission());
					}
					TextView introduction = (TextView) findViewById(R.id.yf_project_dianshang_detail_introduction);
					introduction.setText(project.getIntroduction());

					// 折扣
					LinearLayout discount = (LinearLayout) findViewById(R.id.layout4);
					// The whole discount row is hidden when the project has no discount, so its
					// slogan is set only when it will be shown.
					if (!project.isDiscount()) {
						discount.setVisibility(View.GONE);
					} else {
						TextView discountKouHao = (TextView) findViewById(R.id.yf_project_dianshang_detail_discountKouHao);
						discountKouHao.setText(project.getDiscountKouHao());

					}

					// 物业地址
					TextView propertyadd = (TextView) findViewById(R.id.yf_project_dianshang_detail_propertyadd);
					propertyadd.setText(project.getPropertyadd());
					TextView yetai = (TextView) findViewById(R.id.yf_project_dianshang_detail_yetai);
					// Joins the entries with commas and no spaces: ["a","b","c"] becomes "a,b,c".
					// An empty list shows the unknown text instead.
					if (project.getYetai().size() != 0) {
						String str = "";
						for (int i = 0; i < project.getYetai().size(); i++) {
							if (i == 0) {
								str = project.getYetai().get(i);
							} else {
								str += "," + project.getYetai().get(i);
							}
						}
						yetai.setText(str);
					} else {
						yetai.setText("未知");
					}
					// 开盘时间
					TextView opendate = (TextView) findViewById(R.id.yf_project_dianshang_detail_opendate);
					opendate.setText(project.getOpendate());
					// 售楼部联系电话
					TextView tel = (TextView) findViewById(R.id.yf_project_dianshang_detail_tel);
					tel.setText(project.getTel());

					// 售楼部地址
					TextView salesaddress = (TextView) findViewById(R.id.salesaddress);
					salesaddress.setText(project.getSalesaddress());
					// 楼盘地址
					TextView address = (TextView) findViewById(R.id.address);
					address.setText(project.getAddress());
					// 建筑类别
					TextView construct_cag = (TextView) findViewById(R.id.construct_cag);
					construct_cag.setText(project.getConstruct_cag());
					TextView link_location = (TextView) findViewById(R.id.link_location);
					link_location.setText(project.getLink_location());
					// 容积率
					TextView volume_rate = (TextView) findViewById(R.id.volume_rate);
					volume_rate.setText(project.getVolume_rate());
					// 许可证
					TextView permit = (TextView) findViewById(R.id.permit);
					permit.setText(project.getPermit());
					// 交通
					TextView traffic = (TextView) findViewById(R.id.traffic);
					traffic.setText(project.getTraffic());
					// 入住装修
					TextView decoration = (TextView) findViewById(R.id.decoration);
					decoration.setText(project.getDecoration());
					// 绿化率
					TextView greening_rate = (TextView) findViewById(R.id.greening_rate);
					greening_rate.setText(project.getGreening_rate());
					// 物业公司
					TextView propertycompany = (TextView) findViewById(R.id.propertycompany);
					propertycompany.setText(project.getPropertycompany());
					// 总楼层数
					TextView floor = (TextView) findViewById(R.id.floor);
					floor.setText(project.getFloor());
					// 停车位
					TextView parking = (TextView) findViewById(R.id.parking);
					parking.setText(project.getParking());
					// 楼盘简介
					TextView loupan = (TextView) findViewById(R.id.yf_project_dianshang_detail_loupan);
					loupan.getEllipsize();

					// 设置短信联系人图片、名字、电话
					TextView contact_name = (TextView) findViewById(R.id.contact_name);
					TextView contact_phone_num = (TextView) findViewById(R.id.contact_phone_num);
					ImageView contact_img = (ImageView) findViewById(R.id.contact_img);

					// With a real name, the contact row shows that name, the phone number and an
					// avatar. The avatar URL is the host_name string plus getPhotoSmallPath(), and
					// it is put in the view's tag before loadBitmap is called with the
					// placeholder. Without a name, a fixed label and the launcher icon are used.
					if (!StringUtils.isEmpty(project.getRealName())) {
						contact_name
								.setText(StringUtils.isEmpty(project.getRealName()) ? "暂无数据" : project.getRealName());
						contact_phone_num.setText(StringUtils.isEmpty(project.getTel()) ? "暂无数据" : project.getTel());
						if (project.getPhotoSmallPath() != null) {
							contact_img.setTag(getString(R.string.host_name) + project.getPhotoSmallPath());
						} else
							contact_img.setTag("");
						asyImageLoader.loadBitmap(contact_img, defaultBitmap);
					} else {
						contact_name.setText("示例网");
						contact_phone_num.setText(StringUtils.isEmpty(project.getTel()) ? "暂无数据" : project.getTel());
						contact_img.setBackgroundResource(R.drawable.ic_launcher);
					}

					// Hides the house-picture entry when there are no house-type images, so its
					// click handler is not reachable from an empty list.
					if (project.getHuxing().size() == 0) {
						findViewById(R.id.yf_project_housepic).setVisibility(View.GONE);
					}
					// The counter reads "current/total"; with no images it shows 0, otherwise it
					// starts at 1.
					mpath = project.getXiaoguo();
					img_total.setText("/" + mpath.size());
					if (mpath.size() == 0) {
						img_current.setText("0");
					} else {
						img_current.setText("1");
					}
					mAdapter = new ProjectElectronicDetailViewPagerAdapter(ProjectElectronicDetailActivity.this,handler,mpath,ENTRANCE_FLAG);
					mViewPager.setAdapter(mAdapter);
					// Starts the pager at twice the image count. With 4 images that is item 8, and
					// 8 % 4 + 1 = 1, which matches the initial "1".
					mViewPager.setCurrentItem(mpath.size() * 2);
					// 动态
					List<News> newList = pie.getNews();
					// The news row is hidden when the list is empty. Otherwise one inflated row is
					// added per item, each 50 pixels high.
					if (newList.isEmpty()) {
						findViewById(R.id.yf_project_dongtai).setVisibility(View.GONE);
					} else {
						findViewById(R.id.yf_project_dongtai).setVisibility(View.VISIBLE);
						LinearLayout layout;
						for (News news : newList) {
							layout = (LinearLayout) getLayoutInflater().inflate(
									R.layout.yf_project_dianshang_detail_dongtai, null);
							layout.setGravity(Gravity.CENTER_VERTICAL);
							TextView tx1 = (TextView) layout.findViewById(R.id.tx1);
							tx1.setText(Html.fromHtml("<u>" + news.getTitle() + "</u>"));
							// Only items with a non-empty link become clickable. Each listener
							// captures its own final detailUrl, and newsUrl ends up holding the
							// last such link in list order.
							if (!news.getFrom().isEmpty()) {
								final String detailUrl = news.getFrom();
								newsUrl = detailUrl;
								tx1.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// 如果activity不为空，先关闭之前的打开另外一个页面。
										if (MyWebViewActivity.activity != null) {
											MyWebViewActivity.activity.getActivity().finish();
										}
										Intent systemIntent = new Intent(ProjectElectronicDetailActivity.this,
												MyWebViewActivity.class);
										// The web page is started in a new task with the item's
										// link as the detailUrl extra.
										systemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										systemIntent.putExtra("detailUrl", detailUrl);
										startActivity(systemIntent);
									}
								});
							}
							TextView tx2 = (TextView) layout.findViewById(R.id.tx2);
							// Shows the publish date as a time relative to now, parsed from the
							// item's pubDate string.
							tx2.setText(DateUtil.since(DateUtil.parseDate(news.getPubDate())));
							detail_dongtai.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 50));
						}
					}
				}
			}
		}.executeProxy();

	}

	/**
	 * 分享方法
	 * 
	 * @param view
	 */
	public void share(View view) {
		// Does nothing until the project has loaded. The screenshot name is keyed by project id,
		// so an existing file in SCREEN_CACHE_PATH is reused rather than captured again.
		if (project != null) {
			String fileName = "screenshoot_for_share_" + project.getId() + ".png";
			if (!CommonUtils.fileIsExists(ConstantsValues.SCREEN_CACHE_PATH + fileName)) {
				ScreenShot.shootScrollView(detailSv, fileName);
			}
			PromptManager.showToastTest(ProjectElectronicDetailActivity.this, "文件名  >>> " + fileName);
			Intent intent = new Intent(ProjectElectronicDetailActivity.this, ShareBottomActivity.class);
			intent.putExtra("resImg", fileName);
			// The project is passed to the share screen as a fastjson string, along with the
			// screenshot file name.
			intent.putExtra("project", JSONObject.toJSONString(project));
			ProjectElectronicDetailActivity.this.startActivity(intent);
		}
	}

	/**
	 * A logged-out user is sent to LoginActivity with REQUEST_PROJECTELECTRONIC_FLAG as the
	 * request code; a logged-in user toggles the favorite directly.
	 */
	public void collection(View view) {
		if (GlobalParameters.IS_LOGIN) {
			doCollect();
		} else {
			PromptManager.showToast(ProjectElectronicDetailActivity.this, "请先登录，再收藏");
			
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_PROJECTELECTRONIC_FLAG);
		}
	}
	/**
	 * Reads only the local favorites table, not the server, and caches the answer in the
	 * isCollected field.
	 */
	private boolean isCollected() {
		isCollected = collectDao.exsistById(CollectInfo.PROJECT, projectId);
		return isCollected;
	};
	
	/**
	 * Saving needs the loaded project for its name, so it returns early before the load. Each
	 * branch opens a progress dialog that the task's onPostExecute closes.
	 */
	public void doCollect() {
		

		if (!isCollected) {
			if (project == null) {
				return;
			}
			PromptManager.showProgressDialog(ProjectElectronicDetailActivity.this, "正在收藏。。。");
			new FavoriteSave(userId, projectId, Favorite.TARGET_PROJECT, project.getName(), this).executeProxy();
		} else {
			PromptManager.showProgressDialog(ProjectElectronicDetailActivity.this, "取消收藏。。。");
			new FavoriteDelete(userId, projectId, Favorite.TARGET_PROJECT, this).executeProxy();
		}

	}

	/**
	 * 返回图标方法
	 * @param view
	 */
	public void back(View view) {
		backMode();
	}

	/**
	 * 点击实体物理返回按钮响应的业务逻辑
	 */
	@Override
	public void onBackPressed() {
		backMode();
	}

	/**
	 * If MainActivity is already running this screen just finishes; otherwise MainActivity is
	 * started first. Both paths go through the overridden finish.
	 */
	private void backMode() {
		Intent intent = new Intent(this, MainActivity.class);
		if (CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity")) {
			ProjectElectronicDetailActivity.this.finish();
		} else {
			startActivity(intent);
			ProjectElectronicDetailActivity.this.finish();
		}
	}

	// 加载动画方法
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		// The rotation uses a linear interpolator so the spinner turns at constant speed.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * Stops the spinner animation before hiding its container.
	 */
	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
	}

	/**
	 * Closes the spinner first, so the error layout never shows together with it.
	 */
	public void showErrorView(String errorWold) {
		closeLoadingView();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
	}

	// 销毁时关闭所有的task
	@Override
	protected void onDestroy() {
		// Cancels pending image loads. mAdapter is null when the fetch never succeeded, which is
		// why it is checked.
		asyImageLoader.cancelTask();
		if (mAdapter != null) {
			mAdapter.cancelTask();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Unregisters from MainApplication, pairing with addActivity in onCreate; backMode and
		// other callers of finish all pass through here.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	

	// 多线程异步方式请求项目收藏添加的网络方法
	public class FavoriteSave extends MyHttpTask<Object> {

		/**
		 * Holds the error code and message left by save, which onPostExecute reads.
		 */
		FavoriteEngineImpl fe = new FavoriteEngineImpl();
		private String userId;
		private String targetId;
		private int target;
		private String title;
		private Context context;

		/**
		 * Stores the request values for doInBackground; context is passed to both the base task
		 * and the engine call.
		 */
		public FavoriteSave(String userId, String targetId, int target, String title, Context context) {
			super(context);
			this.userId = userId;
			this.targetId = targetId;
			this.target = target;
			this.title = title;
			this.context = context;
		}

		@Override
		protected synchronized Object doInBackground(Object... params) {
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
			// On success, the outer activity's project is stored locally as Gson JSON under
			// CollectInfo.PROJECT and projectId, and then the button and flag are set. On failure,
			// an error dialog is shown and the local state is left as it was.
			PromptManager.closeProgressDialog();
			if (fe.getErrorCode() != 0) {
				// 如果错误码不为0，则报错
				PromptManager.showErrorDialog(ProjectElectronicDetailActivity.this, fe.getErrorMessage(), false);
			} else {

				// 保存此收藏
				Gson gson = new Gson();
				String projectJson = gson.toJson(project);
				CollectInfo info = new CollectInfo();
				info.setAttributes(projectJson);
				info.setTarget(CollectInfo.PROJECT);
				info.setTargetId(projectId);
				collectDao.saveCollectInfo(info);
				yf_collection_btn.setSelected(true);
				isCollected = true;
			}
			super.onPostExecute(result);
		}
	}

	// 多线程异步方式请求项目收藏删除的网络方法
	public class FavoriteDelete extends MyHttpTask<Object> {

		/**
		 * Holds the error code and message left by delete, which onPostExecute reads.
		 */
		FavoriteEngineImpl fe = new FavoriteEngineImpl();
		private String userId;
		private String targetId;
		private int target;
		private Context context;

		/**
		 * Same as FavoriteSave's constructor but without a title, since the delete request does
		 * not send one.
		 */
		public FavoriteDelete(String userId, String targetId, int target, Context context) {
			super(context);
			this.userId = userId;
			this.target = target;
			this.targetId = targetId;
			this.context = context;
		}

		@Override
		protected synchronized Object doInBackground(Object... params) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("userId", userId);
			requestData.put("targetId", targetId);
			requestData.put("target", String.valueOf(target));
			fe.delete(requestData, context);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// On success, removes the local row for projectId, then clears the flag and the
			// button's selected state. On failure, an error dialog is shown and the local state is
			// left as it was.
			PromptManager.closeProgressDialog();
			if (fe.getErrorCode() != 0) {
				// 如果错误码不为0，则报错
				PromptManager.showErrorDialog(ProjectElectronicDetailActivity.this, fe.getErrorMessage(), false);

			} else {
				// 删除此收藏
				collectDao.deleteCollectInfoById(7, projectId);
				isCollected = false;
				yf_collection_btn.setSelected(false);
			}
			super.onPostExecute(result);
		}
	}

}
