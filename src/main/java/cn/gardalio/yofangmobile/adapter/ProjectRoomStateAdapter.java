/*
 * Binds a list of RoomInfo to grid cells that show room number, area and price.
 * ProjectSellStateAdapter uses it as the adapter of each floor's ExpandGridView. getView reuses
 * cells through a ViewHolder tag and hides the price cell when the room's total price is zero,
 * while getRoomNum and getRoomId expose a room's name and phone id by position.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.domain.RoomInfo;

import java.util.List;

public class ProjectRoomStateAdapter extends BaseAdapter {

    private Context context;

    private List<RoomInfo> rooms;



    public ProjectRoomStateAdapter(Context context, List<RoomInfo> rooms ){

        this.context = context;


        this.rooms = rooms;

    }



    @Override

    public int getCount() {

        return rooms.size();

    }



    @Override

    public RoomInfo getItem(int position) {

        return rooms.get(position);

    }



    /**
     * Returns the same name the cell shows before its "号" suffix.
     */
    public String getRoomNum(int position){
        return rooms.get(position).getName();
    }


    public String getRoomId(int position){
        return rooms.get(position).getIdForPhone();

    }


    @Override

    public long getItemId(int position) {

        return position;

    }



    @Override

    public View getView(int position, View convertView, ViewGroup parent) {



        ViewHolder holder;

        // A new cell is inflated only when no recycled view is given; otherwise its holder comes
        // from the tag.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.yf_roomstate_item, null);

            holder.roomNumTv = (TextView)convertView.findViewById(R.id.yf_roomnum_tv);

            holder.roomSizeTv = (TextView)convertView.findViewById(R.id.yf_roomsize_tv);

            holder.roomPriceTv = (TextView)convertView.findViewById(R.id.yf_roomprice_tv);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder)convertView.getTag();

        }



        // The name gets a "号" suffix, e.g. "101" shows "101号".
        holder.roomNumTv.setText(getItem(position).getName() + "号");

        Integer totalPrice = new Integer(getItem(position).getTotalPrice());

        // Visibility is decided by the total price, but the text comes from getPrice(); e.g. a
        // total of 0 hides the price cell.
        if(totalPrice == null || totalPrice.intValue() == 0){

            holder.roomPriceTv.setVisibility(View.GONE);

        }else{

            // Set VISIBLE explicitly because a recycled cell may have been hidden for an earlier
            // room.
            holder.roomPriceTv.setVisibility(View.VISIBLE);

            holder.roomPriceTv.setText(getItem(position).getPrice() + "元");

        }

        holder.roomSizeTv.setText(getItem(position).getSquare() + "㎡");



        return convertView;

    }



    private class ViewHolder {

        TextView roomNumTv;//房间号

        TextView roomSizeTv;//房间大小

        TextView roomPriceTv;//房间价格

    }



}
