/*
 * First step of registering a customer's housing demand: it collects up to two area choices, up to
 * four community names, a use and price, area, room and floor ranges, plus optional decoration,
 * age, occupation and purpose, and then hands them to EgistratedCustomerSecondActivity. Area and
 * community pickers are started for a result, and onActivityResult stores what they return in
 * quyu0Map/quyu1Map and xiaoqu0Str–xiaoqu3Str. The other pickers are started plainly, and onResume
 * repaints from the use, zhuangxiu, years, zhiye and objective fields, which have public setters
 * and are reachable through the static instance. When the second step returns
 * RESULT_TO_SECOND_FLAG this screen closes too, and finish also empties a temporary image
 * directory in the background.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.XiaoquSelectDao;
import cn.gardalio.yofangmobile.domain.CooperationImage;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.FileUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 登记客户：第一步，填写区域、小区、用途及价格、面积、户型、楼层等需求
 */
public class EgistratedCustomerActivity1 extends Activity implements View.OnClickListener {
	/**
	 * Request code for starting the second step; onActivityResult switches on the result code, so
	 * this value is not checked when the result comes back.
	 */
	public static final int REQUEST_TO_SECOND_FLAG = 100;
	/**
	 * Result code that makes onActivityResult finish this screen as well, so the whole
	 * registration flow closes together.
	 */
	public static final int RESULT_TO_SECOND_FLAG = 101;
	/**
	 * Assigned in initData to the most recently created activity, giving outside code a static way
	 * to reach the public getters and setters below.
	 */
	public static EgistratedCustomerActivity1 instance;

	/**
	 * Each of the two area slots has a row that opens the picker, a text showing the choice and an
	 * icon that clears it.
	 */
	private RelativeLayout quyu0Rl;
	private TextView quyu0Tv;
	private ImageView quyu0Iv;
	private RelativeLayout quyu1Rl;
	private TextView quyu1Tv;
	private ImageView quyu1Iv;
	/**
	 * The four community slots use the same row, text and clear-icon pattern as the area slots.
	 */
	private RelativeLayout xiaoqu0Rl;
	private TextView xiaoqu0Tv;
	private ImageView xiaoqu0Iv;
	private RelativeLayout xiaoqu1Rl;
	private TextView xiaoqu1Tv;
	private ImageView xiaoqu1Iv;
	private RelativeLayout xiaoqu2Rl;
	private TextView xiaoqu2Tv;
	private ImageView xiaoqu2Iv;
	private RelativeLayout xiaoqu3Rl;
	private TextView xiaoqu3Tv;
	private ImageView xiaoqu3Iv;
	private RelativeLayout useRl;
	private TextView useTv;
	/**
	 * Range inputs; initView caps price and area at 6 characters and room count and floor at 3.
	 */
	private EditText minpriceEt;
	private EditText maxpriceEt;
	private EditText minsquareEt;
	private EditText maxsquareEt;
	private EditText minhuxingEt;
	private EditText maxhuxingEt;
	private EditText minloucengEt;
	private EditText maxloucengEt;
	private RelativeLayout zhuangxiuRl;
	private TextView zhuangxiuTv;
	private RelativeLayout yearsRl;
	private TextView yearsTv;
	private RelativeLayout zhiyeRl;
	private TextView zhiyeTv;
	private RelativeLayout objectiveRl;
	private TextView objectiveTv;
	private Button nextBtn;

	/**
	 * Reused by onClick for every picker it opens; PublishParameters builds its own local intent
	 * instead.
	 */
	private Intent intent;
	private static Map<String, String> houseTypes = new HashMap<String, String>();

	/** 建筑类型 **/
	private static Map<String, String> buildTypes = new HashMap<String, String>();
	/**
	 * Room, hall and toilet maps go from a digit string to a Chinese label, the reverse direction
	 * of buildTypes, which maps a label to a code; rooms start at "1", halls and toilets at "0".
	 */
	private static Map<String, String> roomsTypes = new HashMap<String, String>();
	private static Map<String, String> lobbysTypes = new HashMap<String, String>();
	private static Map<String, String> toiletTypes = new HashMap<String, String>();
	private String xiaoqu;
	/**
	 * Path of the SQLite file that queryXiqoquId opens on each lookup.
	 */
	private String xiaoquDbPath;
	private boolean hasXiaoquDbFlag = false;
	private String city;
	private SQLiteDatabase db;
	private String xiaoquId;
	/**
	 * Holds the chosen use, or the placeholder "请选择用途" once onResume has run with nothing chosen.
	 */
	private String use;

