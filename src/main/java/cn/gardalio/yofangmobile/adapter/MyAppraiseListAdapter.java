/*
 * Shows each UserAppraise in the list as a row: the author's head picture and nickname, the
 * content, a relative age taken from the creation timestamp, and five star images filled according
 * to the appraisal's number. The author is found in customerMap by the appraisal's customer id.
 * Rows are reused: views are inflated once, and the looked-up children are kept in a ViewHolder
 * stored as the view's tag. The head picture goes through a shared AsyncImageLruCacheLoader. Its
 * path is put on the ImageView's tag just before loadBitmap is handed that view, with a default
 * bitmap decoded once in the constructor.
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

import cn.gardalio.server.model.Customer;
import cn.gardalio.server.model.UserAppraise;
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

public class MyAppraiseListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Obtained through getInstance; the constructor hands it this adapter's handler and the
     * context's cache picture path before any row is drawn.
     */
    private AsyncImageLruCacheLoader loader;

    private List<UserAppraise> list;

    /**
     * Keyed by customer id, and every appraisal's customer id must be present, because getView
     * calls methods on the looked-up Customer without a null check.
     */
    private Map<String, Customer> customerMap;

    /**
     * Used only to configure the image loader in the constructor.
     */
    private Handler handler;

    /**
     * Overwritten on each getView call, so it only ever holds the picture URL of the row drawn
     * last.
     */
    private String headPic = "";

    /**
     * Reassigned on every getView call, either to a new holder or to the recycled view's tag, so
     * it only refers to the row currently being bound.
     */
    private ViewHolder holder;

    public MyAppraiseListAdapter(Context context, List<UserAppraise> list,Map<String, Customer> customerMap, Handler handler) {
        this.context = context;
        this.list = list;
        this.customerMap = customerMap;
        this.handler = handler;
        loader = AsyncImageLruCacheLoader.getInstance();
        loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(context));
        // Decoded once per adapter with the RGB_565 option and passed to every loadBitmap call as
        // the picture shown for a row.
        deault_bitmap = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_headpic, ImageUtils.RGB_565, true, 0);
    }

    Bitmap deault_bitmap;

    @Override
    public int getCount() {
        // The list must be non-null; an empty list gives zero rows.
        return list.size();
    }

    @Override
    public UserAppraise getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when the list changes.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating and finding children happens only for a fresh row; a recycled row carries its
        // holder in the tag set below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.yf_myappraise_item, null);
            holder = new ViewHolder();
            holder.agentphotoIv = (RoundedImageView) convertView.findViewById(R.id.yf_myappraise_agent_headpic_iv);
            holder.agentNameTv = (TextView) convertView.findViewById(R.id.yf_myappraise_agentname_tv);
            holder.agentDescTv = (TextView) convertView.findViewById(R.id.yf_myappraise_agentdescription_tv);
            holder.fetchDataTv =(TextView) convertView.findViewById(R.id.yf_myappraise_fetchdata_tv);
            holder.start1 = (ImageView) convertView.findViewById(R.id.yf_myappraise_start1);
            holder.start2 = (ImageView) convertView.findViewById(R.id.yf_myappraise_start2);
            holder.start3 = (ImageView) convertView.findViewById(R.id.yf_myappraise_start3);
            holder.start4 = (ImageView) convertView.findViewById(R.id.yf_myappraise_start4);
            holder.start5 = (ImageView) convertView.findViewById(R.id.yf_myappraise_start5);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        headPic = customerMap.get(list.get(position).getCustomerId()).getHeadimgurl();
        // A null or empty URL becomes an empty string, so the tag is never null.
        String mediumPath="";
        if(StringUtils.isNotEmpty(headPic)){
        	mediumPath=  headPic;
        }
        // The tag must be replaced before loadBitmap, since a recycled ImageView would otherwise
        // still carry the previous row's path.
        holder.agentphotoIv.setTag(mediumPath);
        loader.loadBitmap(holder.agentphotoIv, deault_bitmap);

        holder.agentDescTv.setText(list.get(position).getCreateDate());
        holder.agentNameTv.setText(customerMap.get(list.get(position).getCustomerId()).getNickName());
        holder.agentDescTv.setText(list.get(position).getContent());
        // getCreateDateLong is treated as epoch milliseconds and turned into a relative-time
        // string.
        holder.fetchDataTv.setText(DateUtil.since(new Date(list.get(position).getCreateDateLong())));
        // Each range fills that many stars counting from the left; for example a number of 3 falls
        // in [3, 4) and gives three full and two empty. Every branch sets all five backgrounds
        // because a recycled row keeps the previous row's stars.
        if (list.get(position).getNumber() >= 1 && list.get(position).getNumber() < 2) {
            holder.start1.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start2.setBackgroundResource(R.drawable.yf_myappraise_empty);
            holder.start3.setBackgroundResource(R.drawable.yf_myappraise_empty);
            holder.start4.setBackgroundResource(R.drawable.yf_myappraise_empty);
            holder.start5.setBackgroundResource(R.drawable.yf_myappraise_empty);
        } else if (list.get(position).getNumber() >= 2 && list.get(position).getNumber() < 3) {
            holder.start1.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start2.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start3.setBackgroundResource(R.drawable.yf_myappraise_empty);
            holder.start4.setBackgroundResource(R.drawable.yf_myappraise_empty);
            holder.start5.setBackgroundResource(R.drawable.yf_myappraise_empty);
        } else if (list.get(position).getNumber() >= 3 && list.get(position).getNumber() < 4) {
            holder.start1.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start2.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start3.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start4.setBackgroundResource(R.drawable.yf_myappraise_empty);
            holder.start5.setBackgroundResource(R.drawable.yf_myappraise_empty);
        } else if (list.get(position).getNumber() >= 4 && list.get(position).getNumber() < 5) {
            holder.start1.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start2.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start3.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start4.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start5.setBackgroundResource(R.drawable.yf_myappraise_empty);
        } else if (list.get(position).getNumber() == 5) {
            holder.start1.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start2.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start3.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start4.setBackgroundResource(R.drawable.yf_myappraise_full);
            holder.start5.setBackgroundResource(R.drawable.yf_myappraise_full);
        } else if (list.get(position).getNumber() < 1) {
            holder.start1.setBackgroundResource(R.drawable.yf_myappraise_empty);
            holder.start2.setBackgroundResource(R.drawable.yf_myappraise_empty);
            holder.start3.setBackgroundResource(R.drawable.yf_myappraise_empty);
            holder.start4.setBackgroundResource(R.drawable.yf_myappraise_empty);
            holder.start5.setBackgroundResource(R.drawable.yf_myappraise_empty);
        }
        return convertView;
    }

    /**
     * Caches the child views found once per inflated row so rebinding avoids repeated findViewById
     * calls.
     */
    class ViewHolder {
        RoundedImageView agentphotoIv;
        TextView agentNameTv, agentDescTv,fetchDataTv;

        ImageView agentMarkIv;
        ImageView start1,start2,start3,start4,start5;
    }

}
