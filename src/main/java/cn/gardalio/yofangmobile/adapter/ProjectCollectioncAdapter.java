/*
 * Backs a list of saved favorites. getView picks one of three row layouts from each Favorite's
 * target: project, the value 10 (a MemberSale row), or any other value. It binds that row's text
 * and images and attaches a delete button, a touch listener, a tap that opens a detail screen and
 * a long press that opens a delete popup. Every delete path does the same steps in order: a server
 * request on a MyHttpTask, removal from CollectDao when the error code is 0, a slide-out
 * animation, and, when the animation ends, removal from the caller's list, a reset of
 * mLastPosition and a refresh.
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

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 类描述：收藏适配器
 */

public class ProjectCollectioncAdapter extends ListDeleteBaseAdapter{
	

	/**
	 * Used to inflate layouts, start activities, build the DAOs and popups, and show error
	 * dialogs.
	 */
	private Context context;
	/**
	 * The caller's list is used directly, not copied, so successful deletes remove entries from
	 * the caller's own list.
	 */
	private List<Favorite> list;
	/**
	 * Looked up by mobile number to decide whether the black label is shown on non-project rows.
	 */
	private BlackListDao blackDao;
	/**
	 * Local store of favorites; a record is removed only after the server reports error code 0.
	 */
	private CollectDao collectDao;
	/**
	 * Singleton image loader, configured once in the constructor and used by the project and
	 * MemberSale rows.
	 */
	private AsyncImageLruCacheLoader asyImageLoader;
	/**
	 * Replaced on every long press; the delete handler dismisses the popup held here.
	 */
	private PopupWindow pw;
	/**
	 * Placeholder decoded once and passed to every loadBitmap call instead of being decoded for
	 * each row.
	 */
	private Bitmap defaultBitmap;
	/**
	 * A single field shared by all getView calls and reassigned on each one; listeners capture
	 * local copies instead of reading it later.
	 */
	private ViewHolder holder;
	/**
	 * Scratch values for the project row being bound, overwritten on every project getView call;
	 * rensaleType picks which price text is shown.
	 */
	private int rensaleType;
	private Double rentPriceAverage;
	private Double rentPriceLow;
	private Double rentPriceHigh;
	private Double salePriceAverage;
	private Double salePriceLow;
	private Double salePriceHigh;
	/**
	 * Read once when the adapter is built; every delete request sends this value as userId.
	 */
	private final  String userId = MainApplication.getInstance().getUserName();
	
	/**
	 * Sent as the activityFlag extra with most detail-screen intents opened from this list.
	 */
	public static final String PROJECTEOLLECTION_ACTIVITY_FLAG  ="projectcollection_activity_flag";

