/*
 * Shows a user's favorites as list rows and lets the user open or remove each one. getView picks
 * one of three layouts by the favorite's target: a project row, a target-10 row read from
 * getMemberSale, and a shared row for all other targets, which covers second-hand sale, rental,
 * office and shop. Each bind fills the texts, either asks the image loader for a picture keyed by
 * the image view's tag or sets a fixed icon, and attaches delete, touch, click and long-click
 * handlers. A delete sends a remove request in a MyHttpTask and, on error code 0, deletes the
 * local CollectDao record. It then plays a slide-out animation, and when the animation ends it
 * removes the Favorite from the list, resets mLastPosition to -1 and calls notifyDataSetChanged.
 * mLastPosition and the touch, click and long-click listener types come from ListDeleteBaseAdapter
 * and decide which row shows its delete layout.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.Chuzu;
import cn.gardalio.server.model.Favorite;
import cn.gardalio.server.model.MemberSale;
import cn.gardalio.server.model.Office;
import cn.gardalio.server.model.Shop;
import cn.gardalio.server.model.UserSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.CooperationInfoActivity;
import cn.gardalio.yofangmobile.activity.CooperationInfoActivity208;
import cn.gardalio.yofangmobile.activity.ProjectChuzuDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailNewActivity;
import cn.gardalio.yofangmobile.activity.ProjectOfficeDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectShopDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectUsersaleDetailActivity;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.BlackListDao;
import cn.gardalio.yofangmobile.db.dao.CollectDao;
import cn.gardalio.yofangmobile.engine.FavoriteEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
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
 * mLastPosition, startPoint and endPoint are not declared in this class, so they come from
 * ListDeleteBaseAdapter.
 */
public class ProjectCollectioncAdapter1 extends ListDeleteBaseAdapter {

	/**
	 * Sent under the "activityFlag" extra with every detail launch in this adapter except the
	 * CooperationInfoActivity208 one.
	 */
	public static final String PROJECTEOLLECTION_ACTIVITY_FLAG = "projectcollection_activity_flag";//详情页返回当前收藏列表页的标识
	/**
	 * Read once when the adapter is built and sent as "userId" in every remove request; a later
	 * change of the application's user name is not seen by an existing adapter.
	 */
	private final String userId = MainApplication.getInstance().
			getUserName();
	private Context context;
	private List<Favorite> list;
	/**
	 * Reassigned at the start of every branch of getView before any use, so it only holds the
	 * holder of the row being bound; the listeners capture the local view instead of this field.
	 */
	private ViewHolder holder;
	private BlackListDao blackDao;//黑名单DAO
	private CollectDao collectDao;
	
	/**
	 * Replaced on every long press; the popup's delete handler dismisses whatever popup is in this
	 * field when it runs.
	 */
	private PopupWindow pw;//item长按弹出PopWindow
	
	private AsyncImageLruCacheLoader asyImageLoader;
	/**
	 * Decoded once in RGB_565 and handed to every loadBitmap call made for project and target-10
	 * rows.
	 */
	private Bitmap defaultBitmap;
	
	//楼盘字段
	private Double rentPriceAverage;
	/**
	 * These price fields and rensaleType are scratch values, overwritten on each project-row bind
	 * and read only inside that same bind.
	 */
	private Double rentPriceLow;
	private Double rentPriceHigh;
	private Double salePriceAverage;
	private Double salePriceLow;
	private Double salePriceHigh;
	private int rensaleType;
	
