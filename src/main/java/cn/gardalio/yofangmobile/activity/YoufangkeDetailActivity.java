/*
 * Shows the detail page for one listing, identified by the memberSaleId intent extra. onCreate
 * binds the views, starts a background request and then wires the listeners. The request runs in a
 * MyHttpTask, and onPostExecute either shows the error panel or fills the text views, the contact
 * card and an image pager from what the engine holds. The loading panel is shown before the
 * request and closed on both the success and the error paths. The message and call listeners read
 * memberSale, realName and userMobile, which stay null until a successful response has been
 * applied; onDestroy cancels pending image loads on the loader and the pager adapter.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.MemberSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.widget.roundedimageview.RoundedImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @说明 有房在线-> 房源详情页
 */
public class YoufangkeDetailActivity extends Activity {

	/**
	 * Set in onCreate to the most recently created instance; getActivity returns this static
	 * value, which is not necessarily the receiver.
	 */
	public static YoufangkeDetailActivity instance;
	protected static final int RESULT_LOGINACTIVITY_FLAG = 200;
	protected static final int REQUEST_YEZHUMESSAGE_FLAG = 201;

	/**
	 * Read from the launching intent in onCreate and sent as the memberSaleId request parameter;
	 * null if the extra is absent.
	 */
	private String memberSaleId;
	/**
	 * Assigned only on a successful response, so the message handler treats null as not loaded
	 * yet.
	 */
	private MemberSale memberSale ;
	
	private LinearLayout error_tip;
	private TextView error_tip_word;
	private LinearLayout yf_loading;
	private ImageView loading_img;

	private TextView titleTv;	// 顶部大名称
	private TextView xiaoqutitleTv;	//根据小区名显示的小标题
	private TextView quyuTv;
	private TextView updateTimeTv;
	private TextView totalPriceTv;
	private TextView huxingTv;
	private TextView sizeTv;
	private TextView priceTv;
	private TextView tedianTv;
	private TextView chaoxiangTv;
	private TextView loucengTv;
	private TextView yongtuTv;
	private TextView fangxingTv;
	private TextView zhuangxiuTv;
	private TextView niandaiTv;
	private TextView dizhiTv;
	private TextView miaoshuTv;
	private RelativeLayout imagesRl;
	private ViewPager imagesVp;
	private TextView imgCurrentTv;
	private TextView imgTotalTv;

	private TextView nameTv;
	private TextView mobileTv;
	private TextView companyTv;
	private RoundedImageView headPicIv;
	private LinearLayout callLl;
	private LinearLayout messageLl;

	private String realName;	// 联系人姓名
	/**
	 * Both are filled from the engine on success; the call button checks userMobile for emptiness
	 * before dialing.
	 */
	private String userMobile;	// 联系人电话
	private List<Map<String,String>> images;
	private ImagesViewPagerAdapter mAdapter;
	
	private AsyncImageLruCacheLoader asyImageLoader;
	private AsyncImageLruCacheLoader loader;
	/**
	 * Decoded once in onCreate and passed to loadBitmap as the placeholder for the contact's head
	 * picture.
	 */
	Bitmap deault_bitmap;
	
	private String headPic = "";	// 头像地址
	/**
	 * Replaced from the engine on success; headPic, smallPic and bigPic are forwarded to
	 * ChatActivity as extras.
	 */
	private String bigPic = "";
	private String smallPic = "";
	private String sourcePic = "";
	
	/**
	 * Created at construction and passed to each image loader together with the cache path.
	 */
	private Handler handler = new Handler();
	
