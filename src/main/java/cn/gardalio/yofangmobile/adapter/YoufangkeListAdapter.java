/*
 * Shows MemberSale listings as rows with a rounded picture, a title, a price, an address, a
 * layout-and-area line and a relative refresh time. Row views are recycled through a ViewHolder
 * kept in the view's tag. The constructor points the image loader at the caller's Handler and the
 * app's picture cache, and decodes one shared placeholder bitmap. Each bind sets the image view's
 * tag to the first image's bigUrl, or an empty string, before asking the loader to fill it.
 * cancelTask forwards to the loader.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.MemberSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.widget.roundedimageview.RoundedImageView;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class YoufangkeListAdapter extends BaseAdapter {
    /**
     * Holder of the row bound most recently; getView reassigns it on every call.
     */
    private ViewHolder holder;
    private AsyncImageLruCacheLoader loader;
    private Bitmap detaultImg;
    private Context context;
    private List<MemberSale> list;

    public YoufangkeListAdapter(Context context, List<MemberSale> lists, Handler handler) {
        super();
        this.loader = AsyncImageLruCacheLoader.getInstance();
        loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(context));
        detaultImg = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_list_img, ImageUtils.RGB_565, true, 0);
        this.context = context;
        this.list = lists;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MemberSale getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.yf_project_guesthouses_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.yf_guesthouse_item_title);
            holder.imageRiv = (RoundedImageView) convertView.findViewById(R.id.yf_project_guesthouses_item_img);
            holder.stutas = (TextView) convertView.findViewById(R.id.yf_guesthouse_item_status_tv);
            // The status label is hidden once, when the row view is created, and nothing later
            // shows it again, so reused rows keep it hidden.
            holder.stutas.setVisibility(View.GONE);
            holder.price = (TextView) convertView.findViewById(R.id.yf_guesthouse_item_price);
            holder.address = (TextView) convertView.findViewById(R.id.yf_guesthouse_item_address);
            holder.square = (TextView) convertView.findViewById(R.id.yf_guesthouse_item_square);
            holder.fetchDate = (TextView) convertView.findViewById(R.id.yf_project_guesthouse_item_fetchDate);
            holder.statusRl = (RelativeLayout) convertView.findViewById(R.id.yf_project_guesthouse_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(StringUtils.isBlank(list.get(position).getXiaoqu()) ? "暂无标题" : list.get(position)
                .getXiaoqu());
        // The price is truncated to an int before the check, so 0.6 also counts as zero and shows
        // the fixed label, while 85.7 shows as "85万".
        if ((int) getItem(position).getPrice() == 0) {
            holder.price.setText("面议");
        } else {
            holder.price.setText((int) list.get(position).getPrice() + "万");
        }
        String district = list.get(position).getDistrict();
        String hotArea = list.get(position).getHotArea();
        // District and hot area are combined by CommonUtils with an empty third part; a blank
        // result falls back to a fixed label.
        String xiaoquStr = CommonUtils.districtHotAreaXiaoqu(district, hotArea, "");
        holder.address.setText(StringUtils.isBlank(xiaoquStr) ? "暂无数据" : xiaoquStr);
        // Rooms, lobbies and toilets are printed as given and the area is truncated to an int; for
        // example 3, 2, 1 and 89.5 give "3室2厅1卫  / 89㎡  ".
        holder.square.setText(list.get(position).getRooms() + "室" + list.get(position).getLobby() + "厅"
                + list.get(position).getToilet() + "卫  " + "/ " + (int) list.get(position).getSquare() + "㎡  ");
        // The status block is hidden on every bind, not only at inflate time.
        holder.statusRl.setVisibility(View.GONE);
        // getRefreshDateLong is used as epoch milliseconds to build the Date that DateUtil.since
        // turns into elapsed-time text.
        holder.fetchDate.setText(DateUtil.since(new Date(list.get(position).getRefreshDateLong())));
        List<Map<String, String>> images = list.get(position).getImages();
        // With no images the tag is set to an empty string rather than left alone, so a recycled
        // view does not keep the previous row's URL.
        if (images == null || images.size() == 0) {
            holder.imageRiv.setTag("");
        } else {
            holder.imageRiv.setTag(images.get(0).get("bigUrl"));
        }
        // The loader receives only the view and the placeholder, so it takes the picture address
        // from the tag set just above.
        loader.loadBitmap(holder.imageRiv, detaultImg);
        return convertView;
    }

    public void cancelTask() {
        loader.cancelTask();
    }

    class ViewHolder {
        TextView title;
        RoundedImageView imageRiv;
        TextView stutas;
        TextView price;
        TextView address;
        TextView square;
        TextView huxing;
        TextView fetchDate;
        TextView black;
        RelativeLayout statusRl;
    }

}
