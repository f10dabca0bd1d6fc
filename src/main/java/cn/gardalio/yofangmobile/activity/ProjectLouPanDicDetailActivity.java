/*
 * Shows the detail page of one property project, chosen by the "loupanId" intent extra. onCreate
 * first checks the local favorites table, then binds views, starts a background request through
 * LoupanEngineImpl and sets the listeners. The request's onPostExecute fills the text fields,
 * builds one row per extra attribute, sets up the image pager and downloads the first image for
 * sharing. The shared isCollected flag decides whether doCollect adds or removes the favorite, on
 * the server and then in CollectDao. A loading/error overlay covers the page until the data
 * arrives or the request fails.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gardalio.server.model.Loupan;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectElectronicDetailViewPagerAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CollectDao;
import cn.gardalio.yofangmobile.domain.CollectInfo;
import cn.gardalio.yofangmobile.engine.LoupanEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ProjectLouPanDicDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate to the most recently created instance; onDestroy and finish leave it set.
	 */
	public static ProjectLouPanDicDetailActivity instance = null;

	private LinearLayout extra_parameter;

	private RelativeLayout extra;

	private TextView description;
	private ImageView description_triangle_img;

	private ImageView mobileIv;

	private String tel;

	private Loupan loupan;

	private String loupanId;

	private ImageView yf_collection_btn;

	private TextView map;

	private RelativeLayout wuyephone;

	private TextView img_total;

	private TextView img_current;

	private RelativeLayout error_tip;

	private ImageView error_image;

	private LinearLayout error_str;

	private TextView error_tip_word;

	/**
	 * Created during construction on the main thread; shared with the image loader and the pager
	 * adapter, and used to defer the scroll in onClick.
	 */
	private Handler handler = new Handler();

	private LoupanEngineImpl impl = new LoupanEngineImpl();

	private CollectDao collectDao = new CollectDao(this);

	/**
	 * Cached local favorites lookup. It is set in onCreate before initView so the button starts
	 * selected, and changes afterwards only after a successful server add or remove.
	 */
	private boolean isCollected = false;

	private UserEngineImpl userEngineImpl = new UserEngineImpl();

	private Bitmap shareBitmap;

	private ScrollView detailSv;

	private byte[] sharePicArrays;

	public static final String ENTRANCE_FLAG = "ProjectLouPanDicDetailActivity";

	/**
	 * True while the extra-parameter section is expanded; it starts false to match the GONE
	 * visibility set in initView.
	 */
	private boolean extraFlag = false;

	/**
	 * Request code for the login screen started by collection; onActivityResult matches on it.
	 */
	protected static final int REQUEST_PROJECTLOUPAN_FLAG = 100;

	/**
	 * Read once when the activity is constructed, so the detail request sends the name held at
	 * that moment; doCollect reads the user name afresh on each call.
	 */
	private final String userId = MainApplication.getInstance().getUserName();

	/**
	 * Image maps from loupan.getXiaoguoImgs(); null until the detail loads, and it may stay null.
	 */
	private List<Map<String, String>> mpath;

	private ProjectElectronicDetailViewPagerAdapter mAdapter;

	private ViewPager mViewPager;

	private AsyncImageLruCacheLoader asyImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_lou_pan_detail);
		MainApplication.getInstance().addActivity(this);
		instance = this;
		// loupanId must be read before isCollected(), because the favorites lookup is keyed on it.
		loupanId = getIntent().getStringExtra("loupanId");
		asyImageLoader = AsyncImageLruCacheLoader.getInstance();
		// The loader is a singleton, so each new page resets its handler and cache path.
		asyImageLoader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(this));
		// Must run before initView, which reads isCollected to preselect the favorite button.
		isCollected();
		initView();
		// initData calls showLoadingView, which uses views found in initView, so initView has to
		// run first.
		initData();
		setListener();
	}

	private void initView() {
		detailSv = (ScrollView) findViewById(R.id.yf_detail_sv);

		img_current = (TextView) findViewById(R.id.yf_project_dianshang_detail_img_current);
		mViewPager = (ViewPager) findViewById(R.id.yf_project_dianshang_viewpage);
		img_total = (TextView) findViewById(R.id.yf_project_dianshang_detail_img_total);
		error_tip = (RelativeLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		error_str = (LinearLayout) findViewById(R.id.error_str);
		error_image = (ImageView) findViewById(R.id.error_image);
		mobileIv = (ImageView) findViewById(R.id.contact_phone);
		yf_collection_btn = (ImageView) findViewById(R.id.yf_collection_btn);

		// Preselected from the local table only; the server is not asked here.
		if (isCollected)
			yf_collection_btn.setSelected(true);

		map = (TextView) findViewById(R.id.map);
		description = (TextView) findViewById(R.id.yf_project_dianshang_detail_description);
		description_triangle_img = (ImageView) findViewById(R.id.description_triangle_img);
		extra = (RelativeLayout) findViewById(R.id.yf_project_extra);
		extra_parameter = (LinearLayout) findViewById(R.id.yf_project_extra_parameter);
		extra_parameter.setVisibility(View.GONE);
		wuyephone = (RelativeLayout) findViewById(R.id.wuyephone);
	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// initData starts the pager at mpath.size() * 2, so positions go past the list
				// size and the modulo maps them back. With 4 images, position 8 shows "1" and
				// position 9 shows "2".
				img_current.setText(position % mpath.size() + 1 + "");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mobileIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the detail loads, tel is null. Without a pm mobile it holds the
				// placeholder text, but in that case the phone row is hidden.
				CommonUtils.functionCallPhone(ProjectLouPanDicDetailActivity.this, ProjectLouPanDicDetailActivity.this.tel);
			}
		});

		map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before the detail arrives are ignored.
				if (loupan == null) {
					return;
				}
				Intent intent = new Intent(ProjectLouPanDicDetailActivity.this, ProjectMapActivity.class);
				intent.putExtra("baiduzuobiao", loupan.getZuobiao());
				intent.putExtra("electronicName", loupan.getName());
				intent.putExtra("city", loupan.getCity());

				startActivity(intent);
			}
		});

		extra.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.yf_project_extra:
				if (extraFlag) {
					extra.setBackgroundResource(R.drawable.yf_detail_item_bg_down_arrow);
					extra_parameter.setVisibility(View.GONE);
					extraFlag = false;
				} else {
					extra.setBackgroundResource(R.drawable.yf_detail_item_bg_up_arrow);
					extra_parameter.setVisibility(View.VISIBLE);
					// Posted instead of called directly, so the scroll runs after the newly
					// visible section has been laid out and fullScroll reaches its real bottom.
					handler.post(new Runnable() {
						@Override
						public void run() {
							detailSv.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
					extraFlag = true;
				}
				break;
			default:
				break;
		}
	}

	private void initData() {

		showLoadingView();

		// doInBackground runs off the UI thread and only fills impl. onPostExecute then reads the
		// error code and the loupan back from impl's fields.
		new MyHttpTask<Object>(ProjectLouPanDicDetailActivity.this) {
			@Override
			protected Object doInBackground(Object... params) {
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("loupanId", loupanId);
				requestDataMap.put("userId", userId);
				impl.searchInfo(requestDataMap, ProjectLouPanDicDetailActivity.this);
				return null;
			}

			@SuppressLint("ResourceAsColor")
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// A nonzero error code takes priority, even if impl also holds a loupan.
				if (impl.getErrorCode() != 0) {
					showErrorView(impl.getErrorMessage());
				} else {
					if (impl.getLoupan() != null) {
						// 关闭加载提示
						closeLoadingView();
						loupan = impl.getLoupan();
						// Falls back to the placeholder text when no pm mobile exists.
						tel = StringUtils.isEmpty(loupan.getPmMobile()) ? "暂无资料" : loupan.getPmMobile();
						TextView temp = (TextView) findViewById(R.id.yf_project_dianshang_detail_title);
						temp.setText(loupan.getName());
						temp = (TextView) findViewById(R.id.yf_project_dianshang_detail_price);
						if (StringUtils.isEmpty(loupan.getPrice())) {
							// With no price, both the label and the value are hidden instead of
							// showing an empty value.
							findViewById(R.id.yf_project_dianshang_detail_price_description).setVisibility(View.GONE);
							findViewById(R.id.yf_project_dianshang_detail_price).setVisibility(View.GONE);
						} else {
							temp.setText(loupan.getPrice());
						}

						temp = (TextView) findViewById(R.id.yf_project_dianshang_detail_propertyadd);
						String stradd;
						if (StringUtils.isEmpty(loupan.getDistrict())) {
							stradd = StringUtils.defaultIfEmpty(loupan.getHotArea(), "暂无资料");
						} else {
							stradd = loupan.getDistrict();
							// With district "A" and hot area "B" this gives "A-B". Without a
							// district only the hot area shows; when both are empty, "暂无资料".
							stradd += StringUtils.isEmpty(loupan.getHotArea()) ? "" : ("-" + loupan.getHotArea());
						}
						temp.setText(stradd);

						temp = (TextView) findViewById(R.id.yf_project_dianshang_detail_address);
						temp.setText(loupan.getAddress());

						temp = (TextView) findViewById(R.id.yf_project_dianshang_detail_company);
						if (StringUtils.isEmpty(loupan.getPmCompany())) {
							temp.setText("暂无资料");
						} else
							temp.setText(loupan.getPmCompany());

						temp = (TextView) findViewById(R.id.yf_project_dianshang_detail_yetai);
						String Stryetai;
						if (StringUtils.isEmpty(loupan.getPmType())) {
							Stryetai = "暂无资料";
						} else {
							Stryetai = loupan.getPmType();
						}
						temp.setText(Stryetai);

						temp = (TextView) findViewById(R.id.yf_project_dianshang_detail_pmFee);
						String Strfee;
						if (StringUtils.isEmpty(loupan.getPmFee())) {
							Strfee = "暂无资料";
						} else {
							Strfee = loupan.getPmFee();
						}
						temp.setText(Strfee);

						temp = (TextView) findViewById(R.id.yf_project_dianshang_detail_developer);
						String strDeveloper;
						if (StringUtils.isEmpty(loupan.getDeveloper())) {
							strDeveloper = "暂无资料";
						} else {
							strDeveloper = loupan.getDeveloper();
						}
						temp.setText(strDeveloper);

						temp = (TextView) findViewById(R.id.yf_project_dianshang_detail_depMobiles);
						// Each number is followed by a space, so ["1","2"] becomes "1 2 ". When
						// the list is null the view keeps its layout text.
						if (loupan.getDepMobiles() != null) {
							String strs = "";
							for (String str : loupan.getDepMobiles()) {
								strs += str + " ";
							}
							temp.setText(strs);
						}
						description.setText(loupan.getDescription());
						temp = (TextView) findViewById(R.id.contact_phone_num);
						if (StringUtils.isEmpty(loupan.getPmMobile())) {
							// With no pm mobile the whole phone row is hidden, along with the call
							// button inside it.
							wuyephone.setVisibility(View.GONE);
							temp.setText("暂无资料");
						} else {
							temp.setText(loupan.getPmMobile());
						}

						// 每个附加属性一行 "名称:值"
						for (Map.Entry<String, Object> entry : loupan.getAttribute().entrySet()) {
							LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.yf_project_lou_pan_detail_extra, null);
							TextView tx1 = (TextView) layout.findViewById(R.id.tx1);
							tx1.setText(entry.getKey() + ":");
							TextView tx2 = (TextView) layout.findViewById(R.id.tx2);
							tx2.setText(entry.getValue().toString());
							extra_parameter.addView(layout);
						}

						mpath = loupan.getXiaoguoImgs();
						if(mpath!=null){
							// Total is prefixed with "/" so the two views read as "current/total".
							// An empty list gives "0/0" and n images give "1/n".
							img_total.setText("/" + mpath.size());
							if(mpath.size()==0){
								img_current.setText("0");
							}else{
								img_current.setText("1");
								
								// Only the first image's "recomend" URL is downloaded for sharing,
								// and only when it is non-empty.
								String sharePic  = mpath.get(0).get("recomend");
								if (StringUtils.isNotEmpty(sharePic)) {
									asyImageLoader.getDownloadImage(sharePic, new AsyncImageLruCacheLoader.onImageLoaderListener() {

										@Override
										public void onImageLoader(Bitmap bitmap, String url) {
											// The returned URL is compared with the requested one,
											// so a callback for another download cannot replace
											// the share picture.
											if (sharePic.equals(url)) {
												shareBitmap = bitmap;
												// Keeps an encoded copy for getSharePicArrays
												// alongside the bitmap.
												sharePicArrays = Util.bmpToByteArray(shareBitmap, false);
											}
										}
									});
								}
							}
						}else{
							img_total.setText("/0");
							img_current.setText("0");
						}
						// The adapter gets mpath even when it is null; only setCurrentItem is
						// guarded.
						mAdapter = new ProjectElectronicDetailViewPagerAdapter(ProjectLouPanDicDetailActivity.this, handler, mpath, ENTRANCE_FLAG);
						mViewPager.setAdapter(mAdapter);
						if (mpath != null) {
							// Starts at twice the list size instead of 0. For example, 3 images
							// start at position 6, which onPageSelected shows as "1".
							mViewPager.setCurrentItem(mpath.size() * 2);
						}

						// Skips the no-data error below; that line is reached only with error code
						// 0 and no loupan.
						return;

					}
					showErrorView("未查询到数据");
				}
			};

		}.executeProxy();
	}

	public void share(View view) {
		// Does nothing until the detail has loaded. The target activity receives the project id
		// inside the share URL and the whole loupan as a fastjson string.
		if (loupan != null) {
			Intent intent = new Intent(ProjectLouPanDicDetailActivity.this, ShareBottomActivity.class);
			intent.putExtra("shareUrl", "http://m.property.example/server/html/project/detail?projectId=" + loupan.getId());
			intent.putExtra("loupan",JSONObject.toJSONString(loupan));
			startActivity(intent);
		}
	}

	public void collection(View view) {
		// Logged-in users toggle at once. Otherwise the login screen opens and onActivityResult
		// continues the action.
		if (GlobalParameters.IS_LOGIN) {
			doCollect();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_PROJECTLOUPAN_FLAG);
		}
	}

	private boolean isCollected() {
		// Assigns the field and returns the same value; onCreate uses only the field.
		return isCollected = collectDao.exsistById(CollectInfo.DICTIONARY, loupanId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. If the page is already collected, returning only reselects
		// the button; otherwise doCollect starts the add.
		switch (requestCode) {
			case REQUEST_PROJECTLOUPAN_FLAG:
				if (isCollected) {
					yf_collection_btn.setSelected(true);
				} else {
					doCollect();
				}
				break;
			default:
				break;
		}
	}

	public void doCollect() {
		// The same button toggles between adding and removing the favorite, depending on
		// isCollected. Adding needs the loaded loupan, so it waits until the detail has arrived.
		if (!isCollected) {
			// The add needs loupan's name and JSON, so it waits until the detail has loaded.
			if (loupan == null) {
				return;
			}
			PromptManager.showProgressDialog(this, "正在收藏。。。");
			new MyHttpTask<Object>(this) {
				@Override
				protected Object doInBackground(Object... params) {
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("userId", MainApplication.getInstance().getUserName());
					requestDataMap.put("target", "9");// 楼盘
					requestDataMap.put("targetId", loupanId);
					// Sends the project name read from the loaded loupan.
					requestDataMap.put("title", loupan.getName());
					userEngineImpl.favoritePostInfo(requestDataMap, ProjectLouPanDicDetailActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					PromptManager.closeProgressDialog();
					if (userEngineImpl.getErrorCode() == 0) {
						// 缓存楼盘JSON信息
						Gson gson = new Gson();
						// The local row stores a Gson snapshot of the whole loupan as its
						// attributes, keyed by target type and loupanId.
						String loupanJson = gson.toJson(loupan);
						CollectInfo info = new CollectInfo();
						info.setAttributes(loupanJson);
						info.setTarget(CollectInfo.DICTIONARY);
						info.setTargetId(loupanId);
						collectDao.saveCollectInfo(info);
						// The button and flag change only after the server reports success; on
						// failure both keep their old state.
						yf_collection_btn.setSelected(true);
						isCollected = true;
					} else {
						PromptManager.showErrorDialog(ProjectLouPanDicDetailActivity.this, userEngineImpl.getErrorMessage(),
								false);
					}
					super.onPostExecute(result);
				}
			}.executeProxy();
		} else {
			PromptManager.showProgressDialog(this, "取消收藏。。。");
			new MyHttpTask<Object>(this) {
				@Override
				protected Object doInBackground(Object... params) {
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("userId", MainApplication.getInstance().getUserName());
					requestDataMap.put("target", "9");
					requestDataMap.put("targetId", loupanId);
					userEngineImpl.favoritePostRemove(requestDataMap, ProjectLouPanDicDetailActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					PromptManager.closeProgressDialog();
					if (userEngineImpl.getErrorCode() == 0) {
						// The local row is deleted only after the server confirms removal, and
						// isCollected then flips so the next tap adds again.
						collectDao.deleteCollectInfoById(9, loupanId);
						isCollected = false;
						yf_collection_btn.setSelected(false);
					} else {
						PromptManager.showErrorDialog(ProjectLouPanDicDetailActivity.this, userEngineImpl.getErrorMessage(),
								false);
					}
					super.onPostExecute(result);
				}
			}.executeProxy();
		}
	}

	public void back(View view) {
		finish();
	}

	public void showLoadingView() {
		// Reuses the error overlay as a loading screen: the spinning image is shown and the
		// message area is hidden.
		error_tip.setVisibility(View.VISIBLE);
		error_str.setVisibility(View.GONE);
		error_image.setVisibility(View.VISIBLE);
		// 匀速旋转的加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		if (operatingAnim != null) {
			error_image.startAnimation(operatingAnim);
		}
	}

	public void showErrorView(String msg) {
		// Switches the same overlay to error mode: it stops the spin, hides the image and shows
		// the message. The overlay stays visible, covering the page.
		error_tip.setVisibility(View.VISIBLE);
		error_image.clearAnimation();
		error_image.setVisibility(View.GONE);
		error_tip_word.setText(msg);
		error_str.setVisibility(View.VISIBLE);
	}

	public void closeLoadingView() {
		// Hides the whole overlay once data has been bound.
		error_image.clearAnimation();
		error_tip.setVisibility(View.GONE);
	}

	/**
	 * Null until the share image download finishes, and null again after onDestroy recycles it.
	 */
	public Bitmap getShareBitmap() {
		return shareBitmap;
	}

	@Override
	protected void onDestroy() {
		// Pending loads are cancelled before the bitmap is recycled, so a late callback does not
		// hand over a new bitmap after cleanup.
		asyImageLoader.cancelTask();
		if (mAdapter != null) {
			mAdapter.cancelTask();
		}
		if (shareBitmap != null) {
			// Frees the pixel memory; sharePicArrays is a separate encoded copy and is kept.
			shareBitmap.recycle();
			shareBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Undoes the addActivity call in onCreate. back also ends up here.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	/**
	 * Encoded bytes of the share image; null until that download finishes, and replaceable through
	 * the setter.
	 */
	public byte[] getSharePicArrays() {
		return sharePicArrays;
	}

	public void setSharePicArrays(byte[] sharePicArrays) {
		this.sharePicArrays = sharePicArrays;
	}
}
