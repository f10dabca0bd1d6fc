/*
 * Room grid for one floor, built from a map of room number to floor area. The constructor copies
 * the map's keys into roomNums, so positions follow the map's iteration order at that moment.
 * Cells show "<number>号" and "<area>㎡", with the price field hidden.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 演示销控中一层的房间网格:房间号 -> 面积
 */
public class ProjectRoomState1Adapter extends BaseAdapter {

    private Context context;
    private Map<String, String> rooms;
    private List<String> roomNums;

    public ProjectRoomState1Adapter(Context context, Map<String, String> rooms) {
        this.context = context;
        this.rooms = rooms;
        // Taken once: keys added to the map later are not counted by getCount.
        this.roomNums = new ArrayList<String>(rooms.keySet());
    }

    @Override
    public int getCount() {
        return roomNums.size();
    }

    @Override
    public String getItem(int position) {
        // Looks up the area for the room number at that position, for example position 0 with key
        // "101" mapped to "88" returns "88".
        return rooms.get(roomNums.get(position));
    }

    public String getRoomNum(int position) {
        return roomNums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.yf_roomstate_item, null);
        }
        ((TextView) convertView.findViewById(R.id.yf_roomnum_tv)).setText(getRoomNum(position) + "号");
        ((TextView) convertView.findViewById(R.id.yf_roomsize_tv)).setText(getItem(position) + "㎡");
        // Price is hidden on every bind, so a recycled cell never shows one.
        convertView.findViewById(R.id.yf_roomprice_tv).setVisibility(View.GONE);
        return convertView;
    }
}
