/*
 * Lists the floors of a building, with each row holding a grid of RoomInfo cells through
 * ProjectRoomStateAdapter. Three maps share the same floor-id keys: floorMap gives the rooms,
 * floorsMap the floor record and floorSurplusSquareMap the remaining-area text. The constructor
 * snapshots floorMap's keys into floorIds, which fixes the row order, and getView looks up all
 * three maps by the id at each position.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.domain.FloorInfo;
import cn.gardalio.yofangmobile.domain.RoomInfo;
import cn.gardalio.yofangmobile.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectSellStateAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<String> floorIds;

    private Map<String, List<RoomInfo>> floorMap;

    private Map<String, FloorInfo> floorsMap;

    private Map<String, String> floorSurplusSquareMap;

    private String buildingNum;



    public ProjectSellStateAdapter(Context context, Map<String, List<RoomInfo>> floorMap, Map<String, FloorInfo> floorsMap, Map<String,String> floorSurplusSquareMap, String buildingNum){

        this.context = context;

        this.floorMap = floorMap;

        this.floorsMap = floorsMap;

        this.floorSurplusSquareMap = floorSurplusSquareMap;

        this.buildingNum = buildingNum;

        // Positions index into this list; its order is floorMap's key iteration order when the
        // adapter is built.
        this.floorIds = new ArrayList<String>();
        Set<String> set = floorMap.keySet();
        Iterator<String> iter = set.iterator();
        while(iter.hasNext()){
            floorIds.add(iter.next());

        }

    }



    @Override

    public int getCount() {

        // The count comes from floorMap, the map whose keys fill floorIds.
        return floorMap.size();

    }



    @Override

    public List<RoomInfo> getItem(int position) {

        return floorMap.get(floorIds.get(position));

    }



    @Override

    public long getItemId(int position) {

        return position;

    }



    @Override

    public View getView(int position, View convertView, ViewGroup parent) {



        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.yf_floorstate_item, null);

            holder.roomStateEgv = (ExpandGridView)convertView.findViewById(R.id.yf_roomstate_egv);

            holder.floorNumTv = (TextView)convertView.findViewById(R.id.yf_floor_num_tv);

            holder.floorSizeTv = (TextView)convertView.findViewById(R.id.yf_floor_size_tv);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder)convertView.getTag();

        }

        // floorsMap needs an entry for every id in floorMap, or getName() is called on null; e.g.
        // "2" and a floor named "5" shows "2-5".
        holder.floorNumTv.setText(buildingNum + "-" + floorsMap.get(floorIds.get(position)).getName());

        // The remaining-area value is shown as given, e.g. "120" shows "剩余面积:120㎡".
        holder.floorSizeTv.setText("剩余面积:"+ floorSurplusSquareMap.get(floorIds.get(position)) + "㎡");



        List<RoomInfo> rooms = getItem(position);



        // A new grid adapter is made on each bind so a recycled row shows this floor's rooms.
        ProjectRoomStateAdapter adapter = new ProjectRoomStateAdapter(context, rooms);

        holder.roomStateEgv.setAdapter(adapter);



        return convertView;

    }



    private class ViewHolder {

        ExpandGridView roomStateEgv;

        TextView floorNumTv;

        TextView floorSizeTv;

    }



}