	/**
	 * The list is stored by reference, so the removals done after a successful delete change the
	 * caller's list as well. The handler and the cache directory from CommonUtils are passed to
	 * the image loader.
	 */
	public ProjectCollectioncAdapter1(Context context,List<Favorite> list,Handler handler) {
		super();
		this.context = context;
		this.list = list;
		blackDao = new BlackListDao(context);
		collectDao = new CollectDao(context);
		// Both points are created here but are not read anywhere in this class.
		startPoint = new Point();
		endPoint = new Point();
		asyImageLoader = AsyncImageLruCacheLoader.getInstance();
		asyImageLoader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(context));
		defaultBitmap = ImageUtils.getBitmapFromResource(context,
				R.drawable.yf_default_list_img, ImageUtils.RGB_565, true, 0);
	}

	@Override
	public int getCount() {
		// Falls as deletes finish, because each animation end removes the item from this same list
		// before notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Favorite getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids do not identify favorites.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		// Final copy of position that the anonymous listeners capture. New listeners are made on
		// every bind, so a recycled row's handlers always use the position from its latest bind.
		final int clickPosition;
		
		/**
		 * 楼盘
		 */
		if(Favorite.TARGET_PROJECT == getItem(position).getTarget()){
			
			// A view is inflated when none is given or it has another layout; the holder below is
			// built only when the view has no tag yet.
			if(convertView == null || convertView.findViewById(R.id.yf_project_loupan_item_img) == null){ //加载不同的Item布局
				// Inflated with no parent; the holder check below builds a holder because a new
				// view has no tag.
				convertView = View.inflate(context, R.layout.yf_project_lou_pan_item,null);
			}	
			holder = (ViewHolder) convertView.getTag();
			if(holder == null){
				holder = new ViewHolder();
				holder.img = (RoundedImageView) convertView.findViewById(R.id.yf_project_loupan_item_img);
				holder.tx = (TextView) convertView.findViewById(R.id.yf_loupan_title_tv);
				holder.price = (TextView) convertView.findViewById(R.id.yf_loupan_price_tv);
				holder.hotArea = (TextView) convertView.findViewById(R.id.yf_loupan_quyu_tv);
				holder.tese = (TextView) convertView.findViewById(R.id.yf_loupan_address_tv);
				holder.linearlayout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
				holder.delete = (TextView) convertView.findViewById(R.id.test_delete_btn);
				holder.delete_layout = (RelativeLayout) convertView.findViewById(R.id.test_delete_layout);
				convertView.setTag(holder);
			}
			
			// loadBitmap receives only the view, so the picture's address travels in the view's
			// tag. The first map's "recomend" value is used; an empty tag is set otherwise, so a
			// recycled view does not keep the previous row's address.
			if(getItem(position).getProject().getXuanchuan() != null && !getItem(position).getProject().getXuanchuan().isEmpty()){
				/*
				 * 网络加载图片
				 * "recomend":推荐
				 * */
				holder.img.setTag(getItem(position).getProject().getXuanchuan().get(0).get("recomend"));
			} else {
				holder.img.setTag("");
			}
			
			asyImageLoader.loadBitmap(holder.img, defaultBitmap);
			
			holder.tx.setText(getItem(position).getProject().getName());
			
			// 1 shows the rent average, 2 the sale average and 3 both. Any other value shows
			// 暂无数据.
			rensaleType = list.get(position).getProject().getRentSaleType();
			rentPriceAverage = list.get(position).getProject().getRentPriceAverage();
			rentPriceLow = list.get(position).getProject().getRentPriceLow();
			rentPriceHigh = list.get(position).getProject().getRentPriceHigh();
			salePriceAverage = list.get(position).getProject().getSalePriceAverage();
			salePriceLow = list.get(position).getProject().getSalePriceLow();
			salePriceHigh = list.get(position).getProject().getSalePriceHigh();
			// This default covers any type other than 1, 2 or 3, because none of the branches
			// below run for those values.
			holder.price.setText("暂无数据");
			if(rensaleType == 1) {
				if (rentPriceAverage != null) {
					holder.price.setText(rentPriceAverage + "元/平米");
				} else {
					holder.price.setText("暂无数据");
				}
				
			} else if(rensaleType == 2) {
				if (salePriceAverage != null) {			
					holder.price.setText(salePriceAverage + "元/平米");
				} else {
					holder.price.setText("暂无数据");
				}
			} else if(rensaleType == 3) {
				// Type 3 needs both averages; if either is null the whole text falls back to 暂无数据.
				// For example, a rent average of 3.5 and a sale average of 20000.0 give
				// "租赁:3.5元/平米" and "出售:20000.0元/平米" on two lines.
				if (rentPriceAverage != null && salePriceAverage != null) {	
					holder.price.setText("租赁:" + rentPriceAverage + "元/平米\n" + "出售:" + salePriceAverage + "元/平米");
				} else {
					holder.price.setText("暂无数据");
				}
				
			}
			
			/*
			 * 板块
			 * */
			String district = getItem(position).getProject().getDistrict();
			String hotArea = getItem(position).getProject().getHotarea();
			// Projects have no residential-area name, so only the district and hot area are
			// combined.
			String xiaoqu = null;
			String quyu = CommonUtils.districtHotAreaXiaoqu(district,hotArea,xiaoqu);
			holder.hotArea.setText(StringUtils.isBlank(quyu)?"暂无数据":quyu);
			
			/*
			 * 佣金
			 * */
			getItem(position).getProject().getCommission();
			// The address text view receives the project introduction.
			holder.tese.setText(getItem(position).getProject().getIntroduction());
			//得到当前Item的position，注意这里点击每个Item触发的position不是固定的
			clickPosition = position;
			view = holder.linearlayout;
			//判断是否为当前删除Item
			if(position == mLastPosition){
				holder.delete_layout.setVisibility(View.VISIBLE);
			} else {
				holder.delete_layout.setVisibility(View.INVISIBLE);
			}
			//Item的删除按钮
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The Favorite object is captured now and removed by equality later. If the
					// list shifts while the request runs, the clicked item is still the one
					// removed, not whatever sits at clickPosition.
					final Favorite item = list.get(clickPosition);
					new MyHttpTask<Object>(context){
						HashMap<String, String> requestDataMap = new HashMap<String, String>();
						UserEngineImpl userEngineImpl = new UserEngineImpl();
						// The id and target are read on the UI thread when the task is created,
						// before the background work starts.
						String id = list.get(clickPosition).getTargetId();
						int type = list.get(clickPosition).getTarget();
						@Override
						protected Object doInBackground(Object... params) {
							requestDataMap.put("userId", userId);
							requestDataMap.put("target", type+"");
							requestDataMap.put("targetId", id);
							// The outcome is not returned; onPostExecute reads the error code and
							// message from the same engine instance.
							userEngineImpl.favoritePostRemove(requestDataMap, context);
							return null;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							// The local record is deleted and the row animated only on error code
							// 0. Any other code shows the engine's message and leaves the list
							// unchanged.
							if(userEngineImpl.getErrorCode() == 0){
								collectDao.deleteCollectInfoById(type, id);
								//设置删除item动画
								final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
								// view is the row's main layout captured at bind time, so the
								// animation runs on the row that showed the delete button.
								view.startAnimation(rowAnimation);
								//动画结束后移除当前项
								rowAnimation.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation anim) {}
									@Override
									public void onAnimationRepeat(Animation anim) {}
									@Override
									public void onAnimationEnd(Animation anim) {
										list.remove(item);
										// Resetting to -1 closes the open delete layout, so no row
										// shows it after the data set refreshes.
										mLastPosition = -1;
										notifyDataSetChanged();
									}
								});
							} else {
								PromptManager.showErrorDialog(context,userEngineImpl.getErrorMessage(), false);
							}
				
							super.onPostExecute(result);
						}
					}.executeProxy();
	
				}
			});
			
			//listview每项的事件监听
			holder.linearlayout.setOnTouchListener(new ListDeleteOnTouchListener(position));
			//layout的点击监听
			holder.linearlayout.setOnClickListener(new ListDeleteOnClickListener(new ClickCallBack() {
				
				@Override
				public void onClickCallBack(View v) {
					// Project favorites open ProjectElectronicDetailNewActivity with the
					// favorite's target id as "projectId".
					Intent intent = new Intent(context,ProjectElectronicDetailNewActivity.class);
					//设置楼盘使用参数
					intent.putExtra("projectId",list.get(clickPosition).getTargetId());
					intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
					context.startActivity(intent);

				}
			}));
			//layout的长按监听
			holder.linearlayout.setOnLongClickListener(new ListDeleteOnLongClickListener(new LongClickCallBack() {
				
				@Override
				public void onLongClickCallBack(View v) {
					// The long-pressed view and this bind's position are handed to initPop, which
					// offers only a delete action.
					initPop(v, clickPosition);
				}
			}));
			
		}
		else if(10 == getItem(position).getTarget()){
			// Unlike the other branches, this one builds the holder only when it inflates a view.
			if(convertView == null || convertView.findViewById(R.id.yf_project_guesthouses_item_img) == null){ //加载不同的Item布局
				convertView = View.inflate(context, R.layout.yf_collection_guesthouses_item,null);
				
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.yf_guesthouse_item_title);
				holder.img = (RoundedImageView) convertView.findViewById(R.id.yf_project_guesthouses_item_img);
				holder.price = (TextView) convertView.findViewById(R.id.yf_guesthouse_item_price);
				holder.address = (TextView) convertView.findViewById(R.id.yf_guesthouse_item_address);
				holder.square = (TextView) convertView.findViewById(R.id.yf_guesthouse_item_square);
				holder.fetchDate = (TextView) convertView.findViewById(R.id.yf_project_guesthouse_item_fetchDate);
				holder.statusRl = (RelativeLayout) convertView.findViewById(R.id.yf_project_guesthouse_rl);
				holder.linearlayout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
				holder.delete = (TextView) convertView.findViewById(R.id.test_delete_btn);
				holder.delete_layout = (RelativeLayout) convertView.findViewById(R.id.test_delete_layout);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			/**
			 * 民宿
			 */
			MemberSale coop = getItem(position).getMemberSale();
			
			// When getMemberSale returns null, no text or image of this row is set here; only the
			// delete state and the handlers below are updated.
			if(coop != null){
				
				String district = coop.getDistrict();
				String hotArea = coop.getHotArea();
				
				// An empty string is passed here where the project branch passes null for the
				// residential-area part.
				String info = CommonUtils.districtHotAreaXiaoqu(district, hotArea, "");
				
				holder.address.setText(StringUtils.isEmpty(info)?"暂无数据":info);
				
				// The area is cast to int, which drops the fraction: rooms 2, lobby 1, toilet 1
				// and square 89.7 give "2室1厅1卫  / 89㎡  ".
				holder.square.setText(coop.getRooms() + "室"+coop.getLobby()+"厅"+coop.getToilet()+"卫  "+
			"/ "+ (int)(coop.getSquare())+"㎡  ");
				
				// The status area is hidden on every bind of this layout.
				holder.statusRl.setVisibility(View.GONE);

				// getUpdateTimeLong is taken as epoch milliseconds, and DateUtil.since turns that
				// date into the shown time text.
				holder.fetchDate.setText(DateUtil.since(new Date(coop.getUpdateTimeLong())));
				
				List<Map<String, String>> images = coop.getImages();
				
				if(images != null && images.size() != 0){
					/*
					 * 网络加载图片
					 * */
					holder.img.setTag(images.get(0).get("bigUrl"));
				} else {
					holder.img.setTag("");
				}
				
				asyImageLoader.loadBitmap(holder.img, defaultBitmap);
				
				//小区
				holder.title.setText(StringUtils.isBlank(coop.getXiaoqu())?"":coop.getXiaoqu());
				//价格
				double rent = coop.getPrice();
				// The price has no NaN check here and is truncated, so 12.8 shows as "12万" and 0.6
				// as "0万".
				holder.price.setText((int)(rent)+"万");
				
			}
			
			//得到当前Item的position，注意这里点击每个Item触发的position不是固定的
			clickPosition = position;
			view = holder.linearlayout;
			//判断是否为当前删除Item
			if(position == mLastPosition){
				holder.delete_layout.setVisibility(View.VISIBLE);
			} else {
				holder.delete_layout.setVisibility(View.INVISIBLE);
			}
			//Item的删除按钮
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The delete flow matches the project row: UserEngineImpl.favoritePostRemove,
					// then on code 0 the local delete, animation and list removal.
					final Favorite item = list.get(clickPosition);
					new MyHttpTask<Object>(context){
						HashMap<String, String> requestDataMap = new HashMap<String, String>();
						UserEngineImpl userEngineImpl = new UserEngineImpl();
						String id = list.get(clickPosition).getTargetId();
						int type = list.get(clickPosition).getTarget();
						@Override
						protected Object doInBackground(Object... params) {
							requestDataMap.put("userId", userId);
							requestDataMap.put("target", type+"");
							requestDataMap.put("targetId", id);
							userEngineImpl.favoritePostRemove(requestDataMap, context);
							return null;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							if(userEngineImpl.getErrorCode() == 0){
								collectDao.deleteCollectInfoById(type, id);
								//设置删除item动画
								final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
								view.startAnimation(rowAnimation);
								//动画结束后移除当前项
								rowAnimation.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation anim) {}
									@Override
									public void onAnimationRepeat(Animation anim) {}
									@Override
									public void onAnimationEnd(Animation anim) {
										list.remove(item);
										mLastPosition = -1;
										notifyDataSetChanged();
									}
								});
							} else {
								PromptManager.showErrorDialog(context,userEngineImpl.getErrorMessage(), false);
							}
				
							super.onPostExecute(result);
						}
					}.executeProxy();
	
				}
			});
			
			//listview每项的事件监听
			holder.linearlayout.setOnTouchListener(new ListDeleteOnTouchListener(position));
			//layout的点击监听
			holder.linearlayout.setOnClickListener(new ListDeleteOnClickListener(new ClickCallBack() {
				
				@Override
				public void onClickCallBack(View v) {
					// These favorites open CooperationInfoActivity with the target id under
					// "memberSaleId".
					Intent intent = new Intent(context, CooperationInfoActivity.class);
					intent.putExtra("memberSaleId", list.get(clickPosition).getTargetId());
					intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
					context.startActivity(intent);
					
				}
			}));
			//layout的长按监听
			holder.linearlayout.setOnLongClickListener(new ListDeleteOnLongClickListener(new LongClickCallBack() {
				
				@Override
				public void onLongClickCallBack(View v) {
					initPop(v, clickPosition);
				}
			}));
			
		}else {
			
			// Every target that is neither the project target nor 10 shares the yf_fangyuan_item
			// layout; the image id is the layout check.
			if(convertView == null || convertView.findViewById(R.id.yf_project_subscription_ershoufang_item_image) == null){
				convertView = View.inflate(context, R.layout.yf_fangyuan_item,
						null);
			}
			holder = (ViewHolder) convertView.getTag();
			if(holder == null){
				holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.yf_project_subscription_ershoufang_item_image);
				holder.title = (TextView) convertView
						.findViewById(R.id.yf_project_subscription_ershoufang_item_title);
				holder.price = (TextView) convertView
						.findViewById(R.id.yf_project_ershoufang_item_price);
				holder.black = (TextView) convertView.findViewById(R.id.black);
				holder.square = (TextView) convertView
						.findViewById(R.id.yf_project_subscription_ershoufang_item_square);
				holder.xiaoqu = (TextView) convertView
						.findViewById(R.id.yf_project_subscription_ershoufang_item_xiaoqu);
				holder.fetchDate = (TextView) convertView
						.findViewById(R.id.yf_project_subscription_ershoufang_item_fetchDate);
				holder.linearlayout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
				holder.delete = (TextView) convertView.findViewById(R.id.test_delete_btn);
				holder.delete_layout = (RelativeLayout) convertView.findViewById(R.id.test_delete_layout);
				convertView.setTag(holder);
			}
			
			// Hidden first on each bind so that only the rows whose own mobile number is in the
			// blacklist show the mark.
			holder.black.setVisibility(View.GONE);
			if(Favorite.TARGET_USERSALE == getItem(position).getTarget()){
				
				UserSale userSale = getItem(position).getUsersale();
				// This layout shows a fixed icon for each listing type instead of a loaded
				// picture.
				holder.img
						.setImageResource(R.drawable.yf_project_tab_dialog_usersale);
				// 标题
				holder.title
						.setText(StringUtils.isBlank(userSale.getTitle()) ? "暂无数据"
								: userSale.getTitle());
				// 价格
				// The price is truncated before the check, so anything below 1, such as 0.5,
				// counts as zero and shows 面议. A price of 285.9 shows as "285万元".
				if (userSale.getPrice().isNaN()) {
					holder.price.setText("暂无数据");
				}
				else if ((int)(userSale.getPrice().doubleValue()) == 0) {
					holder.price.setText("面议");
				} else {
					// Shown in units of ten thousand yuan; for example 120.0 gives "120万元".
					holder.price.setText((int)(userSale.getPrice().doubleValue()) + "万" + "元");
				}
				
				//判断该电话是否是黑名单
				if((!StringUtils.isBlank(userSale.getMobile())) && blackDao.isExist(userSale.getMobile())){
					holder.black.setVisibility(View.VISIBLE);
				}
				// 小区
				String district = userSale.getDistrict();
				String hotArea = userSale.getHotArea();
				String xiaoqu = userSale.getXiaoqu();
				
				String info = CommonUtils.districtHotAreaXiaoqu(district, hotArea, xiaoqu);
				
				holder.xiaoqu.setText(StringUtils.isBlank(info)?"暂无数据":info);
				// 发布时间
				holder.fetchDate.setText(DateUtil.since(new Date(
						userSale.getFetchDate())));
				// 屋型（3室3厅2卫...）
				holder.square
						.setText(userSale.getRooms()
								+ "室"
								+ userSale.getLobby()
								+ "厅"
								+ userSale.getToilet()
								+ "卫" + "  "
								+ "/ "+ userSale.getSquare()+"㎡"
								+ "  " + "/ "+ userSale.getDecoration()
								+ " "
								+ userSale.toStringHouseType() + " "+ userSale.getLouceng());
				
			} else if(Favorite.TARGET_CHUZU == getItem(position).getTarget()){
				//房屋出租
				holder.img.setImageResource(R.drawable.yf_project_tab_dialog_chuzu);
				Chuzu chuzu = getItem(position).getChuzu();
				// 标题
				holder.title
						.setText(StringUtils.isBlank(chuzu.getTitle()) ? "暂无数据"
								: chuzu.getTitle());
				// 价格
				if (chuzu.getPrice().isNaN()) {
					holder.price.setText("暂无数据");
				}
				
				else if((int)(chuzu.getPrice().doubleValue()) == 0){
					holder.price.setText("面议");
				}else {
					// Monthly rent truncated to whole yuan: 3500.0 shows "3500元/月", and 0.8 hits
					// the 面议 case above.
					holder.price.setText((int)(chuzu.getPrice().doubleValue())+ "元/月");
				}
				
				// 小区
				String district = chuzu.getDistrict();
				String hotArea = chuzu.getHotArea();
				String xiaoqu = chuzu.getXiaoqu();
				
				String info = CommonUtils.districtHotAreaXiaoqu(district, hotArea, xiaoqu);
				
				holder.xiaoqu.setText(StringUtils.isBlank(info)?"暂无数据":info);
				//黑名单
				if((!StringUtils.isBlank(chuzu.getMobile())) && blackDao.isExist(chuzu.getMobile())){
					holder.black.setVisibility(View.VISIBLE);
				}
				// 屋型（3室3厅2卫...）
				holder.square
						.setText(chuzu.getRooms() + "室"
								+ chuzu.getLobby() + "厅" 
								+ chuzu.getToilet() + "卫" 
								+ "  " + "/ "
								+ chuzu.getSquare() + "㎡"
								+ "  " + "/ "
								+ chuzu.getDecoration() + "  "
								+ chuzu.toStringHouseType() + "  "
								+ chuzu.getLouceng());
				// 发布时间
				holder.fetchDate.setText(DateUtil.since(new Date(
						chuzu.getFetchDate())));	
				
			} else if(Favorite.TARGET_OFFICE == getItem(position).getTarget()){
				// 写字楼
				holder.img.setImageResource(R.drawable.yf_project_tab_dialog_office);
				Office office = getItem(position).getOffice();
				// 标题
				holder.title
						.setText(StringUtils.isBlank(office.getTitle()) ? "暂无数据"
								: office.getTitle());
				// 价格
				if (office.getPrice().isNaN()) {
					holder.price.setText("暂无数据");
				}
				
				else if((int)(office.getPrice().doubleValue()) == 0){
					holder.price.setText("面议");
				} else if(office.getPrice() < 20){
					holder.price.setText((int)(office.getPrice().doubleValue())+ "元/㎡/天");
				} else {
					holder.price.setText((int)(office.getPrice().doubleValue())+ "元/月");	
				}
				
				// 小区
				String district = office.getDistrict();
				String hotArea = office.getHotArea();
				String xiaoqu = office.getXiaoqu();
				
				String quyu = CommonUtils.districtHotAreaXiaoqu(district, hotArea, xiaoqu);
				
				holder.xiaoqu.setText(StringUtils.isBlank(quyu)?"暂无数据":quyu);
				//黑名单
				if((!StringUtils.isBlank(office.getMobile())) && blackDao.isExist(office.getMobile())){
					holder.black.setVisibility(View.VISIBLE);
				}
				// 面积
				holder.square
						.setText(office.getSquare() + "㎡" + "  "
								+ office.getDecoration() + " "
								+ office.getLouceng() + " "
								+ (office.isSale() ? "可出售  " : "仅出租  "));
				// 发布时间
				holder.fetchDate.setText(DateUtil.since(new Date(
						office.getFetchDate())));
				
			} else if(Favorite.TARGET_SHOP == getItem(position).getTarget()){
				//商铺
				holder.img.setImageResource(R.drawable.yf_project_tab_dialog_shop);
				Shop shop = getItem(position).getShop();
				// 标题
				holder.title
						.setText(StringUtils.isBlank(shop.getTitle()) ? "暂无数据"
								: shop.getTitle());
				// 价格
				if (shop.getPrice().isNaN()) {
					holder.price.setText("暂无数据");
				}
				else if ((int)(shop.getPrice().doubleValue()) == 0) {
					holder.price.setText("面议");
				} else {
					// A shop that is not for sale shows a monthly rent; a shop for sale shows
					// ten-thousand yuan, so 350.0 gives "350万元".
					if(!shop.isSale()){
						holder.price.setText((int)(shop.getPrice().doubleValue())+ "元/月");
					}else {
						holder.price.setText((int)(shop.getPrice().doubleValue())+ "万元");
					}
				}
				//黑名单
				if((!StringUtils.isBlank(shop.getMobile())) && blackDao.isExist(shop.getMobile())){
					holder.black.setVisibility(View.VISIBLE);
				}
				// 小区
				String district = shop.getDistrict();
				String hotArea = shop.getHotArea();
				String xiaoqu = shop.getXiaoqu();
				
				String info = CommonUtils.districtHotAreaXiaoqu(district, hotArea, xiaoqu);
				holder.xiaoqu.setText(StringUtils.isBlank(info)?"暂无数据":info);
				// 发布时间
				holder.fetchDate.setText(DateUtil.since(new Date(
						shop.getFetchDate())));
				// 面积
				holder.square.setText(shop.getSquare() + "㎡" + "  " 
						+ (shop.isSale()?"可出售":"仅出租") );	
				
			} else {
				// Any other target only sets the launcher icon; no text of the row is set here.
				holder.img.setImageResource(R.drawable.ic_launcher);
			}
							
			
			//得到当前Item的position，注意这里点击每个Item触发的position不是固定的
			clickPosition = position;
			view = holder.linearlayout;
			//判断是否为当前删除Item
			if(position == mLastPosition){
				holder.delete_layout.setVisibility(View.VISIBLE);
			} else {
				holder.delete_layout.setVisibility(View.INVISIBLE);
			}
			//Item的删除按钮
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Favorite item = list.get(clickPosition);
					new MyHttpTask<Object>(context){
						// Unlike the project and member-sale rows, this path uses
						// FavoriteEngineImpl.
						FavoriteEngineImpl fe = new FavoriteEngineImpl();
						String targetId = list.get(clickPosition).getTargetId();
						int type = list.get(clickPosition).getTarget();
						@Override
						protected Object doInBackground(Object... params) {
							HashMap<String,String> requestData = new HashMap<String,String>();
							requestData.put("userId", userId);
							requestData.put("targetId", targetId);
							requestData.put("target", String.valueOf(type));
							// This path removes through FavoriteEngineImpl.delete with the same
							// three request keys, and onPostExecute reads this instance's error
							// code.
							fe.delete(requestData, context);
							return null;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							if(fe.getErrorCode() == 0){
								collectDao.deleteCollectInfoById(type, targetId);
								//设置删除item动画
								final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
								view.startAnimation(rowAnimation);
								//动画结束后移除当前项
								rowAnimation.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation anim) {}
									@Override
									public void onAnimationRepeat(Animation anim) {}
									@Override
									public void onAnimationEnd(Animation anim) {
										list.remove(item);
										mLastPosition = -1;
										notifyDataSetChanged();
									}
								});
							} else {
								PromptManager.showErrorDialog(context,fe.getErrorMessage(), false);
							}
				
							super.onPostExecute(result);
						}
					}.executeProxy();
	
				}
			});
			
			//listview每项的事件监听
			holder.linearlayout.setOnTouchListener(new ListDeleteOnTouchListener(position));
			//layout的点击监听
			holder.linearlayout.setOnClickListener(new ListDeleteOnClickListener(new ClickCallBack() {
				
				@Override
				public void onClickCallBack(View v) {
					// The screen is chosen by the target read again at click time. The cooperation
					// target sends the favorite's own getId as "cooperationHouseId", not its
					// target id, and sends no activityFlag.
					if (Favorite.TARGET_PROJECT == list.get(clickPosition).getTarget()){
						Intent intent = new Intent(context,ProjectElectronicDetailActivity.class);
						//设置楼盘使用参数
						intent.putExtra("projectId",list.get(clickPosition).getTargetId());
						intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
						context.startActivity(intent);
					} else if (Favorite.TARGET_COOPERATION == list.get(clickPosition).getTarget()){
						Intent intent = new Intent(context, CooperationInfoActivity208.class);
						intent.putExtra("cooperationHouseId", list.get(clickPosition).getId());
						context.startActivity(intent);
						
					} else if(Favorite.TARGET_USERSALE == list.get(clickPosition).getTarget()){
						//二手房
						Intent intent = new Intent(context,ProjectUsersaleDetailActivity.class);
						//设置二手房使用参数
						intent.putExtra("usersaleId",list.get(clickPosition).getTargetId());
						intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
						context.startActivity(intent);
					} else if(Favorite.TARGET_CHUZU == list.get(clickPosition).getTarget()){
						//出租
						Intent intent = new Intent(context,ProjectChuzuDetailActivity.class);
						//设置出租使用参数
						intent.putExtra("chuzuId",list.get(clickPosition).getTargetId());
						intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
						context.startActivity(intent);
					} else if(Favorite.TARGET_SHOP == list.get(clickPosition).getTarget()){
						//商铺
						Intent intent = new Intent(context,ProjectShopDetailActivity.class);
						//设置商铺使用参数
						intent.putExtra("shopId",list.get(clickPosition).getTargetId());
						intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
						context.startActivity(intent);
					} else if(Favorite.TARGET_OFFICE == list.get(clickPosition).getTarget()){
						//写字楼
						Intent intent = new Intent(context,ProjectOfficeDetailActivity.class);
						//设置写字楼使用参数
						intent.putExtra("officeId",list.get(clickPosition).getTargetId());
						intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
						context.startActivity(intent);
					}
				}
			}));
			//layout的长按监听
			holder.linearlayout.setOnLongClickListener(new ListDeleteOnLongClickListener(new LongClickCallBack() {
				
				@Override
				public void onLongClickCallBack(View v) {
					initPop(v, clickPosition);
				}
			}));
		} 
			
		return convertView;
	}

	/**
	 * Builds a new popup on each long press with the collect option hidden, so delete is the only
	 * action shown. Delete runs the FavoriteEngineImpl flow for the given position and animates
	 * the given view.
	 */
	private void initPop(final View view,final int position){
		LinearLayout pv = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.yf_item_popup_popupwindow, null);
		//收藏
        TextView collectTv = (TextView) pv.findViewById(R.id.yf_item_popup_collect_tv);
        //删除
        TextView deleteTv = (TextView) pv.findViewById(R.id.yf_item_popup_delete_tv);
        collectTv.setVisibility(View.GONE);
        pw = new PopupWindow(context);
        // A background is set because, on many Android versions, a PopupWindow closes on an
        // outside touch or the back key only when it has one; outside touch and focus are enabled
        // below.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setContentView(pv);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        int[] location = new int[2];
        // location[1] is the row's top on screen. A row top of 600 and a measured popup height of
        // 120 place the popup at y = 600 - 120 - 30 = 450.
        view.getLocationOnScreen(location);
        // The content must be measured first; getMeasuredHeight returns 0 before any measure pass.
        pv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The height was set to WRAP_CONTENT, so the measured height of the content is used. The
        // popup is centred horizontally and its bottom sits 30 pixels above the row top.
        pw.showAtLocation(view, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, location[1]-pv.getMeasuredHeight()-30);
        deleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					
				// The Favorite is captured before the request so that the same object is removed
				// when the animation ends.
				final Favorite item = list.get(position);
				new MyHttpTask<Object>(context){
					FavoriteEngineImpl fe = new FavoriteEngineImpl();
					// The id and target are read through getItem at task creation, while position
					// still points at the long-pressed favorite.
					String targetId =getItem(position).getTargetId();
					int type = getItem(position).getTarget();
					@Override
					protected Object doInBackground(Object... params) {
						HashMap<String,String> requestData = new HashMap<String,String>();
						requestData.put("userId", userId);
						requestData.put("targetId", targetId);
						requestData.put("target", String.valueOf(type));
						fe.delete(requestData, context);
						return null;
					}
					
					@Override
					protected void onPostExecute(Object result) {
						if(fe.getErrorCode() == 0){
							collectDao.deleteCollectInfoById(type, targetId);
							//设置删除item动画
							final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
							// On success the view handed to the long-click callback is animated,
							// and the item is removed when that animation ends.
							view.startAnimation(rowAnimation);
							//动画结束后移除当前项
							rowAnimation.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation anim) {}
								@Override
								public void onAnimationRepeat(Animation anim) {}
								@Override
								public void onAnimationEnd(Animation anim) {
									list.remove(item);
									mLastPosition = -1;
									notifyDataSetChanged();
								}
							});
						} else {
							PromptManager.showErrorDialog(context,fe.getErrorMessage(), false);
						}
			
						super.onPostExecute(result);
					}
				}.executeProxy();
				// The popup closes right after the task starts, without waiting for the request; a
				// failure shows its dialog after that.
				pw.dismiss();
			}
		});
	}
	
	/**
	 * 提前结束加载列表图片的任务
	 */
	public void cancelTask() {
		// Passes the cancel on to the image loader, so pending picture loads for this list stop
		// early.
		asyImageLoader.cancelTask();
	}
	
	/**
	 * One holder type serves all three layouts; each branch fills only the fields its layout has,
	 * and the rest stay null.
	 */
	private class ViewHolder {
		ImageView img;
		TextView title ;
		TextView type ;
		TextView priceUnit ;
		TextView room ;
		TextView price ;
		TextView square ;
		TextView xiaoqu ;
		TextView black ;
		TextView fetchDate ;
		TextView commission;
		TextView tx;
		TextView address;
		TextView hotArea;
		TextView tese;
		RelativeLayout linearlayout;
		TextView delete;
		RelativeLayout delete_layout;
		RelativeLayout statusRl;
	}
	
}
