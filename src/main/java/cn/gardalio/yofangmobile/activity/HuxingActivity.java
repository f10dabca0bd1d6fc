/*
 * Lets the user pick rooms, lobby and toilet counts on three PickerView wheels and writes the
 * three choices back to the registration screen that opened it. initData must run first. It reads
 * the caller's current values through that screen's static instance, picks a default for any empty
 * value, and fills the three lists in an order that depends on the value. onCreate then hands the
 * lists to the pickers. Each picker's select callback overwrites its string, and the sure button
 * copies the three strings to the caller chosen by the from extra. Cancel closes without writing.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HuxingActivity extends Activity {
	/**
	 * Wheels for rooms, lobbys and toilets respectively. Each gets its list in onCreate and its
	 * listener in setListener.
	 */
	private PickerView room_pv,lobby_pv,toilet_pv;
	/**
	 * Filled only by initData. When the current value is one initData recognises, rooms holds 1 to
	 * 9 (nine entries), and lobbys and toilets each hold 0 to 9 (ten entries), all in rotated
	 * order.
	 */
	private List<String> rooms=new ArrayList<String>();
	private List<String> lobbys=new ArrayList<String>();
	private List<String> toilets=new ArrayList<String>();
	private TextView sureTv,cancelTv;
	/**
	 * Current selections, which the sure button sends back. initData replaces them with the
	 * caller's values and replaces an empty one with a default.
	 */
	private String roomStr="",lobbyStr="",toiletStr="";
	/**
	 * Either egistrationhouse or egistrationhouseUpdate selects the caller to read from and write
	 * to. Any other value leaves all three strings at their defaults, and the sure button then
	 * writes nothing.
	 */
	private String from ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_djhouse_huxing);
		MainApplication.getInstance().addActivity(this);
		// Must run before the pickers get their data, since setData is passed the lists that
		// initData fills.
		initData();
		room_pv = (PickerView) findViewById(R.id.yf_djhouse_rooms);
		lobby_pv=(PickerView) findViewById(R.id.yf_djhouse_lobby);
		toilet_pv=(PickerView) findViewById(R.id.yf_djhouse_toilet);
		room_pv.setData(rooms);
		lobby_pv.setData(lobbys);
		toilet_pv.setData(toilets);
		sureTv=(TextView) findViewById(R.id.yf_djhouse_sure_tv);
		cancelTv=(TextView) findViewById(R.id.yf_djhouse_cancel_tv);
		// Called only after the pickers and both buttons are looked up, because it attaches
		// listeners to all five views.
		setListener();
	}
	private void initData(){
		from=getIntent().getStringExtra("from");
		// Reads the three current values from the caller's static instance so the wheels can open
		// on them.
		if(StringUtils.equals("egistrationhouse", from)){
			roomStr=EgistrationhouseActivity.instance.getRooms();
			lobbyStr=EgistrationhouseActivity.instance.getLobby();
			toiletStr=EgistrationhouseActivity.instance.getToilet();
		}else if(StringUtils.equals("egistrationhouseUpdate", from)){
			roomStr=EgistrationhouseUpdateActivity.instance.getRooms();
			lobbyStr=EgistrationhouseUpdateActivity.instance.getLobby();
			toiletStr=EgistrationhouseUpdateActivity.instance.getToilet();
			
		}
		// each list is rotated so that the current value sits in the middle of the picker
		if(StringUtils.isEmpty(roomStr)){
			rooms.add("6");
			rooms.add("7");
			rooms.add("8");
			rooms.add("9");
			rooms.add("1");
			rooms.add("2");
			rooms.add("3");
			rooms.add("4");
			rooms.add("5");
			roomStr="1";
		}else if(StringUtils.equals("1", roomStr)){
			rooms.add("6");
			rooms.add("7");
			rooms.add("8");
			rooms.add("9");
			rooms.add("1");
			rooms.add("2");
			rooms.add("3");
			rooms.add("4");
			rooms.add("5");
			
		}else if(StringUtils.equals("2", roomStr)){
			rooms.add("7");
			rooms.add("8");
			rooms.add("9");
			rooms.add("1");
			rooms.add("2");
			rooms.add("3");
			rooms.add("4");
			rooms.add("5");
			rooms.add("6");
		}else if(StringUtils.equals("3", roomStr)){
			rooms.add("8");
			rooms.add("9");
			rooms.add("1");
			rooms.add("2");
			rooms.add("3");
			rooms.add("4");
			rooms.add("5");
			rooms.add("6");
			rooms.add("7");
		}else if(StringUtils.equals("4", roomStr)){
			rooms.add("9");
			rooms.add("1");
			rooms.add("2");
			rooms.add("3");
			rooms.add("4");
			rooms.add("5");
			rooms.add("6");
			rooms.add("7");
			rooms.add("8");
		}else if(StringUtils.equals("5", roomStr)){
			rooms.add("1");
			rooms.add("2");
			rooms.add("3");
			rooms.add("4");
			rooms.add("5");
			rooms.add("6");
			rooms.add("7");
			rooms.add("8");
			rooms.add("9");
		}else if(StringUtils.equals("6", roomStr)){
			rooms.add("2");
			rooms.add("3");
			rooms.add("4");
			rooms.add("5");
			rooms.add("6");
			rooms.add("7");
			rooms.add("8");
			rooms.add("9");
			rooms.add("1");
		}else if(StringUtils.equals("7", roomStr)){
			rooms.add("3");
			rooms.add("4");
			rooms.add("5");
			rooms.add("6");
			rooms.add("7");
			rooms.add("8");
			rooms.add("9");
			rooms.add("1");
			rooms.add("2");
		}else if(StringUtils.equals("8", roomStr)){
			rooms.add("4");
			rooms.add("5");
			rooms.add("6");
			rooms.add("7");
			rooms.add("8");
			rooms.add("9");
			rooms.add("1");
			rooms.add("2");
			rooms.add("3");
		}else if(StringUtils.equals("9", roomStr)){
			rooms.add("5");
			rooms.add("6");
			rooms.add("7");
			rooms.add("8");
			rooms.add("9");
			rooms.add("1");
			rooms.add("2");
			rooms.add("3");
			rooms.add("4");
		}
		
		// Lobbys has ten values, 0 to 9, so the current value lands at index 5. An empty value
		// defaults to 0 and sets lobbyStr to match, so sure writes 0 if the wheel is never moved.
		if(StringUtils.isEmpty(lobbyStr)){
			lobbys.add("5");
			lobbys.add("6");
			lobbys.add("7");
			lobbys.add("8");
			lobbys.add("9");
			lobbys.add("0");
			lobbys.add("1");
			lobbys.add("2");
			lobbys.add("3");
			lobbys.add("4");
			lobbyStr="0";
		}else if(StringUtils.equals("0", lobbyStr)){
			lobbys.add("5");
			lobbys.add("6");
			lobbys.add("7");
			lobbys.add("8");
			lobbys.add("9");
			lobbys.add("0");
			lobbys.add("1");
			lobbys.add("2");
			lobbys.add("3");
			lobbys.add("4");
		}else if(StringUtils.equals("1", lobbyStr)){
			lobbys.add("6");
			lobbys.add("7");
			lobbys.add("8");
			lobbys.add("9");
			lobbys.add("0");
			lobbys.add("1");
			lobbys.add("2");
			lobbys.add("3");
			lobbys.add("4");
			lobbys.add("5");
		}else if(StringUtils.equals("2", lobbyStr)){
			lobbys.add("7");
			lobbys.add("8");
			lobbys.add("9");
			lobbys.add("0");
			lobbys.add("1");
			lobbys.add("2");
			lobbys.add("3");
			lobbys.add("4");
			lobbys.add("5");
			lobbys.add("6");
		}else if(StringUtils.equals("3", lobbyStr)){
			lobbys.add("8");
			lobbys.add("9");
			lobbys.add("0");
			lobbys.add("1");
			lobbys.add("2");
			lobbys.add("3");
			lobbys.add("4");
			lobbys.add("5");
			lobbys.add("6");
			lobbys.add("7");
		}else if(StringUtils.equals("4", lobbyStr)){
			lobbys.add("9");
			lobbys.add("0");
			lobbys.add("1");
			lobbys.add("2");
			lobbys.add("3");
			lobbys.add("4");
			lobbys.add("5");
			lobbys.add("6");
			lobbys.add("7");
			lobbys.add("8");
		}else if(StringUtils.equals("5", lobbyStr)){
			lobbys.add("0");
			lobbys.add("1");
			lobbys.add("2");
			lobbys.add("3");
			lobbys.add("4");
			lobbys.add("5");
			lobbys.add("6");
			lobbys.add("7");
			lobbys.add("8");
			lobbys.add("9");
		}else if(StringUtils.equals("6", lobbyStr)){
			lobbys.add("1");
			lobbys.add("2");
			lobbys.add("3");
			lobbys.add("4");
			lobbys.add("5");
			lobbys.add("6");
			lobbys.add("7");
			lobbys.add("8");
			lobbys.add("9");
			lobbys.add("0");
		}else if(StringUtils.equals("7", lobbyStr)){
			lobbys.add("2");
			lobbys.add("3");
			lobbys.add("4");
			lobbys.add("5");
			lobbys.add("6");
			lobbys.add("7");
			lobbys.add("8");
			lobbys.add("9");
			lobbys.add("0");
			lobbys.add("1");
		}else if(StringUtils.equals("8", lobbyStr)){
			lobbys.add("3");
			lobbys.add("4");
			lobbys.add("5");
			lobbys.add("6");
			lobbys.add("7");
			lobbys.add("8");
			lobbys.add("9");
			lobbys.add("0");
			lobbys.add("1");
			lobbys.add("2");
		}else if(StringUtils.equals("9", lobbyStr)){
			lobbys.add("4");
			lobbys.add("5");
			lobbys.add("6");
			lobbys.add("7");
			lobbys.add("8");
			lobbys.add("9");
			lobbys.add("0");
			lobbys.add("1");
			lobbys.add("2");
			lobbys.add("3");
		}
		
		// Same layout as lobbys: ten values 0 to 9 with the current one at index 5, and an empty
		// value becomes 0. For 8, starting five back gives 3,4,5,6,7,8,9,0,1,2. Values outside 0
		// to 9 leave toilets empty.
		if(StringUtils.isEmpty(toiletStr)){
			toilets.add("5");
			toilets.add("6");
			toilets.add("7");
			toilets.add("8");
			toilets.add("9");
			toilets.add("0");
			toilets.add("1");
			toilets.add("2");
			toilets.add("3");
			toilets.add("4");
			toiletStr="0";
		}else if(StringUtils.equals("0", toiletStr)){
			toilets.add("5");
			toilets.add("6");
			toilets.add("7");
			toilets.add("8");
			toilets.add("9");
			toilets.add("0");
			toilets.add("1");
			toilets.add("2");
			toilets.add("3");
			toilets.add("4");
		}else if(StringUtils.equals("1", toiletStr)){
			toilets.add("6");
			toilets.add("7");
			toilets.add("8");
			toilets.add("9");
			toilets.add("0");
			toilets.add("1");
			toilets.add("2");
			toilets.add("3");
			toilets.add("4");
			toilets.add("5");
		}else if(StringUtils.equals("2", toiletStr)){
			toilets.add("7");
			toilets.add("8");
			toilets.add("9");
			toilets.add("0");
			toilets.add("1");
			toilets.add("2");
			toilets.add("3");
			toilets.add("4");
			toilets.add("5");
			toilets.add("6");
		}else if(StringUtils.equals("3", toiletStr)){
			toilets.add("8");
			toilets.add("9");
			toilets.add("0");
			toilets.add("1");
			toilets.add("2");
			toilets.add("3");
			toilets.add("4");
			toilets.add("5");
			toilets.add("6");
			toilets.add("7");
		}else if(StringUtils.equals("4", toiletStr)){
			toilets.add("9");
			toilets.add("0");
			toilets.add("1");
			toilets.add("2");
			toilets.add("3");
			toilets.add("4");
			toilets.add("5");
			toilets.add("6");
			toilets.add("7");
			toilets.add("8");
		}else if(StringUtils.equals("5", toiletStr)){
			toilets.add("0");
			toilets.add("1");
			toilets.add("2");
			toilets.add("3");
			toilets.add("4");
			toilets.add("5");
			toilets.add("6");
			toilets.add("7");
			toilets.add("8");
			toilets.add("9");
		}else if(StringUtils.equals("6", toiletStr)){
			toilets.add("1");
			toilets.add("2");
			toilets.add("3");
			toilets.add("4");
			toilets.add("5");
			toilets.add("6");
			toilets.add("7");
			toilets.add("8");
			toilets.add("9");
			toilets.add("0");
		}else if(StringUtils.equals("7", toiletStr)){
			toilets.add("2");
			toilets.add("3");
			toilets.add("4");
			toilets.add("5");
			toilets.add("6");
			toilets.add("7");
			toilets.add("8");
			toilets.add("9");
			toilets.add("0");
			toilets.add("1");
		}else if(StringUtils.equals("8", toiletStr)){
			toilets.add("3");
			toilets.add("4");
			toilets.add("5");
			toilets.add("6");
			toilets.add("7");
			toilets.add("8");
			toilets.add("9");
			toilets.add("0");
			toilets.add("1");
			toilets.add("2");
		}else if(StringUtils.equals("9", toiletStr)){
			toilets.add("4");
			toilets.add("5");
			toilets.add("6");
			toilets.add("7");
			toilets.add("8");
			toilets.add("9");
			toilets.add("0");
			toilets.add("1");
			toilets.add("2");
			toilets.add("3");
		}
		
	}
	/**
	 * The listeners only update fields. Nothing is written back to the caller until the sure
	 * button is clicked, so cancelling discards every wheel change.
	 */
	private void setListener(){
		room_pv.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				// Keeps the last value the wheel reported. The lobby and toilet callbacks below do
				// the same for their own strings.
				roomStr=text;
			}
		});
		
		lobby_pv.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				lobbyStr=text;
			}
		});
		
		toilet_pv.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				toiletStr=text;
			}
		});
		// Closes without writing anything to the caller, so the caller keeps the values it had
		// before this screen opened.
		cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sureTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same from value used in initData picks the writer, so the values go back to
				// the screen they were read from.
				if(StringUtils.equals("egistrationhouse", from)){
					EgistrationhouseActivity.instance.setRooms(roomStr);
					EgistrationhouseActivity.instance.setLobby(lobbyStr);
					EgistrationhouseActivity.instance.setToilet(toiletStr);
				}else if(StringUtils.equals("egistrationhouseUpdate", from)){
					EgistrationhouseUpdateActivity.instance.setRooms(roomStr);
					EgistrationhouseUpdateActivity.instance.setLobby(lobbyStr);
					EgistrationhouseUpdateActivity.instance.setToilet(toiletStr);
				}
				finish();
			}
		});
	}
	/**
	 * Cancel and sure both end here. The activity is removed from MainApplication, pairing with
	 * the addActivity call in onCreate, before the platform finish runs.
	 */
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
