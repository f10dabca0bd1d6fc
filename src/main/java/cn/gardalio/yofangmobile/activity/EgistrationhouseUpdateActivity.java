/*
 * Shows a form for editing an existing sale listing. onCreate builds the views and listeners, then
 * getData fetches the listing by the memberSaleId intent extra, and setupView copies it into
 * string fields that onResume renders, using "请选择" for anything unset. Picker screens are started
 * without asking for a result; onResume re-renders whatever the fields then hold, and the public
 * setters can change them. The next button validates the form and passes the typed values to
 * EgistrationhouseUpdateSecondActivity. Images and tags sit in lists shared through static
 * members, and finish clears them along with the upload counters.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.MemberSale;
import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.XiaoQuInfoAdapter;
import cn.gardalio.yofangmobile.adapter.XiaoquAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CitySelectDao;
import cn.gardalio.yofangmobile.db.dao.XiaoquSelectDao;
import cn.gardalio.yofangmobile.dialog.ErrorDialog;
import cn.gardalio.yofangmobile.dialog.LabelSelectEgistrationhouseDialog;
import cn.gardalio.yofangmobile.dialog.UploadImgDialog;
import cn.gardalio.yofangmobile.domain.CooperationImage;
import cn.gardalio.yofangmobile.domain.XiaoQuInfo;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.engine.XiaoquEngineImpl;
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

public class EgistrationhouseUpdateActivity extends Activity implements View.OnClickListener {
	/**
	 * Message code the label dialog's handler reacts to by redrawing the area and tag labels.
	 */
	public static final int HANDLE_TYPE_UPDATE_UI = 1;
	/**
	 * Request code for the second step; onActivityResult looks only at the result code, so this
	 * value is never checked.
	 */
	public static final int REQUEST_TO_SECOND_FLAG = 100;
	/**
	 * Result code from the second step that makes this screen pass the same code to its caller and
	 * close.
	 */
	public static final int RESULT_TO_SECOND_FLAG = 101;

	/**
	 * Image records for the loaded listing, kept at the same index as their small URLs in
	 * imageList. Both lists are static so that other classes can reach them without this instance.
	 * They are recreated in initData and cleared in finish.
	 */
	public static List<CooperationImage> imageBeanList;
	public static List<String> imageList;
	public static EgistrationhouseUpdateActivity instance = null;

	/**
	 * Maps a house-use label to its numeric code, filled in the static block. It is the inverse of
	 * the switch in setupView.
	 */
	private static Map<String, String> houseTypes = new HashMap<String, String>();
	private static Map<String, String> buildTypes = new HashMap<String, String>();

	/**
	 * The rooms, lobbys and toilet maps turn a digit string into the label shown in huxingTv.
	 */
	private static Map<String, String> roomsTypes = new HashMap<String, String>();
	private static Map<String, String> lobbysTypes = new HashMap<String, String>();
	private static Map<String, String> toiletTypes = new HashMap<String, String>();

	/**
	 * Shared counters that finish resets to zero; nothing on this screen changes them otherwise.
	 */
	public static int uploadNum = 0;
	public static int existImageNum = 0;

	private SQLiteDatabase db;

	private RelativeLayout xiaoquRl;
	private EditText priceEt;
	private TextView orientationTv;
	private Button nextBtn;
	private RelativeLayout orientationRl;
	private EditText squareEt;
	private EditText loucenEt;
	private EditText totalloucenEt;
	private RelativeLayout quyuRl;
	private TextView quyuTv;
	private RelativeLayout useRl;
	private TextView useTv;
	private RelativeLayout fangxingRl;
	private TextView fangxingTv;
	private RelativeLayout renovarionRl;
	private TextView renovationTv;
	private ArrayAdapter<String> adapterDecoration;
	private RelativeLayout yearsRl;
	private TextView yearsTv;
	private RelativeLayout labelRl;
	private TextView labelTv;
	private EditText buildingnumberEt;
	private EditText unitnumberEt;
	private EditText floornumberEt;
	private EditText roomnumberEt;
	private AutoCompleteTextView xiaoquEt;

	/**
	 * Server id of the chosen xiaoqu. It is nulled whenever the typed name stops matching the
	 * loaded one, and it can be filled again by a picked suggestion or by the local database
	 * lookup in PublishParameters.
	 */
	private String xiaoquId;
	private String xiaoqu;
	private String houseType;
	private String buildType;
	private String decoration;
	private String orientation;
	private String rooms;
	private String lobby;
	private String toilet;

	public MemberSale memberSale;
	private XiaoQuInfoAdapter xiaoquAdapter;
	private XiaoquAutoCompleteAdapter cursorAdapter;
	private Intent intent;
	private String city;
	private String district;
	private String hotArea;
	
	private RelativeLayout huxingRl;
	private TextView huxingTv;

	private UploadImgDialog dialog;

	private LabelSelectEgistrationhouseDialog labelSelectEgistrationhouseDialog;

	public FileUtils fileUtils;
	
	/**
	 * Path of the per-city xiaoqu database. onResume sets it and hasXiaoquDbFlag together, and
	 * queryXiqoquId uses it only while the flag is true.
	 */
	private String xiaoquDbPath;
	private boolean hasXiaoquDbFlag = false;

	private int errorCode;
	private String errorMessage;

	/**
	 * Runs on the main thread, so it can touch views directly. It is handed to the label dialog in
	 * showLabelSelectDialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Repeats the area and tag rendering from onResume, so labels picked in the dialog appear
		// without a lifecycle call.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLE_TYPE_UPDATE_UI:
				// Both district and hotArea must be non-empty, or the placeholder is shown. The
				// "该分类无内容" marker trims the text: district marked gives "city", hotArea marked
				// gives "city-district", neither gives "city-district-hotArea".
				if (!StringUtils.isEmpty(district) && !StringUtils.isEmpty(hotArea)) {
					if ("该分类无内容".equals(district)) {
						quyuTv.setText(city);
					} else if ("该分类无内容".equals(hotArea)) {
						quyuTv.setText(city + "-" + district);
					} else {
						quyuTv.setText(city + "-" + district + "-" + hotArea);
					}
				} else {
					quyuTv.setText("请选择");
				}
				String tabsStr = "";
				// Joins the tags with "、", for example ["a","b","c"] becomes "a、b、c". A single tag
				// is shown as it is.
				if (tabsTempList != null && tabsTempList.size() != 0) {
					if (tabsTempList.size() == 1) {
						tabsStr = tabsTempList.get(tabsTempList.size() - 1);
					} else {
						for (int i = 0; i < tabsTempList.size() - 1; i++) {
							tabsStr = tabsStr + tabsTempList.get(i) + "、";
						}
						tabsStr = tabsStr + tabsTempList.get(tabsTempList.size() - 1);
					}
					labelTv.setText(tabsStr);
				} else {
					labelTv.setText("请选择");
				}
				break;

			default:
				break;
			}
		};
	};
	
	private String renovation = null;
	private boolean isSelectRenovation = true;
	private boolean isSelectDecoration = true;
	
	/**
	 * The order matters. initData creates the static lists and reads memberSaleId before getData
	 * needs them, and initView must find the views before setListener attaches to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_egistrationhouse_update_publish);
		MainApplication.getInstance().addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initData();
		initView();
		setListener();
		getData();
	}

	/**
	 * Loads the listing on a background task behind a progress dialog. Until the task returns,
	 * onResume shows the placeholders and the app's default city from initData.
	 */
	private void getData() {
		PromptManager.showProgressDialog(EgistrationhouseUpdateActivity.this, "请稍后...");

		new MyHttpTask<Object>(EgistrationhouseUpdateActivity.this) {
			private OwnerhouseEngineImpl own;

			@Override
			protected Object doInBackground(Object... objs) {
				own = new OwnerhouseEngineImpl();

				Map<String, String> requestDataMap = new HashMap<String, String>();
				// memberSaleId comes from the launching intent; see initData.
				requestDataMap.put("memberSaleId", memberSaleId);
				requestDataMap.put("userId", MainApplication.getInstance().getUserName());
				requestDataMap.put("version", CommonUtils.getAppVersion(EgistrationhouseUpdateActivity.this));
				requestDataMap.put("device", "1");
				own.requestMyInfo300(requestDataMap, EgistrationhouseUpdateActivity.this);

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();

				// An error code of 1 counts as success. Any other code, or success with no
				// MemberSale, shows a dialog whose confirm button closes this screen.
				if (own.getErrorCode() != 1) {
					PromptManager.showErrorDialog(EgistrationhouseUpdateActivity.this, own.getErrorMessage(), new ErrorDialog.OnClickConfirmCallBack() {

						@Override
						public void onClickCallBack() {
							finish();
						}
					}, false);
				} else {
					if (own.getMemberSale() == null) {
						PromptManager.showErrorDialog(EgistrationhouseUpdateActivity.this, "未获取到相关数据", new ErrorDialog.OnClickConfirmCallBack() {

							@Override
							public void onClickCallBack() {
								finish();
							}
						}, false);
					} else {
						// setupView must run before the edit texts are filled, because it sets
						// xiaoqu, price and the other strings they read.
						memberSale = own.getMemberSale();

						setupView();

						if (StringUtils.isEmpty(xiaoqu)) {
							xiaoqu = "";
						}

						// The text watcher runs synchronously here. Because the text equals
						// xiaoqu, it keeps the loaded xiaoquId, and it still starts one suggestion
						// request.
						xiaoquEt.setText(xiaoqu);
						xiaoquEt.setSelection(xiaoquEt.getText().length());

						xiaoquEt.clearFocus();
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
	 * Defaults of "" let the getters and setText calls work before the listing arrives. After
	 * loading they hold the server values, not what the user has since typed.
	 */
	private String memberSaleId;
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
	 * Copies the MemberSale into the screen's string fields, turning codes and numbers into
	 * display strings. It then calls onResume directly to redraw the labels and recheck the
	 * per-city database for the loaded city.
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

		// Codes 1 to 11 match the values in houseTypes, for example 3 gives "普通住宅". Any other code
		// leaves the placeholder, so PublishParameters will ask for the use again.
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
		
		// eraInt 0 means no year. Otherwise the year text gets the "年" suffix, for example era
		// 2005 gives "2005年".
		years = (memberSale.getEraInt() == 0) ? "请选择" : memberSale.getEra() + "年";

		if (StringUtils.isEmpty(memberSale.getChaoxiang())) {
			orientation = "请选择";
		} else {
			orientation = memberSale.getChaoxiang();
		}

		// Numbers become strings by concatenation, for example a price of 120 gives "120".
		price = memberSale.getPrice() + "";
		square = memberSale.getSquare() + "";

		loucen = memberSale.getLoucen() + "";
		totalloucen = memberSale.getTotalLoucen() + "";
		// Only the building number is checked for null. The other numbers are appended to ""
		// directly.
		buildingnumber = (memberSale.getBuildingNumber() == null) ? "" : memberSale.getBuildingNumber();
		unitnumber = memberSale.getUnitNumber() + "";
		floornumber = memberSale.getFloorNumber() + "";
		roomnumber = memberSale.getRoomNumber() + "";

		List<Map<String, String>> images = memberSale.getImages();

		if (images != null) {

			for (Map<String, String> imageMap : images) {

				// Each image map is turned into a CooperationImage by writing it to JSON and
				// parsing it back. Its smallUrl is appended to imageList in the same pass, which
				// keeps the two lists aligned. The lists are appended to, not replaced.
				imageBeanList.add(JSON.parseObject(JSON.toJSONString(imageMap), CooperationImage.class));
				imageList.add(imageMap.get("smallUrl"));
			}
		}

		rooms = memberSale.getRooms() + "";
		lobby = memberSale.getLobby() + "";
		toilet = memberSale.getToilet() + "";

		// Server tags replace the current tags only when the listing has a tag list.
		if (memberSale.getTags() != null) {
			tabsTempList.clear();
			tabsTempList.addAll(memberSale.getTags());
		}

		onResume();
	}

	/**
	 * Redraws every label from the fields. It runs on each return from a picker screen, after
	 * setupView, and after a suggestion is picked.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!StringUtils.isEmpty(district) && !StringUtils.isEmpty(hotArea)) {
			if ("该分类无内容".equals(district)) {
				quyuTv.setText(city);
			} else if ("该分类无内容".equals(hotArea)) {
				quyuTv.setText(city + "-" + district);
			} else {
				quyuTv.setText(city + "-" + district + "-" + hotArea);
			}
		} else {
			quyuTv.setText("请选择");
		}
		
		// Looks up the city's spell in the bundled init database. It is opened and closed on each
		// call, so no handle stays open between calls.
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db", null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String citySpell=	CitySelectDao.getSpellByCityName(db, city);
		db.close();
		// When no spell is found, xiaoquDbPath is cleared and hasXiaoquDbFlag is false.
		if(StringUtils.isNotEmpty(citySpell)){
			// The per-city xiaoqu file counts only if it exists on disk, for example
			// files/sqlite-<spell>.db.
			if(isFileExist(getFilesDir() + "/sqlite-"+citySpell+".db")){
				xiaoquDbPath=getFilesDir() + "/sqlite-"+citySpell+".db";
				hasXiaoquDbFlag=true;
			}else{
				xiaoquDbPath="";
				hasXiaoquDbFlag=false;
			}
		}else{
			xiaoquDbPath="";
			hasXiaoquDbFlag=false;
		}
		
		xiaoquEt.clearFocus();
		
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
		
		// The placeholder appears only if all three parts are empty. Otherwise each part is looked
		// up in its map, for example rooms "3", lobby "2" and toilet "1" give "三居室-二厅-一卫".
		if (StringUtils.isEmpty(rooms)&&StringUtils.isEmpty(lobby)&&StringUtils.isEmpty(toilet)) {
			huxingTv.setText("请选择");
		}else {
			huxingTv.setText(roomsTypes.get(rooms)+"-"+lobbysTypes.get(lobby)+"-"+toiletTypes.get(toilet));
		}

		String tabsStr = "";
		if (tabsTempList != null && tabsTempList.size() != 0) {
			if (tabsTempList.size() == 1) {
				tabsStr = tabsTempList.get(tabsTempList.size() - 1);
			} else {
				for (int i = 0; i < tabsTempList.size() - 1; i++) {
					tabsStr = tabsStr + tabsTempList.get(i) + "、";
				}
				tabsStr = tabsStr + tabsTempList.get(tabsTempList.size() - 1);
			}
			labelTv.setText(tabsStr);
		} else {
			labelTv.setText("请选择");
		}

	}

	// 初始化数据的方法
	private void initData() {
		// The image lists are recreated here, so a new instance starts with empty shared lists.
		// instance points to this activity for code that reaches it statically.
		fileUtils = new FileUtils(this);
		imageList = Collections.synchronizedList(new ArrayList<String>());
		imageBeanList = Collections.synchronizedList(new ArrayList<CooperationImage>());
		memberSaleId = getIntent().getStringExtra("memberSaleId");
		instance = this;
		// Starting city for onResume before the listing loads. setupView later replaces it with
		// the listing's city.
		city = CommonUtils.appCity(getBaseContext());
	}

	// 初始化view的方法
	private void initView() {
		xiaoquRl = (RelativeLayout) findViewById(R.id.yf_egistrationhouse_xiaoqu_rl);
		xiaoquEt = (AutoCompleteTextView) findViewById(R.id.yf_egistrationhouse_xiaoqu_et);
		xiaoquEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});  //限制输入长度为30
		xiaoquEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
		// Suggestions start after one typed character; the watcher requests them on every change.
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
		priceEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});  //限制输入长度为10
		squareEt = (EditText) findViewById(R.id.yf_djhouse_square_et);
		squareEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});  //限制输入长度为8
		huxingRl = (RelativeLayout) findViewById(R.id.yf_egistrationhouse_huxing_rl);
		huxingTv = (TextView) findViewById(R.id.yf_egistrationhouse_huxing_tv);
		loucenEt = (EditText) findViewById(R.id.yf_djhouse_loucen_et);
		loucenEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});  //限制输入长度为3
		totalloucenEt = (EditText) findViewById(R.id.yf_djhouse_totalloucen_et);
		totalloucenEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});  //限制输入长度为3
		// The length filters below cap the characters typed but do not check that the text is
		// numeric.
		totalloucenEt.setSelection(0);
		buildingnumberEt = (EditText) findViewById(R.id.yf_djhouse_buildingnumber_et);
		buildingnumberEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});  //限制输入长度为8
		unitnumberEt = (EditText) findViewById(R.id.yf_djhouse_unitnumber_et);
		unitnumberEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});  //限制输入长度为8
		floornumberEt = (EditText) findViewById(R.id.yf_djhouse_floornumber_et);
		floornumberEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});  //限制输入长度为8
		roomnumberEt = (EditText) findViewById(R.id.yf_djhouse_roomnumber_et);
		roomnumberEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});  //限制输入长度为8
		nextBtn = (Button) findViewById(R.id.yf_egistrationhouse_next_btn);
	}

	// 添加设置监听的方法
	private void setListener() {
		// Each text change starts a new suggestion request with a limit of five. Whichever
		// response arrives next replaces the adapter.
		xiaoquEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// A name that differs from the loaded one invalidates the stored id, so a stale id
				// is never sent with a new name.
				if (!s.toString().trim().equals(xiaoqu)) {
					xiaoquId = null;
				}
				new MyHttpTask<Object>(EgistrationhouseUpdateActivity.this) {
					private XiaoquEngineImpl xiaoquEngineImpl;

					@Override
					protected Object doInBackground(Object... params) {
						xiaoquEngineImpl = new XiaoquEngineImpl();
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("city", city);
						requestDataMap.put("userId", MainApplication.getInstance().getUserName());
						requestDataMap.put("key", s.toString().trim());
						requestDataMap.put("limit", "5");
						requestDataMap.put("device", "1");
						requestDataMap.put("version", CommonUtils.getAppVersion(EgistrationhouseUpdateActivity.this));
						xiaoquEngineImpl.requestXiaoqu(requestDataMap, EgistrationhouseUpdateActivity.this);

						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// Only a successful, non-null response rebuilds the adapter. Failures
						// leave the previous suggestions in place.
						if (xiaoquEngineImpl.getErrorCode() == 1) {
							List<XiaoQuInfo> xiaoquListTemp = xiaoquEngineImpl.getXiaoquList();
							if (xiaoquListTemp != null) {
								xiaoquAdapter = new XiaoQuInfoAdapter(EgistrationhouseUpdateActivity.this, R.layout.yf_autocomplete_item, xiaoquListTemp);
								xiaoquEt.setAdapter(xiaoquAdapter);
								xiaoquAdapter.notifyDataSetChanged();
								xiaoquAdapter.notifyDataSetInvalidated();
							}
						}
					}
				}.execute();
			}
		});

		// Picking a suggestion takes the district and hot area from that xiaoqu, but the city
		// stays the same.
		xiaoquEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				XiaoQuInfo info = xiaoquAdapter.getItem(position);

				district = info.getDistrict();
				hotArea = info.getHotArea();

				// setText fires the watcher, which nulls xiaoquId, so the id must be assigned
				// after this call and not before.
				xiaoquEt.setText(info.getXiaoqu().toString().trim());
				xiaoquEt.setSelection(xiaoquEt.getText().length());
				xiaoquId = info.get_id();

				// Called directly so that the new district and hot area appear at once.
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


	/**
	 * Picker screens get "from" set to "egistrationhouseUpdate" and, except the house layout one,
	 * the current value. None is started for a result, so onResume shows whatever the fields hold
	 * when this screen returns.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.yf_egistrationhouse_quyu_rl:
			intent = new Intent(EgistrationhouseUpdateActivity.this, AreaSwitchInCooperationActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
			intent.putExtra("city", city);
			intent.putExtra("district", district);
			intent.putExtra("hotArea", hotArea);
			startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_use_rl:
			intent = new Intent(EgistrationhouseUpdateActivity.this, HousePurposesSelectActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
			intent.putExtra("houseType", houseType);
			startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_fangxing_rl:
			intent = new Intent(EgistrationhouseUpdateActivity.this, BuildTypesSelectActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
			intent.putExtra("buildType", buildType);
			startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_renovation_rl:
			intent = new Intent(EgistrationhouseUpdateActivity.this, DecorationSelectActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
			intent.putExtra("decoration", decoration);
			startActivity(intent);
			break;
			
		case R.id.yf_egistrationhouse_years_rl:
			intent = new Intent(EgistrationhouseUpdateActivity.this, YearsActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
			intent.putExtra("year", years);
			startActivity(intent);
			break;
			
		case R.id.yf_egistrationhouse_orientation_rl:
			intent = new Intent(EgistrationhouseUpdateActivity.this, OrientationSelectActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
			intent.putExtra("orientation", orientation);
			startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_label_rl:
			showLabelSelectDialog();
			break;
		case R.id.yf_egistrationhouse_huxing_rl:
			intent = new Intent(EgistrationhouseUpdateActivity.this, HuxingActivity.class);
			intent.putExtra("from", "egistrationhouseUpdate");
			startActivity(intent);
			break;
		// The next button runs validation; the second step opens only if every check passes.
		case R.id.yf_egistrationhouse_next_btn:
			PublishParameters();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: name, area, use, layout type,
	 * year, decoration, then price, area size, rooms and floors. The labels are checked by their
	 * shown text, so a value still showing "请选择" counts as missing.
	 */
	private void PublishParameters() {
		if (StringUtils.isEmpty(xiaoquEt.getText().toString().trim())) {
			PromptManager.showErrorDialog(EgistrationhouseUpdateActivity.this, "请输入小区!", false);
		} else if (StringUtils.isEmpty(quyuTv.getText().toString().trim()) || "请选择".equals(quyuTv.getText().toString().trim())) {
			PromptManager.showErrorDialog(EgistrationhouseUpdateActivity.this, "请选择区域!", false);
		} else if (StringUtils.isEmpty(useTv.getText().toString().trim()) || "请选择".equals(useTv.getText().toString().trim())) {
			PromptManager.showErrorDialog(EgistrationhouseUpdateActivity.this, "请选择用途!", false);
		} else if (StringUtils.isEmpty(fangxingTv.getText().toString().trim()) || "请选择".equals(fangxingTv.getText().toString().trim())) {
			PromptManager.showErrorDialog(EgistrationhouseUpdateActivity.this, "请选择房型!", false);
		} else if (StringUtils.isEmpty(yearsTv.getText().toString().trim()) || "请选择".equals(yearsTv.getText().toString().trim())) {
			PromptManager.showErrorDialog(EgistrationhouseUpdateActivity.this, "请选择年代!", false);
		}else if (StringUtils.isEmpty(renovationTv.getText().toString().trim()) || "请选择".equals(renovationTv.getText().toString().trim())) {
			PromptManager.showErrorDialog(EgistrationhouseUpdateActivity.this, "请选择装修类型!", false);
		}else {
			String price=priceEt.getText().toString().trim();
			if(StringUtils.isEmpty(price)){
				PromptManager.showErrorDialog(EgistrationhouseUpdateActivity.this, "售价不能为空", false);
			}else{
				String square=squareEt.getText().toString().trim();
				if(StringUtils.isEmpty(square)){
					PromptManager.showErrorDialog(EgistrationhouseUpdateActivity.this, "面积不能为空", false);
				}else if(StringUtils.isEmpty(rooms)){
					PromptManager.showErrorDialog(EgistrationhouseUpdateActivity.this, "请完善户型", false);
				}else{
					String loucen=loucenEt.getText().toString().trim();
					String totalloucen=totalloucenEt.getText().toString().trim();
					if(StringUtils.isEmpty(loucen)||StringUtils.isEmpty(totalloucen)){
						PromptManager.showErrorDialog(EgistrationhouseUpdateActivity.this, "请完善楼层", false);
					}else{
						// The floor may equal the total. For example, floor 12 of 6 shows an
						// error, while 6 of 6 passes.
						if(Integer.valueOf(loucen)>Integer.valueOf(totalloucen)){
							PromptManager.showErrorDialog(EgistrationhouseUpdateActivity.this, "楼层数不能大于总楼层数", false);
						}else{
							// the local xiaoqu database is only available when it was downloaded for this city
							if(StringUtils.isEmpty(xiaoquId) && hasXiaoquDbFlag){
								// Used only when no id from the server or a picked suggestion
								// matches the typed name. It is then looked up in the per-city file.
								xiaoquId=queryXiqoquId(xiaoquEt.getText().toString().trim());
							}
							
							// Only the typed text and xiaoquId go into the intent. The picked
							// categories, area, tags and images stay in this activity's fields and
							// static lists.
							Intent intent=new Intent(EgistrationhouseUpdateActivity.this,EgistrationhouseUpdateSecondActivity.class);
							intent.putExtra("xiaoqu", xiaoquEt.getText().toString().trim());
							intent.putExtra("xiaoquId", xiaoquId);
							intent.putExtra("price", priceEt.getText().toString().trim());
							intent.putExtra("square", squareEt.getText().toString().trim());
							intent.putExtra("loucen", loucenEt.getText().toString().trim());
							intent.putExtra("totalLoucen", totalloucenEt.getText().toString().trim());
							intent.putExtra("buildingnumber", buildingnumberEt.getText().toString().trim());
							intent.putExtra("unitnumber", unitnumberEt.getText().toString().trim());
							intent.putExtra("floornumber",floornumberEt.getText().toString().trim());
							intent.putExtra("roomnumber", roomnumberEt.getText().toString().trim());
							
							startActivityForResult(intent,REQUEST_TO_SECOND_FLAG);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Looks up an id by xiaoqu name in the per-city database and closes it before returning.
	 * xiaoquDbPath must point to an existing file, which the hasXiaoquDbFlag check in the caller
	 * ensures.
	 */
	private String queryXiqoquId(String xiaoqu) {
		SQLiteDatabase xiaoquDb=SQLiteDatabase.openDatabase(xiaoquDbPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String id = XiaoquSelectDao.getXiaoquId(xiaoquDb, xiaoqu);
		xiaoquDb.close();
		return id;
	}

	/**
	 * The dialog gets the live tabsTempList and the handler, so its edits change this list
	 * directly and it can ask for a redraw through HANDLE_TYPE_UPDATE_UI.
	 */
	private void showLabelSelectDialog() {

		labelSelectEgistrationhouseDialog = new LabelSelectEgistrationhouseDialog(EgistrationhouseUpdateActivity.this, tabsTempList, "EgistrationhouseUpdateActivity", handler);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any request code passes through. Only RESULT_TO_SECOND_FLAG closes this screen, after
		// setting the same result for the caller.
		switch (resultCode) {
		case RESULT_TO_SECOND_FLAG:
			setResult(RESULT_TO_SECOND_FLAG);
			finish();
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Created with the instance, before onCreate, so setupView and the dialog can use it at any
	 * time.
	 */
	public List<String> tabsTempList = new ArrayList<String>();

	/**
	 * Every exit path goes through here. It removes this activity from the application's list and
	 * clears the shared tags, image lists and counters so the next screen starts empty.
	 */
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		// The application context is used because the temporary image folder is deleted in the
		// background after this activity has gone.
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
	 * Reports only whether the path exists; it does not check that the file can be read.
	 */
	private boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	static {
		// Labels map to the same codes that setupView decodes, for example "公寓" maps to "4".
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
		
		// Rooms cover 1 to 9, while lobbies and toilets cover 0 to 9. A digit string outside these
		// ranges has no entry.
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
	 * Updates the stored use label; onResume shows it the next time it runs.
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
	
	/**
	 * These lists are only stored and returned; nothing on this screen reads them.
	 */
	private List<String> decorationListItems = new ArrayList<String>();
	
	public List<String> getDecorationListItems() {
		return decorationListItems;
	}

	public void setDecorationListItems(List<String> decorationListItems) {
		this.decorationListItems = decorationListItems;
	}

	private ArrayAdapter<String> renovationAdapter, adapterRenovation;
	private ArrayAdapter<String> decorationAdapter;

	private List<String> orientationListItems = new ArrayList<String>();
	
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
	
	/**
	 * Null until getData has loaded the listing.
	 */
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


	/**
	 * Returns the live view, so changes made through it appear on screen directly.
	 */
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
	 * Returns the shared static map itself, not a copy, so a change made through it affects every
	 * user.
	 */
	public static Map<String, String> getHouseTypes() {
		return houseTypes;
	}
	
	public static Map<String, String> getBuildTypes() {
		return buildTypes;
	}

	/**
	 * Must be a digit string that is a key in roomsTypes, or the house layout text will not show a
	 * label for it.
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

	/**
	 * Holds the string set by setupView or setRooms; PublishParameters treats an empty value as an
	 * incomplete house layout.
	 */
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