	/**
	 * Optional fields; onResume swaps an empty value for a placeholder, and PublishParameters
	 * turns that placeholder back into "" before sending.
	 */
	private String zhuangxiu;
	private String years;
	private String zhiye;
	private String objective;
	public FileUtils fileUtils;
	public static List<String> imageList;
	public static List<CooperationImage> imageBeanList;
	/**
	 * Start as empty strings and are never reassigned in this class, so their getters return ""
	 * rather than null.
	 */
	private String loucen = "";
	private String totalloucen = "";
	private String buildingnumber = "";// 栋号
	private String unitnumber = "";// 单元号
	private String floornumber = "";// 楼层号
	private String roomnumber = "";// 房号
	public static final int HANDLE_TYPE_UPDATE_UI = 1;
	public List<String> tabsTempList = new ArrayList<String>();

	/**
	 * The layout must be set before initView can find its views, and views must exist before
	 * setListener attaches to them. The activity is registered with MainApplication here and
	 * removed again in finish; the soft keyboard starts hidden so no text field pops it up on
	 * entry.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_egistrationcustomer_publish1);
		MainApplication.getInstance().addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initData();
		initView();
		setListener();
	}

	static {
		// Filled once when the class loads, so every instance shares the same lookup tables.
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

	@Override
	protected void onResume() {
		// Because onActivityResult runs before onResume, refreshing here shows any area or
		// community a picker just returned.
		super.onResume();
		refreshQuyuMap();
		refreshXiaoquStr();
		// The placeholder is written back into the field, not only onto the screen. If use is
		// null, then "请选择用途" is shown, stored, and later sent to HousePurposesSelectActivity as
		// the houseType extra.
		if (StringUtils.isEmpty(use)) {
			use = "请选择用途";
		}
		useTv.setText(use);
		if (StringUtils.isEmpty(zhuangxiu)) {
			zhuangxiu = "请选择装修";
		}
		zhuangxiuTv.setText(zhuangxiu);
		if (StringUtils.isEmpty(years)) {
			years = "请选择年龄";
		}
		yearsTv.setText(years);
		if (StringUtils.isEmpty(zhiye)) {
			zhiye = "请选择职业";
		}
		zhiyeTv.setText(zhiye);
		if (StringUtils.isEmpty(objective)) {
			objective = "请选择目的";
		}
		objectiveTv.setText(objective);
	};

	/**
	 * fileUtils must exist before finish runs its cleanup. The app's city becomes the default city
	 * for the area picker when a slot has no city yet.
	 */
	private void initData() {
		fileUtils = new FileUtils(this);
		instance = this;
		city = CommonUtils.appCity(getBaseContext());// 应用所在的城市

	}

