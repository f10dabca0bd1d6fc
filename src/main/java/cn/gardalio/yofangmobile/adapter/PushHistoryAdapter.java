/*
 * Binds PushHistory records from the list given to the constructor to rows of a push-history list
 * view. getView reuses recycled rows through a ViewHolder kept in the row's tag, and fills the
 * title and push and care counts for every record. Only records of message type 2 get more detail.
 * For those, the JSON payload is parsed with Gson and only the fields present in its "attributes"
 * map are shown.
 */
package cn.gardalio.yofangmobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.server.model.PushHistory;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.utils.DateUtil;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class PushHistoryAdapter extends ListDeleteBaseAdapter {
	
	private Context context;//上下文
	private List<PushHistory> list;//适配器数据集合
	/**
	 * Shared by every instance of the adapter; pubDate strings must match this pattern or parsing
	 * fails.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Holds the holder of whichever row was bound last, reassigned on each getView call.
	 */
	private ViewHolder holder;
	
	public PushHistoryAdapter(Context context, List<PushHistory> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow position, so an item's id changes if the list is reordered.
		return position;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PushHistory pushHistory = (PushHistory) getItem(position);
		// Inflates and looks up child views only when no recycled row is offered, then caches the
		// lookups in the tag for later reuse.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yf_push_history_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.commission = (TextView) convertView.findViewById(R.id.commission);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.priceUnit = (TextView) convertView.findViewById(R.id.priceUnit);
			holder.square = (TextView) convertView.findViewById(R.id.square);
			holder.room = (TextView) convertView.findViewById(R.id.room);
			holder.fetchDate = (TextView) convertView.findViewById(R.id.fetchDate);
			holder.pushNum = (TextView) convertView.findViewById(R.id.push_num);
			holder.careNum = (TextView) convertView.findViewById(R.id.care_num);
			holder.groupChat = (TextView) convertView.findViewById(R.id.group_chat);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Type, commission, price and unit are hidden next so a recycled row does not keep another
		// record's values. Only these four are reset; other views keep the recycled row's state
		// unless set below.
		holder.title.setText(pushHistory.getTitle());
		// 置空
		holder.type.setVisibility(View.GONE);
		holder.commission.setVisibility(View.GONE);
		holder.price.setVisibility(View.GONE);
		holder.priceUnit.setVisibility(View.GONE);
		
		int messageType = pushHistory.getMessageType();
		int pushNum = pushHistory.getPushNum();
		holder.pushNum.setText(String.valueOf(pushNum));
		int careNum = pushHistory.getCareNum();
		holder.careNum.setText(String.valueOf(careNum));
		String pushMessageJson = pushHistory.getPushMessageJson();
		
		// Any message type other than 2 leaves the row with just its title and counts.
		switch (messageType) {
		
		// 合作房源推送
		case 2:
			
			// Gson decodes the payload into a generic map, so "attributes" is cast unchecked and
			// its values are read as strings.
			Map<String,Object> map = new Gson().fromJson(pushMessageJson, Map.class);
			Map<String, String> cooperationMap = (Map<String, String>) map.get("attributes");
			
			// 获取时间
			String pubDate = cooperationMap.get("pubDate");
			// On a parse failure the stack trace is printed and fetchDate keeps whatever text and
			// visibility it had.
			try {
				Date pubDateDate = sdf.parse(pubDate);
				holder.fetchDate.setText(DateUtil.since(pubDateDate));
				holder.fetchDate.setVisibility(View.VISIBLE);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			String houseTypeTypeStr = cooperationMap.get("houseTypeTypeStr");
			if (houseTypeTypeStr != null) {
				holder.type.setText(houseTypeTypeStr);
				holder.type.setVisibility(View.VISIBLE);
			}
			
			String yongjin = cooperationMap.get("yongjin");
			if (yongjin != null) {
				holder.commission.setText(yongjin);
				holder.commission.setVisibility(View.VISIBLE);
			}
			
			// 价格
			String jiage = cooperationMap.get("price");
			if (jiage != null) {
				holder.price.setText(jiage);
				holder.price.setVisibility(View.VISIBLE);
			}
			
			// 单位
			String priceUnit = cooperationMap.get("priceUnit");
			if (priceUnit != null) {
				holder.priceUnit.setText(priceUnit);
				holder.priceUnit.setVisibility(View.VISIBLE);
			}
			
			// 面积
			String square = cooperationMap.get("square");
			if (square != null) {
				// Appends the square-metre sign, so "120" shows as "120㎡".
				holder.square.setText(square+"\u33a1");
				holder.square.setVisibility(View.VISIBLE);
			}
			
			// 房源类型
			String houseType = cooperationMap.get("houseType");
			// A missing houseType becomes "0", which falls to the default icon.
			if (houseType == null) {
				houseType = "0";
			}
			int type = Integer.parseInt(houseType);
			// Types 3, 6 and 7 get their own icons, while 8 and every other value share one icon.
			switch (type) {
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
			break;
		
		default:
			break;
		}
		
		return convertView;
	}

	// 优化效率，避免重复加载控件
	class ViewHolder {
		/**
		 * Filled once when a row is inflated, then reused on every later bind of that row.
		 */
		public ImageView image;
		public TextView type;
		public TextView title;
		public TextView commission;
		public TextView room;
		public TextView price;
		public TextView priceUnit;
		public TextView square;
		public TextView fetchDate;
		// 推送人数
		public TextView pushNum;
		// 关注数
		public TextView careNum;
		// 查看群聊
		public TextView groupChat;
	}
}
