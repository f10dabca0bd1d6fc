/*
 * Runs the first step of a house-registration form. It collects the community name, area, usage,
 * build type, decoration, year, orientation, layout, labels, price, size and floor data, checks
 * them in a fixed order, and passes the typed fields to EgistrationhouseSecondActivity. Picker
 * selections arrive through the public setters, and onResume, or the handler for labels, redraws
 * every summary TextView from those fields. Community suggestions come from a background HTTP
 * request on each edit, and an on-device per-city SQLite file supplies a community id when none
 * was picked. finish() resets the static image lists and counters that later steps share.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.XiaoQuInfoAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CitySelectDao;
import cn.gardalio.yofangmobile.db.dao.XiaoquSelectDao;
import cn.gardalio.yofangmobile.dialog.LabelSelectEgistrationhouseDialog;
import cn.gardalio.yofangmobile.domain.CooperationImage;
import cn.gardalio.yofangmobile.domain.XiaoQuInfo;
import cn.gardalio.yofangmobile.engine.XiaoquEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.FileUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EgistrationhouseActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Static lookup tables filled once per class load by the static block below; houseTypes and
	 * buildTypes map a display name to its code, and getHouseTypes and getBuildTypes return these
	 * map objects themselves.
	 */
	private static Map<String, String> houseTypes = new HashMap<String, String>();
	private static Map<String, String> buildTypes = new HashMap<String, String>();
	private static Map<String, String> roomsTypes = new HashMap<String, String>();
	private static Map<String, String> lobbysTypes = new HashMap<String, String>();
	private static Map<String, String> toiletTypes = new HashMap<String, String>();
	
	/**
	 * Static counters shared across the registration steps; finish() sets both back to 0.
	 */
	public static int uploadNum = 0;
	public static int existImageNum = 0;
	
	private AutoCompleteTextView xiaoquEt;
	private RelativeLayout xiaoquRl;
	private RelativeLayout quyuRl;
	private TextView quyuTv;
	private RelativeLayout useRl;
	private TextView useTv;
	private RelativeLayout fangxingRl;
	private TextView fangxingTv;
	private RelativeLayout renovarionRl;
	private TextView renovationTv;
	private RelativeLayout yearsRl;
	private TextView yearsTv;
	private RelativeLayout orientationRl;
	private TextView orientationTv;
	private RelativeLayout labelRl;
	private TextView labelTv;
	private EditText priceEt;
	private TextView pricehintTv;
	private EditText squareEt;
	private TextView squarehinTv;
	private EditText loucenEt;
	private EditText totalloucenEt;
	private EditText buildingnumberEt;
	private EditText unitnumberEt;
	private EditText floornumberEt;
	private EditText roomnumberEt;
	private Button nextBtn;
	private XiaoQuInfoAdapter xiaoquAdapter;

	private SQLiteDatabase db;
	private String city;
	private String district;
	private String hotArea;

	private String houseType;
	private String buildType;
	private String rooms;
	private String lobby;
	private String toilet;
	private String decoration;
	private String orientation;
	private String year;
	private String xiaoqu;
	private String quyu;
	
	private LabelSelectEgistrationhouseDialog labelSelectEgistrationhouseDialog;
	private Intent intent;
	
	/**
	 * Set to the most recently created instance in initData, so code outside this class can reach
	 * the live form statically.
	 */
	public static EgistrationhouseActivity instance = null;
	public static final int REQUEST_TO_SECOND_FLAG = 100;
	public static final int RESULT_TO_SECOND_FLAG = 101;
	public FileUtils fileUtils;
	/**
	 * Replaced with fresh synchronized lists on every onCreate and cleared in finish(), so each
	 * registration starts with no images.
	 */
	public static List<String> imageList = null;
	public static List<CooperationImage> imageBeanList = null;
	private String xiaoquDbPath;
	/**
	 * True only while a sqlite-<citySpell>.db file exists for the current city, as checked in
	 * onResume; it gates the local id lookup in PublishParameters.
	 */
	private boolean hasXiaoquDbFlag = false;
	private String key = "";
	/**
	 * Cleared on every text change and set only by a dropdown pick or the local database lookup,
	 * so a hand-edited name is never sent with an id from an earlier pick.
	 */
	private String xiaoquId;
	private List<String> decorationListItems = new ArrayList<String>();
	private List<String> orientationListItems = new ArrayList<String>();
	private List<String> yearItems = new ArrayList<String>();
	public static final int HANDLE_TYPE_UPDATE_UI = 1;
	
	private RelativeLayout huxingRl;
	private TextView huxingTv;
	
	private Map<String, String> requestDataMap = new HashMap<String, String>();
	
    static{
		houseTypes.put("地下室", "1");
		houseTypes.put("四合院", "2");
		houseTypes.put("普通住宅", "3");
		houseTypes.put("公寓", "4");
		houseTypes.put("别墅", "5");
		houseTypes.put("商铺", "6");
		houseTypes.put("商住两用", "7");
		houseTypes.put("其他", "8");
		houseTypes.put("写字楼", "9");
		houseTypes.put("厂房", "10");
		houseTypes.put("车库", "11");
		
		buildTypes.put("板楼", "1");
		buildTypes.put("塔楼", "2");
		buildTypes.put("平房", "3");
		
		// Keyed by digit strings; onResume looks up rooms, lobby and toilet here, so rooms "3",
		// lobby "2", toilet "1" shows as 三居室-二厅-一卫. A key with no entry gives null, which the
		// concatenation prints as the text null.
		roomsTypes.put("1", "一居室");
		roomsTypes.put("2", "二居室");
		roomsTypes.put("3", "三居室");
		roomsTypes.put("4", "四居室");
		roomsTypes.put("5", "五居室");
		roomsTypes.put("6", "六居室");
		roomsTypes.put("7", "七居室");
		roomsTypes.put("8", "八居室");
		roomsTypes.put("9", "九居室");
		
		lobbysTypes.put("0", "无厅");
		lobbysTypes.put("1", "一厅");
		lobbysTypes.put("2", "二厅");
		lobbysTypes.put("3", "三厅");
		lobbysTypes.put("4", "四厅");
		lobbysTypes.put("5", "五厅");
		lobbysTypes.put("6", "六厅");
		lobbysTypes.put("7", "七厅");
		lobbysTypes.put("8", "八厅");
		lobbysTypes.put("9", "九厅");
		
		toiletTypes.put("0", "无卫");
		toiletTypes.put("1", "一卫");
		toiletTypes.put("2", "二卫");
		toiletTypes.put("3", "三卫");
		toiletTypes.put("4", "四卫");
		toiletTypes.put("5", "五卫");
		toiletTypes.put("6", "六卫");
		toiletTypes.put("7", "七卫");
		toiletTypes.put("8", "八卫");
		toiletTypes.put("9", "九卫");
		
	}

	/**
	 * onCreate: initData must run first so that city is set before onResume reads it. setListener
	 * must run after initView, because the listeners attach to the views found there.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("PublishCooperationActivity","初始化..");
		setContentView(R.layout.yf_egistrationhouse_publish);
		MainApplication.getInstance().addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	
		initData();
		initView();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Builds the area label only when both district and hotArea are set. A district equal to
		// the sentinel 该分类无内容 shows the city alone, and a sentinel hotArea shows city-district.
		// For example, city X, district Y and hotArea Z give X-Y-Z.
		if(!StringUtils.isEmpty(district) && !StringUtils.isEmpty(hotArea)){
			if("该分类无内容".equals(district)){
				quyuTv.setText(city);
			}else{
				if("该分类无内容".equals(hotArea)){
					quyuTv.setText(city + "-" + district);
				}else{
					quyuTv.setText(city + "-" + district + "-" + hotArea);
				}
			}
		}else{
			quyuTv.setText("请选择");
		}
		
		// The shared init database maps the city name to its spelling and is closed right after.
		// That spelling names the per-city community file, e.g. spelling abc gives
		// files/sqlite-abc.db.
		db = SQLiteDatabase.openDatabase(this.getFilesDir() + "/sqlite-init.db", null,   
	            SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String citySpell = CitySelectDao.getSpellByCityName(db, city);
		db.close();
		// If no spelling is found, xiaoquDbPath and hasXiaoquDbFlag keep their previous values.
		if(StringUtils.isNotEmpty(citySpell)){
			if(isFileExist(this.getFilesDir() + "/sqlite-" + citySpell + ".db")){
				xiaoquDbPath = this.getFilesDir() + "/sqlite-" + citySpell + ".db";
				hasXiaoquDbFlag = true;
			}else{
				xiaoquDbPath = "";
				hasXiaoquDbFlag = false;
			}
		}
		
		xiaoquEt.clearFocus();
		
		// Empty selections are replaced by the placeholder 请选择 and stored back into the field.
		// PublishParameters rejects a field that shows this text, and the getters return it until
		// a real value is set.
		if(StringUtils.isEmpty(houseType)){
			houseType = "请选择";
		}
		useTv.setText(houseType);
		if(StringUtils.isEmpty(buildType)){
			buildType = "请选择";
		}
		fangxingTv.setText(buildType);
		
		if(StringUtils.isEmpty(decoration)){
			decoration = "请选择";
		}
		renovationTv.setText(decoration);
		
		if(StringUtils.isEmpty(year)){
			year = "请选择";
		}
		yearsTv.setText(year);
		
		if(StringUtils.isEmpty(orientation)){
			orientation = "请选择";
		}
		orientationTv.setText(orientation);
		
		// The layout row shows the placeholder only when all three parts are empty; if one part is
		// set, the empty parts go through the map lookups.
		if(StringUtils.isEmpty(rooms) && StringUtils.isEmpty(lobby) && StringUtils.isEmpty(toilet)){
			huxingTv.setText("请选择");
		}else {
			huxingTv.setText(roomsTypes.get(rooms) + "-" + lobbysTypes.get(lobby) + "-" + toiletTypes.get(toilet));
		}
		
		
		// Joins the labels with 、, so the list [A, B, C] becomes A、B、C and a single label is shown
		// alone. The handler repeats this same logic.
		if(tabsTempList == null || tabsTempList.size() == 0){
			labelTv.setText("请选择");
		}else{
			String tabsStr = "";
			if(tabsTempList.size() != 1){
				for(int i = 0 ; i < tabsTempList.size() - 1; i++){
					tabsStr = tabsStr + tabsTempList.get(i) + "、";
				}
				tabsStr = tabsStr + tabsTempList.get(tabsTempList.size() - 1);
				labelTv.setText(tabsStr);
			}else{
				tabsStr = tabsTempList.get(tabsTempList.size() - 1);
				labelTv.setText(tabsStr);
			}
		}
	}
	
	/**
	 * Runs on every onCreate, so the static lists and instance always belong to the newest
	 * activity.
	 */
	private void initData() {
		fileUtils = new FileUtils(this);
		imageList = Collections.synchronizedList(new ArrayList<String>());
		imageBeanList = Collections.synchronizedList(new ArrayList<CooperationImage>());
		instance = this;
		city = CommonUtils.appCity(getBaseContext());
	}

	/**
	 * The length filters cap input: community 30 characters, price 10, size 8, floor and total
	 * floors 3, and building, unit, floor and room numbers 8 each. A threshold of 1 opens the
	 * suggestion dropdown after one typed character.
	 */
	private void initView() {
		xiaoquRl = (RelativeLayout) findViewById(R.id.yf_egistrationhouse_xiaoqu_rl);
		xiaoquEt = (AutoCompleteTextView) findViewById(R.id.yf_djhouse_xiaoqu_et);
		xiaoquEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
		xiaoquEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
		xiaoquEt.setThreshold(1);
		
		quyuRl = (RelativeLayout) findViewById(R.id.yf_egistrationhouse_quyu_rl);
		quyuTv = (TextView) findViewById(R.id.yf_egistrationhouse_quyu_tv);
		useRl = (RelativeLayout) findViewById(R.id.yf_egistrationhouse_use_rl);
		useTv = (TextView) findViewById(R.id.yf_egistrationhouse_use_tv);
		fangxingRl = (RelativeLayout) findViewById(R.id.yf_egistrationhouse_fangxing_rl);
		fangxingTv = (TextView) findViewById(R.id.yf_egistrationhouse_fangxing_tv);
		renovarionRl = (RelativeLayout) findViewById(R.id.yf_egistrationhouse_renovation_rl);
		renovationTv = (TextView) findViewById(R.id.yf_egistrationhouse_renovation_tv);
		yearsRl = (RelativeLayout) findViewById(R.id.yf_egistrationhouse_years_rl);
		yearsTv = (TextView) findViewById(R.id.yf_egistrationhouse_years_tv);
		orientationRl = (RelativeLayout) findViewById(R.id.yf_egistrationhouse_orientation_rl);
		orientationTv = (TextView) findViewById(R.id.yf_egistrationhouse_orientation_tv);
		labelRl = (RelativeLayout) findViewById(R.id.yf_egistrationhouse_label_rl);
		labelTv = (TextView) findViewById(R.id.yf_egistrationhouse_label_tv);
		
		priceEt = (EditText) findViewById(R.id.yf_djhouse_price_et);
		priceEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		pricehintTv = (TextView) findViewById(R.id.yf_djhouse_pricehint_tv);
		squareEt = (EditText) findViewById(R.id.yf_djhouse_square_et);
		squareEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		squarehinTv = (TextView) findViewById(R.id.yf_djhouse_squarehint_tv);
		
		// requestFocus returns true when the view takes focus, and the hint is hidden in that
		// case. squareEt asks second, so if both succeed it is the one left focused.
		if(priceEt.requestFocus()){
			pricehintTv.setVisibility(View.GONE);
		}else{
			pricehintTv.setVisibility(View.VISIBLE);  
		}
		if(squareEt.requestFocus()){
			squarehinTv.setVisibility(View.GONE);
		}else{
			squarehinTv.setVisibility(View.VISIBLE);
		}
		
		huxingRl = (RelativeLayout) findViewById(R.id.yf_egistrationhouse_huxing_rl);
		huxingTv = (TextView) findViewById(R.id.yf_egistrationhouse_huxing_tv);
		loucenEt = (EditText) findViewById(R.id.yf_djhouse_loucen_et);
		loucenEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
		totalloucenEt = (EditText) findViewById(R.id.yf_djhouse_totalloucen_et);
		totalloucenEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
		
		buildingnumberEt = (EditText) findViewById(R.id.yf_djhouse_buildingnumber_et);
		buildingnumberEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		unitnumberEt = (EditText) findViewById(R.id.yf_djhouse_unitnumber_et);
		unitnumberEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		floornumberEt = (EditText) findViewById(R.id.yf_djhouse_floornumber_et);
		floornumberEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		roomnumberEt = (EditText) findViewById(R.id.yf_djhouse_roomnumber_et);
		roomnumberEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		nextBtn = (Button) findViewById(R.id.yf_egistrationhouse_next_btn);
	}

	private String renovation = null;
	private String price = "";
	private String square = "";
	private String loucen = "";
	private String totalloucen = "";
	private String buildingnumber = "";
	private String unitnumber = "";
	private String floornumber = "";
	private String roomnumber = "";
	
	/**
	 * Shared with the label dialog, which receives this list object. finish() clears it.
	 */
	public List<String> tabsTempList = new ArrayList<String>();
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread and can touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// HANDLE_TYPE_UPDATE_UI redraws only the area and label rows, using the same rules
				// as onResume; the other rows wait for the next onResume.
				case HANDLE_TYPE_UPDATE_UI:
					if (!StringUtils.isEmpty(district) && !StringUtils.isEmpty(hotArea)) {
						if ("该分类无内容".equals(district)) {
							quyuTv.setText(city);
						} else {
							if ("该分类无内容".equals(hotArea)) {
								quyuTv.setText(city + "-" + district);
							} else {
								quyuTv.setText(city + "-" + district + "-" + hotArea);
							}
						}
					} else {
						quyuTv.setText("请选择");
					}
					if (tabsTempList == null || tabsTempList.size() == 0) {
						labelTv.setText("请选择");
					} else {
						String tabsStr = "";
						if (tabsTempList.size() == 1) {
							tabsStr = tabsTempList.get(tabsTempList.size() - 1);
							labelTv.setText(tabsStr);
						} else {
							for (int i = 0; i < tabsTempList.size() - 1; i++) {
								tabsStr = tabsStr + tabsTempList.get(i) + "、";
							}
							tabsStr = tabsStr + tabsTempList.get(tabsTempList.size() - 1);
							labelTv.setText(tabsStr);
						}
					}
					break;
			}
		}
	};
	
	private void setListener() {
		xiaoquEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				xiaoquId = null;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(final Editable s) {
				new MyHttpTask<Object>(EgistrationhouseActivity.this) {
					
					private XiaoquEngineImpl xiaoquEngineImpl;
					@Override
					protected void onPostExecute(Object result) {
						// An error code of 1 is treated as success. A null list leaves the old
						// adapter in place.
						if (xiaoquEngineImpl.getErrorCode() == 1) {
							List<XiaoQuInfo> xiaoquListTemp = xiaoquEngineImpl.getXiaoquList();
							if (xiaoquListTemp != null) {
								xiaoquAdapter = new XiaoQuInfoAdapter(EgistrationhouseActivity.this,
										R.layout.yf_autocomplete_item, xiaoquListTemp);
								xiaoquEt.setAdapter(xiaoquAdapter);
								xiaoquAdapter.notifyDataSetChanged();
								xiaoquAdapter.notifyDataSetInvalidated();
							}
						}
					}
					@Override
					protected Object doInBackground(Object... params) {
						// The engine is created here, on the background thread, and read in
						// onPostExecute, which runs after doInBackground returns.
						xiaoquEngineImpl = new XiaoquEngineImpl();
						// This local map hides the requestDataMap field. It asks for at most 5
						// matches for the trimmed text, tagged with the device code 1 and the app
						// version.
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("city", city);
						requestDataMap.put("userId", MainApplication.getInstance().getUserName());
						requestDataMap.put("key", s.toString().trim());
						requestDataMap.put("limit", "5");
						requestDataMap.put("device", "1");
						requestDataMap.put("version", CommonUtils.getAppVersion(EgistrationhouseActivity.this));
						xiaoquEngineImpl.requestXiaoqu(requestDataMap, EgistrationhouseActivity.this);
						return null;
					}
				}.execute();
			}
		});
		xiaoquEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies district and hotArea from the chosen community, so the area row follows
				// the pick.
				XiaoQuInfo info = xiaoquAdapter.getItem(position);
				district = info.getDistrict();
				hotArea = info.getHotArea();
				// setText fires the TextWatcher, which clears xiaoquId and starts a new search.
				// The id must therefore be assigned after this line, or it would be wiped.
				xiaoquEt.setText(info.getXiaoqu().toString().trim());
				xiaoquId = info.get_id();
				xiaoquEt.setSelection(xiaoquEt.getText().length());
				// Called directly to redraw the area and other summary rows from the updated
				// fields.
				onResume();
			}
		});
		
		xiaoquRl.setOnClickListener(this);
		quyuRl.setOnClickListener(this);
		useRl.setOnClickListener(this);
		fangxingRl.setOnClickListener(this);
		renovarionRl.setOnClickListener(this);
		yearsRl.setOnClickListener(this);
		orientationRl.setOnClickListener(this);
		labelRl.setOnClickListener(this);
		huxingRl.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_egistrationhouse_quyu_rl:
            PromptManager.showToastTest(this, "区域");
            intent = new Intent(this, AreaSwitchInCooperationActivity.class);
            intent.putExtra("from", "egistrationhouse");
            intent.putExtra("city", city);
            intent.putExtra("district", district);
            intent.putExtra("hotArea", hotArea);
            startActivity(intent);
            break;
		case R.id.yf_egistrationhouse_use_rl:
            PromptManager.showToastTest(this, "用途");
            intent = new Intent(this, HousePurposesSelectActivity.class);
            intent.putExtra("from", "egistrationhouse");
            intent.putExtra("houseType", this.houseType);
            startActivity(intent);
            break;
		case R.id.yf_egistrationhouse_fangxing_rl:
            PromptManager.showToastTest(this, "房型");
            intent = new Intent(this, BuildTypesSelectActivity.class);
            intent.putExtra("from", "egistrationhouse");
            intent.putExtra("buildType", this.buildType);
            startActivity(intent);
            break;
		case R.id.yf_egistrationhouse_renovation_rl:
            PromptManager.showToastTest(this, "装修");
            intent = new Intent(this, DecorationSelectActivity.class);
            intent.putExtra("from", "egistrationhouse");
            intent.putExtra("decoration", this.decoration);
            startActivity(intent);
            break;
            case R.id.yf_egistrationhouse_years_rl:
            	intent = new Intent(this, YearsActivity.class);
            	intent.putExtra("from", "egistrationhouse");
            	intent.putExtra("year", this.year);
            	startActivity(intent);
            	break;
            case R.id.yf_egistrationhouse_orientation_rl:
            	PromptManager.showToastTest(this, "朝向");
                intent = new Intent(this, OrientationSelectActivity.class);
                intent.putExtra("from", "egistrationhouse");
                intent.putExtra("orientation", this.orientation);
                startActivity(intent);
            	break;
            case R.id.yf_egistrationhouse_label_rl:
               PromptManager.showToastTest(this, "标签");
               showLabelSelectDialog();
               break;
            case R.id.yf_egistrationhouse_huxing_rl:
            	intent = new Intent(this, HuxingActivity.class);
            	intent.putExtra("from", "egistrationhouse");
            	startActivity(intent);
            	break;
		case R.id.yf_egistrationhouse_next_btn:
			PublishParameters();
			break;

		default:
			break;
		}
	}
	/**
	 * Checks the fields in order and shows one error dialog for the first failure only: community,
	 * area, usage, build type, decoration, year, price, size, rooms, then floors. Orientation,
	 * labels, lobby and toilet are not required.
	 */
	private void PublishParameters() {
		
		if(StringUtils.isEmpty(xiaoquEt.getText().toString().trim())){
			PromptManager.showErrorDialog(this, "请输入小区!", false);
		}else if(StringUtils.isEmpty(quyuTv.getText().toString().trim()) || "请选择".equals(quyuTv.getText().toString().trim())){
			PromptManager.showErrorDialog(this, "请选择区域!", false);
		}else if(StringUtils.isEmpty(useTv.getText().toString().trim()) || "请选择".equals(useTv.getText().toString().trim())){
			PromptManager.showErrorDialog(this, "请选择用途!", false);
		}else if(StringUtils.isEmpty(fangxingTv.getText().toString().trim()) || "请选择".equals(fangxingTv.getText().toString().trim())){
			PromptManager.showErrorDialog(this, "请选择房型!", false);
		}else if(StringUtils.isEmpty(renovationTv.getText().toString().trim()) || "请选择".equals(renovationTv.getText().toString().trim())){
			PromptManager.showErrorDialog(this, "请选择装修类型!", false);
		}else if(StringUtils.isEmpty(yearsTv.getText().toString().trim()) || "请选择".equals(yearsTv.getText().toString().trim())){
			PromptManager.showErrorDialog(this, "请选择年代!", false);
		}else{
			String price = priceEt.getText().toString().trim();
			if(StringUtils.isEmpty(price)){
				PromptManager.showErrorDialog(this, "售价不能为空", false);
			}else{
				String square = squareEt.getText().toString().trim();
				if(StringUtils.isEmpty(square)){
					PromptManager.showErrorDialog(this, "面积不能为空", false);
				}else{
					if(StringUtils.isEmpty(rooms)){
						PromptManager.showErrorDialog(this, "请完善户型", false);
					}else{
						String loucen = loucenEt.getText().toString().trim();
						String totalloucen = totalloucenEt.getText().toString().trim();
						if(StringUtils.isEmpty(loucen) || StringUtils.isEmpty(totalloucen)){
							PromptManager.showErrorDialog(this, "请完善楼层", false);
						}else{
							// Compares the floors as integers, so floor 12 with 6 total floors is
							// rejected while floor 6 with 6 total is accepted.
							if(Integer.valueOf(loucen) > Integer.valueOf(totalloucen)){
								PromptManager.showErrorDialog(this, "楼层数不能大于总楼层数", false);
							}else{
								// The local lookup runs only when no id came from a dropdown pick
								// and the city file exists. Its result may still be empty, and the
								// intent carries it as it is.
								if(StringUtils.isEmpty(xiaoquId) && hasXiaoquDbFlag){
									xiaoquId = queryXiqoquId(xiaoquEt.getText().toString().trim());
								}
								// Only the typed fields and the id go into the intent. The picker
								// selections stay in this activity's fields and getters.
								Intent intent = new Intent(this, EgistrationhouseSecondActivity.class);
								intent.putExtra("xiaoqu", xiaoquEt.getText().toString().trim());
								intent.putExtra("xiaoquId", xiaoquId);
								intent.putExtra("price", priceEt.getText().toString().trim());
								intent.putExtra("square", squareEt.getText().toString().trim());
								intent.putExtra("loucen", loucenEt.getText().toString().trim());
								intent.putExtra("totalLoucen", totalloucenEt.getText().toString().trim());
								intent.putExtra("buildingnumber", buildingnumberEt.getText().toString().trim());
								intent.putExtra("unitnumber", unitnumberEt.getText().toString().trim());
								intent.putExtra("floornumber", floornumberEt.getText().toString().trim());
								intent.putExtra("roomnumber", roomnumberEt.getText().toString().trim());
								// The second step finishes this form by returning
								// RESULT_TO_SECOND_FLAG; see onActivityResult.
								startActivityForResult(intent, REQUEST_TO_SECOND_FLAG);
							}
						}
					}
				}
			}
		}
	}
	
	private void showLabelSelectDialog() {
		// Gives the dialog the shared tabsTempList, a caller tag and the handler, so label changes
		// can reach this form and be redrawn by a HANDLE_TYPE_UPDATE_UI message.
		labelSelectEgistrationhouseDialog = new LabelSelectEgistrationhouseDialog(this, this.tabsTempList, "EgistrationhouseActivity",handler);
	}

	/**
	 * Opens the per-city file at xiaoquDbPath for a single lookup by exact community name and
	 * closes it before returning.
	 */
	private String queryXiqoquId(String xiaoqu) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(xiaoquDbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS); 
        String id = XiaoquSelectDao.getXiaoquId(db, xiaoqu);
        db.close();
        return id;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode only, so RESULT_TO_SECOND_FLAG closes this form whatever the
		// requestCode.
		switch (resultCode) {
            case RESULT_TO_SECOND_FLAG:
                finish();
                break;
            default:
                break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A public method taking a View matches the signature Android needs for an android:onClick
	 * attribute in layout XML.
	 */
	public void back(View view) {
		finish();
	}
	
	/**
	 * The back key is sent to finish() and consumed by returning true, so the cleanup in finish()
	 * runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event); 
	}
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		new MyHttpTask<Object>(MainApplication.applicationContext) {
			
			@Override
			protected Object doInBackground(Object... objs) {
				fileUtils.delAllFile(ConstantsValues.COOPERATION_IMAGE_TEMP_PATH);
				return null;
			}
			
		}.execute();
		tabsTempList.clear();
		imageList.clear();
		imageBeanList.clear();
		uploadNum = 0;
		existImageNum = 0;
		super.finish();
	}
	
	/**
	 * Only tests whether the path exists; it does not tell a file from a directory.
	 */
	private boolean isFileExist(String fileName){
        File file = new File(fileName);
        return file.exists();
    }
	
	/**
	 * The setters only store values; nothing on screen changes until onResume or the handler
	 * redraws it.
	 */
	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}
	public void setBuildType(String buildType) {
		this.buildType = buildType;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public void setHotArea(String hotArea) {
		this.hotArea = hotArea;
	}
	public void setDecoration(String decoration) {
		this.decoration = decoration;
	}
	
	public String getDecoration() {
		return decoration;
	}
	public List<String> getDecorationListItems() {
		return decorationListItems;
	}
	public void setDecorationListItems(List<String> decorationListItems) {
		this.decorationListItems = decorationListItems;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
	public List<String> getOrientationListItems() {
		return orientationListItems;
	}
	public void setOrientationListItems(List<String> orientationListItems) {
		this.orientationListItems = orientationListItems;
	}
	public void setXiaoquId(String xiaoquId) {
		this.xiaoquId = xiaoquId;
	}
	public String getCity() {
		return city;
	}
	public String getDistrict() {
		return district;
	}
	public String getHotArea() {
		return hotArea;
	}
	public String getHouseType() {
		return houseType;
	}
	public String getBuildType() {
		return buildType;
	}
	public String getOrientation() {
		return orientation;
	}
	public String getRenovation() {
		return renovation;
	}
	public TextView getQuyuTv() {
		return quyuTv;
	}
	public String getYears() {
		return year;
	}
	/**
	 * Stores into the year field that onResume shows in yearsTv and that PublishParameters
	 * requires.
	 */
	public void setYears(String year) {
		this.year = year;
	}
	public String getPrice() {
		return price;
	}
	public String getSquare() {
		return square;
	}
	public String getLoucen() {
		return loucen;
	}
	public String getTotalloucen() {
		return totalloucen;
	}
	public String getBuildingnumber() {
		return buildingnumber;
	}
	public String getUnitnumber() {
		return unitnumber;
	}
	public String getFloornumber() {
		return floornumber;
	}
	public String getRoomnumber() {
		return roomnumber;
	}
	public String getXiaoqu() {
		return xiaoqu;
	}
	public static Map<String, String> getHouseTypes() {
		return houseTypes;
	}
	public static Map<String, String> getBuildTypes() {
		return buildTypes;
	}
	/**
	 * rooms, lobby and toilet are stored as digit strings, which onResume uses as keys into
	 * roomsTypes, lobbysTypes and toiletTypes.
	 */
	public void setRooms(String rooms) {
		this.rooms = rooms;
	}
	public void setLobby(String lobby) {
		this.lobby = lobby;
	}
	public void setToilet(String toilet) {
		this.toilet = toilet;
	}
	public String getRooms() {
		return rooms;
	}
	public String getLobby() {
		return lobby;
	}
	public String getToilet() {
		return toilet;
	}
	
}
