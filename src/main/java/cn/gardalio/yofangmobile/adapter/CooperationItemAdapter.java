/*
 * Fills cooperation listing rows with a title, a price with its unit, area, room count, a
 * house-type icon and label, a commission text and how long ago the listing was fetched. Each bind
 * reuses the holder of a recycled row and hides optional fields that have no value. Tapping a row
 * goes through ListDeleteBaseAdapter's click listener, which opens CooperationInfoActivity208 with
 * the listing id. The startPoint and endPoint fields come from ListDeleteBaseAdapter and are
 * created in the constructor.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.CooperationInfoActivity208;
import cn.gardalio.yofangmobile.utils.DateUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CooperationItemAdapter extends ListDeleteBaseAdapter {

    private Context context;
    // 数据集合
    private List<Cooperation> list;
    // 用于优化的ViewHodler
    private ViewHolder holder = null;

    /**
     * The list is kept by reference, so later changes by the caller show up after
     * notifyDataSetChanged.
     */
    public CooperationItemAdapter(Context context, List<Cooperation> mCooperations) {
        this.context = context;
        this.list = mCooperations;
        // Both inherited points are created here, so they are never null once construction
        // finishes.
        startPoint = new Point();
        endPoint = new Point();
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
        // Every child view, including the delete views, is looked up once at inflation and cached
        // in the holder stored as the row's tag.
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

        // Each field is set on every bind, including visibility, so a recycled row never keeps
        // values or hidden states from its previous item.
        final Cooperation coop = getItem(position);
        // 名字
        holder.title.setText(coop.getTitle());

        // 类型
        int type = coop.getHouseType();

        // 价格
        double price = coop.getPrice();
        String priceUnit = coop.getPriceUnit();
        // The unit is shown as given, so a null unit leaves it blank.
        holder.price.setText(new BigDecimal(String.valueOf(price)).stripTrailingZeros().toPlainString());
        holder.priceUnit.setText(priceUnit);

        // 面积
        int square = coop.getSquare();
        // Zero or negative areas hide the view, while 85 shows as "85㎡"; rooms follow the same
        // rule with the room suffix.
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

            holder.image.setImageResource(R.drawable.yf_project_tab_dialog_webresource);
            break;
        case 6:

            holder.image.setImageResource(R.drawable.yf_project_tab_dialog_shop);
            break;
        case 7:

            holder.image.setImageResource(R.drawable.yf_project_tab_dialog_office);
            break;
        case 8:

            holder.image.setImageResource(R.drawable.yf_project_tab_dialog_else);
            break;
        default:
            holder.image.setImageResource(R.drawable.yf_project_tab_dialog_else);
            break;
        }

        String houseTypeTypeStr = coop.getHouseTypeTypeStr();
        // Only a null label hides the view, so an empty string still leaves it visible with no
        // text.
        if (houseTypeTypeStr != null) {
            holder.type.setText(houseTypeTypeStr);
            holder.type.setVisibility(View.VISIBLE);
        } else {
            holder.type.setVisibility(View.GONE);
        }

        // 佣金
        String yongjin = coop.getYongjin();
        // An empty or null commission hides the view. Text that already starts with the commission
        // word is shown as is, and anything else gets that word and a space in front; for example
        // "2%" becomes the word followed by " 2%".
        if (yongjin != null && !StringUtils.isEmpty(yongjin)) {
            if (yongjin.startsWith("佣金")) {
                holder.commission.setText(yongjin);
            } else {
                holder.commission.setText("佣金" + " " + yongjin);
            }
            holder.commission.setVisibility(View.VISIBLE);
        } else {
            holder.commission.setVisibility(View.GONE);
        }

        // 抓取时间
        holder.fetchDate.setText(DateUtil.since(new Date(coop.getFetchDate())));

        final int clickPosition = position;

        // ListDeleteOnClickListener wraps the callback, so the base adapter decides whether a tap
        // reaches onClickCallBack.
        holder.linearlayout.setOnClickListener(new ListDeleteBaseAdapter.ListDeleteOnClickListener(
                new ListDeleteBaseAdapter.ClickCallBack() {

                    @Override
                    public void onClickCallBack(View view) {
                        Intent intent = new Intent(context, CooperationInfoActivity208.class);
                        // The item is looked up by position at click time, so it reflects the
                        // list's contents when the tap happens rather than when the row was bound.
                        intent.putExtra("cooperationHouseId", list.get(clickPosition)
                                .getId());
                        context.startActivity(intent);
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
}
