/*
 * Loads an existing sale listing and lets the user edit its first page of details before moving to
 * a second screen. onCreate sets up the shared image lists, binds the views and then calls
 * getData, which fetches the listing on a background task. On success setupView copies the listing
 * into string fields and onResume renders them into the rows. Each row opens a picker screen or
 * the tag dialog. PublishParameters checks the form and hands the typed values to the second
 * screen, and finish empties the static image, tag and counter state.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.MemberSale;
import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.XiaoquAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CitySelectDao;
import cn.gardalio.yofangmobile.db.dao.XiaoquSelectDao;
import cn.gardalio.yofangmobile.dialog.ErrorDialog;
import cn.gardalio.yofangmobile.dialog.LabelSelectEgistrationhouseDialog;
import cn.gardalio.yofangmobile.dialog.UploadImgDialog;
import cn.gardalio.yofangmobile.domain.CooperationImage;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.FileUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EgistrationhouseUpdateActivity1 extends Activity implements OnClickListener{

	/**
	 * Static, so they outlive this instance: small image URLs and parsed image records of the
	 * listing. initData creates new lists and finish empties them, so code reading them should run
	 * between those two points.
	 */
	public static List<String> imageList;
	public static List<CooperationImage> imageBeanList;
	/**
	 * Request code used when starting the second screen from PublishParameters.
	 */
	public static final int REQUEST_TO_SECOND_FLAG = 100;
	/**
	 * When the second screen returns this result code, onActivityResult sets the same result here
	 * and finishes, so both screens close together.
	 */
	public static final int RESULT_TO_SECOND_FLAG = 101;
	/**
	 * The only message code the handler acts on; other codes are ignored.
	 */
	public static final int HANDLE_TYPE_UPDATE_UI = 1;

	private Intent intent;
	
	private XiaoquAutoCompleteAdapter cursorAdapter;
	private ArrayAdapter<String>	adapterDecoration;
	private ArrayAdapter<String>	adapterRenovation;
	private String city;
	private String district;
	private String hotArea;
	private String houseType;
	private String buildType;
	private String decoration;
	private String orientation;
	private String memberSaleId;
	private String xiaoqu;
	private String xiaoquId;
	private String errorMessage;
	private String xiaoquDbPath;
	private String renovation = null;
	/**
	 * These start as empty strings so the edit texts stay blank if they are set before a listing
	 * arrives. setupView fills them from the listing, and getData then copies them into the edit
	 * texts.
	 */
	private String years = "";
	private String price = "";
	private String square = "";
	private String loucen = "";
	private String totalloucen = "";
	private String buildingnumber = "";
	private String unitnumber = "";
	private String floornumber = "";
	private String roomnumber = "";
	/**
	 * Digit strings that key into roomsTypes, lobbysTypes and toiletTypes. PublishParameters will
	 * not continue while rooms is empty.
	 */
	private String rooms;
	private String lobby;
	private String toilet;
	
	/**
	 * Set by onResume when a per-city estate database file exists. The autocomplete adapter is
	 * attached only while this is true.
	 */
	private boolean hasXiaoquDbFlag = false;
	private boolean isSelectRenovation = true;
	private boolean isSelectDecoration = true;
	private List<String> decorationListItems = new ArrayList<String>();
	private List<String> orientationListItems = new ArrayList<String>();
	private Button nextBtn;
	
	public MemberSale memberSale;
	private SQLiteDatabase db;
	private int errorCode;
	
	/**
	 * Assigned in initData, giving static access to the newest instance.
	 */
	public static EgistrationhouseUpdateActivity1 instance;
	
	private RelativeLayout xiaoquRl, quyuRl, fangxingRl, useRl, renovarionRl, yearsRl, orientationRl, labelRl, huxingRl;
	private TextView quyuTv, useTv, fangxingTv, renovationTv, yearsTv, orientationTv, labelTv, huxingTv;
	private EditText priceEt, squareEt, loucenEt, totalloucenEt, buildingnumberEt, unitnumberEt, floornumberEt, roomnumberEt;
	private AutoCompleteTextView xiaoquEt;

	private UploadImgDialog dialog;
	public FileUtils fileUtils;
	
	/**
	 * Maps a display label to its numeric code as a string. setupView's switch maps codes back to
	 * the same labels, for example 3 to "普通住宅".
	 */
	private static Map<String, String> houseTypes = new HashMap<String, String>();
	private static Map<String, String> buildTypes = new HashMap<String, String>();
	
	/**
	 * Map a digit string to the label shown on the layout row. onResume joins the three labels
	 * with dashes.
	 */
	private static Map<String, String> roomsTypes = new HashMap<String, String>();
	private static Map<String, String> lobbysTypes = new HashMap<String, String>();
	private static Map<String, String> toiletTypes = new HashMap<String, String>();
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
	 * Selected tags. The same list object is handed to the tag dialog, and finish clears it.
	 */
	public List<String> tabsTempList = new ArrayList<String>();
	private LabelSelectEgistrationhouseDialog labelSelectEgistrationhouseDialog;
	
	/**
	 * Redraws the region and tag rows. It is passed to the autocomplete adapter and to the tag
	 * dialog, which may post HANDLE_TYPE_UPDATE_UI to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_TYPE_UPDATE_UI:
				// The region text depends on which parts are present. If district or hotArea is
				// empty, it shows the placeholder. If district holds the marker string, it shows
				// the city only. If only hotArea holds it, it shows city-district, for example
				// "A-B". Otherwise it shows all three, for example "A-B-C".
				if(StringUtils.isEmpty(district) || StringUtils.isEmpty(hotArea)){
					quyuTv.setText("请选择");
				}else{
					if("该分类无内容".equals(district)){
						quyuTv.setText(city);
					}else if("该分类无内容".equals(hotArea)){
						quyuTv.setText(city+"-"+district);
					}else{
						quyuTv.setText(city+"-"+district+"-"+hotArea);
					}
				}
				
				if(tabsTempList == null || tabsTempList.size() == 0){
					labelTv.setText("请选择");
				}else{
					String tabsStr = "";
					// Tags are joined with "、" and no trailing separator. For example
					// ["x","y","z"] builds "x、" and then "x、y、", and appending the last tag gives
					// "x、y、z".
					if(tabsTempList.size()==1){
						tabsStr = tabsTempList.get(tabsTempList.size()-1);
						labelTv.setText(tabsStr);
					}else{
						for (int i = 0; i < tabsTempList.size()-1; i++) {
							tabsStr = tabsStr + tabsTempList.get(i)+"、";
						}
						tabsStr = tabsStr + tabsTempList.get(tabsTempList.size()-1);
						
						labelTv.setText(tabsStr);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Static counters that finish resets to 0.
	 */
	public static int uploadNum = 0;
	public static int existImageNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yf_egistrationhouse_update_publish);
		MainApplication.getInstance().addActivity(this);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initData();
		initView();
		setListener();
		getData();
	}

	/**
	 * Shows a progress dialog and sends memberSaleId, the user name, the app version and device
	 * "1" to the listing engine off the UI thread. onPostExecute closes the dialog and either
	 * shows an error that finishes the screen, or fills the form.
	 */
	private void getData() {
		PromptManager.showProgressDialog(EgistrationhouseUpdateActivity1.this, "请稍后...");
		new MyHttpTask<Object>(EgistrationhouseUpdateActivity1.this) {

			private OwnerhouseEngineImpl own;

			@Override
			protected Object doInBackground(Object... params) {
				own = new OwnerhouseEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("memberSaleId", memberSaleId);
				requestDataMap.put("userId", MainApplication.getInstance()
						.getUserName());
				requestDataMap.put("version", CommonUtils.getAppVersion(EgistrationhouseUpdateActivity1.this));
				requestDataMap.put("device", "1");
				own.requestMyInfo300(requestDataMap,
						EgistrationhouseUpdateActivity1.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				// An error code of 1 means success. Any other code shows the engine's message, and
				// confirming the dialog closes the screen.
				if (own.getErrorCode() != 1) {
					PromptManager.showErrorDialog(
							EgistrationhouseUpdateActivity1.this,
							own.getErrorMessage(),
							new ErrorDialog.OnClickConfirmCallBack() {

								@Override
								public void onClickCallBack() {
									EgistrationhouseUpdateActivity1.this
											.finish();
								}
							}, false);
				} else {
					// Even on success, a missing listing is treated as a failure and closes the
					// screen.
					if (own.getMemberSale() == null) {
						PromptManager.showErrorDialog(
								EgistrationhouseUpdateActivity1.this, "未获取到相关数据",
								new ErrorDialog.OnClickConfirmCallBack() {

									@Override
									public void onClickCallBack() {
										EgistrationhouseUpdateActivity1.this
												.finish();
									}
								}, false);
					} else {
						// setupView has to run first, because it fills the string fields that the
						// following setText calls read.
						memberSale = own.getMemberSale();
						EgistrationhouseUpdateActivity1.this.setupView();
					
						if (StringUtils.isEmpty(xiaoqu)) {
							xiaoqu = "";
						}
						xiaoquEt.setText(xiaoqu);
						// Puts the cursor at the end of the estate name.
						xiaoquEt.setSelection(xiaoquEt.getText().length());

						priceEt.setText(price);
						squareEt.setText(square);
						loucenEt.setText(loucen);
						totalloucenEt.setText(totalloucen);
						buildingnumberEt.setText(buildingnumber);
						unitnumberEt.setText(unitnumber);
						floornumberEt.setText(floornumber);
						roomnumberEt.setText(roomnumber);
					}
				}
			}

		}.executeProxy();
	}

	/**
	 * Copies the listing into this screen's fields and fills the shared image lists and the tag
	 * list. It then calls onResume so the picker rows show the new values. Empty text values
	 * become the placeholder "请选择", which PublishParameters later treats as unselected.
	 */
	private void setupView() {
		city = memberSale.getCity();
		district = memberSale.getDistrict();
		hotArea = memberSale.getHotArea();
		xiaoqu = memberSale.getXiaoqu();
		xiaoquId = memberSale.getXiaoquId();
		if (StringUtils.isEmpty(xiaoqu)) {
			xiaoqu = "";
		}
		// A numeric code becomes its label. For example 9 gives "写字楼", and any code outside 1 to
		// 11 leaves the row on the placeholder.
		switch (memberSale.getHouseType()) {
		case 1:
			houseType = "地下室";
			break;
		case 2:
			houseType = "四合院";
			break;
		case 3:
			houseType = "普通住宅";
			break;
		case 4:
			houseType = "公寓";
			break;
		case 5:
			houseType = "别墅";
			break;
		case 6:
			houseType = "商铺";
			break;
		case 7:
			houseType = "商住两用";
			break;
		case 8:
			houseType = "其他";
			break;
		case 9:
			houseType = "写字楼";
			break;
		case 10:
			houseType = "厂房";
			break;
		case 11:
			houseType = "车库";
			break;
		default:
			houseType = "请选择";
			break;
		}

		if (StringUtils.isEmpty(memberSale.getBuildType())) {
			buildType = "请选择";
		} else {
			buildType = memberSale.getBuildType();
		}

		if (StringUtils.isEmpty(memberSale.getDecoration())) {
			decoration = "请选择";
		} else {
			decoration = memberSale.getDecoration();
		}
		
		// A zero era means no year was given. Otherwise the year gets the suffix "年"; for example
		// an era of 1998 shows "1998年".
		years = memberSale.getEraInt() == 0? "请选择" : memberSale.getEra() + "年";
		
		if (StringUtils.isEmpty(memberSale.getChaoxiang())) {
			orientation = "请选择";
		} else {
			orientation = memberSale.getChaoxiang();
		}
		
		// Numbers are turned into text by string concatenation. Only buildingNumber is
		// null-checked, which keeps the literal text "null" out of that field.
		price = memberSale.getPrice()+"";
		square = memberSale.getSquare() + "";
		loucen = memberSale.getLoucen() + "";
		totalloucen = memberSale.getTotalLoucen() + "";
		buildingnumber = memberSale.getBuildingNumber()==null?"":memberSale.getBuildingNumber();
		unitnumber = memberSale.getUnitNumber() + "";
		floornumber = memberSale.getFloorNumber() + "";
		roomnumber = memberSale.getRoomNumber() + "";
		
		// Each image map is converted to a CooperationImage through a JSON round trip, and its
		// "smallUrl" value is added to imageList. Both lists come from initData, so this would
		// fail if initData had not run.
		List<Map<String, String>> images = memberSale.getImages();
		if (images != null) {
			for (Map<String, String> imageMap : images) {
				imageBeanList.add(JSON.parseObject(JSON.toJSONString(imageMap),
						CooperationImage.class));
				imageList.add(imageMap.get("smallUrl"));
	
			}
		}
		rooms = memberSale.getRooms()+"";
		lobby = memberSale.getLobby()+"";
		toilet = memberSale.getToilet()+"";
		
		// Tags are replaced only when the listing has a tag list. Otherwise the current selection
		// stays as it is.
		if (memberSale.getTags() != null) {
			tabsTempList.clear();
			tabsTempList.addAll(memberSale.getTags());
		}
		
		// Calls onResume directly to reuse its code that fills the views.
		onResume();
		
	}

	
	/**
	 * The city starts as the app's current city, and setupView later replaces it with the
	 * listing's city.
	 */
	private void initData() {
		fileUtils = new FileUtils(this);
		imageList = Collections.synchronizedList(new ArrayList<String>());
		imageBeanList = Collections.synchronizedList(new ArrayList<CooperationImage>());
		memberSaleId = getIntent().getStringExtra("memberSaleId");
		
		instance = this;
		city = CommonUtils.appCity(getBaseContext());
	}

	/**
	 * Binds every row and input. The length filters cap input at 30 characters for the estate
	 * name, 10 for price, 8 for area and the number fields, and 3 for both floor fields.
	 */
	private void initView() {
		xiaoquRl = (RelativeLayout)findViewById(R.id.yf_egistrationhouse_xiaoqu_rl);
		xiaoquEt = (AutoCompleteTextView) findViewById(R.id.yf_egistrationhouse_xiaoqu_et);
		xiaoquEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				30) });
		quyuRl = (RelativeLayout)findViewById(R.id.yf_egistrationhouse_quyu_rl);
		quyuTv = (TextView)findViewById(R.id.yf_egistrationhouse_quyu_tv);
		useRl = (RelativeLayout)findViewById(R.id.yf_egistrationhouse_use_rl);
		useTv = (TextView)findViewById(R.id.yf_egistrationhouse_use_tv);
		fangxingRl = (RelativeLayout)findViewById(R.id.yf_egistrationhouse_fangxing_rl);
		fangxingTv = (TextView)findViewById(R.id.yf_egistrationhouse_fangxing_tv);
		renovarionRl = (RelativeLayout)findViewById(R.id.yf_egistrationhouse_renovation_rl);
		renovationTv = (TextView)findViewById(R.id.yf_egistrationhouse_renovation_tv);
		yearsRl = (RelativeLayout)findViewById(R.id.yf_egistrationhouse_years_rl);
		yearsTv = (TextView)findViewById(R.id.yf_egistrationhouse_years_tv);
		orientationRl = (RelativeLayout)findViewById(R.id.yf_egistrationhouse_orientation_rl);
		orientationTv = (TextView)findViewById(R.id.yf_egistrationhouse_orientation_tv);
		labelRl = (RelativeLayout)findViewById(R.id.yf_egistrationhouse_label_rl);
		labelTv = (TextView)findViewById(R.id.yf_egistrationhouse_label_tv);
		priceEt = (EditText)findViewById(R.id.yf_djhouse_price_et);
		priceEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		squareEt = (EditText)findViewById(R.id.yf_djhouse_square_et);
		squareEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		huxingRl = (RelativeLayout)findViewById(R.id.yf_egistrationhouse_huxing_rl);
		huxingTv = (TextView)findViewById(R.id.yf_egistrationhouse_huxing_tv);
		loucenEt = (EditText)findViewById(R.id.yf_djhouse_loucen_et);
		loucenEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		totalloucenEt = (EditText)findViewById(R.id.yf_djhouse_totalloucen_et);
		totalloucenEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		totalloucenEt.setSelection(0);
		buildingnumberEt = (EditText)findViewById(R.id.yf_djhouse_buildingnumber_et);
		buildingnumberEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		unitnumberEt = (EditText)findViewById(R.id.yf_djhouse_unitnumber_et);
		unitnumberEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		floornumberEt = (EditText)findViewById(R.id.yf_djhouse_floornumber_et);
		floornumberEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		roomnumberEt = (EditText)findViewById(R.id.yf_djhouse_roomnumber_et);
		roomnumberEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		nextBtn = (Button)findViewById(R.id.yf_egistrationhouse_next_btn);
	}
	
	/**
	 * Every clickable row and the next button go to onClick.
	 */
	private void setListener(){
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
	protected void onResume() {
		super.onResume();
		if(StringUtils.isEmpty(district) || StringUtils.isEmpty(hotArea)){
			quyuTv.setText("请选择");
		}else{
			if("该分类无内容".equals(district)){
				quyuTv.setText(city);
			}else if("该分类无内容".equals(hotArea)){
				quyuTv.setText(city+"-"+district);
			}else{
				quyuTv.setText(city+"-"+district+"-"+hotArea);
			}
		}
		
		// The init database maps the city name to a spelling. That spelling names the per-city
		// file, for example a spelling "xyz" gives "sqlite-xyz.db".
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String citySpell = CitySelectDao.getSpellByCityName(db, city);
		db.close();
		// If no spelling is found, xiaoquDbPath and hasXiaoquDbFlag keep their earlier values.
		if(StringUtils.isNotEmpty(citySpell)){
			if(isFileExist(getFilesDir() + "/sqlite-" + citySpell + ".db")){
				xiaoquDbPath = getFilesDir() + "/sqlite-" + citySpell + ".db";
				hasXiaoquDbFlag = true;
			}else{
				xiaoquDbPath = "";
				hasXiaoquDbFlag = false;
			}
		}
		
		xiaoquEt.clearFocus();

		// A new adapter is built on every resume while the city file exists. A threshold of 1
		// starts suggestions after one typed character.
		if (hasXiaoquDbFlag) {
			cursorAdapter = new XiaoquAutoCompleteAdapter(this,  
	                R.layout.yf_autocomplete_item, null, "NAME",  
	                R.id.yf_email_item_tv, xiaoquDbPath,handler,"egistrationhouseUpdate");  
			xiaoquEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
			xiaoquEt.setThreshold(1);
			xiaoquEt.setAdapter(cursorAdapter);
		}
		
		
		// An empty selection is shown as the placeholder. The placeholder is also stored back into
		// the field, so later checks see "请选择" instead of an empty string.
		if (StringUtils.isEmpty(houseType)) {
			houseType = "请选择";
		}
		useTv.setText(houseType);
		
		if (StringUtils.isEmpty(buildType)) {
			buildType = "请选择";
		}
		fangxingTv.setText(buildType);
		
		if (StringUtils.isEmpty(decoration)) {
			decoration = "请选择";
		}
		renovationTv.setText(decoration);
		
		if (StringUtils.isEmpty(years)) {
			years = "请选择";
		}
		yearsTv.setText(years);
		
		if (StringUtils.isEmpty(orientation)) {
			orientation = "请选择";
		}
		orientationTv.setText(orientation);
		
		// The row shows when any of the three values is set. For example "2","1","1" shows
		// "二居室-一厅-一卫".
		if(!StringUtils.isEmpty(rooms)|| !StringUtils.isEmpty(lobby) || !StringUtils.isEmpty(toilet)){
			huxingTv.setText(roomsTypes.get(rooms)+"-"+ lobbysTypes.get(lobby)+"-"+ toiletTypes.get(toilet));
		}else{
			huxingTv.setText("请选择");
		}
		
		if(tabsTempList == null || tabsTempList.size() == 0){
			labelTv.setText("请选择");
		}else{
			String tabsStr = "";
			if(tabsTempList.size()==1){
				tabsStr = tabsTempList.get(tabsTempList.size()-1);
				labelTv.setText(tabsStr);
			}else{
				for (int i = 0; i < tabsTempList.size()-1; i++) {
					tabsStr = tabsStr + tabsTempList.get(i)+"、";
				}
				tabsStr = tabsStr + tabsTempList.get(tabsTempList.size()-1);
				
				labelTv.setText(tabsStr);
			}
		}
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.yf_egistrationhouse_quyu_rl:
			intent = new Intent(EgistrationhouseUpdateActivity1.this, AreaSwitchInCooperationActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
			intent.putExtra("city",city);
			intent.putExtra("district",district);
			intent.putExtra("hotArea",hotArea);
			startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_use_rl:
			intent = new Intent(EgistrationhouseUpdateActivity1.this, HousePurposesSelectActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
			intent.putExtra("houseType",houseType);
			startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_fangxing_rl:
			intent = new Intent(EgistrationhouseUpdateActivity1.this, BuildTypesSelectActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
			intent.putExtra("buildType",buildType);
			startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_renovation_rl:
			intent = new Intent(EgistrationhouseUpdateActivity1.this, DecorationSelectActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
			intent.putExtra("decoration",decoration);
			startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_years_rl:
			intent = new Intent(EgistrationhouseUpdateActivity1.this, YearsActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
			intent.putExtra("year",years);
			startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_orientation_rl:
			intent = new Intent(EgistrationhouseUpdateActivity1.this, OrientationSelectActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
			intent.putExtra("orientation",orientation);
			startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_label_rl:
			showLabelSelectDialog();
			break;
		// Unlike the other pickers, no current layout value is passed here.
		case R.id.yf_egistrationhouse_huxing_rl:
			intent = new Intent(EgistrationhouseUpdateActivity1.this, HuxingActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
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
	 * Checks run in a fixed order: estate name, region, use, build type, year, decoration, price,
	 * area, layout and floors. The first failure shows a dialog and stops. Orientation and tags
	 * are not checked. The locals price, square, loucen and totalloucen hide the fields of the
	 * same names, so the loaded values stay as they were.
	 */
	private void PublishParameters() {
		
		if(StringUtils.isEmpty(xiaoquEt.getText().toString().trim())){
			PromptManager.showErrorDialog(EgistrationhouseUpdateActivity1.this, "请输入小区!", false);
		}else if(StringUtils.isEmpty(quyuTv.getText().toString().trim())|| "请选择".equals(quyuTv.getText().toString().trim())){
			PromptManager.showErrorDialog(EgistrationhouseUpdateActivity1.this, "请选择区域!", false);
		}else if(StringUtils.isEmpty(useTv.getText().toString().trim()) || "请选择".equals(useTv.getText().toString().trim())){
			PromptManager.showErrorDialog(EgistrationhouseUpdateActivity1.this, "请选择用途!", false);
		}else if(StringUtils.isEmpty(fangxingTv.getText().toString().trim()) || "请选择".equals(fangxingTv.getText().toString().trim())){
			PromptManager.showErrorDialog(EgistrationhouseUpdateActivity1.this, "请选择房型!", false);
		}else if(StringUtils.isEmpty(yearsTv.getText().toString().trim())|| "请选择".equals(yearsTv.getText().toString().trim())){
			PromptManager.showErrorDialog(EgistrationhouseUpdateActivity1.this, "请选择年代!", false);
		}else if(StringUtils.isEmpty(renovationTv.getText().toString().trim())|| "请选择".equals(renovationTv.getText().toString().trim())){
			PromptManager.showErrorDialog(EgistrationhouseUpdateActivity1.this, "请选择装修类型!", false);
		}
		else{
			String price = priceEt.getText().toString().trim();
			if(StringUtils.isEmpty(price)){
				PromptManager.showErrorDialog(EgistrationhouseUpdateActivity1.this, "售价不能为空", false);
			}else{
				String square = squareEt.getText().toString().trim();
				if(StringUtils.isEmpty(square)){
					PromptManager.showErrorDialog(EgistrationhouseUpdateActivity1.this, "面积不能为空", false);
				}else if(StringUtils.isEmpty(rooms)){
					PromptManager.showErrorDialog(EgistrationhouseUpdateActivity1.this, "请完善户型", false);
				}else{
					String loucen = loucenEt.getText().toString().trim();
					String totalloucen = totalloucenEt.getText().toString().trim();
					if(StringUtils.isEmpty(loucen) || StringUtils.isEmpty(totalloucen)){
						PromptManager.showErrorDialog(EgistrationhouseUpdateActivity1.this, "请完善楼层", false);
					}else if(Integer.valueOf(loucen)>Integer.valueOf(totalloucen)){
						PromptManager.showErrorDialog(EgistrationhouseUpdateActivity1.this, "楼层数不能大于总楼层数", false);
					}else{
						// The estate id is looked up again from the typed name, so typed edits
						// take effect. It is null when no city database is available.
						xiaoquId = queryXiqoquId(xiaoquEt.getText().toString().trim());
						
						Intent intent = new Intent(
								EgistrationhouseUpdateActivity1.this,
								EgistrationhouseUpdateSecondActivity.class);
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
						// Uses startActivityForResult so that a RESULT_TO_SECOND_FLAG reply can
						// close this screen too.
						startActivityForResult(intent, REQUEST_TO_SECOND_FLAG);
					}
				}
			}
		}
	}
	
	/**
	 * Returns null without opening anything when there is no path. Otherwise it opens the city
	 * database, looks up the id by exact name and closes the database before returning.
	 */
	private String queryXiqoquId(String xiaoqu){
		if(StringUtils.isEmpty(xiaoquDbPath)){
			return null;
		}
		SQLiteDatabase xiaoquDb = SQLiteDatabase.openDatabase(xiaoquDbPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String id = XiaoquSelectDao.getXiaoquId(xiaoquDb, xiaoqu);
		xiaoquDb.close();
		return id;
	}
	
	/**
	 * The dialog gets the live tag list and the handler, so changes it makes to the list appear
	 * when it posts an update message.
	 */
	private void showLabelSelectDialog() {
		labelSelectEgistrationhouseDialog = new LabelSelectEgistrationhouseDialog(
				EgistrationhouseUpdateActivity1.this, tabsTempList, "EgistrationhouseUpdateActivity",handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_TO_SECOND_FLAG:
			setResult(RESULT_TO_SECOND_FLAG);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Routes to finish so the shared state is cleared.
	 */
	public void back(View view){
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } 
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		new MyHttpTask<Object>(MainApplication.applicationContext){

			@Override
			protected Object doInBackground(Object... params) {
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
	 * Only checks that the path exists, so a directory with that name also passes.
	 */
	private boolean isFileExist(String fileName){
        File file = new File(fileName);
        return file.exists();
    }

	/**
	 * The public setters only store the value. The rows show the change on the next onResume.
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

	public MemberSale getMemberSale() {
		return memberSale;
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
	
	public String getMemberSaleId() {
		return memberSaleId;
	}
	
	public String getYears() {
		return years;
	}
	
	public void setYears(String years) {
		this.years = years;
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

	/**
	 * Returns the static map itself, so a caller's changes affect every instance.
	 */
	public static Map<String, String> getHouseTypes() {
		return houseTypes;
	}

	public static Map<String, String> getBuildTypes() {
		return buildTypes;
	}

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