	/**
	 * @param context
	 * @param list
	 */
	public ProjectCollectioncAdapter(Context context,List<Favorite> list,Handler mHandler) {
		// Stores the list reference; getCount and getItem read it live, so any change to it shows
		// after notifyDataSetChanged.
		this.context = context;
		this.list = list;
		this.blackDao = new BlackListDao(context);
		this.collectDao = new CollectDao(context);
		// startPoint and endPoint are not declared in this class, so they belong to
		// ListDeleteBaseAdapter and are set up here for it.
		this.startPoint = new Point();
		this.endPoint = new Point();
		this.asyImageLoader = AsyncImageLruCacheLoader.getInstance();
		// The handler and cache directory are set before getView can call loadBitmap.
		asyImageLoader.setHandlerAndCachePath(mHandler, CommonUtils.getCachePicPath(context));
		// Decoded once in RGB_565 from the default list image resource.
		defaultBitmap = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_list_img, ImageUtils.RGB_565, true, 0);
	}

	@Override
	public int getCount() {
		// The row count follows the list as it is at the time of the call, so removals made in
		// onAnimationEnd shrink the list on the next refresh.
		return list.size();
	}

	@Override
	public Favorite getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Project favorites get the electronic-project layout; target 10 and every other target
		// are handled in the two branches below.
		if(Favorite.TARGET_PROJECT == getItem(position).getTarget()){
			if(convertView==null){
				convertView=View.inflate(context, R.layout.yf_project_dianshang_item1, null);
			}
			// A recycled view may carry no tag yet, so the holder is built when getTag returns
			// null, not only when convertView is null.
			holder	=	(ViewHolder) convertView.getTag();
			if(holder == null){
				holder = new ViewHolder();
				holder.img = (RoundedImageView) convertView.findViewById(R.id.yf_project_dianshang_item_image);
				holder.tx = (TextView) convertView.findViewById(R.id.dianshang_title);
				holder.price = (TextView) convertView.findViewById(R.id.yf_project_dianshang_item_price);
				holder.hotArea = (TextView) convertView.findViewById(R.id.yf_project_dianshang_item_hotArea);
				holder.commission = (TextView) convertView.findViewById(R.id.yf_project_dianshang_item_commission);
				holder.tese = (TextView) convertView.findViewById(R.id.yf_project_dianshang_item_address);
				holder.linearlayout=(RelativeLayout) convertView.findViewById(R.id.main_layout);
				holder.delete=(TextView) convertView.findViewById(R.id.test_delete_btn);
				holder.delete_layout=(RelativeLayout) convertView.findViewById(R.id.test_delete_layout);
				convertView.setTag(holder);
			}
			
			// The image tag is the "big" entry of the first xuanchuan map, or an empty string when
			// the list is null or empty.
			if(getItem(position).getProject().getXuanchuan()!=null && !getItem(position).getProject().getXuanchuan().isEmpty()){
				holder.img.setTag(getItem(position).getProject().getXuanchuan().get(0).get("big"));
			}else{
				holder.img.setTag("");
			}
			asyImageLoader.loadBitmap(holder.img, defaultBitmap);
			holder.tx.setText(getItem(position).getProject().getName());
			// Each value is re-read from the current project on every bind, so no stale value
			// carries over from the row bound before.
			rensaleType	=	list.get(position).getProject().getRentSaleType();
			rentPriceAverage	=	list.get(position).getProject().getRentPriceAverage();
			rentPriceLow	=	list.get(position).getProject().getRentPriceLow();
			rentPriceHigh	=	list.get(position).getProject().getRentPriceHigh();
			salePriceAverage	=	list.get(position).getProject().getSalePriceAverage();
			salePriceLow	=	list.get(position).getProject().getSalePriceLow();
			salePriceHigh	=	list.get(position).getProject().getSalePriceHigh();
			// 1 shows the rent average, 2 the sale average, and 3 both; any other value shows
			// 暂无数据. A Double concatenates with its decimal, so 45 prints as "45.0元/平米".
			holder.price.setText("暂无数据");
			if(rensaleType	==	1){
				if(rentPriceAverage	!=	null){
					holder.price.setText(rentPriceAverage+"元/平米");
				}else{
					holder.price.setText("暂无数据");
				}
			}else if(rensaleType == 2){
				if(salePriceAverage	!=	null){
					holder.price.setText(salePriceAverage+"元/平米");
				}else{
					holder.price.setText("暂无数据");
				}
			}else if(rensaleType == 3){
				if(rentPriceAverage	!=	null && salePriceAverage	!=	null){
					holder.price.setText("租赁:"+rentPriceAverage+"元/平米\n"+"出售:"+salePriceAverage+"元/平米");
				}else{
					holder.price.setText("暂无数据");
				}
			}
			// District and hot area are joined with a null xiaoqu; a blank result shows 暂无数据.
			String district	= getItem(position).getProject().getDistrict();
			String hotArea		= getItem(position).getProject().getHotarea();
			//拼接区域商圈
			String xiaoquStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea, null);

			holder.hotArea.setText(StringUtils.isBlank(xiaoquStr) ? "暂无数据" : xiaoquStr);
			// The commission line is hidden when the string is blank and shown with a 佣金 prefix
			// otherwise, so a recycled view never keeps an old visibility.
			String commssionStr	= getItem(position).getProject().getCommission();
			if (StringUtils.isBlank(commssionStr)) {
				holder.commission.setVisibility(View.GONE);
			}else {
				holder.commission.setVisibility(View.VISIBLE);
				holder.commission.setText("佣金" + commssionStr);
			}
			holder.tese.setText(getItem(position).getProject().getIntroduction());
			

			// Final copies of the position, used by the inner listeners below.
			final int clickPosition = position;
			final int finalPosition = position;
			// Holds the row's main layout locally so the delete animation targets this row even
			// after the shared holder field moves to another row.
			final View view = holder.linearlayout;
			
			// The delete strip is visible only on the row whose position equals mLastPosition; -1
			// hides it on every row.
			if(position == mLastPosition){
				holder.delete_layout.setVisibility(View.VISIBLE);
			}else{
				holder.delete_layout.setVisibility(View.INVISIBLE);
			}
			
			// A new listener is set on every bind, so a recycled button always deletes the row it
			// currently shows.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Captured when the button is tapped so the same Favorite object can be
					// removed after the request and animation, even if positions shift in between.
					final Favorite item = list.get(clickPosition);
					// The fields below run when the task object is created, that is, at tap time
					// on the UI thread, before doInBackground.
					new MyHttpTask<Object>(context) {
						HashMap<String,String> requestDataMap = new HashMap<String,String>();
						UserEngineImpl userEngineImpl = new UserEngineImpl();
						// Id and target type are copied here and used for both the server request
						// and the local delete, so both act on the same record.
						String id = list.get(clickPosition).getTargetId();
						int type = list.get(clickPosition).getTarget();
						@Override
						protected Object doInBackground(Object... params) {
							requestDataMap.put("userId", userId);
							requestDataMap.put("target", type+"");
							requestDataMap.put("targetId", id);
							// Project deletes go through UserEngineImpl.favoritePostRemove; the
							// result is read from the engine's error code in onPostExecute, not
							// from the return value, which is always null.
							userEngineImpl.favoritePostRemove(requestDataMap,context);
							return null;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							//判断删除是否成功
							if(userEngineImpl.getErrorCode() == 0){
								//删除本地数据库中该条信息
								collectDao.deleteCollectInfoById(type,id);
								//删除后执行动画
								final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
								// The animation runs on the main layout only; the list entry stays
								// until onAnimationEnd.
								view.startAnimation(rowAnimation);
								// 动画完成之后再将条目移除
								rowAnimation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {}
									@Override
									public void onAnimationRepeat(Animation animation) {}
									@Override
									public void onAnimationEnd(Animation animation) {				
										// Removal is by object, so the entry captured at tap time
										// is removed, not whatever now sits at clickPosition.
										list.remove(item);
										// Resetting to -1 hides the delete strip on every row
										// after the refresh.
										mLastPosition = -1;
										notifyDataSetChanged();
									}
								});
							}else{
								// On a nonzero error code the list and local store stay unchanged
								// and the engine's message is shown.
								PromptManager.showErrorDialog(context,userEngineImpl.getErrorMessage(),false);
							}
							// Always called, whether the delete succeeded or not.
							super.onPostExecute(result);
						}
					}.executeProxy();
				}
			});
			

			// The touch listener gets this row's position; the base class owns the swipe handling
			// and mLastPosition.
			holder.linearlayout.setOnTouchListener(new ListDeleteOnTouchListener(finalPosition));
			
			// The tap callback opens the new electronic-project detail screen with the favorite's
			// target id as projectId.
			holder.linearlayout.setOnClickListener(
					new ListDeleteBaseAdapter.ListDeleteOnClickListener(new ClickCallBack() {
						
						@Override
						public void onClickCallBack(View view) {
							Intent intent = new Intent(context, ProjectElectronicDetailNewActivity.class);
							intent.putExtra("projectId", list.get(clickPosition).getTargetId());
							intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
							context.startActivity(intent);
						}
					})
			);
			
			/*************** 长按离弹出popupwindow ***************/
			holder.linearlayout.setOnLongClickListener(
					new ListDeleteBaseAdapter.ListDeleteOnLongClickListener(new ListDeleteBaseAdapter.LongClickCallBack() {
						@Override
						public void onLongClickCallBack(View view) {
							// The long press shows the popup, whose delete button acts on the same
							// position.
							initPop(view,clickPosition);
						}
					})
			);
			
		}else if(10 == getItem(position).getTarget()){
			// This branch builds a holder only when convertView is null and otherwise reads the
			// tag, so it relies on the recycled view having been built by this branch.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.yf_collection_guesthouses_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.yf_guesthouse_item_title);
				holder.img = (RoundedImageView)convertView.findViewById(R.id.yf_project_guesthouses_item_img);
				holder.price = (TextView)convertView.findViewById(R.id.yf_guesthouse_item_price);
				holder.address = (TextView)convertView.findViewById(R.id.yf_guesthouse_item_address);
				holder.square = (TextView)convertView.findViewById(R.id.yf_guesthouse_item_square);
				holder.fetchDate =(TextView) convertView.findViewById(R.id.yf_project_guesthouse_item_fetchDate);
				holder.statusRl = (RelativeLayout)convertView.findViewById(R.id.yf_project_guesthouse_rl);
				holder.linearlayout=(RelativeLayout) convertView.findViewById(R.id.main_layout);
				holder.delete=(TextView) convertView.findViewById(R.id.test_delete_btn);
				holder.delete_layout=(RelativeLayout) convertView.findViewById(R.id.test_delete_layout);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// When getMemberSale returns null, none of the fields are filled; only the delete
			// strip and listeners are set.
			MemberSale coop	=	getItem(position).getMemberSale();
			if(coop != null){
				///////////////////////////////////////// 拼接  区域  小区  商圈  /////////////////////////////////////////////////////////////////////////////////////////////////////
				String district = coop.getDistrict();
				String hotArea = coop.getHotArea();
				// Unlike the project row, an empty string is passed as xiaoqu, and the result is
				// tested with isEmpty, so a whitespace-only result is shown as it is.
				String xiaoquStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea, "");
				holder.address.setText(StringUtils.isEmpty(xiaoquStr) ? "暂无数据" : xiaoquStr);
				
				// The area is cast to int and so truncated: 3 rooms, 2 lobbies, 1 toilet and 89.7
				// give "3室2厅1卫  / 89㎡  ".
				holder.square.setText(
						coop.getRooms() + "室" +
						coop.getLobby() + "厅" +
						coop.getToilet() + "卫" + "  " + "/ " +
						(int)coop.getSquare() + "㎡  "
				);
				///////////////////////////////////////////下架标签////////////////////////////////////////////////////
				holder.statusRl.setVisibility(View.GONE);
				// The update time is read as epoch milliseconds into a Date and passed to
				// DateUtil.since.
				holder.fetchDate.setText(DateUtil.since(new Date(coop.getUpdateTimeLong())));
				List<Map<String, String>> images = coop.getImages();
				// The tag takes the first image's "bigUrl" value, or an empty string when the list
				// is null or empty.
				if (images == null || images.size() == 0) {
					holder.img.setTag("");
				}else{
					holder.img.setTag(images.get(0).get("bigUrl"));
				}
				asyImageLoader.loadBitmap(holder.img, defaultBitmap);
				holder.title.setText(StringUtils.isBlank(coop.getXiaoqu())? "" :coop.getXiaoqu() );
				// The price goes through its string form so trailing zeros can be stripped: 120.50
				// becomes "120.5万", and 100.0 becomes 1E+2 after stripping, which toPlainString
				// prints as "100万".
				holder.price.setText(new BigDecimal(String.valueOf(coop.getPrice())).stripTrailingZeros().toPlainString() + "万");
			}
			

			final int clickPosition = position;
			final int finalPosition = position;
			final View view = holder.linearlayout;
			
			// Same delete-strip rule as in the project branch.
			if(position == mLastPosition){
				holder.delete_layout.setVisibility(View.VISIBLE);
			}else{
				holder.delete_layout.setVisibility(View.INVISIBLE);
			}
			
			// The same delete flow as the project row, also using
			// UserEngineImpl.favoritePostRemove.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Captured at tap time so that entry is the one removed once the animation
					// ends.
					final Favorite item = list.get(clickPosition);
					new MyHttpTask<Object>(context) {
						HashMap<String,String> requestDataMap = new HashMap<String,String>();
						UserEngineImpl userEngineImpl = new UserEngineImpl();
						String id = list.get(clickPosition).getTargetId();
						int type = list.get(clickPosition).getTarget();
						@Override
						protected Object doInBackground(Object... params) {
							requestDataMap.put("userId", userId);
							requestDataMap.put("target", type+"");
							requestDataMap.put("targetId", id);
							// Any failure is reported through getErrorCode, which is checked in
							// onPostExecute.
							userEngineImpl.favoritePostRemove(requestDataMap,context);
							return null;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							//判断删除是否成功
							if(userEngineImpl.getErrorCode() == 0){
								//删除本地数据库中该条信息
								collectDao.deleteCollectInfoById(type,id);
								//删除后执行动画
								final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
								// The row slides out first; the entry is removed in
								// onAnimationEnd.
								view.startAnimation(rowAnimation);
								// 动画完成之后再将条目移除
								rowAnimation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {}
									@Override
									public void onAnimationRepeat(Animation animation) {}
									@Override
									public void onAnimationEnd(Animation animation) {				
										// Removal by object, then a refresh, as in the project
										// row.
										list.remove(item);
										mLastPosition = -1;
										notifyDataSetChanged();
									}
								});
							}else{
								// On failure the error message is shown and nothing is removed.
								PromptManager.showErrorDialog(context,userEngineImpl.getErrorMessage(),false);
							}
							super.onPostExecute(result);
						}
					}.executeProxy();
				}
			});
			

			// Gives the swipe-to-delete listener this row's position.
			holder.linearlayout.setOnTouchListener(new ListDeleteOnTouchListener(finalPosition));
			
			holder.linearlayout.setOnClickListener(new ListDeleteBaseAdapter.ListDeleteOnClickListener(new ClickCallBack() {
				@Override
				public void onClickCallBack(View view) {
					// A tap opens CooperationInfoActivity with the target id sent as memberSaleId.
					Intent intent = new Intent(context, CooperationInfoActivity.class);
					intent.putExtra("memberSaleId", list.get(clickPosition).getTargetId());
					intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
					context.startActivity(intent);
				}
			}));
			
			/*************** 长按离弹出popupwindow ***************/
			holder.linearlayout.setOnLongClickListener(new ListDeleteBaseAdapter.ListDeleteOnLongClickListener(new ListDeleteBaseAdapter.LongClickCallBack() {

				@Override
				public void onLongClickCallBack(View view) {
					// The long press opens the shared delete popup for this position.
					initPop(view, clickPosition);
				}
			}));
			
		}else{
			// Every other target shares the listing layout; the holder is rebuilt when a recycled
			// view carries no tag.
			if(convertView==null){
				convertView=View.inflate(context, R.layout.yf_fangyuan_item, null);
			}
			holder=(ViewHolder) convertView.getTag();
			if(holder == null){
				holder = new ViewHolder();
				holder.img=(ImageView) convertView.findViewById(R.id.yf_project_subscription_ershoufang_item_image);
				holder.title=(TextView) convertView.findViewById(R.id.yf_project_subscription_ershoufang_item_title);
				holder.price=(TextView) convertView.findViewById(R.id.yf_project_ershoufang_item_price);
				holder.black=(TextView) convertView.findViewById(R.id.black);
				holder.square		=	(TextView) convertView.findViewById(R.id.yf_project_subscription_ershoufang_item_square);
				holder.xiaoqu		=	(TextView) convertView.findViewById(R.id.yf_project_subscription_ershoufang_item_xiaoqu);
				
				holder.fetchDate=(TextView) convertView.findViewById(R.id.yf_project_subscription_ershoufang_item_fetchDate);
				holder.linearlayout=(RelativeLayout) convertView.findViewById(R.id.main_layout);
				holder.delete=(TextView) convertView.findViewById(R.id.test_delete_btn);
				holder.delete_layout=(RelativeLayout) convertView.findViewById(R.id.test_delete_layout);
				convertView.setTag(holder);
			}
			// The black label starts hidden on every bind and is shown below only when the
			// listing's mobile number is in BlackListDao.
			holder.black.setVisibility(View.GONE);
			//设置二手房图片,标题,总价(租金)信息
			if(Favorite.TARGET_USERSALE == getItem(position).getTarget()){
				UserSale userSale = getItem(position).getUsersale();
				holder.img.setImageResource(R.drawable.yf_project_tab_dialog_usersale);
				holder.title.setText(StringUtils.isBlank(userSale.getTitle()) ? "暂无数据" : userSale.getTitle());
				// Prices are tested in order: NaN gives 暂无数据, a value that truncates to 0 (for
				// example 0.6) gives 面议, and any other value is shown truncated, so 85.6 gives
				// "85万元".
				if(userSale.getPrice().isNaN()){
					holder.price.setText("暂无数据");
				}else if((int)userSale.getPrice().doubleValue() == 0){
					holder.price.setText("面议");
				}else {
					holder.price.setText((int)userSale.getPrice().doubleValue()+"万元");
				}
				
				// Blank mobile numbers skip the blacklist lookup.
				if(!StringUtils.isBlank(userSale.getMobile())){
					if(blackDao.isExist(userSale.getMobile())){
						holder.black.setVisibility(View.VISIBLE);
					}
				}
				
				//拼接区域 商圈 小区
				String district = userSale.getDistrict();
				String hotArea = userSale.getHotArea();
				String xiaoque = userSale.getXiaoqu();
				// District, hot area and xiaoqu are joined into one line, with 暂无数据 when the
				// result is blank.
				String xiaoquStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea, xiaoque);
				holder.xiaoqu.setText(StringUtils.isBlank(xiaoquStr) ? "暂无数据" : xiaoquStr);
				
				// The fetch date is read as epoch milliseconds and shown through DateUtil.since.
				holder.fetchDate.setText(DateUtil.since(new Date(userSale.getFetchDate())));
                // Unlike the MemberSale row, the area is concatenated as it is, with no int cast,
                // and is followed by decoration, house type and floor.
                holder.square.setText(
                		userSale.getRooms()+"室"+
                		userSale.getLobby()+"厅"+
                		userSale.getToilet()+"卫" + "  " + "/ " +
                		userSale.getSquare() + "㎡  " + "/ "
                		+ userSale.getDecoration() + " "
                		+ userSale.toStringHouseType() + " "
                		+ userSale.getLouceng()
                		);
                
			}else if(Favorite.TARGET_CHUZU == getItem(position).getTarget()){
				
				holder.img.setImageResource(R.drawable.yf_project_tab_dialog_chuzu);
				Chuzu chuzu = getItem(position).getChuzu();
				holder.title.setText(StringUtils.isBlank(chuzu.getTitle()) ? "暂无数据" : chuzu.getTitle());
				// Same price order as for UserSale, but in 元/月: 3500.0 gives "3500元/月".
				if(chuzu.getPrice().isNaN()){
					holder.price.setText("暂无数据");
				}else if((int)chuzu.getPrice().doubleValue() == 0){
					holder.price.setText("面议");
				}else {
					holder.price.setText((int)chuzu.getPrice().doubleValue()+"元/月");
				}
				
				//拼接区域 商圈 小区
				String district = chuzu.getDistrict();
				String hotArea = chuzu.getHotArea();
				String xiaoque = chuzu.getXiaoqu();
				String xiaoquStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea, xiaoque);
				holder.xiaoqu.setText(StringUtils.isBlank(xiaoquStr) ? "暂无数据" : xiaoquStr);
				
				// The same blacklist check by mobile number.
				if(!StringUtils.isBlank(chuzu.getMobile())){
					if(blackDao.isExist(chuzu.getMobile())){
						holder.black.setVisibility(View.VISIBLE);
					}
				}
				
				// Same layout of rooms and area as the UserSale row, with two spaces between the
				// trailing parts.
				holder.square.setText(
						chuzu.getRooms()+"室"+
						chuzu.getLobby()+"厅"+
						chuzu.getToilet()+"卫" + "  " + "/ " +
						chuzu.getSquare() + "㎡  " + "/ " +
						chuzu.getDecoration() + "  " +
						chuzu.toStringHouseType() + "  " +
						chuzu.getLouceng()
				);
				holder.fetchDate.setText(DateUtil.since(new Date(chuzu.getFetchDate())));
			}else if(Favorite.TARGET_OFFICE == getItem(position).getTarget()){
				holder.img.setImageResource(R.drawable.yf_project_tab_dialog_office);
				Office office = getItem(position).getOffice();
				holder.title.setText(StringUtils.isBlank(office.getTitle()) ? "暂无数据" : office.getTitle());
				// After the NaN and zero tests, prices below 20 use the per-day unit and others
				// the monthly one: 5.5 gives "5元/㎡/天", 12000 gives "12000元/月".
				if(office.getPrice().isNaN()){
					holder.price.setText("暂无数据");
				}else if((int)office.getPrice().doubleValue() == 0){
					holder.price.setText("面议");
				}else if(office.getPrice() < 20){
					holder.price.setText((int)office.getPrice().doubleValue()+"元/㎡/天");
				}else {
					holder.price.setText((int)office.getPrice().doubleValue()+"元/月");
				}
				
				//拼接区域 商圈 小区
				String district = office.getDistrict();
				String hotArea = office.getHotArea();
				String xiaoqu = office.getXiaoqu();
				String quyuStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea, xiaoqu);
				holder.xiaoqu.setText(StringUtils.isBlank(quyuStr) ? "暂无数据" : quyuStr);
				
				// The blacklist check for office listings.
				if(!StringUtils.isBlank(office.getMobile())){
					if(blackDao.isExist(office.getMobile())){
						holder.black.setVisibility(View.VISIBLE);
					}
				}
				
				// isSale picks between 可出售 and 仅出租 in the details line.
				holder.square.setText(
						office.getSquare()+"㎡  " +
						office.getDecoration() +" "+
						office.getLouceng()+" "+
						(office.isSale() ? "可出售  " : "仅出租  ") 
				);
				holder.fetchDate.setText(DateUtil.since(new Date(office.getFetchDate())));
			}else if(Favorite.TARGET_SHOP == getItem(position).getTarget()){
				holder.img.setImageResource(R.drawable.yf_project_tab_dialog_shop);
				Shop shop = getItem(position).getShop();
				holder.title.setText(StringUtils.isBlank(shop.getTitle()) ? "暂无数据" : shop.getTitle());
				// The shop price unit depends on isSale: rentals show 元/月 and sales show 万元, both
				// truncated to int.
				if(shop.getPrice().isNaN()){
					holder.price.setText("暂无数据");
				}else if((int)shop.getPrice().doubleValue() == 0){
					holder.price.setText("面议");
				}else if(!shop.isSale()){
					holder.price.setText((int)shop.getPrice().doubleValue()+"元/月");
				}else {
					holder.price.setText((int)shop.getPrice().doubleValue()+"万元");
				}
				
				// The blacklist check for shop listings.
				if(!StringUtils.isBlank(shop.getMobile())){
					if(blackDao.isExist(shop.getMobile())){
						holder.black.setVisibility(View.VISIBLE);
					}
				}
				
				//拼接区域 商圈 小区
				String district = shop.getDistrict();
				String hotArea =  shop.getHotArea();
				String xiaoqu =  shop.getXiaoqu();
				String xiaoquStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea, xiaoqu);
				holder.xiaoqu.setText(StringUtils.isBlank(xiaoquStr) ? "暂无数据" : xiaoquStr);
				holder.fetchDate.setText(DateUtil.since(new Date(shop.getFetchDate())));
				// Area followed by whether the shop is for sale or rent only.
				holder.square.setText(
						shop.getSquare()+"㎡  " + 
						(shop.isSale() ? "可出售" : "仅出租")
				);
			}else{
				// For any other target only the icon is set; title, price and the other text
				// fields are not written in this case.
				holder.img.setImageResource(R.drawable.ic_launcher);
			}
			

			final int clickPosition = position;
			final int finalPosition = position;
			final View view = holder.linearlayout;
			
			// Same delete-strip rule as the other branches.
			if(position == mLastPosition){
				holder.delete_layout.setVisibility(View.VISIBLE);
			}else{
				holder.delete_layout.setVisibility(View.INVISIBLE);
			}
			
			// This branch deletes through FavoriteEngineImpl.delete, with the same userId,
			// targetId and target keys.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Captured at tap time so that entry is the one removed after the animation.
					final Favorite item = list.get(clickPosition);
					new MyHttpTask<Object>(context) {
						FavoriteEngineImpl fe = new FavoriteEngineImpl();
						// Target id and type are copied when the task is created so the server and
						// local deletes use the same key.
						String targetId = list.get(clickPosition).getTargetId();
						int type = list.get(clickPosition).getTarget();
						@Override
						protected Object doInBackground(Object... params) {
							HashMap<String, String> requestData = new HashMap<String, String>();
							requestData.put("userId", userId);
							requestData.put("targetId", targetId);
							requestData.put("target", String.valueOf(type));
							// The result is read from fe's error code in onPostExecute.
							fe.delete(requestData,context);
							return null;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							//判断删除是否成功
							if(fe.getErrorCode() == 0){
								//删除本地数据库中该条信息
								collectDao.deleteCollectInfoById(type,targetId);
								//删除后执行动画
								final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
								// The slide-out animation plays before the entry is removed.
								view.startAnimation(rowAnimation);
								// 动画完成之后再将条目移除
								rowAnimation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {}
									@Override
									public void onAnimationRepeat(Animation animation) {}
									@Override
									public void onAnimationEnd(Animation animation) {				
										// Removal by object, a reset of mLastPosition, then a
										// refresh.
										list.remove(item);
										mLastPosition = -1;
										notifyDataSetChanged();
									}
								});
							}else{
								// On failure the engine's message is shown and the list is left as
								// it is.
								PromptManager.showErrorDialog(context,fe.getErrorMessage(),false);
							}
							super.onPostExecute(result);
						}
					}.executeProxy();
				}
			});
			

			// The swipe-to-delete listener for this row's position.
			holder.linearlayout.setOnTouchListener(new ListDeleteOnTouchListener(finalPosition));
			
			// The callback reads the target again at tap time and opens the matching detail
			// screen; a target with no matching case opens nothing.
			holder.linearlayout.setOnClickListener(new ListDeleteBaseAdapter.ListDeleteOnClickListener(new ClickCallBack() {
				@Override
				public void onClickCallBack(View view) {
					/*************** 点击事件，进行详情页跳转 ***************/
					if(Favorite.TARGET_PROJECT == list.get(clickPosition).getTarget()){
						Intent intent = new Intent(context, ProjectElectronicDetailActivity.class);
						intent.putExtra("projectId", list.get(clickPosition).getTargetId());
						intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
						context.startActivity(intent);
					}else if(Favorite.TARGET_COOPERATION == list.get(clickPosition).getTarget()){
						// The cooperation case sends the Favorite's own id, not its target id, and
						// adds no activityFlag.
						Intent intent = new Intent(context, CooperationInfoActivity208.class);
						intent.putExtra("cooperationHouseId", list.get(clickPosition).getId());
						context.startActivity(intent);
					}else if(Favorite.TARGET_USERSALE == list.get(clickPosition).getTarget()){
						// UserSale, rental, shop and office each send the target id under their
						// own key, together with the activity flag.
						Intent intent = new Intent(context, ProjectUsersaleDetailActivity.class);
						intent.putExtra("usersaleId", list.get(clickPosition).getTargetId());
						intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
						context.startActivity(intent);
					}else if(Favorite.TARGET_CHUZU == list.get(clickPosition).getTarget()){
						Intent intent = new Intent(context, ProjectChuzuDetailActivity.class);
						intent.putExtra("chuzuId", list.get(clickPosition).getTargetId());
						intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
						context.startActivity(intent);
					}else if(Favorite.TARGET_SHOP == list.get(clickPosition).getTarget()){
						Intent intent = new Intent(context, ProjectShopDetailActivity.class);
						intent.putExtra("shopId", list.get(clickPosition).getTargetId());
						intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
						context.startActivity(intent);
					}else if(Favorite.TARGET_OFFICE == list.get(clickPosition).getTarget()){
						Intent intent = new Intent(context, ProjectOfficeDetailActivity.class);
						intent.putExtra("officeId", list.get(clickPosition).getTargetId());
						intent.putExtra("activityFlag", PROJECTEOLLECTION_ACTIVITY_FLAG);
						context.startActivity(intent);
					}
				}
			}));
			
			/*************** 长按离弹出popupwindow ***************/
			holder.linearlayout.setOnLongClickListener(new ListDeleteBaseAdapter.ListDeleteOnLongClickListener(new ListDeleteBaseAdapter.LongClickCallBack() {

				@Override
				public void onLongClickCallBack(View view) {
					// The long press opens the delete popup for this position.
					initPop(view, clickPosition);
				}
			}));
		}
		return convertView;
	}
	
	/**
	 * method desc：初始化长按离弹出的popUpWindow
	 * @param view
	 * @param position
	 */
	private void initPop(View view,final int position) {
		// The popup is inflated fresh on each long press; the collect option is hidden, so only
		// delete remains.
		LinearLayout pv = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.yf_item_popup_popupwindow, null);
		TextView collectTv = (TextView) pv.findViewById(R.id.yf_item_popup_collect_tv);
		collectTv.setVisibility(View.GONE);
		TextView deleteTv = (TextView) pv.findViewById(R.id.yf_item_popup_delete_tv);
		pw = new PopupWindow(context);
		// Setting a background drawable together with setOutsideTouchable lets a touch outside the
		// popup dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());  
		pw.setContentView(pv);
		pw.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		pw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		// Focusable, so the popup takes input while it is shown.
		pw.setFocusable(true);
		
		//获取当前View在屏幕中的位置
		int[] location = new int[2];
		// Screen coordinates of the long-pressed row, used to place the popup above it.
		view.getLocationOnScreen(location);
		// The height is WRAP_CONTENT, so the measured height of the content is used: the popup is
		// centred horizontally and its bottom sits 30 pixels above the row top.
		pv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		pw.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] - pv.getMeasuredHeight() - 30);

		// Unlike the row delete buttons, this path always uses FavoriteEngineImpl.delete, whatever
		// the target type.
		deleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captured at tap time so the animation's end removes that same object.
				final Favorite item = list.get(position);
				new MyHttpTask<Object>(context) {
					FavoriteEngineImpl fe = new FavoriteEngineImpl();
					// Target id and type are read through getItem, which returns the same list
					// entry as list.get.
					String targetId = getItem(position).getTargetId();
					int type = getItem(position).getTarget();
					@Override
					protected Object doInBackground(Object... params) {
						HashMap<String, String> requestData = new HashMap<String, String>();
						requestData.put("userId", userId);
						requestData.put("targetId", targetId);
						requestData.put("target", String.valueOf(type));
						// Failure is reported through fe's error code, not through a return value.
						fe.delete(requestData,context);
						return null;
					}
					
					@Override
					protected void onPostExecute(Object result) {
						//判断删除是否成功
						if(fe.getErrorCode() == 0){
							//删除本地数据库中该条信息
							collectDao.deleteCollectInfoById(type,targetId);
							//删除后执行动画
							final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
							// Animates the long-pressed row view passed into initPop.
							view.startAnimation(rowAnimation);
							// 动画完成之后再将条目移除
							rowAnimation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {				
									// Removes the item captured when delete was tapped.
									list.remove(item);
									// Hides the delete strip on every row after the refresh.
									mLastPosition = -1;
									notifyDataSetChanged();
								}
							});
						}else{
							// On failure the dialog shows the engine's message and the item stays
							// in the list.
							PromptManager.showErrorDialog(context,fe.getErrorMessage(),false);
						}
						super.onPostExecute(result);
					}
				}.executeProxy();
				// Dismissed as soon as the task is started, without waiting for the server reply.
				pw.dismiss();
			}
		});
	}
	
	/**
	 * Passes the cancel on to the shared image loader so its pending image work stops.
	 */
	public void cancelTask(){
		asyImageLoader.cancelTask();
	}
	
	/**
	 * One holder class serves all three layouts; each branch fills only the views its layout has,
	 * and the rest stay null.
	 */
	private class ViewHolder {
		/**
		 * Declared as ImageView so it can hold either the RoundedImageView of the project and
		 * MemberSale rows or the plain ImageView of the listing row.
		 */
		ImageView img;
		TextView title;
		TextView address;
		TextView price;
		TextView priceUnit;
		TextView black;
		TextView tx;
		TextView hotArea;
		TextView xiaoqu;
		TextView commission;
		TextView tese;
		TextView square;
		TextView room;
		TextView type;
		TextView fetchDate;
		/**
		 * The delete button and its container come from the three layouts, which all use the same
		 * ids for these views.
		 */
		TextView delete;
		/**
		 * Despite its name this is a RelativeLayout, the main_layout that receives the touch, tap
		 * and long-press listeners and plays the delete animation.
		 */
		RelativeLayout linearlayout;
		RelativeLayout delete_layout;
		RelativeLayout statusRl;
	}
}
