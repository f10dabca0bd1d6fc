/*
 * Shows OwnerHouse records as list rows with a picture, two text lines and a relative date,
 * reusing recycled row views through a ViewHolder stored as the view's tag. The constructor points
 * the image loader at the caller's Handler and the app's picture cache path. Each row then asks
 * the loader to fill its ImageView, passing a default bitmap. cancelTask passes straight through
 * to the loader so the owning screen can stop pending image work.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;

import java.util.List;

public class GardalioZixunAdapter extends BaseAdapter {
    private Context context;
    private List<OwnerHouse> list;
    private AsyncImageLruCacheLoader asyImageLoader;

    private Bitmap defaultBitmap;
    /**
     * Holds the holder of the row bound most recently; getView overwrites it on every call, so it
     * carries nothing from one row to the next.
     */
    private ViewHolder holder;

    public GardalioZixunAdapter(Context context, List<OwnerHouse> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.asyImageLoader = AsyncImageLruCacheLoader.getInstance();
        this.asyImageLoader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(context));
        // Decoded once in RGB_565 and handed to every loadBitmap call as the fallback bitmap, so
        // rows do not each decode their own copy.
        defaultBitmap = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_list_img, ImageUtils.RGB_565, true, 0);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public OwnerHouse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled row is available, so one is inflated, its four
        // child views are looked up once and the holder is stored as the view's tag; reused rows
        // take the holder back from the tag and skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.yf_yofangzixun_item, null);
            holder = new ViewHolder();
            holder.pic = (ImageView) convertView.findViewById(R.id.yf_yofangzixun_pic_iv);
            holder.title = (TextView) convertView.findViewById(R.id.yf_yofangzixun_item_title);
            holder.description = (TextView) convertView.findViewById(R.id.yf_yofangzixun_item_square);
            holder.fetchDate = (TextView) convertView.findViewById(R.id.yf_yofangzixun_item_fetchDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.pic.setTag("该位置获取图片url");
        asyImageLoader.loadBitmap(holder.pic, defaultBitmap);
        holder.title.setText("该位置获取标题信息");
        holder.description.setText("该位置获取描述信息");
        // updateTime is first parsed as a full date-time string, and DateUtil.since then turns
        // that date into elapsed-time text.
        holder.fetchDate.setText(DateUtil.since(DateUtil.parseFullTime(list.get(position).getUpdateTime())));
        return convertView;
    }

    public void cancelTask() {
        asyImageLoader.cancelTask();
    }

    class ViewHolder {
        public ImageView pic;
        TextView title;
        TextView description;
        TextView fetchDate;
    }
}
