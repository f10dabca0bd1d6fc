/*
 * Lists the floors of one building, with each row holding a grid of that floor's rooms. The
 * constructor copies the floor map's keys into floorNums so that a position maps to a floor key,
 * and getItem looks up the room map through that key. For each row, getView sets a
 * "building-floor" label, builds a ProjectRoomState1Adapter over that floor's map for the grid,
 * and attaches a click listener. The listener shows a toast and starts
 * ProjectSellStateDetailActivity with room extras.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ProjectSellStateDetailActivity;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ProjectSellState1Adapter extends BaseAdapter {

    private Context context;

    private ArrayList<String> floorNums;
    private String buildingNum;

    private Map<String, Map<String, String>> floors;



    public ProjectSellState1Adapter(Context context, Map<String, Map<String, String>> floors, String buildingNum){

        this.context = context;

        this.floors = floors;

        this.buildingNum = buildingNum;

        // Row order is the map's key iteration order at construction time, e.g. insertion order
        // for a LinkedHashMap and no set order for a HashMap.
        this.floorNums = new ArrayList<String>();
        Set<String> set = floors.keySet();
        Iterator<String> iter = set.iterator();
        while(iter.hasNext()){
            floorNums.add(iter.next());

        }

    }



    @Override

    public int getCount() {

        // The count comes from the map size, which matches floorNums as built by the constructor.
        return floors.size();

    }



    @Override

    public Map<String, String> getItem(int position) {

        return floors.get(floorNums.get(position));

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

        // e.g. buildingNum "3" and floor key "12" shows "3-12".
        holder.floorNumTv.setText(buildingNum + "-" + floorNums.get(position));

        holder.floorSizeTv.setText("剩余面积:"+ ((new Random().nextInt(200))+200)*10 + "㎡");



        Map<String, String> rooms = getItem(position);



        // A fresh grid adapter is made on each bind so a recycled row shows the current floor's
        // rooms; it is final so the listener can use it.
        final ProjectRoomState1Adapter adapter = new ProjectRoomState1Adapter(context, rooms);

        holder.roomStateEgv.setAdapter(adapter);

        // The listener is replaced on each bind; its position parameter shadows the outer one and
        // indexes the clicked cell inside the grid.
        holder.roomStateEgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {



            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            	PromptManager.showToastTest(context, "房间号:"+adapter.getRoomNum(position) + "\r\n面积:" + adapter.getItem(position) + "㎡");

                // The extras "roomId" and "roomSize" come from the inner adapter's getRoomNum and
                // getItem for the clicked cell.
                Intent intent = new Intent(context, ProjectSellStateDetailActivity.class);
                intent.putExtra("roomId",adapter.getRoomNum(position));
                intent.putExtra("roomSize",adapter.getItem(position));
                context.startActivity(intent);
            }

        });

        return convertView;

    }



    private class ViewHolder {

        ExpandGridView roomStateEgv;

        TextView floorNumTv;

        TextView floorSizeTv;

    }



}
