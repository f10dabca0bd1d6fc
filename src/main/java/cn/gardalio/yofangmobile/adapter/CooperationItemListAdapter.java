/*
 * Shows cooperation listings like the plain item adapter, but adds two ways to remove a row: a
 * swipe-revealed delete button and a long-press popup. ListDeleteBaseAdapter's touch listener and
 * its inherited mLastPosition decide which row shows its delete button. Both removal paths animate
 * the row out and clear the matching record through PushMessageDao. They then drop the item from
 * the shared list, reset mLastPosition and refresh. The popup also carries a collect action that
 * posts a favorite through UserEngineImpl and, on success, stores a Gson copy of the listing in
 * CollectDao.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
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

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.CooperationInfoActivity208;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CollectDao;
import cn.gardalio.yofangmobile.db.dao.PushMessageDao;
import cn.gardalio.yofangmobile.domain.CollectInfo;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CooperationItemListAdapter extends ListDeleteBaseAdapter {

    private Context context;
    // 数据集合
    private List<Cooperation> list;
    // 用于优化的ViewHodler
    private ViewHolder holder = null;
    /**
     * A single engine serves every favorite request, and onPostExecute reads its error code and
     * message after the call, so those values reflect the latest request.
     */
    private UserEngineImpl userEngineImpl = new UserEngineImpl();
    /**
     * Loaded once and restarted on each row that shows its delete button.
     */
    private Animation animationDeleteBtn;
    private PushMessageDao dao;// 删除消息
    private CollectDao collectDao;// 收藏
    /**
     * Replaced by every long press, so the delete and collect handlers dismiss the popup that was
     * created with them.
     */
    private PopupWindow pw;

    public CooperationItemListAdapter(Context context, List<Cooperation> mCooperations) {
        this.context = context;
        this.list = mCooperations;
        // Both inherited points are created here, so they are never null once construction
        // finishes.
        startPoint = new Point();
        endPoint = new Point();
        animationDeleteBtn = AnimationUtils
                .loadAnimation(context, R.anim.button_show_pullin_right);
        dao = new PushMessageDao(context);
        collectDao = new CollectDao(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Cooperation getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = View.inflate(
                    context,
                    R.layout.yf_cooperation_item,
                    null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.coopertion_item_title);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.commission = (TextView) convertView.findViewById(R.id.commission);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.priceUnit = (TextView) convertView.findViewById(R.id.priceUnit);
            holder.square = (TextView) convertView.findViewById(R.id.square);
            holder.room = (TextView) convertView.findViewById(R.id.room);
            holder.fetchDate = (TextView) convertView.findViewById(R.id.fetchDate);

            holder.delete_layout = (RelativeLayout) convertView.findViewById(R.id.test_delete_layout);
            holder.delete = (TextView) convertView.findViewById(R.id.test_delete_btn);
            holder.linearlayout = (RelativeLayout) convertView.findViewById(R.id.main_layout);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final Cooperation coop = getItem(position);
        // 名字
        holder.title.setText(coop.getTitle());

        // 类型
        int type = coop.getHouseType();

        // 价格
        double price = coop.getPrice();
        String priceUnit = coop.getPriceUnit();
        // String.valueOf keeps the short decimal text, and the strip-and-plain steps turn 120.0
        // into "120" and 3.50 into "3.5"; a NaN or infinite price makes the BigDecimal constructor
        // throw.
        holder.price.setText(new BigDecimal(String.valueOf(price)).stripTrailingZeros().toPlainString());
        // A null unit is passed straight to setText and leaves the unit empty.
        holder.priceUnit.setText(priceUnit);

        // 面积
        int square = coop.getSquare();
        // Area and rooms are shown only when positive, for example "85㎡"; otherwise their views
        // are hidden so recycled rows lose stale values.
        if (square > 0) {
            holder.square.setText(String.valueOf(square) + "㎡");
            holder.square.setVisibility(View.VISIBLE);
        } else {
            holder.square.setVisibility(View.GONE);
        }

        int rooms = coop.getRooms();
        if (rooms > 0) {
            holder.room.setText(String.valueOf(rooms) + "室");
            holder.room.setVisibility(View.VISIBLE);
        } else {
            holder.room.setVisibility(View.GONE);
        }

        // 类型
        switch (type)
        {
        case 3:

            holder.image.setImageResource(R.drawable.yf_project_tab_webresource);
            break;
        case 6:

            holder.image.setImageResource(R.drawable.yf_project_tab_dialog_shop);
            break;
        case 7:

            holder.image.setImageResource(R.drawable.yf_project_tab_dialog_office);
            break;
        case 8:

            holder.image.setImageResource(R.drawable.yf_project_tab_else);
            break;
        default:
            holder.image.setImageResource(R.drawable.yf_project_tab_else);
            break;
        }

        String houseTypeTypeStr = coop.getHouseTypeTypeStr();
        // Only null hides the label, so an empty string leaves a visible empty view.
        if (houseTypeTypeStr != null) {
            holder.type.setText(houseTypeTypeStr);
            holder.type.setVisibility(View.VISIBLE);
        } else {
            holder.type.setVisibility(View.GONE);
        }

        // 佣金
        if (coop.getYongjin() == null || String.valueOf(coop.getYongjin()).isEmpty()) {
            holder.commission.setVisibility(View.GONE);
        } else {
            holder.commission.setText(coop.getYongjin());
            holder.commission.setVisibility(View.VISIBLE);
        }

        // 抓取时间
        holder.fetchDate.setText(DateUtil.since(new Date(coop.getFetchDate())));

        final int clickPosition = position;
        final int finalPosition = position;
        final View view = holder.linearlayout;

        // 如果是最后点击的是item，则显示删除按钮
        if (position == mLastPosition) {
            holder.delete_layout.setVisibility(View.VISIBLE);
            holder.delete.startAnimation(animationDeleteBtn);
        } else {
            holder.delete_layout.setVisibility(View.INVISIBLE);
        }

        // The item is captured when the button is tapped and removed by object after the
        // animation, so the removal still targets it if positions shift meanwhile.
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Cooperation item = list.get(clickPosition);
                final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
                view.startAnimation(rowAnimation);
                rowAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation anim) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {

                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        // The local push-message record is deleted before the item leaves the
                        // list, using the captured item's id.
                        dao.deletePushMessageById(2, item.getId(), -1L);

                        list.remove(item);
                        // Resetting to -1 matches no position, so no row shows a delete button
                        // after the refresh.
                        mLastPosition = -1;
                        notifyDataSetChanged();
                    }
                });
            }
        });

        // The touch listener gets this row's position so the base adapter can tell which row a
        // swipe belongs to.
        holder.linearlayout.setOnTouchListener(new ListDeleteBaseAdapter.ListDeleteOnTouchListener(finalPosition));
        holder.linearlayout.setOnClickListener(new ListDeleteBaseAdapter.ListDeleteOnClickListener(
                new ListDeleteBaseAdapter.ClickCallBack() {

                    @Override
                    public void onClickCallBack(View view) {
                        Intent intent = new Intent(context, CooperationInfoActivity208.class);
                        // The id is read from the list at tap time and sent as the extra the
                        // detail activity receives.
                        intent.putExtra("cooperationHouseId", list.get(clickPosition)
                                .getId());
                        context.startActivity(intent);
                    }
                }));
        holder.linearlayout
                .setOnLongClickListener(new ListDeleteBaseAdapter.ListDeleteOnLongClickListener(
                        new ListDeleteBaseAdapter.LongClickCallBack() {

                            @Override
                            public void onLongClickCallBack(View view) {
                                // The long-pressed row view is passed on so the popup can place
                                // itself against it and animate it out on delete.
                                initPop(view, clickPosition);
                            }
                        }));
        return convertView;
    }

    class ViewHolder
    {
        ImageView image;
        TextView title;
        TextView type;
        TextView commission;
        TextView price;
        TextView priceUnit;
        TextView square;
        TextView room;
        TextView fetchDate;

        RelativeLayout linearlayout;
        RelativeLayout delete_layout;
        TextView delete;
    }

    private void initPop(final View view, final int position) {

        // A new popup layout is inflated on every long press, and the collect entry is set to GONE
        // right away.
        LinearLayout pv = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.yf_item_popup_popupwindow, null);

        TextView collectTv = (TextView) pv.findViewById(R.id.yf_item_popup_collect_tv);
        collectTv.setVisibility(View.GONE);
        TextView deleteTv = (TextView) pv.findViewById(R.id.yf_item_popup_delete_tv);

        // PopupWindow
        pw = new PopupWindow(context);
        // PopupWindow only dismisses on outside touches when it has a background, so an empty
        // BitmapDrawable is set along with setOutsideTouchable.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setContentView(pv);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(150);
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The y offset puts the popup's 150-pixel height above the row with 20 pixels of overlap;
        // a row at screen y 600 places it at 470, and the row's x shifts it from the horizontally
        // centred spot.
        pw.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, location[0], location[1] - pw.getHeight() + 20);

        deleteTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item and the row view are captured here, and removal uses the item object
                // once the push-out animation finishes.
                final Cooperation item = list.get(position);
                final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
                view.startAnimation(rowAnimation);
                rowAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation anim) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {

                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        dao.deletePushMessageById(2, item.getId(), -1L);

                        list.remove(item);
                        // Cleared so no row shows its delete button after the list refreshes.
                        mLastPosition = -1;
                        notifyDataSetChanged();
                    }
                });
                // The popup is dismissed right away while the row animation keeps running.
                pw.dismiss();
            }
        });

        collectTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The request is sent only when CollectDao has no record for this id; otherwise
                // the tap just dismisses the popup.
                if (!collectDao.exsistById(8, getItem(position).getId())) {

                    PromptManager.showProgressDialog(context, "正在收藏。。。");

                    new MyHttpTask<Object>(context) {

                        @Override
                        protected Object doInBackground(Object... params) {

                            // The request carries the application's user name, the target "8" and
                            // the listing's id and title, all read from the list at the captured
                            // position.
                            Map<String, String> requestDataMap = new HashMap<String, String>();
                            requestDataMap.put("userId", MainApplication.getInstance().getUserName());
                            requestDataMap.put("target", "8");
                            requestDataMap.put("targetId", getItem(position).getId());
                            requestDataMap.put("title", getItem(position).getTitle());
                            userEngineImpl.favoritePostInfo(requestDataMap, context);

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            PromptManager.closeProgressDialog();
                            // An error code of 0 counts as success; only then is the listing
                            // serialized with Gson and saved locally with the COOPERATION target,
                            // so later existence checks skip it.
                            if (userEngineImpl.getErrorCode() == 0) {

                                String projectJson = new Gson().toJson(getItem(position));
                                CollectInfo info = new CollectInfo();
                                info.setAttributes(projectJson);
                                info.setTarget(CollectInfo.COOPERATION);
                                info.setTargetId(getItem(position).getId());
                                collectDao.saveCollectInfo(info);
                                // 收藏成功
                            } else {
                                // Otherwise the engine's error message is shown and nothing is
                                // saved locally.
                                PromptManager.showErrorDialog(context, userEngineImpl.getErrorMessage(), false);
                            }
                            super.onPostExecute(result);
                        }

                    }.executeProxy();

                }
                // Runs as soon as the task is started, so the popup closes before the request
                // completes.
                pw.dismiss();
            }
        });

    }
}