	public YoufangkeDetailActivity getActivity() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_youfangke_detail_activity);
		
		// Registered with the application's activity list; finish removes it again.
		MainApplication.getInstance().addActivity(YoufangkeDetailActivity.this);// 添加activity到管理工具类
		
		instance = this;
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(this));
		deault_bitmap = ImageUtils.getBitmapFromResource(YoufangkeDetailActivity.this, R.drawable.yf_default_avatar, ImageUtils.RGB_565, true, 0);
		
		Intent intent = getIntent();
		memberSaleId = intent.getStringExtra("memberSaleId");
		asyImageLoader = AsyncImageLruCacheLoader.getInstance();
		asyImageLoader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(YoufangkeDetailActivity.this));
		
		// Order matters: initView must bind the views before getData shows the loading panel and
		// before setListener attaches to imagesVp, messageLl and callLl.
		initView();
		getData();
		setListener();
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.yf_youfangke_detail_name);	
		xiaoqutitleTv = (TextView) findViewById(R.id.yf_youfangke_detail_title_tv);
		quyuTv = (TextView) findViewById(R.id.yf_youfangke_detail_quyu_tv);
		updateTimeTv = (TextView) findViewById(R.id.yf_youfangke_detail_updatetime_tv);
		totalPriceTv = (TextView) findViewById(R.id.yf_youfangke_detail_totalprice_tv);
		huxingTv = (TextView) findViewById(R.id.yf_youfangke_detail_huxing_tv);
		sizeTv = (TextView) findViewById(R.id.yf_youfangke_detail_size_tv);
		priceTv = (TextView) findViewById(R.id.yf_youfangke_detail_price_tv);
		tedianTv = (TextView) findViewById(R.id.yf_youfangke_detail_tedian_tv);
		chaoxiangTv = (TextView) findViewById(R.id.yf_youfangke_detail_chaoxiang_tv);
		loucengTv = (TextView) findViewById(R.id.yf_youfangke_detail_louceng_tv);
		yongtuTv = (TextView) findViewById(R.id.yf_youfangke_detail_yongtu_tv);
		fangxingTv = (TextView) findViewById(R.id.yf_youfangke_detail_fangxing_tv);
		zhuangxiuTv = (TextView) findViewById(R.id.yf_youfangke_detail_zhuangxiu_tv);
		niandaiTv = (TextView) findViewById(R.id.yf_youfangke_detail_niandai_tv);
		dizhiTv = (TextView) findViewById(R.id.yf_youfangke_detail_dizhi_tv);
		miaoshuTv = (TextView) findViewById(R.id.yf_youfangke_detail_miaoshu_tv);
		nameTv = (TextView) findViewById(R.id.yf_youfangke_detail_name_tv);
		mobileTv = (TextView) findViewById(R.id.yf_youfangke_detail_mobile_tv);
		companyTv = (TextView) findViewById(R.id.yf_youfangke_detail_commpany_tv);
		headPicIv = (RoundedImageView) findViewById(R.id.yf_youfangke_detail_headpic_iv);
		
		callLl = (LinearLayout) findViewById(R.id.yf_youfangke_detail_call_ll);
		messageLl = (LinearLayout) findViewById(R.id.yf_youfangke_detail_message_ll);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		
		imagesRl = (RelativeLayout) findViewById(R.id.yf_youfangke_detail_images_rl);
		imagesVp = (ViewPager) findViewById(R.id.yf_youfangke_detail_images_vp);
		imgCurrentTv = (TextView) findViewById(R.id.yf_youfangke_detail_img_current);
		imgTotalTv = (TextView) findViewById(R.id.yf_youfangke_detail_img_total);
	}

	private void getData() {
		showLoadingView();	//加载动画
		
		new MyHttpTask<Object>(YoufangkeDetailActivity.this) {
			// Shared by both callbacks: doInBackground creates and fills it, and onPostExecute
			// reads the error code, data and contact fields from it.
			private OwnerhouseEngineImpl own;
			private int yongtu;
			
			@Override
			protected Object doInBackground(Object... params) {
				own = new OwnerhouseEngineImpl();
				Map<String,String> requestDataMap = new HashMap<String,String>();
				requestDataMap.clear();
				requestDataMap.put("memberSaleId", memberSaleId);
				requestDataMap.put("userId", MainApplication.getInstance().getUserName());
				requestDataMap.put("version", CommonUtils.getAppVersion(YoufangkeDetailActivity.this));
				requestDataMap.put("device", "1");
				// Nothing is returned; the engine keeps the outcome for onPostExecute.
				own.requestMyInfo300(requestDataMap, YoufangkeDetailActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				
				// Any error code other than 1 shows the engine's message, and a success code with
				// no MemberSale shows a fixed not-found text; showErrorView also closes the
				// loading panel.
				if(own.getErrorCode() !=1){
					showErrorView(own.getErrorMessage());
				}else if(own.getMemberSale() == null){
					showErrorView("未查到相关数据");
				}else{
					closeLoadingView();
					memberSale = own.getMemberSale();
					titleTv.setText("有房在线房源详情");
					xiaoqutitleTv.setText(memberSale.getTitle());	// 标题以小区名称显示
					quyuTv.setText(memberSale.getDistrict()+"-"+memberSale.getHotArea()+"-"+memberSale.getXiaoqu());
					// The refresh time arrives as a long, is wrapped in a Date and formatted by
					// DateUtil.since.
					updateTimeTv.setText("更新于:" +DateUtil.since(new Date(memberSale.getRefreshDateLong())));
					// The int cast truncates, so a price of 125.8 shows as ￥125万.
					totalPriceTv.setText("￥"+(int)memberSale.getPrice()+"万");
					sizeTv.setText((int)memberSale.getSquare()+"㎡");
					// Price is in 万, so it is multiplied by 10000 before dividing by area: price
					// 300 with area 120 gives 3000000/120 = 25000元/㎡. The test uses the truncated
					// area, so an area of 0.6 counts as 0 and the else branch shows the whole
					// price in yuan.
					if((int)memberSale.getSquare() !=0){		//面积为0时不做除法
						priceTv.setText((int)((memberSale.getPrice()*10000)/memberSale.getSquare())+"元/㎡");
					}else{
						priceTv.setText((int)(memberSale.getPrice()*10000)+"元/㎡");
					}
					huxingTv.setText(memberSale.getRooms() + "室" + memberSale.getLobby() + "厅" + memberSale.getToilet() + "卫");
					// Tags are joined with 、: for [a, b, c] the loop builds "a、b、" and the last
					// tag is appended to give "a、b、c". A single tag is shown alone, and a null or
					// empty list clears the text.
					if(memberSale.getTags() == null || memberSale.getTags().size() == 0){
						tedianTv.setText("");
					}else{
						String tabStr ="";
						if(memberSale.getTags().size() !=1){
							for(int i=0; i<memberSale.getTags().size()-1;i++){
								tabStr = tabStr + memberSale.getTags().get(i) + "、";
							}
							tedianTv.setText(tabStr+memberSale.getTags().get(memberSale.getTags().size()-1));
						}else{
							tabStr = memberSale.getTags().get(memberSale.getTags().size()-1);
							tedianTv.setText(tabStr);
						}
					}
					chaoxiangTv.setText(StringUtils.isBlank(memberSale.getChaoxiang()) ? "暂无数据" : memberSale.getChaoxiang());
					loucengTv.setText(memberSale.getLouceng());
					// Codes 1 to 11 map to fixed labels; any other value, including 0, shows 暂无数据.
					yongtu = memberSale.getHouseType();
					switch (yongtu) {
						case 1:
							yongtuTv.setText("地下室");
							break;
						case 2:
							yongtuTv.setText("四合院");
							break;
						case 3:
							yongtuTv.setText("普通住宅");
							break;
						case 4:
							yongtuTv.setText("公寓");
							break;
						case 5:
							yongtuTv.setText("别墅");
							break;
						case 6:
							yongtuTv.setText("商铺");
							break;
						case 7:
							yongtuTv.setText("商住两用");
							break;
						case 8:
							yongtuTv.setText("其他");
							break;
						case 9:
							yongtuTv.setText("写字楼");
							break;
						case 10:
							yongtuTv.setText("厂房");
							break;
						case 11:
							yongtuTv.setText("车库");
							break;
						default:
							yongtuTv.setText("暂无数据");
							break;
							}
					fangxingTv.setText(StringUtils.isBlank(memberSale.getBuildType()) ? "暂无数据" : memberSale.getBuildType());
					zhuangxiuTv.setText(StringUtils.isBlank(memberSale.getDecoration()) ? "暂无数据" : memberSale.getDecoration());
					niandaiTv.setText(StringUtils.isBlank(memberSale.getEra()) ? "暂无数据" : (memberSale.getEra()+"年"));
					dizhiTv.setText(memberSale.getDistrict() + "-" + memberSale.getHotArea() + "-" + memberSale.getXiaoqu());
					miaoshuTv.setText(StringUtils.isBlank(memberSale.getDescription()) ? "暂无数据" : memberSale.getDescription());
					// 接收头像地址
					headPic = own.getHeadPic();
					bigPic= own.getBigPic();
					smallPic = own.getSmallPic();
					sourcePic = own.getSourcePic();
					
					// A null or empty URL becomes "", so the tag is never null. loadBitmap
					// receives only the view and the placeholder, so the URL travels on the tag
					// set just before the call.
					String mediumPath = "";
					if (StringUtils.isNotEmpty(headPic)) {
						mediumPath = headPic;
					}
					headPicIv.setTag(mediumPath);
					loader.loadBitmap(headPicIv, deault_bitmap);
					
					realName = own.getRealName();
					nameTv.setText(StringUtils.isBlank(realName) ? "暂无数据" : realName);
					userMobile = own.getUserMobile();
					mobileTv.setText(StringUtils.isEmpty(own.getUserMobile()) ? "暂无数据" : own.getUserMobile());
					// Company and shop are joined with a dash when both are present, for example A
					// and B give "A-B"; either one alone is shown without the dash.
					if(StringUtils.isEmpty(own.getCompanyName()) && StringUtils.isEmpty(own.getShopName())){
						companyTv.setText("暂无数据");
					}else{
						String str = "" ;
						if(StringUtils.isNotEmpty(own.getCompanyName())){
							str = str + own.getCompanyName();
							if(StringUtils.isNotEmpty(own.getShopName())){
								str = str + "-" + own.getShopName();
							}
						}else{
							if(StringUtils.isNotEmpty(own.getShopName())){
								str = str + own.getShopName();
							}
						}
						companyTv.setText(str);
					}
					
					images = memberSale.getImages();
					
					// With no images the counter reads 0/0, a default drawable becomes the pager
					// background and no adapter is set, so mAdapter stays null; otherwise the
					// counter starts at 1/N.
					if(images==null || images.size()==0){
						imagesRl.setVisibility(View.VISIBLE);
						imgTotalTv.setText("/"+0);//空白数据处理
						imgCurrentTv.setText(String.valueOf(0));
						imagesVp.setBackgroundResource(R.drawable.yf_default_detail_img);
					}else{
						imagesRl.setVisibility(View.VISIBLE);
						imgTotalTv.setText("/"+images.size());
						imgCurrentTv.setText(String.valueOf(1));
						
						mAdapter = new ImagesViewPagerAdapter(YoufangkeDetailActivity.this, handler, images);
						imagesVp.setAdapter(mAdapter);
						imagesVp.setCurrentItem(0);
						
						}
					}
				// Called last, after the views are updated, in every branch.
				super.onPostExecute(result);
			
				}
			}.executeProxy();
	}
	
	private void setListener(){
		imagesVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pager positions start at 0, so position 2 is shown as 3.
				imgCurrentTv.setText(String.valueOf(position+1));
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		messageLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before a successful load are ignored.
				if(memberSale == null){
					return;
				}
				// Compares the logged-in user's name with the listing owner's userId, so users
				// cannot message their own listing.
				if(StringUtils.equals(MainApplication.getInstance().getUserName(), memberSale.getUserId())){
					PromptManager.showToast(YoufangkeDetailActivity.this, "不能给自己发消息");
				}else{
					Intent intent = new Intent(YoufangkeDetailActivity.this,ChatActivity.class);
					intent.putExtra("chatType",1);
					intent.putExtra("userId",memberSale.getUserId());
					intent.putExtra("realName", realName);
					intent.putExtra("headPic", headPic);
					intent.putExtra("smallPic", smallPic);
					intent.putExtra("bigPic", bigPic);
					// isStranger is only added when the owner is missing from the contact list;
					// otherwise the extra is absent.
					if(!MainApplication.getInstance().getContactList().containsKey(memberSale.getUserId())){	//不在联系人列表中则标记为陌生人
						intent.putExtra("isStranger", true);
					}
					startActivity(intent);
					}
			}
			});
		
		callLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty number shows a toast instead of dialing.
				if(StringUtils.isNotEmpty(userMobile)){
					CommonUtils.functionCallPhone(YoufangkeDetailActivity.this, userMobile);
				}else{
					PromptManager.showToastTest(YoufangkeDetailActivity.this, "无联系人电话");
				}
			}
		});
	}
	
	
		//封装请求异常提示信息界面
		public void showErrorView(String errorWold){
			closeLoadingView();
			error_tip.setVisibility(View.VISIBLE);
			error_tip_word.setText(errorWold);
		}
		
		//显示加载动画
		public void showLoadingView(){
			// Hides the error panel so it and the loading panel are not shown together;
			// showErrorView does the reverse.
			error_tip.setVisibility(View.GONE);
			yf_loading.setVisibility(View.VISIBLE);
			
			// The rotate_center animation gets a linear interpolator so the spinner turns at a
			// constant speed.
			Animation operatingAnim = AnimationUtils.loadAnimation(YoufangkeDetailActivity.this, R.anim.rotate_center);
            LinearInterpolator lin = new LinearInterpolator();  
            operatingAnim.setInterpolator(lin);  
            if (operatingAnim != null) {  
            	loading_img.startAnimation(operatingAnim);  
            }
		}
		
		//封装关闭加载动画
		public void closeLoadingView(){
			// The rotation is stopped before the panel is hidden.
			loading_img.clearAnimation();
			yf_loading.setVisibility(View.GONE);
		}

		/**
		 * The View parameter matches the signature Android requires for an onClick handler named
		 * in a layout.
		 */
		public void back(View v) {
			finish();
		}
		
		@Override
		protected void onDestroy() {
			// Cancels pending loads; the adapter exists only if images were present, hence the
			// null check.
			asyImageLoader.cancelTask();
			if(mAdapter != null){
				mAdapter.cancelTask();
			}
			super.onDestroy();
		}
		
		public List<Map<String, String>> getImages() {
			return images;
		}

		public void setImages(List<Map<String, String>> images) {
			this.images = images;
		}
	
	//建立有房的ViewPager的适配器
	public class ImagesViewPagerAdapter extends PagerAdapter{

		/**
		 * Builds one ImageView page per entry of the list it is given and loads each page's bigUrl
		 * image with a placeholder.
		 */
		private Context context;
		private List<Map<String, String>> images;
		private AsyncImageLruCacheLoader loader = AsyncImageLruCacheLoader.getInstance();
		private Bitmap detaultImg;

		/**
		 * Points the loader at the activity's handler and cache path, and decodes the list
		 * placeholder once for all pages.
		 */
		public ImagesViewPagerAdapter(Context context, Handler handler, List<Map<String, String>> images) {
			loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(context));
			detaultImg = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_list_img, ImageUtils.RGB_565, true, 0);
			this.images = images;
			this.context = context;
		}
		
		public int getCount() {
			// Assumes a non-null list; the activity only creates the adapter for a non-empty one.
			return images.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView that instantiateItem returns, so identity
			// comparison is enough.
			return view == (View) object;
		}
		
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// An empty map gets an empty tag; otherwise the tag is the bigUrl value, which is null
			// if that key is missing.
			if(images.get(position).isEmpty()){
				iv.setTag("");
			}else{
				iv.setTag(images.get(position).get("bigUrl"));
			}
			loader.loadBitmap(iv, detaultImg);
			((ViewPager) container).addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromptManager.showToast(YoufangkeDetailActivity.this, "点击轮播图");
					// Tapping a page shows a toast and then opens the photo screen.
					toShowPic();
				}
			});
			return iv;
		}
		
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added and returned.
			container.removeView((View) object);
		}
		
		public void cancelTask(){
			loader.cancelTask();
		}
		
		public void toShowPic(){
			// Opens ShowYezhuphotoActivity with only the flag extra, or shows a toast when the
			// list is empty.
			if(images.size() == 0){
				PromptManager.showToast(YoufangkeDetailActivity.this, "无数据，无法跳转!");
			}else{
				Intent intent = new Intent(YoufangkeDetailActivity.this, ShowYezhuphotoActivity.class);
				intent.putExtra("flag", 102);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void finish() {
		// Unregisters from the application's activity list before finishing, pairing with
		// addActivity in onCreate.
		MainApplication.getInstance().removeActivity(YoufangkeDetailActivity.this);
		super.finish();
	}
	
	}