	/**
	 * Length filters limit characters, not values. A six-character all-digit price is at most
	 * 999999 and a three-character floor at most 999, both well inside int range for the
	 * Integer.valueOf calls in PublishParameters.
	 */
	private void initView() {
		quyu0Rl = (RelativeLayout) findViewById(R.id.yf_djcustomer_quyu0_rl);
		quyu0Tv = (TextView) findViewById(R.id.yf_djcustomer_quyu0_tv);
		quyu0Iv = (ImageView) findViewById(R.id.yf_djcustomer_quyu0_iv);
		quyu1Rl = (RelativeLayout) findViewById(R.id.yf_djcustomer_quyu1_rl);
		quyu1Tv = (TextView) findViewById(R.id.yf_djcustomer_quyu1_tv);
		quyu1Iv = (ImageView) findViewById(R.id.yf_djcustomer_quyu1_iv);

		xiaoqu0Rl = (RelativeLayout) findViewById(R.id.yf_djcustomer_xiaoqu0_rl);
		xiaoqu0Tv = (TextView) findViewById(R.id.yf_djcustomer_xiaoqu0_tv);
		xiaoqu0Iv = (ImageView) findViewById(R.id.yf_djcustomer_xiaoqu0_iv);
		xiaoqu1Rl = (RelativeLayout) findViewById(R.id.yf_djcustomer_xiaoqu1_rl);
		xiaoqu1Tv = (TextView) findViewById(R.id.yf_djcustomer_xiaoqu1_tv);
		xiaoqu1Iv = (ImageView) findViewById(R.id.yf_djcustomer_xiaoqu1_iv);
		xiaoqu2Rl = (RelativeLayout) findViewById(R.id.yf_djcustomer_xiaoqu2_rl);
		xiaoqu2Tv = (TextView) findViewById(R.id.yf_djcustomer_xiaoqu2_tv);
		xiaoqu2Iv = (ImageView) findViewById(R.id.yf_djcustomer_xiaoqu2_iv);
		xiaoqu3Rl = (RelativeLayout) findViewById(R.id.yf_djcustomer_xiaoqu3_rl);
		xiaoqu3Tv = (TextView) findViewById(R.id.yf_djcustomer_xiaoqu3_tv);
		xiaoqu3Iv = (ImageView) findViewById(R.id.yf_djcustomer_xiaoqu3_iv);

		useRl = (RelativeLayout) findViewById(R.id.yf_djcustomer_use_rl);
		useTv = (TextView) findViewById(R.id.yf_djcustomer_title_use_tv);

		minpriceEt = (EditText) findViewById(R.id.yf_djcustomer_minprice_et);
		minpriceEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		maxpriceEt = (EditText) findViewById(R.id.yf_djcustomer_maxprice_et);
		maxpriceEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		minsquareEt = (EditText) findViewById(R.id.yf_djcustomer_minsquare_et);
		minsquareEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		maxsquareEt = (EditText) findViewById(R.id.yf_djcustomer_maxsquare_et);
		maxsquareEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		minhuxingEt = (EditText) findViewById(R.id.yf_djcustomer_minhuxing_et);
		minhuxingEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		maxhuxingEt = (EditText) findViewById(R.id.yf_djcustomer_maxhuxing_et);
		maxhuxingEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		minloucengEt = (EditText) findViewById(R.id.yf_djcustomer_minlouceng_et);
		minloucengEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		maxloucengEt = (EditText) findViewById(R.id.yf_djcustomer_maxlouceng_et);
		maxloucengEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		zhuangxiuRl = (RelativeLayout) findViewById(R.id.yf_djcustomer_zhuangxiu_rl);
		zhuangxiuTv = (TextView) findViewById(R.id.yf_djcustomer_zhuangxiu_tv);
		yearsRl = (RelativeLayout) findViewById(R.id.yf_djcustomer_years_rl);
		yearsTv = (TextView) findViewById(R.id.yf_djcustomer_years_tv);
		zhiyeRl = (RelativeLayout) findViewById(R.id.yf_djcustomer_zhiye_rl);
		zhiyeTv = (TextView) findViewById(R.id.yf_djcustomer_zhiye_tv);
		objectiveRl = (RelativeLayout) findViewById(R.id.yf_djcustomer_objective_rl);
		objectiveTv = (TextView) findViewById(R.id.yf_djcustomer_objective_tv);
		nextBtn = (Button) findViewById(R.id.yf_djcustomer_next_btn);

	}

