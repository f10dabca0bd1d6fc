/*
 * Binds a list of pushed house messages to list rows, each row showing one of four listing kinds
 * (resale, rental, office or shop) with an icon, title, price, location, size summary and age.
 * getView fills recycled rows through a ViewHolder, shows the first non-null listing in the order
 * resale, rental, office, shop, and wires taps to the matching detail activity. Deleting, from the
 * revealed delete button or from the long-press popup, removes the record through PushMessageDao
 * at once and plays a slide-out on the row. Only when that animation ends is the item dropped from
 * the list, mLastPosition reset and the view refreshed. The list passed in is held by reference,
 * so removals also change the caller's list.
 */
package cn.gardalio.yofangmobile.adapter;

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

import cn.gardalio.server.model.Chuzu;
import cn.gardalio.server.model.Office;
import cn.gardalio.server.model.PushHouseMessage;
import cn.gardalio.server.model.Shop;
import cn.gardalio.server.model.UserSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ProjectChuzuDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectOfficeDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectShopDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectUsersaleDetailActivity;
import cn.gardalio.yofangmobile.db.dao.PushMessageDao;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PushHouseMessageAdapter extends ListDeleteBaseAdapter {
	/**
	 * Passed unchanged to every detail activity under the extra "LIST_FLAG".
	 */
	private int listFlag;
	private Animation animationDeleteBtn;
	private PushMessageDao dao;
	/**
	 * 适配器所在的上下文
	 */
	private Context context;
	/**
	 * Created anew on each long press and kept in a field so the popup's delete and collect
	 * handlers can dismiss the latest one.
	 */
	private PopupWindow pw;
	private List<PushHouseMessage> list;
	/**
	 * Reassigned on every getView call, so it points to whichever row was bound last; the
	 * listeners below capture locals rather than reading this field later.
	 */
	private ViewHolder holder;

	public PushHouseMessageAdapter(Context context, List<PushHouseMessage> list,int listFlag) {
		super();
		this.context = context;
		this.listFlag = listFlag;
		this.list = list;
		// Inherited fields from ListDeleteBaseAdapter, created here before any row is bound.
		startPoint = new Point();
		endPoint = new Point();
		// The delete-button animation is shared by every row; each delete loads its own slide-out
		// animation, since setAnimationListener replaces the earlier listener.
		animationDeleteBtn = AnimationUtils.loadAnimation(context, R.anim.button_show_pullin_right);
		// One DAO per adapter, shared by both delete paths.
		dao = new PushMessageDao(context);
	}

	@Override
	public int getCount() {
		// The count follows the backing list, so an item removed in onAnimationEnd disappears at
		// the next notifyDataSetChanged.
		return list.size();
	}

	@Override
	public PushHouseMessage getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the position itself, so it shifts for every row after a removed item.
		return position;
	}

	/**
	 * 设置列表项的值
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// All four parts are read up front; the branches below test them in a fixed order.
		PushHouseMessage house = getItem(position);
		Chuzu chuzu = house.getChuzu();
		Office office = house.getOffice();
		Shop shop = house.getShop();
		UserSale userSale = house.getUsersale();
		// A fresh row is inflated and its children looked up only when there is no recycled view;
		// otherwise the holder comes back from the view's tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yf_fangyuan_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.yf_project_subscription_ershoufang_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.yf_project_subscription_ershoufang_item_title);
			holder.price = (TextView) convertView.findViewById(R.id.yf_project_ershoufang_item_price);
			holder.square = (TextView) convertView
					.findViewById(R.id.yf_project_subscription_ershoufang_item_square);
			holder.xiaoqu = (TextView) convertView.findViewById(R.id.yf_project_subscription_ershoufang_item_xiaoqu);
			holder.fetchDate = (TextView) convertView
					.findViewById(R.id.yf_project_subscription_ershoufang_item_fetchDate);
			holder.linearlayout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
			holder.delete = (TextView) convertView.findViewById(R.id.test_delete_btn);
			holder.delete_layout = (RelativeLayout) convertView.findViewById(R.id.test_delete_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first non-null part wins, so a message carrying both a resale and a rental listing
		// is shown as resale.
		if (userSale != null) {
			holder.img.setImageResource(R.drawable.yf_project_tab_dialog_usersale);
			holder.title.setText(StringUtils.isBlank(userSale.getTitle()) ? "暂无数据" : userSale.getTitle());
			// The price is truncated to int before testing, so 0.8 shows 面议 and 85.7 shows "85万元".
			if ((int) userSale.getPrice().doubleValue() == 0) {
				holder.price.setText("面议");
			} else {
				holder.price.setText(new StringBuilder((int) userSale.getPrice().doubleValue() + "").append("万元").toString());
			}

			String district = userSale.getDistrict();
			String hotArea = userSale.getHotArea();
			String xiaoqu = userSale.getXiaoqu();
			// District, hot area and community are joined by the helper; a blank result shows 暂无数据
			// instead.
			String xiaoquStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea, xiaoqu);
			holder.xiaoqu.setText(StringUtils.isBlank(xiaoquStr) ? "暂无数据" : xiaoquStr);

			// The stored fetch time is passed to Date(long) as epoch milliseconds and shown as a
			// relative age.
			holder.fetchDate.setText(DateUtil.since(new Date(userSale.getFetchDate())));
			// For rooms 3, lobby 2, toilet 1 and square 89 this starts "3室2厅1卫  / 89㎡  / ", then
			// decoration, house type and floor follow.
			holder.square.setText(new StringBuilder(userSale.getRooms() + "").append("室").append(userSale.getLobby())
					.append("厅").append(userSale.getToilet()).append("卫  ").append("/ ").append(userSale.getSquare())
					.append("㎡  ").append("/ ").append(userSale.getDecoration()).append(" ")
					.append(userSale.toStringHouseType()).append(" ").append(userSale.getLouceng()));
		} else if (chuzu != null) {
			holder.img.setImageResource(R.drawable.yf_project_tab_dialog_chuzu);
			holder.title.setText(StringUtils.isBlank(chuzu.getTitle()) ? "暂无数据" : chuzu.getTitle());
			if ((int) chuzu.getPrice().doubleValue() == 0) {
				holder.price.setText("面议");
			} else {
				holder.price.setText(new StringBuilder((int) chuzu.getPrice().doubleValue() + "").append("元/月").toString());
			}

			String district = chuzu.getDistrict();
			String hotArea = chuzu.getHotArea();
			String xiaoqu = chuzu.getXiaoqu();
			String xiaoquStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea, xiaoqu);

			holder.xiaoqu.setText(StringUtils.isBlank(xiaoquStr) ? "暂无数据" : xiaoquStr);
			// Same layout as resale with wider spacing, plus the shared flag at the end.
			holder.square.setText(new StringBuilder(chuzu.getRooms() + "").append("室").append(chuzu.getLobby())
					.append("厅").append(chuzu.getToilet()).append("卫  ").append("/ ").append(chuzu.getSquare())
					.append("㎡  ").append("/ ").append(chuzu.getDecoration()).append("  ")
					.append(chuzu.toStringHouseType()).append("  ").append(chuzu.getLouceng()).append("  ")
					.append(chuzu.getIsShare()));
			holder.fetchDate.setText(DateUtil.since(new Date(chuzu.getFetchDate())));
		} else if (office != null) {
			holder.img.setImageResource(R.drawable.yf_project_tab_dialog_office);
			holder.title.setText(StringUtils.isBlank(office.getTitle()) ? "暂无数据" : office.getTitle());
			// Zero means negotiable; otherwise isSale chooses a total in 万元 or a monthly rent in
			// 元/月.
			if ((int) office.getPrice().doubleValue() == 0) {
				holder.price.setText("面议");
			} else if (office.isSale()) {
				holder.price.setText(new StringBuilder((int) office.getPrice().doubleValue() + "").append("万元").toString());
			} else {
				holder.price.setText(new StringBuilder((int) office.getPrice().doubleValue() + "").append("元/月").toString());
			}

			String district = office.getDistrict();
			String hotArea = office.getHotArea();
			String xiaoqu = office.getXiaoqu();
			String xiaoquStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea, xiaoqu);
			holder.xiaoqu.setText(StringUtils.isBlank(xiaoquStr) ? "暂无数据" : xiaoquStr);
			holder.square.setText(new StringBuilder(office.getSquare() + "").append("㎡  ")
					.append(office.getDecoration()).append(" ").append(office.getLouceng()).append(" ")
					.append(office.isSale() ? "可出售  " : "仅出租  "));

			holder.fetchDate.setText(DateUtil.since(new Date(office.getFetchDate())));
		} else if (shop != null) {
			holder.img.setImageResource(R.drawable.yf_project_tab_dialog_shop);
			holder.title.setText(StringUtils.isBlank(shop.getTitle()) ? "暂无数据" : shop.getTitle());
			if ((int) shop.getPrice().doubleValue() == 0) {
				holder.price.setText("面议");
			} else if (shop.isSale()) {
				holder.price.setText(new StringBuilder((int) shop.getPrice().doubleValue() + "").append("万元").toString());
			} else {
				holder.price.setText(new StringBuilder((int) shop.getPrice().doubleValue() + "").append("元/月").toString());
			}

			String district = shop.getDistrict();
			String hotArea = shop.getHotArea();
			String xiaoqu = shop.getXiaoqu();
			String xiaoquStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea, xiaoqu);
			holder.xiaoqu.setText(StringUtils.isBlank(xiaoquStr) ? "暂无数据" : xiaoquStr);

			holder.fetchDate.setText(DateUtil.since(new Date(shop.getFetchDate())));
			// Shops show only area and whether they are for sale or rent only.
			holder.square.setText(new StringBuilder(shop.getSquare() + "").append("㎡  ")
					.append(shop.isSale() ? "可出售" : "仅出租"));
		} else {
			// With no listing at all every field is cleared, so a recycled row cannot keep the
			// text of the listing it showed before.
			holder.img.setImageResource(R.drawable.ic_launcher);
			holder.title.setText("");
			holder.price.setText("");
			holder.xiaoqu.setText("");
			holder.fetchDate.setText("");
			holder.square.setText("");
		}

		// Both copies of position are captured by the listeners created in this bind.
		int clickPosition = position;
		int finalPosition = position;
		View view = holder.linearlayout;
		// Only the row at mLastPosition shows its delete layout and replays the slide-in; every
		// other row sets it INVISIBLE so a recycled view cannot show a stale button.
		if (position == mLastPosition) {
			holder.delete_layout.setVisibility(View.VISIBLE);
			
			holder.delete.startAnimation(animationDeleteBtn);
		} else {
			holder.delete_layout.setVisibility(View.INVISIBLE);
			
		}

		// The listener is set again on every bind so it refers to this row's current position.
		holder.delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Later checks overwrite earlier ones in the order rental, office, resale, shop,
				// so a shop id wins when present, unlike the display order above.
				String id = "";
				if(getItem(clickPosition).getChuzu() != null)
					id = getItem(clickPosition).getChuzu().getId();
				if(getItem(clickPosition).getOffice() != null)
					id = getItem(clickPosition).getOffice().getId();
				if(getItem(clickPosition).getUsersale() != null)
					id = getItem(clickPosition).getUsersale().getId();
				if(getItem(clickPosition).getShop() != null)
					id = getItem(clickPosition).getShop().getId();
				// The stored record is deleted before the animation starts, not when it ends.
				dao.deletePushMessageById(1, id, -1L);
				final PushHouseMessage item = list.get(clickPosition);
				final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
				// Only the row's main layout slides out, not the whole convertView.
				view.startAnimation(rowAnimation);
				rowAnimation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// The item was captured when delete was tapped. Removal waits until the
						// slide-out ends, and an earlier removal that shifts positions does not
						// change which row goes.
						list.remove(item);
						// Reset so that no row shows its delete button after the refresh.
						mLastPosition = -1;
						PushHouseMessageAdapter.this.notifyDataSetChanged();
					}
				});
			}
		});
		// Each bind installs a new touch listener built with this row's position.
		holder.linearlayout.setOnTouchListener(new ListDeleteOnTouchListener(finalPosition));
		holder.linearlayout.setOnClickListener(new ListDeleteOnClickListener(new ClickCallBack() {
			@Override
			public void onClickCallBack(View view) {
				// Each non-null part starts its own detail activity, passing its id under a
				// kind-specific key together with LIST_FLAG.
				String Oid = "";
				if(getItem(clickPosition).getChuzu() != null){
					Oid = getItem(clickPosition).getChuzu().getId();
					Intent intent = new Intent(context, ProjectChuzuDetailActivity.class);
					intent.putExtra("LIST_FLAG", listFlag);
					intent.putExtra("chuzuId", Oid);
					context.startActivity(intent);
				}
				if(getItem(clickPosition).getOffice() != null){
					Oid = getItem(clickPosition).getOffice().getId();
					Intent intent = new Intent(context, ProjectOfficeDetailActivity.class);
					intent.putExtra("LIST_FLAG", listFlag);
					intent.putExtra("officeId", Oid);
					context.startActivity(intent);
				}
				if(getItem(clickPosition).getUsersale() != null){
					Oid = getItem(clickPosition).getUsersale().getId();
					Intent intent = new Intent(context, ProjectUsersaleDetailActivity.class);
					intent.putExtra("LIST_FLAG", listFlag);
					intent.putExtra("usersaleId", Oid);
					context.startActivity(intent);
				}
				if(getItem(clickPosition).getShop() != null){
					Oid = getItem(clickPosition).getShop().getId();
					Intent intent = new Intent(context, ProjectShopDetailActivity.class);
					intent.putExtra("LIST_FLAG", listFlag);
					intent.putExtra("shopId", Oid);
					context.startActivity(intent);
				}

			}
		}));
		// A long press opens the delete popup above the pressed row through initPop.
		holder.linearlayout.setOnLongClickListener(new ListDeleteOnLongClickListener(new LongClickCallBack() {

			@Override
			public void onLongClickCallBack(View view) {
				initPop(view, clickPosition);
			}
		}));

		return convertView;
	}

	/**
	 * Caches a row's child views; stored as the row view's tag so recycled rows skip the lookups.
	 */
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView tx;
		TextView tese;
		TextView price;
		TextView square;
		TextView xiaoqu;
		TextView hotArea;
		TextView commission;
		TextView mobile;
		TextView fetchDate;
		TextView delete;
		RelativeLayout linearlayout;
		RelativeLayout delete_layout;
	}

	/**
	 * 弹出长按Popupwindow窗口
	 */
	private void initPop(View view, final int position) {
		// The popup layout is inflated on each call; the collect entry is hidden, so only delete
		// is offered.
		LinearLayout pv = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.yf_item_popup_popupwindow, null);
		TextView collectTv = (TextView) pv.findViewById(R.id.yf_item_popup_collect_tv);
		collectTv.setVisibility(View.GONE);
		TextView deleteTv = (TextView) pv.findViewById(R.id.yf_item_popup_delete_tv);
		// PopupWindow类属性
		pw = new PopupWindow(context);
		// With a background, outside touches enabled and focus, a tap outside the popup or the
		// back key closes it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setContentView(pv);
		pw.setWidth(LayoutParams.WRAP_CONTENT);
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// 设置popupwindow显示的位置，参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量
		pv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// y is the row's top on screen minus the popup height minus 30, which places the popup
		// just above the row; for a row top of 800 and a popup height of 120 that is 650.
		pw.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,//
				location[1] - pv.getMeasuredHeight() - 30);
		deleteTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Same id choice and delete steps as the row's delete button, but the slide-out
				// plays on the view passed in, the long-pressed row.
				String id = "";
				if(getItem(position).getChuzu() != null)
					id = getItem(position).getChuzu().getId();
				if(getItem(position).getOffice() != null)
					id = getItem(position).getOffice().getId();
				if(getItem(position).getUsersale() != null)
					id = getItem(position).getUsersale().getId();
				if(getItem(position).getShop() != null)
					id = getItem(position).getShop().getId();
				dao.deletePushMessageById(1, id, -1L);
				final PushHouseMessage item = list.get(position);
				final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
				view.startAnimation(rowAnimation);
				rowAnimation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						list.remove(item);
						mLastPosition = -1;
						PushHouseMessageAdapter.this.notifyDataSetChanged();
					}
				});
				// The popup closes at once while the slide-out goes on; removal from the list
				// still waits for onAnimationEnd.
				pw.dismiss();
			}
		});
		// The collect entry is hidden, and its handler only closes the popup.
		collectTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				pw.dismiss();

			}
		});
	}
}
