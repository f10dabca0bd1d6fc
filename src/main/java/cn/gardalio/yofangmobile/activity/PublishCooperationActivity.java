/*
 * Shows a form for publishing a property cooperation listing and sends it to the server. onCreate
 * reads the app city, turns on building-name autocomplete only when a per-city database file
 * exists, and loads the stored user's id, name and mobile. Area, property type, sub-type, deal
 * type, room pattern and intro text are picked in activities that onClick starts; the public
 * setters store values, and onResume redraws the form from them, showing the price, size and
 * commission inputs that fit the deal type. Submitting validates the form, maps the chosen labels
 * to codes through the static tables, and saves on a MyHttpTask. A successful save opens a dialog
 * offering image upload, a push, or leaving.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.LoupanAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CitySelectDao;
import cn.gardalio.yofangmobile.dialog.UploadImgDialog;
import cn.gardalio.yofangmobile.engine.CooperationEngine;
import cn.gardalio.yofangmobile.engine.CooperationEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PublishCooperationActivity extends Activity implements OnClickListener {

	/**
	 * Set to this in initData, so it refers to the most recently created instance of this screen.
	 */
	public static PublishCooperationActivity instance;

	//是只发布,还是发布后推送
	private static final int TYPE_ONLY_SUBMIT = 0;
	/**
	 * publishCooperation turns this choice into the isSend request value: 0 gives "false" and 1
	 * gives "true". Any other value leaves isSend out of the request.
	 */
	private static final int TYPE_SUBMIT_AND_SEND = 1;

	/**
	 * Maps the property-type label held in houseType to the code sent as houseType. A label not in
	 * the map, such as "未设置", gives null from get, but validation stops "未设置" before any request
	 * is built.
	 */
	private static Map<String, String> houseTypes = new HashMap<String, String>();
	/**
	 * Maps the sub-type label to the code sent as houseTypeType. setHouseType resets the sub-type,
	 * so the sub-type is picked after its parent type.
	 */
	private static Map<String, String> houseTypes1 = new HashMap<String, String>();
	/**
	 * Maps the deal-type label to the code sent as type. The label itself, not the code, decides
	 * which price and size inputs onResume shows and which values publishCooperation checks and
	 * sends.
	 */
	private static Map<String, String> types = new HashMap<String, String>();
	/**
	 * Maps the room-count label to the code sent as rooms. It is used only when houseType is "住宅".
	 */
	private static Map<String, String> patterns = new HashMap<String, String>();

	static {
		houseTypes.put("住宅", "3");
		houseTypes.put("写字楼", "7");
		houseTypes.put("商业", "6");
		houseTypes.put("其他", "8");
		
		houseTypes1.put("公寓", "11");
		houseTypes1.put("板楼", "12");
		houseTypes1.put("塔楼", "13");
		houseTypes1.put("花园洋房", "14");
		houseTypes1.put("独栋", "15");
		houseTypes1.put("叠拼", "16");
		houseTypes1.put("双拼", "17");
		houseTypes1.put("联排", "18");
		houseTypes1.put("企业独栋", "19");
		houseTypes1.put("写字楼综合体", "20");
		houseTypes1.put("综合体", "21");
		houseTypes1.put("独立商铺", "22");
		houseTypes1.put("底商", "23");
		houseTypes1.put("厂房", "24");
		houseTypes1.put("地块", "25");
		houseTypes1.put("仓库", "26");

		types.put("出售", "3");
		types.put("出租", "4");
		types.put("可租可售", "5");
		types.put("求购", "1");
		types.put("求租", "2");
		
		patterns.put("一室", "1");
		patterns.put("二室", "2");
		patterns.put("三室", "3");
		patterns.put("四室", "4");
		patterns.put("四室以上", "5");
	}

	/**
	 * Opened only in initData to look up the city's spelling and closed straight after, so it is
	 * not held open.
	 */
	private SQLiteDatabase db;
	/**
	 * Comes from CommonUtils.appCity, is sent in the request, and forms the first part of the
	 * district text. setCity can replace it.
	 */
	private String city;
	/**
	 * Path of the per-city file sqlite-<spelling>.db in the files dir, or "" when that file is
	 * missing. It stays null when no spelling is found.
	 */
	private String loupanDbPath;
	/**
	 * True only when the per-city file exists. It decides whether the autocomplete adapter is set
	 * up and hides dbFlagTv.
	 */
	private boolean hasLoupanDbFlag = false;
	// 用户信息
	private String userId;
	/**
	 * username and mobile start from the saved preferences and are shown in their edit boxes on
	 * each onResume. publishCooperation overwrites them with the edited text.
	 */
	private String username;
	private String mobile;

	// 内容域
	private String district;
	/**
	 * district and hotArea may hold "该分类无内容", which the display code treats as no deeper level.
	 * The district text then stops at the level above.
	 */
	private String hotArea;
	/**
	 * The selection fields hold display labels, not codes; empty or "未设置" means nothing is chosen
	 * yet.
	 */
	private String houseType;
	private String houseType1;
	private String type;
	private String pattern;
	/**
	 * Only setAddress writes this, and only the handler shows it. The submitted address is read
	 * from addressEt instead.
	 */
	private String address;

	/**
	 * Starts empty, so the intro check in publishCooperation fails until setIntroContent supplies
	 * text.
	 */
	private String introContent = "";

	/**
	 * cooperation, errorMessage and errorCode are written in doInBackground and read in
	 * onPostExecute of the save task.
	 */
	private Cooperation cooperation;
	private String errorMessage;
	private int errorCode;

	private SharedPreferences sp1;
	private TextView dbFlagTv;

	private EditText introTitleEt;

	private AutoCompleteTextView dNameEt;
	private LoupanAutoCompleteAdapter cursorAdapter;

	private RelativeLayout districtRl;
	private TextView districtTv;
	private EditText addressEt;
	private RelativeLayout patternRl;
	private TextView patternTv;
	private RelativeLayout typeRl;
	private TextView typeTv;
	private RelativeLayout houseTypeRl;
	private TextView houseTypeTv;
	private RelativeLayout houseType1Rl;
	private TextView houseType1Tv;
	private LinearLayout priceLl;
	private EditText priceEt;
	private LinearLayout priceSLl;
	private EditText priceS1Et;
	private EditText priceS2Et;
	private TextView priceTv;
	private LinearLayout sizeLl;
	private EditText sizeEt;
	private LinearLayout sizeSLl;
	private EditText sizeS1Et;
	private EditText sizeS2Et;
	private LinearLayout commissionLl;
	private EditText commissionEt;
	private EditText usernameEt;
	private EditText mobileEt;
	private RelativeLayout introRl;
	private Button submitBtn;

	/**
	 * Used only by the upload button in showExitDialog. onClick declares a local with the same
	 * name that hides this field.
	 */
	private Intent intent;

	private UploadImgDialog dialog;

	/**
	 * Set from the saved Cooperation after a successful save. The upload and push buttons of the
	 * result dialog read it.
	 */
	private String cooperationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("PublishCooperationActivity", "初始化..");
		setContentView(R.layout.yf_cooperation_publish);
		// Registers with MainApplication; finish removes it again.
		MainApplication.getInstance().addActivity(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initData must run before initView, because initView reads hasLoupanDbFlag and
		// loupanDbPath. setListener needs the views that initView finds.
		initData();
		initView();
		setListener();
	}

	/**
	 * Runs after onCreate and on every return from a picker, so every field is redrawn from the
	 * stored selections and hidden inputs are cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		dbFlagTv.setVisibility(hasLoupanDbFlag ? View.GONE : View.VISIBLE);
		// An empty district or hotArea shows "未设置". Example: city "X", district "A" and hotArea
		// "该分类无内容" give "X-A"; a district of "该分类无内容" gives just "X".
		if (StringUtils.isEmpty(district) || StringUtils.isEmpty(hotArea)) {
			districtTv.setText("未设置");
		} else {
			if ("该分类无内容".equals(district)) {
				districtTv.setText(city);
			} else if ("该分类无内容".equals(hotArea)) {
				districtTv.setText(city + "-" + district);
			} else {
				districtTv.setText(city + "-" + district + "-" + hotArea);
			}
		}

		// Defaulting to "未设置" lets the label show it, while every later check treats that value as
		// unset.
		if (StringUtils.isEmpty(houseType)) {
			houseType = "未设置";
		}
		houseTypeTv.setText(houseType);

		// Without a property type the sub-type row is hidden and houseType1 is cleared; the
		// default further down then turns it into "未设置".
		if (StringUtils.isEmpty(houseType) || "未设置".equals(houseType)) {
			houseType1Rl.setVisibility(View.GONE);
			houseType1 = "";
		}else {
			houseType1Rl.setVisibility(View.VISIBLE);
		}
		
		// The room-pattern row applies only to "住宅". For any other type, pattern is cleared here
		// and later shown as "未设置".
		if ("住宅".equals(houseType)) {
			patternRl.setVisibility(View.VISIBLE);
		} else {
			patternRl.setVisibility(View.GONE);
			pattern = "";
		}

		// With no deal type, the price, size and commission rows are hidden and all their inputs
		// cleared, so no stale numbers reach the request.
		if (StringUtils.isEmpty(type) || "未设置".equals(type)) {
			type = "未设置";
			priceLl.setVisibility(View.GONE);
			priceEt.setText("");
			priceS1Et.setText("");
			priceS2Et.setText("");
			sizeLl.setVisibility(View.GONE);
			sizeEt.setText("");
			sizeS1Et.setText("");
			sizeS2Et.setText("");
			commissionLl.setVisibility(View.GONE);
			commissionEt.setText("");
		} else {
			priceLl.setVisibility(View.VISIBLE);
			sizeLl.setVisibility(View.VISIBLE);
			// "求租" and "求购" take low/high ranges in the S1/S2 inputs. The single price and size
			// inputs are hidden and cleared, and commission is hidden and cleared.
			if ("求租".equals(type)) {
				priceSLl.setVisibility(View.VISIBLE);
				priceEt.setVisibility(View.GONE);
				priceEt.setText("");
				// "写字楼" is priced per month per square metre, and other types per month. The same
				// rule sets priceUnit in the request.
				if ("写字楼".equals(houseType)) {
					priceTv.setText("元/月/平米");
				} else {
					priceTv.setText("元/月");
				}
				sizeSLl.setVisibility(View.VISIBLE);
				sizeEt.setVisibility(View.GONE);
				sizeEt.setText("");
				commissionLl.setVisibility(View.GONE);
				commissionEt.setText("");
			} else if ("求购".equals(type)) {
				priceSLl.setVisibility(View.VISIBLE);
				priceEt.setVisibility(View.GONE);
				priceEt.setText("");
				priceTv.setText("万元");
				sizeSLl.setVisibility(View.VISIBLE);
				sizeEt.setVisibility(View.GONE);
				sizeEt.setText("");
				commissionLl.setVisibility(View.GONE);
				commissionEt.setText("");
			} else if ("出租".equals(type)) {
				priceSLl.setVisibility(View.GONE);
				priceS1Et.setText("");
				priceS2Et.setText("");
				priceEt.setVisibility(View.VISIBLE);
				if ("写字楼".equals(houseType)) {
					priceTv.setText("元/月/平米");
				} else {
					priceTv.setText("元/月");
				}
				sizeSLl.setVisibility(View.GONE);
				sizeS1Et.setText("");
				sizeS2Et.setText("");
				sizeEt.setVisibility(View.VISIBLE);
				commissionLl.setVisibility(View.VISIBLE);
			} else if ("出售".equals(type)) {
				priceSLl.setVisibility(View.GONE);
				priceS1Et.setText("");
				priceS2Et.setText("");
				priceEt.setVisibility(View.VISIBLE);
				priceTv.setText("万元");
				sizeSLl.setVisibility(View.GONE);
				sizeS1Et.setText("");
				sizeS2Et.setText("");
				sizeEt.setVisibility(View.VISIBLE);
				commissionLl.setVisibility(View.VISIBLE);
			} else if ("可租可售".equals(type)) {
				priceSLl.setVisibility(View.GONE);
				priceS1Et.setText("");
				priceS2Et.setText("");
				priceEt.setVisibility(View.VISIBLE);
				priceTv.setText("万元");
				sizeSLl.setVisibility(View.GONE);
				sizeS1Et.setText("");
				sizeS2Et.setText("");
				sizeEt.setVisibility(View.VISIBLE);
				commissionLl.setVisibility(View.VISIBLE);
			}
		}
		typeTv.setText(type);

		// The default is applied after the visibility block, so a houseType1 emptied above reads
		// "未设置".
		if (StringUtils.isEmpty(houseType1)) {
			houseType1 = "未设置";
		}
		houseType1Tv.setText(houseType1);
		
		if (StringUtils.isEmpty(pattern)) {
			pattern = "未设置";
		}
		patternTv.setText(pattern);

		// The edit boxes are refilled from the stored fields. Those fields take the boxes' text
		// only in publishCooperation.
		usernameEt.setText(username);
		mobileEt.setText(mobile);
	}

	private void initData() {
		instance = this;
		// The city from CommonUtils is both the key for the spelling lookup below and the value
		// sent in the request.
		city = CommonUtils.appCity(getBaseContext());

		// The bundled init database is opened only for this lookup and closed straight after.
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db",
				null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String citySpell = CitySelectDao.getSpellByCityName(db, city);
		db.close();
		// When the spelling is empty, loupanDbPath stays null and hasLoupanDbFlag stays false, so
		// autocomplete is off.
		if (StringUtils.isNotEmpty(citySpell)) {
			if (isFileExist(getFilesDir() + "/sqlite-" + citySpell + ".db")) {
				loupanDbPath = getFilesDir() + "/sqlite-" + citySpell + ".db";
				hasLoupanDbFlag = true;
			} else {
				loupanDbPath = "";
				hasLoupanDbFlag = false;
			}
		}

		// Missing keys read as "", which leaves the name and mobile boxes empty for the user to
		// fill.
		sp1 = getSharedPreferences("yf_userinfo_preferences", MODE_PRIVATE);
		userId = sp1.getString("id", "");
		username = sp1.getString("realname", "");
		mobile = sp1.getString("mobile", "");
	}

	private void initView() {
		dbFlagTv = (TextView) findViewById(R.id.yf_cooperation_dbflag_tv);
		dNameEt = (AutoCompleteTextView) findViewById(R.id.yf_cooperation_dname_et);
		// The adapter exists only when the per-city file was found. It gets that path and this
		// activity's handler, and threshold 1 asks for suggestions from the first typed character.
		if (hasLoupanDbFlag) {
			cursorAdapter = new LoupanAutoCompleteAdapter(this,
					R.layout.yf_autocomplete_item, null, "NAME",
					R.id.yf_email_item_tv, loupanDbPath, handler);
			dNameEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
			dNameEt.setThreshold(1);
			dNameEt.setAdapter(cursorAdapter);
		}

		introTitleEt = (EditText) findViewById(R.id.yf_cooperation_introtitle_et);
		// These filters cap the number of characters only: title 30, address 50, prices and sizes
		// 6, commission 20, name 10, mobile 20. They do not check that a value is numeric.
		introTitleEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				30) });
		districtRl = (RelativeLayout) findViewById(R.id.yf_cooperation_district_rl);
		districtTv = (TextView) findViewById(R.id.yf_cooperation_district_content_tv);
		addressEt = (EditText) findViewById(R.id.yf_cooperation_address_et);
		addressEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				50) });
		houseTypeRl = (RelativeLayout) findViewById(R.id.yf_cooperation_housetype_rl);
		houseTypeTv = (TextView) findViewById(R.id.yf_cooperation_housetype_content_tv);
		houseType1Rl = (RelativeLayout) findViewById(R.id.yf_cooperation_housetype1_rl);
		houseType1Tv = (TextView) findViewById(R.id.yf_cooperation_housetype1_content_tv);
		typeRl = (RelativeLayout) findViewById(R.id.yf_cooperation_type_rl);
		typeTv = (TextView) findViewById(R.id.yf_cooperation_type_content_tv);
		patternRl = (RelativeLayout) findViewById(R.id.yf_cooperation_pattern_rl);
		patternTv = (TextView) findViewById(R.id.yf_cooperation_pattern_content_tv);
		priceLl = (LinearLayout) findViewById(R.id.yf_cooperation_price_ll);
		priceEt = (EditText) findViewById(R.id.yf_cooperation_price_et);
		priceEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		priceSLl = (LinearLayout) findViewById(R.id.yf_cooperation_price_s_ll);
		priceS1Et = (EditText) findViewById(R.id.yf_cooperation_price_s1_et);
		priceS1Et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		priceS2Et = (EditText) findViewById(R.id.yf_cooperation_price_s2_et);
		priceS2Et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		priceTv = (TextView) findViewById(R.id.yf_cooperation_price_tv);
		sizeLl = (LinearLayout) findViewById(R.id.yf_cooperation_size_ll);
		sizeEt = (EditText) findViewById(R.id.yf_cooperation_size_et);
		sizeEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		sizeSLl = (LinearLayout) findViewById(R.id.yf_cooperation_size_s_ll);
		sizeS1Et = (EditText) findViewById(R.id.yf_cooperation_size_s1_et);
		sizeS1Et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		sizeS2Et = (EditText) findViewById(R.id.yf_cooperation_size_s2_et);
		sizeS2Et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		commissionLl = (LinearLayout) findViewById(R.id.yf_cooperation_commission_ll);
		commissionEt = (EditText) findViewById(R.id.yf_cooperation_commission_et);
		commissionEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		usernameEt = (EditText) findViewById(R.id.yf_cooperation_username_et);
		usernameEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				10) });
		mobileEt = (EditText) findViewById(R.id.yf_cooperation_mobile_et);
		mobileEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		introRl = (RelativeLayout) findViewById(R.id.yf_cooperation_intro_rl);
		submitBtn = (Button) findViewById(R.id.yf_cooperation_submit_btn);
	}

	/**
	 * Only the picker rows and the submit button route into onClick; the text inputs have no
	 * listener here.
	 */
	private void setListener() {
		districtRl.setOnClickListener(this);
		houseTypeRl.setOnClickListener(this);
		houseType1Rl.setOnClickListener(this);
		typeRl.setOnClickListener(this);
		patternRl.setOnClickListener(this);
		introRl.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	/**
	 * Created during field setup, so it is bound to the thread that builds the activity. It
	 * handles only HANDLE_TYPE_UPDATE_UI, redrawing the district text with the same rules as
	 * onResume and putting address into addressEt; other message codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_TYPE_UPDATE_UI:

				if (!StringUtils.isEmpty(district)
						&& !StringUtils.isEmpty(hotArea)) {
					if ("该分类无内容".equals(district)) {
						districtTv.setText(city);
					} else if ("该分类无内容".equals(hotArea)) {
						districtTv.setText(city + "-" + district);
					} else {
						districtTv.setText(city + "-" + district + "-"
								+ hotArea);
					}
				} else {
					districtTv.setText("未设置");
				}
				addressEt.setText(address);

				break;
			}
		}
	};

	/**
	 * The public what value that handler recognises, so code outside this class can send it.
	 */
	public static final int HANDLE_TYPE_UPDATE_UI = 1;

	/**
	 * Takes a View so it can serve as a click handler; it simply finishes the screen.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Each picker row starts its activity with from="publish" and the current selection; onResume
	 * redraws the form when the user returns. The submit button always calls publishCooperation
	 * with TYPE_ONLY_SUBMIT.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.yf_cooperation_district_rl:
			intent = new Intent(this, AreaSwitchInCooperationActivity.class);
			intent.putExtra("from", "publish");
			intent.putExtra("city", city);
			intent.putExtra("district", district);
			intent.putExtra("hotArea", hotArea);
			startActivity(intent);
			break;
		case R.id.yf_cooperation_housetype_rl:
			intent = new Intent(this, HouseTypeSelectActivity.class);
			intent.putExtra("from", "publish");
			intent.putExtra("houseType", houseType);
			startActivity(intent);
			break;
		case R.id.yf_cooperation_housetype1_rl:
			intent = new Intent(this, HouseType1SelectActivity.class);
			intent.putExtra("from", "publish");
			intent.putExtra("houseType", houseType);
			intent.putExtra("houseType1", houseType1);
			startActivity(intent);
			break;
		case R.id.yf_cooperation_type_rl:
			intent = new Intent(this, TypeSelectActivity.class);
			intent.putExtra("from", "publish");
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		case R.id.yf_cooperation_pattern_rl:
			intent = new Intent(this, PatternSelectActivity.class);
			intent.putExtra("from", "publish");
			intent.putExtra("pattern", pattern);
			startActivity(intent);
			break;
		case R.id.yf_cooperation_intro_rl:
			intent = new Intent(this, CooperationIntroActivity.class);
			intent.putExtra("from", "publish");
			intent.putExtra("introContent", introContent);
			startActivity(intent);
			break;
		case R.id.yf_cooperation_submit_btn:
			publishCooperation(TYPE_ONLY_SUBMIT);
			break;
		}
	}

	/**
	 * Built only after a successful save, with cooperationId already set. It is not cancelable, so
	 * the user must choose one of its three buttons.
	 */
	private void showExitDialog() {
		dialog = new UploadImgDialog(this);
		dialog.setTitle("发布成功");
		dialog.setCancelable(false);

		// Opens the image upload screen for the saved listing but leaves the dialog and this
		// activity in place.
		dialog.setAddpic("上传图片", new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(PublishCooperationActivity.this,
						CooperationImageUploadActivity.class);
				intent.putExtra("cooperationHouseId", cooperationId);
				PublishCooperationActivity.this.startActivity(intent);
			}
		});
		// Pushes the saved listing by its cooperationId. ce is a field of the task because
		// doInBackground sets it and onPostExecute reads its result. Error code 0 shows a toast,
		// dismisses the dialog and finishes; any other code shows the engine's message.
		dialog.setSend("推送合作", new OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptManager.showProgressDialog(
						PublishCooperationActivity.this, "正在推送中...");
				new MyHttpTask<Object>(PublishCooperationActivity.this) {
					private CooperationEngine ce;

					@Override
					protected Object doInBackground(Object... arg0) {
						ce = new CooperationEngineImpl();
						HashMap<String, String> requestData = new HashMap<String, String>();
						requestData.put("cooperationId", cooperationId);
						requestData.put("userId", MainApplication.getInstance().getUserName());
						ce.repush(requestData,
								PublishCooperationActivity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						PromptManager.closeProgressDialog();
						if (ce.getErrorCode() == 0) {
							PromptManager.showToast(
									PublishCooperationActivity.this, "推送成功");
							// runOnUiThread keeps the dismiss and finish on the main thread
							// whichever thread runs onPostExecute.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									finish();
								}
							});
						} else {
							PromptManager.showToast(
									PublishCooperationActivity.this, "推送失败:"
											+ ce.getErrorMessage());
						}
					}
				}.executeProxy();
			}
		});
		// Leaves without pushing: it dismisses the dialog and finishes the screen.
		dialog.setBack("返回", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Checks run in a fixed order: name, title, district text, address, property type, sub-type,
	 * pattern (residential only), deal type, price and size for that deal type, user name, mobile,
	 * and intro. The first failure shows an error dialog and returns, so nothing is sent.
	 */
	private void publishCooperation(final int typeSubmit) {
		final String dName = dNameEt.getText().toString().trim();
		if (StringUtils.isEmpty(dName)) {
			PromptManager.showErrorDialog(this, "物业名称不能为空", false);
			return;
		}
		
		final String introTitle = introTitleEt.getText().toString().trim();
		if (StringUtils.isEmpty(introTitle)) {
			PromptManager.showErrorDialog(this, "合作信息标题名称不能为空", false);
			return;
		}
		// Checks the shown district text rather than the district field, since onResume and the
		// handler write "未设置" there when nothing is chosen.
		if (StringUtils.isEmpty(districtTv.getText().toString().trim())
				|| "未设置".equals(districtTv.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "请选择区域!", false);
			return;
		}
		// This local hides the address field, so the request carries the edit box text, not the
		// value given to setAddress.
		final String address = addressEt.getText().toString().trim();
		if (StringUtils.isEmpty(address)) {
			PromptManager.showErrorDialog(this, "地址不能为空", false);
			return;
		}
		if (StringUtils.isEmpty(houseType) || "未设置".equals(houseType)) {
			PromptManager.showErrorDialog(this, "请选择物业类别!", false);
			return;
		}
		if (StringUtils.isEmpty(houseType1) || "未设置".equals(houseType1)) {
			PromptManager.showErrorDialog(this, "请选择具体类别!", false);
			return;
		}
		if ("住宅".equals(houseType)) {
			if (StringUtils.isEmpty(pattern) || "未设置".equals(pattern)) {
				PromptManager.showErrorDialog(this, "请选择户型!", false);
				return;
			}
		}
		if (StringUtils.isEmpty(type) || "未设置".equals(type)) {
			PromptManager.showErrorDialog(this, "请选择租售方式!", false);
			return;
		}

		final String price = priceEt.getText().toString().trim();
		final String price1 = priceS1Et.getText().toString().trim();
		final String price2 = priceS2Et.getText().toString().trim();
		final String size = sizeEt.getText().toString().trim();
		final String size1 = sizeS1Et.getText().toString().trim();
		final String size2 = sizeS2Et.getText().toString().trim();
		final String commission = commissionEt.getText().toString().trim();
		// username and mobile are copied from the boxes before their checks, so the typed values
		// survive into the next onResume even when a check fails.
		username = usernameEt.getText().toString().trim();
		mobile = mobileEt.getText().toString().trim();

		// Range deal types need both bounds filled. Only emptiness is checked, and the bounds are
		// sent as typed.
		if ("求租".equals(type)) {
			if (StringUtils.isEmpty(price1) || StringUtils.isEmpty(price2)) {
				PromptManager.showErrorDialog(this, "请输入价格范围!", false);
				return;
			}
			if (StringUtils.isEmpty(size1) || StringUtils.isEmpty(size2)) {
				PromptManager.showErrorDialog(this, "请输入面积范围!", false);
				return;
			}
		} else if ("求购".equals(type)) {
			if (StringUtils.isEmpty(price1) || StringUtils.isEmpty(price2)) {
				PromptManager.showErrorDialog(this, "请输入价格范围!", false);
				return;
			}
			if (StringUtils.isEmpty(size1) || StringUtils.isEmpty(size2)) {
				PromptManager.showErrorDialog(this, "请输入面积范围!", false);
				return;
			}
		} else if ("出租".equals(type)) {
			if (StringUtils.isEmpty(price)) {
				PromptManager.showErrorDialog(this, "请输入出租价格!", false);
				return;
			}
			if (StringUtils.isEmpty(size)) {
				PromptManager.showErrorDialog(this, "请输入房屋面积!", false);
				return;
			}
		} else if ("出售".equals(type)) {
			if (StringUtils.isEmpty(price)) {
				PromptManager.showErrorDialog(this, "请输入出售价格!", false);
				return;
			}
			if (StringUtils.isEmpty(size)) {
				PromptManager.showErrorDialog(this, "请输入房屋面积!", false);
				return;
			}
		} else if ("可租可售".equals(type)) {
			if (StringUtils.isEmpty(price)) {
				PromptManager.showErrorDialog(this, "请输入出售价格!", false);
				return;
			}
			if (StringUtils.isEmpty(size)) {
				PromptManager.showErrorDialog(this, "请输入房屋面积!", false);
				return;
			}
		}
		if (StringUtils.isEmpty(username)) {
			PromptManager.showErrorDialog(this, "用户姓名不能为空", false);
			return;
		}
		if (StringUtils.isEmpty(mobile)) {
			PromptManager.showErrorDialog(this, "手机号码不能为空", false);
			return;
		}
		if (StringUtils.isEmpty(introContent)) {
			PromptManager.showErrorDialog(this, "请完善合作信息的简介内容!", false);
			return;
		}
		PromptManager.showProgressDialog(PublishCooperationActivity.this);
		// The request map is built on the task's background thread from values captured as finals
		// above, plus fields that the UI does not change while the progress dialog is shown.
		new MyHttpTask<Object>(PublishCooperationActivity.this) {
			@Override
			protected Object doInBackground(Object... arg0) {
				CooperationEngineImpl ce = new CooperationEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId);
				requestDataMap.put("title", introTitle);
				requestDataMap.put("city", city);
				requestDataMap.put("district", district);
				requestDataMap.put("hotArea", hotArea);
				requestDataMap.put("address", address);
				requestDataMap.put("xiaoqu", dName);
				// Labels are turned into codes here. Example: houseType "写字楼" sends "7", and type
				// "出租" sends "4".
				requestDataMap.put("houseType", houseTypes.get(houseType));
				requestDataMap.put("houseTypeType", houseTypes1.get(houseType1));
				requestDataMap.put("type", types.get(type));
				if ("住宅".equals(houseType)) {
					requestDataMap.put("rooms", patterns.get(pattern));
				}
				// Single-value types send square and price; range types send lowSquare,
				// highSquare, lowcPrice and highcPrice. priceUnit matches the unit label onResume
				// shows for the same type and property.
				if ("出租".equals(type)) {
					requestDataMap.put("square", size);
					requestDataMap.put("price", price);
					if ("写字楼".equals(houseType)) {
						requestDataMap.put("priceUnit", "元/月/平米");
					} else {
						requestDataMap.put("priceUnit", "元/月");
					}
				} else if ("出售".equals(type)) {
					requestDataMap.put("square", size);
					requestDataMap.put("price", price);
					requestDataMap.put("priceUnit", "万元");
				} else if ("求租".equals(type)) {
					requestDataMap.put("lowSquare", size1);
					requestDataMap.put("highSquare", size2);
					requestDataMap.put("lowcPrice", price1);
					requestDataMap.put("highcPrice", price2);
					if ("写字楼".equals(houseType)) {
						requestDataMap.put("priceUnit", "元/月/平米");
					} else {
						requestDataMap.put("priceUnit", "元/月");
					}
				} else if ("求购".equals(type)) {
					requestDataMap.put("lowSquare", size1);
					requestDataMap.put("highSquare", size2);
					requestDataMap.put("lowcPrice", price1);
					requestDataMap.put("highcPrice", price2);
					requestDataMap.put("priceUnit", "万元");
				} else if ("可租可售".equals(type)) {
					requestDataMap.put("square", size);
					requestDataMap.put("price", price);
					requestDataMap.put("priceUnit", "万元");
				}
				requestDataMap.put("description", introContent);
				requestDataMap.put("mobile", mobile);
				requestDataMap.put("realName", username);
				// For range types this is "" because onResume cleared and hid the commission
				// input.
				requestDataMap.put("yongjin", commission);
				if (typeSubmit == TYPE_ONLY_SUBMIT) {
					requestDataMap.put("isSend", "false");
				} else if (typeSubmit == TYPE_SUBMIT_AND_SEND) {
					requestDataMap.put("isSend", "true");
				}
				// The listing is saved with an empty image list; images can be added later from
				// the upload button in the result dialog.
				requestDataMap.put("imageJson", "[]");
				// The save result is read back through the engine's getters into activity fields
				// for onPostExecute.
				ce.save(requestDataMap, PublishCooperationActivity.this);
				errorCode = ce.getErrorCode();
				errorMessage = ce.getErrorMessage();
				cooperation = ce.getCooperation();
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				// Success needs both error code 0 and a returned Cooperation. cooperationId is set
				// before the dialog is shown so its buttons can use it. Any failure shows the same
				// network message, whatever the engine reported.
				if (errorCode == 0 && cooperation != null) {
					cooperationId = cooperation.getId();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showExitDialog();
						}
					});
				} else {
					PromptManager.showToast(PublishCooperationActivity.this,
							"发布失败,请检查您的网络!");
				}
			}
		}.executeProxy();
	}

	/**
	 * The setters only store values. The screen shows them at the next onResume, or, for district,
	 * hotArea and address, when the handler gets HANDLE_TYPE_UPDATE_UI.
	 */
	public final void setCity(String city) {
		this.city = city;
	}

	public final void setDistrict(String district) {
		this.district = district;
	}

	public final void setHotArea(String hotArea) {
		this.hotArea = hotArea;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	/**
	 * A new property type resets the sub-type to "未设置", so a sub-type chosen under the previous
	 * type is not kept and must be picked again.
	 */
	public final void setHouseType(String houseType) {
		this.houseType = houseType;
		this.houseType1 = "未设置";
	}
	
	public final void setHouseType1(String houseType1) {
		this.houseType1 = houseType1;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public final void setIntroContent(String introContent) {
		this.introContent = introContent;
	}

	/**
	 * Returns File.exists for the path, which is also true for a directory of that name.
	 */
	private boolean isFileExist(String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Unregisters from MainApplication before finishing, matching addActivity in onCreate. This
	 * covers every finish call in this class.
	 */
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