	/**
	 * Area and community slots register both their row and their clear icon. The single-choice
	 * fields register only their row, and the next button starts validation.
	 */
	private void setListener() {
		quyu0Rl.setOnClickListener(this);
		quyu1Rl.setOnClickListener(this);
		quyu0Iv.setOnClickListener(this);
		quyu1Iv.setOnClickListener(this);
		xiaoqu0Rl.setOnClickListener(this);
		xiaoqu0Iv.setOnClickListener(this);
		xiaoqu1Rl.setOnClickListener(this);
		xiaoqu1Iv.setOnClickListener(this);
		xiaoqu2Rl.setOnClickListener(this);
		xiaoqu2Iv.setOnClickListener(this);
		xiaoqu3Rl.setOnClickListener(this);
		xiaoqu3Iv.setOnClickListener(this);
		useRl.setOnClickListener(this);
		zhuangxiuRl.setOnClickListener(this);
		yearsRl.setOnClickListener(this);
		zhiyeRl.setOnClickListener(this);
		objectiveRl.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The picker gets this slot's city, or the app city when the slot is empty, plus the
		// current district and hotArea so it can preselect them. For an empty quyu0Map that means
		// the app city with null district and hotArea. "position" tells onActivityResult which map
		// to fill.
		case R.id.yf_djcustomer_quyu0_rl:
			PromptManager.showToastTest(this, "区域");
			intent = new Intent(this, AreaSwitchInCooperationActivity.class);
			intent.putExtra("from", "egistrationCustomer");
			intent.putExtra("position", 0);
			intent.putExtra("city", StringUtils.isEmpty(quyu0Map.get("city")) ? city : quyu0Map.get("city"));
			intent.putExtra("district", quyu0Map.get("district"));
			intent.putExtra("hotArea", quyu0Map.get("hotArea"));
			startActivityForResult(intent, AreaSwitchInCooperationActivity.REQUEST_SELECT_QUYU_FLAG);
			break;
		case R.id.yf_djcustomer_quyu1_rl:
			PromptManager.showToastTest(this, "区域");
			intent = new Intent(this, AreaSwitchInCooperationActivity.class);
			intent.putExtra("from", "egistrationCustomer");
			intent.putExtra("position", 1);
			intent.putExtra("city", StringUtils.isEmpty(quyu1Map.get("city")) ? city : quyu1Map.get("city"));
			intent.putExtra("district", quyu1Map.get("district"));
			intent.putExtra("hotArea", quyu1Map.get("hotArea"));
			startActivityForResult(intent, AreaSwitchInCooperationActivity.REQUEST_SELECT_QUYU_FLAG);
			break;
		// Clearing the map and refreshing hides the icon and shows "未填写", and the slot no longer
		// counts toward the one-area requirement.
		case R.id.yf_djcustomer_quyu0_iv:
			quyu0Map.clear();
			refreshQuyuMap();
			break;
		case R.id.yf_djcustomer_quyu1_iv:
			quyu1Map.clear();
			refreshQuyuMap();
			break;

		// "position" 0 to 3 comes back in the result and selects which community string receives
		// the picker's answer.
		case R.id.yf_djcustomer_xiaoqu0_rl:
			intent = new Intent(this, EgistratedXiaoquActivity.class);
			intent.putExtra("position", 0);
			intent.putExtra("xiaoqu", xiaoqu0Str);
			startActivityForResult(intent, EgistratedXiaoquActivity.REQUEST_SELECT_XIAOQU_FLAG);
			break;
		case R.id.yf_djcustomer_xiaoqu1_rl:
			intent = new Intent(this, EgistratedXiaoquActivity.class);
			intent.putExtra("position", 1);
			intent.putExtra("xiaoqu", xiaoqu1Str);
			startActivityForResult(intent, EgistratedXiaoquActivity.REQUEST_SELECT_XIAOQU_FLAG);
			break;
		case R.id.yf_djcustomer_xiaoqu2_rl:
			intent = new Intent(this, EgistratedXiaoquActivity.class);
			intent.putExtra("position", 2);
			intent.putExtra("xiaoqu", xiaoqu2Str);
			startActivityForResult(intent, EgistratedXiaoquActivity.REQUEST_SELECT_XIAOQU_FLAG);
			break;
		case R.id.yf_djcustomer_xiaoqu3_rl:
			intent = new Intent(this, EgistratedXiaoquActivity.class);
			intent.putExtra("position", 3);
			intent.putExtra("xiaoqu", xiaoqu3Str);
			startActivityForResult(intent, EgistratedXiaoquActivity.REQUEST_SELECT_XIAOQU_FLAG);
			break;
		// Clearing sets "" rather than null; refreshXiaoquStr and PublishParameters treat both as
		// empty.
		case R.id.yf_djcustomer_xiaoqu0_iv:
			xiaoqu0Str = "";
			refreshXiaoquStr();
			break;
		case R.id.yf_djcustomer_xiaoqu1_iv:
			xiaoqu1Str = "";
			refreshXiaoquStr();
			break;
		case R.id.yf_djcustomer_xiaoqu2_iv:
			xiaoqu2Str = "";
			refreshXiaoquStr();
			break;
		case R.id.yf_djcustomer_xiaoqu3_iv:
			xiaoqu3Str = "";
			refreshXiaoquStr();
			break;

		// These pickers are not started for a result, and onActivityResult has no case for them.
		// The screen shows a new value only through the fields that onResume repaints, such as the
		// one setUse writes.
		case R.id.yf_djcustomer_use_rl:
			PromptManager.showToastTest(this, "用途");
			intent = new Intent(this, HousePurposesSelectActivity.class);
			intent.putExtra("from", "egistrationCustomer");
			intent.putExtra("houseType", use);

			startActivity(intent);
			break;
		case R.id.yf_djcustomer_zhuangxiu_rl:
			PromptManager.showToastTest(this, "装修");
			intent = new Intent(this, DecorationSelectActivity.class);
			intent.putExtra("from", "egistrationCustomer");
			intent.putExtra("decoration", zhuangxiu);

			startActivity(intent);
			break;
		case R.id.yf_djcustomer_years_rl:
			PromptManager.showToastTest(this, "年龄");
			intent = new Intent(this, EgistratedcustomerYearsSelectActivity.class);
			intent.putExtra("from", "egistrationCustomer");
			intent.putExtra("age", years);
			startActivity(intent);
			break;
		case R.id.yf_djcustomer_zhiye_rl:
			PromptManager.showToastTest(this, "职业");
			intent = new Intent(this, IndustrySelectActivity.class);
			intent.putExtra("from", "egistrationCustomer");
			intent.putExtra("occupation", zhiye);
			startActivity(intent);
			break;
		case R.id.yf_djcustomer_objective_rl:
			PromptManager.showToastTest(this, "目的");
			intent = new Intent(this, DjcustomerObjectiveSelectActivity.class);
			intent.putExtra("from", "egistrationCustomer");
			intent.putExtra("purpose", objective);
			startActivity(intent);
			break;

		// All checks and the hand-off to the second step happen in PublishParameters.
		case R.id.yf_djcustomer_next_btn:
			PublishParameters();
			break;

		}

	}

	/**
	 * Keys are "city", "district" and "hotArea", written by onActivityResult. An empty map means
	 * the slot is unfilled, which is what the validation checks.
	 */
	private Map<String, String> quyu0Map = new HashMap<String, String>();
	private Map<String, String> quyu1Map = new HashMap<String, String>();
	/**
	 * "" means the community slot is unfilled; a non-empty value is the name returned by
	 * EgistratedXiaoquActivity.
	 */
	private String xiaoqu0Str = "";
	private String xiaoqu1Str = "";
	private String xiaoqu2Str = "";
	private String xiaoqu3Str = "";

	/**
	 * For each slot, an empty value shows "未填写" and hides the clear icon, and any other value
	 * shows the name with the icon visible.
	 */
	private void refreshXiaoquStr() {
		if (StringUtils.isEmpty(xiaoqu0Str)) {
			xiaoqu0Tv.setText("未填写");
			xiaoqu0Iv.setVisibility(View.GONE);
		} else {
			xiaoqu0Tv.setText(xiaoqu0Str);
			xiaoqu0Iv.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isEmpty(xiaoqu1Str)) {
			xiaoqu1Tv.setText("未填写");
			xiaoqu1Iv.setVisibility(View.GONE);
		} else {
			xiaoqu1Tv.setText(xiaoqu1Str);
			xiaoqu1Iv.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isEmpty(xiaoqu2Str)) {
			xiaoqu2Tv.setText("未填写");
			xiaoqu2Iv.setVisibility(View.GONE);
		} else {
			xiaoqu2Tv.setText(xiaoqu2Str);
			xiaoqu2Iv.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isEmpty(xiaoqu3Str)) {
			xiaoqu3Tv.setText("未填写");
			xiaoqu3Iv.setVisibility(View.GONE);
		} else {
			xiaoqu3Tv.setText(xiaoqu3Str);
			xiaoqu3Iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds each slot's label, treating "该分类无内容" the same as a missing value. With both district
	 * and hotArea usable the label is city-district-hotArea; with only one it is city plus that
	 * one; with neither, the map is cleared. For example, {city:A, district:B, hotArea:"该分类无内容"}
	 * shows "A-B".
	 */
	private void refreshQuyuMap() {

		if (quyu0Map.size() > 0) {
			quyu0Iv.setVisibility(View.VISIBLE);
			String city1 = quyu0Map.get("city");
			String district1 = quyu0Map.get("district");
			String hotArea1 = quyu0Map.get("hotArea");
			if (StringUtils.isNotEmpty(district1) && !StringUtils.equals("该分类无内容", district1) && StringUtils.isNotEmpty(hotArea1) && !StringUtils.equals("该分类无内容", hotArea1)) {
				quyu0Tv.setText(city1 + "-" + district1 + "-" + hotArea1);
			} else if ((!StringUtils.isEmpty(district1) && !StringUtils.equals("该分类无内容", district1))
					|| (!StringUtils.isEmpty(hotArea1) && !StringUtils.equals("该分类无内容", hotArea1))) {
				// The first branch has already excluded the case where both are usable, so when
				// the district is usable here the hotArea never is, and this inner test always
				// passes.
				if (!StringUtils.isEmpty(district1) && !StringUtils.equals("该分类无内容", district1)) {

					if (StringUtils.isEmpty(hotArea1) || StringUtils.equals("该分类无内容", hotArea1)) {
						quyu0Tv.setText(city1 + "-" + district1);
					}
				} else {
					quyu0Tv.setText(city1 + "-" + hotArea1);
				}

			} else {
				// Clearing matters because PublishParameters checks only the map size, so a map
				// holding just a city would otherwise count as a filled area.
				quyu0Map.clear();
				quyu0Iv.setVisibility(View.GONE);
				quyu0Tv.setText("未填写");

			}

		} else {
			quyu0Iv.setVisibility(View.GONE);
			quyu0Tv.setText("未填写");
		}

		// Second slot, same rules as the first.
		if (quyu1Map.size() > 0) {
			quyu1Iv.setVisibility(View.VISIBLE);
			String city1 = quyu1Map.get("city");
			String district1 = quyu1Map.get("district");
			String hotArea1 = quyu1Map.get("hotArea");
			if (StringUtils.isNotEmpty(district1) && !StringUtils.equals("该分类无内容", district1) && StringUtils.isNotEmpty(hotArea1) && !StringUtils.equals("该分类无内容", hotArea1)) {
				quyu1Tv.setText(city1 + "-" + district1 + "-" + hotArea1);
			} else if ((!StringUtils.isEmpty(district1) && !StringUtils.equals("该分类无内容", district1))
					|| (!StringUtils.isEmpty(hotArea1) && !StringUtils.equals("该分类无内容", hotArea1))) {
				if (!StringUtils.isEmpty(district1) && !StringUtils.equals("该分类无内容", district1)) {

					if (StringUtils.isEmpty(hotArea1) || StringUtils.equals("该分类无内容", hotArea1)) {
						quyu1Tv.setText(city1 + "-" + district1);
					}
				} else {
					quyu1Tv.setText(city1 + "-" + hotArea1);
				}

			} else {
				quyu1Map.clear();
				quyu1Iv.setVisibility(View.GONE);
				quyu1Tv.setText("未填写");

			}

		} else {
			quyu1Iv.setVisibility(View.GONE);
			quyu1Tv.setText("未填写");
		}

	}

	/**
	 * Checks run in order and stop at the first failure, showing an error dialog: at least one
	 * area, at least one community, a use other than the placeholder, then each of the four ranges
	 * filled on both ends with min not above max. Equal ends pass; a minimum of 100 and a maximum
	 * of 80 is rejected. The range fields must hold plain integers for Integer.valueOf to parse.
	 */
	private void PublishParameters() {
		if (quyu0Map.size() == 0 && quyu1Map.size() == 0) {
			PromptManager.showErrorDialog(this, "请至少填写一个区域", false);
			return;
		}
		if (StringUtils.isEmpty(xiaoqu0Str) && StringUtils.isEmpty(xiaoqu1Str) && StringUtils.isEmpty(xiaoqu2Str)&& StringUtils.isEmpty(xiaoqu3Str)) {
			PromptManager.showErrorDialog(this, "请至少填写一个小区", false);
			return;
		}
		// Reads the on-screen text rather than the use field, so the placeholder that onResume
		// wrote is what gets rejected.
		if (StringUtils.isEmpty(useTv.getText().toString().trim()) || "请选择用途".equals(useTv.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "请选择用途!", false);
			return;
		}
		String minPrice = minpriceEt.getText().toString().trim();
		String maxPrice = maxpriceEt.getText().toString().trim();
		if (StringUtils.isEmpty(minPrice) || StringUtils.isEmpty(maxPrice)) {
			PromptManager.showErrorDialog(this, "请完善售价!", false);
			return;
		}
		int minprice = Integer.valueOf(minPrice);
		int maxprice = Integer.valueOf(maxPrice);
		if (minprice > maxprice) {

			PromptManager.showErrorDialog(this, "最小售价不能大于最大售价", false);
			return;
		}
		String minSquare = minsquareEt.getText().toString().trim();
		String maxSquare = maxsquareEt.getText().toString().trim();
		if (StringUtils.isEmpty(minSquare) || StringUtils.isEmpty(maxSquare)) {
			PromptManager.showErrorDialog(this, "请完善面积!", false);
			return;
		}
		int minsquare = Integer.valueOf(minSquare);
		int maxsquare = Integer.valueOf(maxSquare);
		if (minsquare > maxsquare) {
			PromptManager.showErrorDialog(this, "最小面积不能大于最大面积", false);
			return;
		}
		String minHuxing = minhuxingEt.getText().toString().trim();
		String maxHuxing = maxhuxingEt.getText().toString().trim();
		if (StringUtils.isEmpty(minHuxing) || StringUtils.isEmpty(maxHuxing)) {
			PromptManager.showErrorDialog(this, "请完善户型!", false);
			return;
		}
		int minhuxing = Integer.valueOf(minHuxing);
		int maxhuxing = Integer.valueOf(maxHuxing);
		if (minhuxing > maxhuxing) {
			PromptManager.showErrorDialog(this, "最小户型不能大于最大户型", false);
			return;
		}
		String minlouceng = minloucengEt.getText().toString().trim();
		String maxlouceng = maxloucengEt.getText().toString().trim();
		if (StringUtils.isEmpty(minlouceng) || StringUtils.isEmpty(maxlouceng)) {
			PromptManager.showErrorDialog(this, "请完善楼层!", false);
			return;
		}
		int minLouceng = Integer.valueOf(minlouceng);
		int maxLouceng = Integer.valueOf(maxlouceng);
		if (minLouceng > maxLouceng) {
			PromptManager.showErrorDialog(this, "最低楼层不能高于高楼层", false);
			return;
		}

		// Ranges are sent as the trimmed strings, not the parsed ints. Area and community choices
		// are not put in the intent; they stay reachable through getQuyu0Map, getQuyu1Map and the
		// getXiaoquNStr getters.
		Intent intent = new Intent(this, EgistratedCustomerSecondActivity.class);

		intent.putExtra("startPrice", minpriceEt.getText().toString().trim());
		intent.putExtra("endPrice", maxpriceEt.getText().toString().trim());
		intent.putExtra("startSquare", minsquareEt.getText().toString().trim());
		intent.putExtra("endSquare", maxsquareEt.getText().toString().trim());
		intent.putExtra("startRoom", minhuxingEt.getText().toString().trim());
		intent.putExtra("endRoom", maxhuxingEt.getText().toString().trim());
		intent.putExtra("startFloor", minloucengEt.getText().toString().trim());
		intent.putExtra("endFloor", maxloucengEt.getText().toString().trim());
		intent.putExtra("use", useTv.getText().toString().trim());
		intent.putExtra("zhuangxiu", StringUtils.equals("请选择装修", zhuangxiuTv.getText().toString().trim()) ? "" : zhuangxiuTv.getText().toString().trim());
		intent.putExtra("years", StringUtils.equals("请选择年龄", yearsTv.getText().toString().trim()) ? "" : yearsTv.getText().toString().trim());
		intent.putExtra("zhiye", StringUtils.equals("请选择职业", zhiyeTv.getText().toString().trim()) ? "" : zhiyeTv.getText().toString().trim());
		intent.putExtra("objective", StringUtils.equals("请选择目的", objectiveTv.getText().toString().trim()) ? "" : objectiveTv.getText().toString().trim());
		// Started for a result so that RESULT_TO_SECOND_FLAG can close this screen.
		startActivityForResult(intent, REQUEST_TO_SECOND_FLAG);

	}

	// 查询小区id，根据小区名称
	private String queryXiqoquId(String xiaoqu) {
		// Opens the database fresh on every call and closes it before returning; this local db
		// shadows the db field.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(xiaoquDbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String id = null;
		id = XiaoquSelectDao.getXiaoquId(db, xiaoqu);
		db.close();
		return id;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code only, ignoring requestCode. In the two picker cases data is
		// read directly.
		switch (resultCode) {
		case RESULT_TO_SECOND_FLAG:
			finish();
			break;
		case EgistratedXiaoquActivity.RESULT_SELECT_XIAOQU_FLAG:
			// A missing position defaults to -1, which falls into the default case and changes
			// nothing.
			int position1 = data.getIntExtra("position", -1);
			String xiaoquStr = data.getStringExtra("xiaoqu");
			switch (position1) {
			case 0:
				xiaoqu0Str = xiaoquStr;
				break;
			case 1:
				xiaoqu1Str = xiaoquStr;
				break;
			case 2:
				xiaoqu2Str = xiaoquStr;
				break;

			case 3:
				xiaoqu3Str = xiaoquStr;
				break;

			default:
				break;
			}
			break;
		case AreaSwitchInCooperationActivity.RESULT_SELECT_QUYU_FLAG:
			int position = data.getIntExtra("position", -1);
			String city = data.getStringExtra("city");
			String district = data.getStringExtra("district");
			String hotArea = data.getStringExtra("hotArea");
			switch (position) {
			case 0:
				// Clearing before putting makes sure no keys from an earlier choice remain in the
				// slot.
				quyu0Map.clear();
				quyu0Map.put("city", city);
				quyu0Map.put("district", district);
				quyu0Map.put("hotArea", hotArea);
				break;
			case 1:
				quyu1Map.clear();
				quyu1Map.put("city", city);
				quyu1Map.put("district", district);
				quyu1Map.put("hotArea", hotArea);
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		// The superclass is called after the switch, including when finish has already been
		// requested.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Closes the screen through the overridden finish, the same as the back key.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routing back through finish makes the cleanup in the override run; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {

		// Unregisters from MainApplication, matching the addActivity call in onCreate.
		MainApplication.getInstance().removeActivity(this);
		// The temporary cooperation-image directory is emptied on a background task that uses the
		// application context, so deletion can still be running after the activity is gone;
		// super.finish does not wait for it.
		new MyHttpTask<Object>(MainApplication.applicationContext) {

			@Override
			protected Object doInBackground(Object... params) {
				fileUtils.delAllFile(ConstantsValues.COOPERATION_IMAGE_TEMP_PATH);
				return null;
			}
		}.execute();
		super.finish();
	}

	/**
	 * True when something exists at the given path.
	 */
	private boolean isFileExist(String filePath) {
		File file = new File(filePath);

		return file.exists();
	}

	/**
	 * Public setters let outside code, via instance, write values that onResume then paints.
	 */
	public void setXiaoquId(String xiaoquId) {
		this.xiaoquId = xiaoquId;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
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
	 * Returns the static map itself, so a caller's changes are seen by every instance.
	 */
	public static Map<String, String> getHouseTypes() {
		return houseTypes;
	}

	public static Map<String, String> getBuildTypes() {
		return buildTypes;
	}

	public String getZhuangxiu() {
		return zhuangxiu;
	}

	public void setZhuangxiu(String zhuangxiu) {
		this.zhuangxiu = zhuangxiu;
	}

	public String getYears() {
		return years;
	}

	public void setYears(String years) {
		this.years = years;
	}

	public String getZhiye() {
		return zhiye;
	}

	public void setZhiye(String zhiye) {
		this.zhiye = zhiye;
	}

	public String getObjective() {
		return objective;
	}

	public void setObjective(String objective) {
		this.objective = objective;
	}

	/**
	 * Returns the live map; changes made by a caller alter what refreshQuyuMap shows and what
	 * PublishParameters validates.
	 */
	public Map<String, String> getQuyu0Map() {
		return quyu0Map;
	}

	public Map<String, String> getQuyu1Map() {
		return quyu1Map;
	}

	public String getXiaoqu0Str() {
		return xiaoqu0Str;
	}

	public String getXiaoqu1Str() {
		return xiaoqu1Str;
	}

	public String getXiaoqu2Str() {
		return xiaoqu2Str;
	}

	public String getXiaoqu3Str() {
		return xiaoqu3Str;
	}

	/**
	 * Static counters, so one value is shared by all instances; nothing in this class changes
	 * them.
	 */
	public static int uploadNum = 0;
	public static int existImageNum = 0;

}
