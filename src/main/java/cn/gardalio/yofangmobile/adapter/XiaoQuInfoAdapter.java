package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.domain.XiaoQuInfo;

import java.util.List;

/**
 * 小区信息Adapter
 */
public class XiaoQuInfoAdapter extends ArrayAdapter<XiaoQuInfo> {
    /**
     * Context
     */
    private Context context;
    /**
     * resource
     */
    private int resource;

    /**
     * <p>
     * 描述:构造器
     * </p>
     * 
     * @param context
     *            Context
     * @param resource
     *            resource
     * @param objects
     *            objects
     */
    public XiaoQuInfoAdapter(Context context, int resource, List<XiaoQuInfo> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
    }

    /**
     * @param position
     *            position
     * @param convertView
     *            View
     * @param parent
     *            ViewGroup
     * @return View
     * @see android.widget.ArrayAdapter#getView(int,
     *      android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given. Otherwise it inflates the layout passed to the
        // constructor, which must contain yf_email_item_tv.
        XiaoQuInfo xiaoquInfo = getItem(position);
        if (convertView == null) {
            convertView = View.inflate(context, resource, null);
        }
        // The view is looked up on every call because no holder is kept.
        TextView nameText = (TextView) convertView.findViewById(R.id.yf_email_item_tv);
        nameText.setText(xiaoquInfo.getXiaoqu());
        return convertView;
    }

}
