/*
 * Runs the first step of a two-step form for registering a house: the user enters a xiaoqu name,
 * price, square, loucen and numbering, and picks quyu, use, fangxing, decoration, year,
 * orientation, huxing and labels. Each picker row starts another activity or a label dialog. The
 * public setters and the static instance field expose the selection fields, and onResume redraws
 * every summary row from whatever those fields hold when the screen comes back. The handler
 * redraws the quyu and label rows on request. The next button validates the fields in a fixed
 * order, then starts the second step with the values as extras; a RESULT_TO_SECOND_FLAG result
 * closes this screen. finish resets the shared static image state and deletes temporary image
 * files.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.XiaoquAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CitySelectDao;
import cn.gardalio.yofangmobile.db.dao.XiaoquSelectDao;
import cn.gardalio.yofangmobile.dialog.LabelSelectEgistrationhouseDialog;
import cn.gardalio.yofangmobile.domain.CooperationImage;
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

public class EgistrationhouseActivity1 extends Activity implements
		View.OnClickListener {

	/**
	 * Set to the running activity in initData and never cleared in the shown code, so it points to
	 * the most recently created instance of this screen.
	 */
	public static EgistrationhouseActivity1 instance;
	private RelativeLayout xiaoquRl, quyuRl, useRl, fangxingRl, renovarionRl,
			yearsRl, orientationRl, labelRl, huxingRl;
	private TextView quyuTv, useTv, fangxingTv, renovationTv, yearsTv,
			orientationTv, labelTv, pricehintTv, squarehinTv, huxingTv;
	private XiaoquEngineImpl xiaoquE;
	private Button nextBtn;
	private AutoCompleteTextView xiaoquEt;
	private Intent intent;
	/**
	 * 存放选择的房源标签的list
	 */
	public List<String> tabsTempList = new ArrayList<String>();
	/**
	 * Selection state that onResume renders; city starts as the app city from initData and can be
	 * replaced through setCity.
	 */
	private String city, district, hotArea, quyu, xiaoqu, xiaoquId, houseType,
			buildType, renovation, year, orientation, xiaoquDbPath;
	private SQLiteDatabase db;
	/**
	 * True only after onResume has found the downloaded per-city xiaoqu database file, and only
	 * then is the autocomplete adapter attached.
	 */
	private boolean hasXiaoquDbFlag = false;
	private String key = "";
	private List<String> decorationListItems = new ArrayList<String>(),
			orientationListItems = new ArrayList<String>(),
			yearItems = new ArrayList<String>();
	private XiaoquAutoCompleteAdapter cursorAdapter;
	private LabelSelectEgistrationhouseDialog labelSelectEgistrationhouseDialog;// 标签选择

	/**
	 * Both lists are recreated as synchronized lists in initData and emptied in finish, so every
	 * new instance starts with no images.
	 */
	public static List<String> imageList;// 拍照图片或者从相册选择图片的路径集合
	public static List<CooperationImage> imageBeanList;// 对应的图片对象集合
	/**
	 * Request code used when starting the second step; onActivityResult checks only the result
	 * code, not this value.
	 */
	public static final int REQUEST_TO_SECOND_FLAG = 100;// 第一界面跳转
	public static final int RESULT_TO_SECOND_FLAG = 101;// 第二界面返回后关闭

	/**
	 * houseTypes and buildTypes map a displayed label to a numeric code string, for example "公寓"
	 * to "4".
	 */
	private static Map<String, String> houseTypes;// 用途集合
	private static Map<String, String> buildTypes;// 房型集合
	/**
	 * The rooms, lobby and toilet maps go the other way, from a digit string to display text;
	 * rooms uses keys "1" to "9", while lobby and toilet also accept "0".
	 */
	private static Map<String, String> roomsTypes;// 几室集合
	private static Map<String, String> lobbysTypes;// 几厅集合
	private static Map<String, String> toiletTypes;// 几卫集合

	private Map<String, String> requestDataMap = new HashMap<String, String>();
	public static final int HANDLE_TYPE_UPDATE_UI = 1;// 更新UI标记

	/**
	 * Static counter shared across instances; it is set to 0 when the class loads and again in
	 * finish.
	 */
	public static int uploadNum;// 上传统计次数
	private String price = "", square = "", loucen = "", totalloucen = "",
			buildingnumber = "", unitnumber = "", floornumber = "",
			roomnumber = "", rooms, lobby, toilet;
	private EditText priceEt, squareEt, roomnumberEt, unitnumberEt,
			floornumberEt, buildingnumberEt, loucenEt, totalloucenEt;
	/**操作照片的工具类**/
	public FileUtils fileUtils;
	
	/**
	 * Also static, and reset to 0 in finish along with uploadNum.
	 */
	public static int existImageNum = 0;// 已存在图片统计

	static {
		// Fills the lookup tables once per class load, so every instance shares the same maps.
		houseTypes = new HashMap<String, String>();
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

		buildTypes = new HashMap<String, String>();
		buildTypes.put("板楼", "1");
		buildTypes.put("塔楼", "2");
		buildTypes.put("平房", "3");

		roomsTypes = new HashMap<String, String>();
		roomsTypes.put("1", "一居室");
		roomsTypes.put("2", "二居室");
		roomsTypes.put("3", "三居室");
		roomsTypes.put("4", "四居室");
		roomsTypes.put("5", "五居室");
		roomsTypes.put("6", "六居室");
		roomsTypes.put("7", "七居室");
		roomsTypes.put("8", "八居室");
		roomsTypes.put("9", "九居室");

		lobbysTypes = new HashMap<String, String>();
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

		toiletTypes = new HashMap<String, String>();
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

		uploadNum = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run first because it sets city, which onResume later reads; setListener
		// must follow initView because it needs the views it looks up.
		super.onCreate(savedInstanceState);
		Log.d("PublishCooperationActivity", "初始化..");
		setContentView(R.layout.yf_egistrationhouse_publish);
		MainApplication.getInstance().addActivity(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 隐藏输入法
		initData();
		initView();
		setListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Builds the quyu text from the chosen parts, with "该分类无内容" acting as a marker for a
		// missing level: with city "C", district "D" and that marker as hotArea, the row shows
		// "C-D". If either part is empty, the placeholder "请选择" is shown instead.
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
		// Opens the shared init database in the app files directory only long enough to turn the
		// city name into its spell key, then closes it.
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db",
				null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String citySpell = CitySelectDao.getSpellByCityName(db, city);
		db.close();
		// With spell "abc", the code checks for sqlite-abc.db in the files directory; if the spell
		// is empty, xiaoquDbPath and the flag keep their values from the last resume.
		if (StringUtils.isNotEmpty(citySpell)) {
			// 判断此城市的数据库是否已下载
			if (isFileExist(getFilesDir() + "/sqlite-" + citySpell + ".db") == true) {
				xiaoquDbPath = getFilesDir() + "/sqlite-" + citySpell + ".db";
				hasXiaoquDbFlag = true;
			} else {
				xiaoquDbPath = "";
				hasXiaoquDbFlag = false;
			}
		}
		xiaoquEt.clearFocus();
		// A new adapter is built on every resume with the per-city database path and the handler,
		// so the suggestions follow the current city.
		if (hasXiaoquDbFlag) {
			cursorAdapter = new XiaoquAutoCompleteAdapter(this,
					R.layout.yf_autocomplete_item, null, "NAME",
					R.id.yf_email_item_tv, xiaoquDbPath, handler,
					"egistrationhouse");
			xiaoquEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
			// A threshold of 1 starts showing suggestions after the first typed character.
			xiaoquEt.setThreshold(1);
			xiaoquEt.setAdapter(cursorAdapter);
		}
		// An empty selection is replaced by the placeholder "请选择" and stored back into the field,
		// so the validation in PublishParameters later sees the placeholder and rejects the row.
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
		if (StringUtils.isEmpty(year)) {
			year = "请选择";
		}
		yearsTv.setText(year);
		if (StringUtils.isEmpty(orientation)) {
			orientation = "请选择";
		}
		orientationTv.setText(orientation);
		// The placeholder is shown only when all three parts are empty. Otherwise each digit is
		// looked up in its own map, so rooms "2", lobby "1" and toilet "1" give "二居室-一厅-一卫".
		if (StringUtils.isEmpty(rooms) && StringUtils.isEmpty(lobby)
				&& StringUtils.isEmpty(toilet)) {
			huxingTv.setText("请选择");
		} else {
			huxingTv.setText(roomsTypes.get(rooms) + "-"
					+ lobbysTypes.get(lobby) + "-" + toiletTypes.get(toilet));
		}
		// Joins the labels with "、" between them and none after the last, so ["A","B","C"] becomes
		// "A、B、C", and a single label is shown as it is.
		if (tabsTempList == null || tabsTempList.size() == 0) {
			labelTv.setText("请选择");
		} else {
			String tabsStr = "";
			if (tabsTempList.size() == 1) {
				tabsStr = tabsTempList.get(tabsTempList.size() - 1);
			} else {
				for (int i = 0; i < tabsTempList.size() - 1; i++) {
					tabsStr = tabsStr + tabsTempList.get(i) + "、";
				}
				tabsStr = tabsStr + tabsTempList.get(tabsTempList.size() - 1);
			}
			labelTv.setText(tabsStr);
		}
	}

	private void initData() {
		fileUtils = new FileUtils(this);
		// Synchronized wrappers are used because the lists are static and may be reached from code
		// running outside this activity's calls.
		imageList = Collections.synchronizedList(new ArrayList<String>());
		imageBeanList = Collections
				.synchronizedList(new ArrayList<CooperationImage>());
		// Publishes this instance through the static field before any picker can be opened.
		instance = this;
		city = CommonUtils.appCity(getBaseContext());
	}

	private void initView() {
		xiaoquRl = (RelativeLayout) findViewById(R.id.yf_egistrationhouse_xiaoqu_rl);
		xiaoquEt = (AutoCompleteTextView) findViewById(R.id.yf_djhouse_xiaoqu_et);
		// Caps the xiaoqu name at 30 characters; price is capped at 10, square at 8, loucen and
		// totalloucen at 3, and the numbering fields at 8.
		xiaoquEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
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
		priceEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		pricehintTv = (TextView) findViewById(R.id.yf_djhouse_pricehint_tv);
		squareEt = (EditText) findViewById(R.id.yf_djhouse_square_et);
		squareEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		squarehinTv = (TextView) findViewById(R.id.yf_djhouse_squarehint_tv);
		// requestFocus returns true when the view takes focus, and the matching hint is hidden in
		// that case. squareEt asks second, so it can take focus away from priceEt after the price
		// hint has already been hidden.
		if (priceEt.requestFocus()) {
			pricehintTv.setVisibility(View.GONE);
		} else {
			pricehintTv.setVisibility(View.VISIBLE);
		}
		if (squareEt.requestFocus()) {
			squarehinTv.setVisibility(View.GONE);
		} else {
			squarehinTv.setVisibility(View.VISIBLE);
		}
		huxingRl = (RelativeLayout) findViewById(R.id.yf_egistrationhouse_huxing_rl);
		huxingTv = (TextView) findViewById(R.id.yf_egistrationhouse_huxing_tv);
		loucenEt = (EditText) findViewById(R.id.yf_djhouse_loucen_et);
		loucenEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		totalloucenEt = (EditText) findViewById(R.id.yf_djhouse_totalloucen_et);
		totalloucenEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		buildingnumberEt = (EditText) findViewById(R.id.yf_djhouse_buildingnumber_et);
		buildingnumberEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		unitnumberEt = (EditText) findViewById(R.id.yf_djhouse_unitnumber_et);
		unitnumberEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		floornumberEt = (EditText) findViewById(R.id.yf_djhouse_floornumber_et);
		floornumberEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		roomnumberEt = (EditText) findViewById(R.id.yf_djhouse_roomnumber_et);
		roomnumberEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		nextBtn = (Button) findViewById(R.id.yf_egistrationhouse_next_btn);
	}

	private void setListener() {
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
		// Picker rows pass the current value and "from" = "egistrationhouse" to the activity they
		// start. The label row opens a dialog instead, and the next button runs validation.
		switch (v.getId()) {
		case R.id.yf_egistrationhouse_quyu_rl:
			PromptManager.showToastTest(this, "区域");
			// Passes all three quyu parts, so the area picker can start from the current
			// selection.
			intent = new Intent(this, AreaSwitchInCooperationActivity.class);
			intent.putExtra("from", "egistrationhouse");
			intent.putExtra("city", city);
			intent.putExtra("district", district);
			intent.putExtra("hotArea", hotArea);
			this.startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_use_rl:
			PromptManager.showToastTest(this, "用途");
			intent = new Intent(this, HousePurposesSelectActivity.class);
			intent.putExtra("from", "egistrationhouse");
			intent.putExtra("houseType", houseType);
			this.startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_fangxing_rl:
			PromptManager.showToastTest(this, "房型");
			intent = new Intent(this, BuildTypesSelectActivity.class);
			intent.putExtra("from", "egistrationhouse");
			intent.putExtra("buildType", buildType);
			this.startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_renovation_rl:
			PromptManager.showToastTest(this, "装修");
			intent = new Intent(this, DecorationSelectActivity.class);
			intent.putExtra("from", "egistrationhouse");
			intent.putExtra("decoration", decoration);
			this.startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_years_rl:
			intent = new Intent(this, YearsActivity.class);
			intent.putExtra("from", "egistrationhouse");
			intent.putExtra("year", year);
			this.startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_orientation_rl:
			PromptManager.showToastTest(this, "朝向");
			intent = new Intent(this, OrientationSelectActivity.class);
			intent.putExtra("from", "egistrationhouse");
			intent.putExtra("orientation", orientation);
			this.startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_label_rl:
			PromptManager.showToastTest(this, "标签");
			showLabelSelectDialog();
			break;
		// Unlike the other pickers, no current rooms, lobby or toilet value is passed.
		case R.id.yf_egistrationhouse_huxing_rl:
			intent = new Intent(this, HuxingActivity.class);
			intent.putExtra("from", "egistrationhouse");
			this.startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_next_btn:
			PublishParameters();
			break;
		}
	}

	/**
	 * 检测数据是否完整
	 */
	private void PublishParameters() {
		// Checks run in screen order and stop at the first failure, so only one error dialog is
		// shown per tap.
		if (StringUtils.isEmpty(xiaoquEt.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "请输入小区!", false);
			return;
		}
		// A row counts as unset if its text is empty or still the "请选择" placeholder written by
		// onResume.
		if (StringUtils.isEmpty(quyuTv.getText().toString().trim())
				|| "请选择".equals(quyuTv.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "请选择区域!", false);
			return;
		}
		if (StringUtils.isEmpty(useTv.getText().toString().trim())
				|| "请选择".equals(useTv.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "请选择用途!", false);
			return;
		}
		if (StringUtils.isEmpty(fangxingTv.getText().toString().trim())
				|| "请选择".equals(fangxingTv.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "请选择房型!", false);
			return;
		}
		if (StringUtils.isEmpty(renovationTv.getText().toString().trim())
				|| "请选择".equals(renovationTv.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "请选择装修类型!", false);
			return;
		}
		if (StringUtils.isEmpty(yearsTv.getText().toString().trim())
				|| "请选择".equals(yearsTv.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "请选择年代!", false);
			return;
		}
		String price = priceEt.getText().toString().trim();
		if (StringUtils.isEmpty(price)) {
			PromptManager.showErrorDialog(this, "售价不能为空", false);
			return;
		}

		String square = squareEt.getText().toString().trim();
		if (StringUtils.isEmpty(square)) {
			PromptManager.showErrorDialog(this, "面积不能为空", false);
			return;
		}
		// Only rooms is required here; lobby and toilet may stay empty.
		if (StringUtils.isEmpty(rooms)) {
			PromptManager.showErrorDialog(this, "请完善户型", false);
			return;
		}
		String loucen = loucenEt.getText().toString().trim();
		String totalloucen = totalloucenEt.getText().toString().trim();
		if (StringUtils.isEmpty(loucen) || StringUtils.isEmpty(totalloucen)) {
			PromptManager.showErrorDialog(this, "请完善楼层", false);
			return;
		}
		// Floors are compared as integers, so loucen "5" with totalloucen "12" passes, where a
		// string comparison would put "5" after "12".
		if (Integer.valueOf(loucen) > Integer.valueOf(totalloucen)) {
			PromptManager.showErrorDialog(this, "楼层数不能大于总楼层数", false);
			return;
		}
		// The id is null when no per-city database path is known, and that null is still sent as
		// the xiaoquId extra.
		xiaoquId = queryXiqoquId(xiaoquEt.getText().toString().trim());
		Intent intent = new Intent(this, EgistrationhouseSecondActivity.class);// 跳转到发布第二步
		intent.putExtra("xiaoqu", xiaoquEt.getText().toString().trim());
		intent.putExtra("xiaoquId", xiaoquId);
		intent.putExtra("price", priceEt.getText().toString().trim());
		intent.putExtra("square", squareEt.getText().toString().trim());
		intent.putExtra("loucen", loucenEt.getText().toString().trim());
		intent.putExtra("totalLoucen", totalloucenEt.getText().toString().trim());
		intent.putExtra("buildingnumber", buildingnumberEt.getText().toString()
				.trim());
		intent.putExtra("unitnumber", unitnumberEt.getText().toString().trim());
		intent.putExtra("floornumber", floornumberEt.getText().toString()
				.trim());
		intent.putExtra("roomnumber", roomnumberEt.getText().toString().trim());
		// Started for a result so that the second step can close this screen by returning
		// RESULT_TO_SECOND_FLAG.
		startActivityForResult(intent, REQUEST_TO_SECOND_FLAG);

	}

	/**
	 * 标签选择
	 */
	private void showLabelSelectDialog() {
		// The dialog receives the live tabsTempList and the handler, so changes made in it show up
		// when it sends HANDLE_TYPE_UPDATE_UI.
		labelSelectEgistrationhouseDialog = new LabelSelectEgistrationhouseDialog(
				this, tabsTempList, "EgistrationhouseActivity", handler);
	}

	/**
	 * Runs on the main thread; the autocomplete adapter and the label dialog both hold it, and it
	 * redraws only the quyu and label rows.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_TYPE_UPDATE_UI:
				// Uses the same quyu and label formatting as onResume, so both paths show the same
				// text.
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
						tabsStr = tabsStr
								+ tabsTempList.get(tabsTempList.size() - 1);
						labelTv.setText(tabsStr);
					}
				}
				break;
			}
		}
	};

	/**
	 * 根据小区名称查询小区ID
	 * 
	 * @param xiaoqu
	 * @return String
	 */
	private String queryXiqoquId(String xiaoqu) {
		// Opens the per-city database just for this lookup and closes it before returning the id.
		if (StringUtils.isEmpty(xiaoquDbPath)) {
			return null;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(xiaoquDbPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String id = XiaoquSelectDao.getXiaoquId(db, xiaoqu);
		db.close();
		return id;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch tests the result code alone, so any child activity that returns 101 closes
		// this screen.
		switch (resultCode) {
		case RESULT_TO_SECOND_FLAG:
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 返回按钮点击
	 * 
	 * @param view
	 */
	public void back(View view) {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through finish, so pressing it runs the same cleanup as the back button,
		// and returning true marks the key as handled.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 清除图片并回收资源
	 */
	@Override
	public void finish() {
		// Removes this activity from the application's activity list before the cleanup below.
		MainApplication.getInstance().removeActivity(this);
		// Deletes the temporary image directory off the main thread, using the application context
		// so the task does not depend on this activity.
		new MyHttpTask<Object>(MainApplication.applicationContext) {
			@Override
			protected Object doInBackground(Object... params) {
				fileUtils.delAllFile(ConstantsValues.COOPERATION_IMAGE_TEMP_PATH);// 清空所有临时文件
				return null;
			}
		}.execute();
		// Clears the static image lists and resets both counters before the activity closes, so
		// the next publishing session starts from zero.
		tabsTempList.clear();
		imageList.clear();
		imageBeanList.clear();
		uploadNum = 0;
		existImageNum = 0;
		super.finish();
	}

	/**
	 * 判断某个文件是否存在
	 * 
	 * @param strFile
	 *            路径
	 * @return boolean
	 */
	private boolean isFileExist(String strFile) {
		// Used by onResume to decide whether the per-city xiaoqu database has been downloaded.
		File f = new File(strFile);
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the shared static map itself, so a change made through it affects every instance.
	 */
	public static Map<String, String> getHouseTypes() {
		return houseTypes;
	}

	/**
	 * The public setters write the selection fields directly and do not refresh the screen; the
	 * new values appear on the next onResume.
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

	/** 装修方式 */
	private String decoration;

	/**
	 * Returns either the chosen decoration or the placeholder that onResume stored in its place.
	 */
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

	/**
	 * Like the other selection fields, year holds "请选择" once onResume has run without a selection.
	 */
	public String getYears() {
		return year;
	}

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

	public static Map<String, String> getBuildTypes() {
		return buildTypes;
	}

	/**
	 * rooms, lobby and toilet are used as keys into the digit maps when onResume builds the huxing
	 * text.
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
