/*
 * Loads one cooperation listing from the server by the id in the launching intent, fills an edit
 * form with it, and sends the edited listing back. A background query stores the result in the
 * cooperation field, fillData copies it into fields and views, and onResume redraws the form's
 * dependent rows from those fields each time the screen returns, so values set through the public
 * setters show up then. On submit, publishCooperation validates the form and uploads each
 * imageList entry that is empty or not an http: address. noticeUploadState starts the
 * CooperationUpdate request once the last upload reports back; with nothing to upload,
 * publishCooperation starts it at once. The static image lists and counters are shared state that
 * back and a successful update clear before the screen finishes.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CitySelectDao;
import cn.gardalio.yofangmobile.domain.CooperationImage;
import cn.gardalio.yofangmobile.engine.CooperationEngine;
import cn.gardalio.yofangmobile.engine.CooperationEngineImpl;
import cn.gardalio.yofangmobile.engine.ImageEngineImpl;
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
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ModifyCooperationActivity extends Activity implements
		OnClickListener {
	/**
	 * Set to the newest instance in onCreate and not cleared in this class, so code that reaches
	 * it gets the last created screen.
	 */
	public static ModifyCooperationActivity instance;
	private static final int TYPE_ONLY_SUBMIT = 0;
	protected static final String TAG = "[ModifyCooperationActivity]-->";
	/**
	 * Image metadata in the shape the update request serializes into imageJson. Server images are
	 * added in fillData and successful uploads in noticeUploadState; onCreate replaces it with a
	 * new synchronized list.
	 */
	public static List<CooperationImage> imageBeanList;
	/**
	 * Paths shown for the listing's images: the server's smallUrl values plus any other entries.
	 * Entries that are empty or do not start with http: are treated as local files to upload on
	 * submit.
	 */
	public static List<String> imageList;
	private ImageView loading_img;
	private LinearLayout yf_loading;
	private LinearLayout error_tip;
	private TextView error_tip_word;
	private AutoCompleteTextView dNameEt;
	private TextView dbFlagTv;
	private EditText introTitleEt;
	private RelativeLayout districtRl;
	private TextView districtTv;
	private EditText addressEt;
	private RelativeLayout houseTypeRl;
	private TextView houseTypeTv;
	private RelativeLayout houseType1Rl;
	private TextView houseType1Tv;
	private RelativeLayout typeRl;
	private TextView typeTv;
	private RelativeLayout patternRl;
	private TextView patternTv;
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
	private RelativeLayout updateImgRl;

	// 获取打开本地数据库
	private String loupanDbPath;
	/**
	 * Drives dbFlagTv in onResume, where the tip is shown while this is false. initData sets it
	 * from whether the city's sqlite-<spell>.db file exists.
	 */
	private boolean hasLoupanDbFlag = false;

	private String city;
	private String district;
	private String hotArea;
	private String address;
	private String houseType; // 物业类别名称
	private String houseType1; // 房源在物业中的类别名称
	private String type;
	private String pattern;
	/**
	 * Numeric values as loaded in fillData; on submit only the text in the boxes is read back, not
	 * these fields.
	 */
	private double price;
	private double minPrice;
	private double maxPrice;
	private String yongjin;
	private int sqaure;
	private int minSquare;
	private int maxSquare;
	private String username;
	private String mobile;
	/**
	 * Starts empty so publishCooperation's empty check blocks a submit until fillData or
	 * setIntroContent supplies text.
	 */
	private String introContent = "";// 房源介绍内容

	/**
	 * Taken first from the listing and then overwritten in fillData by the attached user's id; the
	 * final value is the one sent as userId.
	 */
	private String userId;
	private String cooperationId;
	private Cooperation cooperation;
	/**
	 * Written by CooperationUpdate on its background thread and read in its onPostExecute; 0 means
	 * success.
	 */
	private int errorCode;
	private String errorMessage;

	private SharedPreferences sp1;
	private FileUtils fileUtils;
	private SQLiteDatabase db;

	/**
	 * Display name to server code, used both ways. CooperationUpdate looks up the code for the
	 * chosen name, and fillData scans the entries for the name whose code equals the server's
	 * number, e.g. houseType 7 gives 写字楼. A name not in a map looks up as null.
	 */
	private static Map<String, String> houseTypes = new HashMap<String, String>();
	private static Map<String, String> houseTypes1 = new HashMap<String, String>();
	private static Map<String, String> types = new HashMap<String, String>();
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
	 * Number of local uploads that have reported back in the current submit, successful or not.
	 */
	public static int uploadNum;
	/**
	 * Size of imageBeanList when the submit began, so imageList.size() - existImageNum is the
	 * number of uploads to wait for.
	 */
	public static int existImageNum;
	public static final int HANDLE_TYPE_UPDATE_UI = 1;
	/**
	 * Handles HANDLE_TYPE_UPDATE_UI by redrawing the district label with the same rules as
	 * onResume and copying the address field into the address box; other messages are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_TYPE_UPDATE_UI:
				if(!StringUtils.isEmpty(district) && !StringUtils.isEmpty(hotArea)){
					if("该分类无内容".equals(district)){
						districtTv.setText(city);
					}else if("该分类无内容".equals(hotArea)){
						districtTv.setText(city + "-" + district);
					}else{
						districtTv.setText(city + "-" + district + "-" + hotArea);
					}
				}else{
					districtTv.setText("未设置");
				}

				addressEt.setText(address);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ModifyCooperationActivity", "初始化..");
		setContentView(R.layout.yf_cooperation_modify);
		MainApplication.getInstance().addActivity(this);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		fileUtils = new FileUtils(this);
		cooperationId = getIntent().getStringExtra("cooperationHouseId");
		// Fresh synchronized lists on each creation drop images left by an earlier instance of
		// this screen.
		imageList = Collections.synchronizedList(new ArrayList<String>());
		imageBeanList = Collections.synchronizedList(new ArrayList<CooperationImage>());
		instance = this;
		// initView must run before initCooperationData and setListener, which both use the views
		// it looks up.
		initView();
		initCooperationData();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws every dependent row from the fields, so it must run after any field change;
		// fillData calls it directly after loading. For the district label, a district with
		// hotArea equal to the 该分类无内容 marker gives "city-district", and a district equal to the
		// marker gives just the city. If either field is empty, the label shows 未设置.
		dbFlagTv.setVisibility(hasLoupanDbFlag ? View.GONE : View.VISIBLE);
		if(!StringUtils.isEmpty(district) && !StringUtils.isEmpty(hotArea)){
			if("该分类无内容".equals(district)){
				districtTv.setText(city);
			}else if("该分类无内容".equals(hotArea)){
				districtTv.setText(city + "-" + district);
			}else{
				districtTv.setText(city + "-" + district + "-" + hotArea);
			}
		}else{
			districtTv.setText("未设置");
		}
		if (StringUtils.isEmpty(houseType)) {
			houseType = "未设置";
		}
		houseTypeTv.setText(houseType);
		// The room pattern row exists only for 住宅; any other or unset house type hides it and
		// clears pattern.
		if (!StringUtils.isEmpty(houseType) && !"未设置".equals(houseType)) {
			if ("住宅".equals(houseType)) {
				patternRl.setVisibility(View.VISIBLE);
			} else {
				patternRl.setVisibility(View.GONE);
				pattern = "";
			}
		} else {
			patternRl.setVisibility(View.GONE);
			pattern = "";
		}

		patternTv.setText(pattern);

		// The sub-category row appears once a house type is chosen; otherwise houseType1 is
		// cleared.
		if (!StringUtils.isEmpty(houseType) && !"未设置".equals(houseType)) {
			houseType1Rl.setVisibility(View.VISIBLE);
		}else{
			houseType1Rl.setVisibility(View.GONE);
			houseType1 = "";
		}
		houseType1Tv.setText(houseType1);
		// The type decides which price and size inputs show. Boxes that get hidden are emptied, so
		// stale text is not submitted.
		if (!StringUtils.isEmpty(type) && !"未设置".equals(type)) {
			priceLl.setVisibility(View.VISIBLE);
			sizeLl.setVisibility(View.VISIBLE);
			// Wanted types (求租, 求购) take ranges: the min/max boxes are shown, the single boxes are
			// hidden and emptied, and commission is hidden and emptied.
			if ("求租".equals(type)) {
				priceSLl.setVisibility(View.VISIBLE);
				priceEt.setVisibility(View.GONE);
				priceEt.setText("");
				// Rent prices are per square metre per month only for 写字楼, otherwise per month.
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
		} else {
			// No type: the price, size and commission rows are hidden and all their boxes emptied.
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
		}
		typeTv.setText(type);

		// Placeholders are filled only after the visibility checks above, which treat 未设置 as
		// unset. For a non-住宅 house type, pattern is first cleared to empty and then shown as 未设置.
		if (StringUtils.isEmpty(houseType1)) {
			houseType1 = "未设置";
		}
		houseType1Tv.setText(houseType1);
		if (StringUtils.isEmpty(pattern)) {
			pattern = "未设置";
		}
		patternTv.setText(pattern);
		// Restores the contact boxes from the fields saved in onPause or loaded in fillData.
		usernameEt.setText(username);
		mobileEt.setText(mobile);
	}

	/**
	 * Keeps the contact boxes' text in the fields, so onResume shows the user's edits again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		username = usernameEt.getText().toString();
		mobile = mobileEt.getText().toString();
	}

	/**
	 * 检查当前城市的本地楼盘数据库是否存在
	 */
	private void initData() {

		// Reads the city's spell from the bundled sqlite-init.db and closes it before checking for
		// the per-city file. When no spell is found, loupanDbPath and hasLoupanDbFlag keep their
		// old values. city must already be set, so fillData calls this after copying the listing.
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db",
				null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		String citySpell = CitySelectDao.getSpellByCityName(db, city);
		db.close();
		if (StringUtils.isNotEmpty(citySpell)) {
			if (isFileExist(getFilesDir() + "/sqlite-" + citySpell + ".db")) {
				loupanDbPath = getFilesDir() + "/sqlite-" + citySpell + ".db";
				hasLoupanDbFlag = true;
			} else {
				loupanDbPath = "";
				hasLoupanDbFlag = false;
			}
		}

	}

	private void initCooperationData() {
		// Shows the spinner first; fillData later closes it or swaps it for the error view.
		showLoadingView();
		new CooperationQuery(getBaseContext()).executeProxy();
	}

	private class CooperationQuery extends MyHttpTask<Object> {
		public CooperationQuery(Context context) {
			super(context);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			// A missing intent extra is sent as an empty id rather than null.
			requestData.put("id", cooperationId == null ? "" : cooperationId);
			CooperationEngine ce = new CooperationEngineImpl();
			// Any failure leaves cooperation null, which fillData reports through the error view.
			try {
				cooperation = ce.get(requestData, getBaseContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// fillData updates views, so it runs here after the query finishes, not in
			// doInBackground.
			fillData();

		}
	}

	private void fillData() {
		if (cooperation != null) {
			// Each image map becomes a CooperationImage through a JSON round trip, and its
			// smallUrl is appended to imageList. Both lists start empty, so they stay aligned by
			// index.
			List<Map<String, String>> images = cooperation.getImages();
			if(images!=null){
				for (Map<String, String> imageMap : images) {
					imageBeanList.add(JSON.parseObject(JSON.toJSONString(imageMap), CooperationImage.class));
					imageList.add(imageMap.get("smallUrl"));
				}
			}
	
			userId = cooperation.getUserId();
			city = cooperation.getCity();
			district = cooperation.getDistrict();
			hotArea = cooperation.getHotArea();
			// This raw label is replaced by the onResume call below, which handles the no-content
			// marker and empty parts.
			districtTv.setText(city + "-" + district + "-" + hotArea);

			String title = cooperation.getTitle();
			introTitleEt.setText(title);

			String address = cooperation.getAddress();
			addressEt.setText(address);

			String xiaoqu = cooperation.getXiaoqu();
			dNameEt.setText(xiaoqu);

			mobile = cooperation.getMobile();
			username = cooperation.getContact();
			User user = cooperation.getUser();
			userId = user.getId();
			usernameEt.setText(username);
			mobileEt.setText(mobile);

			// Scans every name for the one whose code equals the number as text, e.g. type 4
			// matches 出租. With no match, type keeps its previous value and onResume later shows
			// 未设置 if that is empty.
			int typeNum = cooperation.getType();
			{
				Set<String> kset = types.keySet();
				for (String ks : kset) {
					if (types.get(ks).equals(typeNum + "")) {
						type = ks;
					}
				}
			}
			typeTv.setText(type);

			String description = cooperation.getDescription();
			introContent = description;
			
			yongjin = cooperation.getYongjin();
			commissionEt.setText(yongjin);

			maxPrice = cooperation.getHighcPrice();
			// Whole prices show without a fractional part, others keep it. What is saved is whatever
			// text is in the box at submit.
			priceS2Et.setText(formatPrice(maxPrice));

			minPrice = cooperation.getLowcPrice();
			priceS1Et.setText(formatPrice(minPrice));

			sqaure = cooperation.getSquare();
			sizeEt.setText(sqaure + "");

			price = cooperation.getPrice();
			priceEt.setText(formatPrice(price));

			int houseTypeNum = cooperation.getHouseType();
			{
				Set<String> ksethouse = houseTypes.keySet();
				for (String ks : ksethouse) {
					if (houseTypes.get(ks).equals(houseTypeNum + "")) {
						houseType = ks;
					}
				}
			}
			houseTypeTv.setText(houseType);

			int houseTypeType = cooperation.getHouseTypeType();
			{
				Set<String> ksethouseTypeType = houseTypes1.keySet();
				for (String ks : ksethouseTypeType) {
					if (houseTypes1.get(ks).equals(houseTypeType + "")) {
						houseType1 = ks;
					}
				}
			}
			houseType1Tv.setText(houseType1);

			minSquare = cooperation.getLowSquare();
			sizeS1Et.setText(minSquare + "");

			maxSquare = cooperation.getHighSquare();
			sizeS2Et.setText(maxSquare + "");

			int rooms = cooperation.getRooms();
			{
				Set<String> ksetroom = patterns.keySet();
				for (String ks : ksetroom) {
					if (patterns.get(ks).equals(rooms + "")) {
						pattern = ks;
					}
				}
			}
			patternTv.setText(pattern);

			// initData needs the city set above. onResume is called directly so the rows are
			// redrawn from the fresh fields before the spinner closes.
			initData();
			onResume();
			closeLoadingView();
		} else {
			showErrorView("未查询到相关数据");
		}
	}

	private void initView() {
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);// 加载时显示在整个窗口之上,出错时隐藏
		loading_img = (ImageView) findViewById(R.id.loading_img);
		dbFlagTv = (TextView) findViewById(R.id.yf_cooperation_dbflag_tv);
		dNameEt = (AutoCompleteTextView) findViewById(R.id.yf_cooperation_dname_et);
		introTitleEt = (EditText) findViewById(R.id.yf_cooperation_introtitle_et);
		// Length caps: title 30, address 50, each price and size box 6, commission 20, contact
		// name 10, mobile 20 characters.
		introTitleEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		districtRl = (RelativeLayout) findViewById(R.id.yf_cooperation_district_rl);
		districtTv = (TextView) findViewById(R.id.yf_cooperation_district_content_tv);
		addressEt = (EditText) findViewById(R.id.yf_cooperation_address_et);
		addressEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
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
		commissionEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		usernameEt = (EditText) findViewById(R.id.yf_cooperation_username_et);
		usernameEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		mobileEt = (EditText) findViewById(R.id.yf_cooperation_mobile_et);
		mobileEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		introRl = (RelativeLayout) findViewById(R.id.yf_cooperation_intro_rl);
		submitBtn = (Button) findViewById(R.id.yf_cooperation_submit_btn);
		updateImgRl = (RelativeLayout) findViewById(R.id.yf_cooperation_updateimg_rl);
	}

	private void setListener() {
		// All taps on these rows and the submit button go to onClick, which switches on the view
		// id.
		districtRl.setOnClickListener(this);
		houseTypeRl.setOnClickListener(this);
		houseType1Rl.setOnClickListener(this);
		typeRl.setOnClickListener(this);
		patternRl.setOnClickListener(this);
		introRl.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		updateImgRl.setOnClickListener(this);
	}

	/**
	 * 返回按钮回调函数
	 * 
	 * @param v
	 */
	public void back(View v) {
		// Temp image files are deleted in the background, while the shared lists and counters are
		// reset here at once, so the next screen starts with no images.
		new MyHttpTask<Object>(this) {
			@Override
			protected Object doInBackground(Object... objs) {
				// 清空缓存图片
				{
					fileUtils.delAllFile(ConstantsValues.COOPERATION_IMAGE_TEMP_PATH);
				}

				return null;
			}
		}.execute();
		
		imageList.clear();
		imageBeanList.clear();
		uploadNum = 0;
		existImageNum = 0;
		finish();
	}

	/**
	 * 响应点击事件的回调函数
	 * 
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		// Each picker gets from=modify and the current selection. Nothing is read back here;
		// onResume draws whatever the fields hold when this screen returns.
		switch (view.getId()) {
		case R.id.yf_cooperation_district_rl:// 进入房源区域选择界面
			Intent intent1 = new Intent(this,
					AreaSwitchInCooperationActivity.class);
			intent1.putExtra("from", "modify");
			intent1.putExtra("city", city);
			intent1.putExtra("district", district);
			intent1.putExtra("hotArea", hotArea);
			startActivity(intent1);
			break;
		case R.id.yf_cooperation_housetype_rl:// 进入房源类型选择界面
			Intent intent2 = new Intent(this, HouseTypeSelectActivity.class);
			intent2.putExtra("from", "modify");
			intent2.putExtra("houseType", houseType);
			startActivity(intent2);
			break;
		case R.id.yf_cooperation_housetype1_rl:// 进入房源常用类型选择界面
			// The sub-category picker also receives houseType, the parent category.
			Intent intent3 = new Intent(this, HouseType1SelectActivity.class);
			intent3.putExtra("from", "modify");
			intent3.putExtra("houseType", houseType);
			intent3.putExtra("houseType1", houseType1);
			startActivity(intent3);
			break;
		case R.id.yf_cooperation_type_rl:// 进入租售方式选择界面
			Intent intent4 = new Intent(this, TypeSelectActivity.class);
			intent4.putExtra("from", "modify");
			intent4.putExtra("type", type);
			startActivity(intent4);
			break;
		case R.id.yf_cooperation_pattern_rl:// 进入户型选择界面
			Intent intent5 = new Intent(this, PatternSelectActivity.class);
			intent5.putExtra("from", "modify");
			intent5.putExtra("pattern", pattern);
			startActivity(intent5);
			break;
		case R.id.yf_cooperation_updateimg_rl:
			Intent intent = new Intent(this,CooperationImageUpdateActivity.class);
			startActivity(intent);
			break;
		case R.id.yf_cooperation_intro_rl:// 进入简介编辑界面
			Intent intent7 = new Intent(this, CooperationIntroActivity.class);
			intent7.putExtra("from", "modify");
			intent7.putExtra("introContent", introContent);
			startActivity(intent7);
			break;
		case R.id.yf_cooperation_submit_btn:// 提交修改
			publishCooperation(TYPE_ONLY_SUBMIT);
			break;
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure shows a dialog and ends the submit: name,
	 * title, district label, address, house type, sub-category, room pattern (only for 住宅), type,
	 * the type's price and size boxes, contact name, mobile, then introContent. The contact fields
	 * are stored before the price checks, so a failed submit keeps them.
	 */
	private void publishCooperation(int typeSubmit) {

			String dName = dNameEt.getText().toString().trim();
			if (StringUtils.isEmpty(dName)) {
				PromptManager.showErrorDialog(this,"物业名称不能为空", false);
			} else {
				final String introTitle = introTitleEt.getText().toString().trim();
				if (StringUtils.isEmpty(introTitle)) {
					PromptManager.showErrorDialog(this,"合作信息标题名称不能为空", false);
				} else {
					// Checks the shown label rather than the fields, so the 未设置 that onResume
					// writes counts as unset.
					if (StringUtils.isEmpty(districtTv.getText().toString().trim()) || "未设置".equals(districtTv.getText().toString().trim())) {
						PromptManager.showErrorDialog(this,"请选择区域!", false);
					} else {
						
						final String address = addressEt.getText().toString().trim();
						if (StringUtils.isEmpty(address)) {
							PromptManager.showErrorDialog(this,"地址不能为空", false);
						} else {
							if(StringUtils.isEmpty(houseType) || "未设置".equals(houseType)){
								PromptManager.showErrorDialog(this,"请选择物业类别!",false);
							}else{
								if(StringUtils.isEmpty(houseType1) || "未设置".equals(houseType1)){
									PromptManager.showErrorDialog(this,"请选择具体类别!",false);
								}else{
									if ("住宅".equals(houseType) && (StringUtils.isEmpty(pattern) || "未设置".equals(pattern))) {
										PromptManager.showErrorDialog(this,"请选择户型!",false);
									} else {
										if(StringUtils.isEmpty(type) || "未设置".equals(type)){
											PromptManager.showErrorDialog(this,"请选择租售方式!",false);
										}else{
											// Every box is read whatever its visibility. onResume
											// empties the hidden ones, and CooperationUpdate sends
											// only the ones that fit the type.
											final String price = priceEt.getText().toString().trim();
											final String minPrice = priceS1Et.getText().toString().trim();
											final String maxPrice = priceS2Et.getText().toString().trim();
											final String size = sizeEt.getText().toString().trim();
											final String minSize = sizeS1Et.getText().toString().trim();
											final String maxSize = sizeS2Et.getText().toString().trim();
											final String commission = commissionEt.getText().toString().trim();
											username = usernameEt.getText().toString().trim();
											mobile = mobileEt.getText().toString().trim();
											// 判断价格
											if ("求租".equals(type)) {

												if (StringUtils
														.isEmpty(minPrice)
														|| StringUtils
																.isEmpty(maxPrice)) {
													PromptManager
															.showErrorDialog(
																	this,
																	"请输入价格范围!",
																	false);
													return;
												} else {
													// 判断面积
													if (StringUtils
															.isEmpty(minSize)
															|| StringUtils
																	.isEmpty(maxSize)) {
														PromptManager
																.showErrorDialog(
																		this,
																		"请输入面积范围!",
																		false);
														return;
													}
												}
											} else if ("求购".equals(type)) {
												if (StringUtils
														.isEmpty(minPrice)
														|| StringUtils
																.isEmpty(maxPrice)) {
													PromptManager
															.showErrorDialog(
																	this,
																	"请输入价格范围!",
																	false);
													return;
												} else {
													// 判断面积
													if (StringUtils
															.isEmpty(minSize)
															|| StringUtils
																	.isEmpty(maxSize)) {
														PromptManager
																.showErrorDialog(
																		this,
																		"请输入面积范围!",
																		false);
														return;
													}
												}
											} else if ("出租".equals(type)) {
												if (StringUtils.isEmpty(price)) {
													PromptManager
															.showErrorDialog(
																	this,
																	"请输入出租价格!",
																	false);
													return;
												} else {
													// 判断面积
													if (StringUtils
															.isEmpty(size)) {
														PromptManager
																.showErrorDialog(
																		this,
																		"请输入房屋面积!",
																		false);
														return;
													}
												}
											} else {
												if ("出售".equals(type)) {

													if (StringUtils
															.isEmpty(price)) {
														PromptManager
																.showErrorDialog(
																		this,
																		"请输入出售价格!",
																		false);
														return;
													} else {
														// 判断面积
														if (StringUtils
																.isEmpty(size)) {
															PromptManager
																	.showErrorDialog(
																			this,
																			"请输入房屋面积!",
																			false);
															return;
														}
													}
												} else {
													// 可租可售 is checked like 出售, with the same sale-price
													// prompt.
													if ("可租可售".equals(type)) {

														if (StringUtils
																.isEmpty(price)) {
															PromptManager
																	.showErrorDialog(
																			this,
																			"请输入出售价格!",
																			false);
															return;
														} else {
															// 判断面积
															if (StringUtils
																	.isEmpty(size)) {
																PromptManager
																		.showErrorDialog(
																				this,
																				"请输入房屋面积!",
																				false);
																return;
															}
														}

													}
												}

											}
											
											if (StringUtils.isEmpty(username)) {
												PromptManager.showErrorDialog(this,"用户姓名不能为空", false);
											} else {
												if (StringUtils.isEmpty(mobile)) {
													PromptManager.showErrorDialog(this,"手机号码不能为空", false);
												} else {
													if (StringUtils.isEmpty(introContent)) {
														PromptManager.showErrorDialog(this,"请完善合作信息的简介内容!",false);
													} else {
															// The progress dialog stays up until
															// CooperationUpdate's onPostExecute closes it.
															PromptManager.showProgressDialog(this);
															// Taken before any upload adds beans, so it counts
															// only the images already known from the server.
															existImageNum = imageBeanList.size();
															boolean deleteFlag = true;
															// 非 http 地址的图片为本地新图片，需要先上传
															for(final String filePath:imageList){
																// Each entry that is empty or lacks the http: prefix
																// gets its own upload task, which reports through
																// noticeUploadState; clearing deleteFlag stops the
																// direct update below.
																if(!StringUtils.isNotEmpty(filePath) || !filePath.startsWith("http:")){
																	deleteFlag = false;
																	new MyHttpTask<Object>(this){
																		private CooperationImage cooperationImage;
																		private ImageEngineImpl imageEngineImpl;
																		private int errorCode;
																		private String errorMessage;

																		@Override
																		protected Object doInBackground(Object... params) {
																			imageEngineImpl = new ImageEngineImpl();
																			imageEngineImpl.cooperationPostUpload(
																					ModifyCooperationActivity.this, filePath);
																			errorCode = imageEngineImpl.getErrorCode();
																			errorMessage = imageEngineImpl.getErrorMessage();
																			cooperationImage = imageEngineImpl.getCooperationImage();
																			return null;
																		}
																		@Override
																		protected void onPostExecute(Object result) {
																			// Success needs both errorCode 0 and a returned
																			// image. Otherwise the upload is still reported as
																			// failed, so the count can reach its target.
																			if(errorCode == 0){
																				if(cooperationImage != null){
																					noticeUploadState(filePath,cooperationImage,true,introTitle,
																							address,dName,size,price,minSize,maxSize,minPrice,maxPrice,commission);
																				}else{
																					noticeUploadState(filePath,cooperationImage,false,introTitle,
																							address,dName,size,price,minSize,maxSize,minPrice,maxPrice,commission);
																				}
																			}else{
																				Log.d(TAG, "图片上传失败:" + errorMessage);
																				noticeUploadState(filePath, cooperationImage,false,introTitle,
																						address,dName,size,price,minSize,maxSize,minPrice,maxPrice,commission);
																			}
																		}
																	}.executeProxy();
																}
															}
															// With nothing to upload, the update is sent at
															// once.
															if(deleteFlag){
																new CooperationUpdate(cooperationId,userId,introTitle, city, district, hotArea, address, dName,
																		houseType, houseType1, type, size, price, minSize, maxSize, minPrice, maxPrice, mobile, username, introContent,commission).executeProxy();
															}
													}
												}

											}
										}
									}

								}
							}
							
						}
					}
				}
			}

	}

	/**
	 * When the number of reports equals the number of local entries, the update is sent with the
	 * beans gathered so far. Example: imageList holds 3 server urls and 2 local paths, so
	 * existImageNum is 3; the second report makes uploadNum 2 == 5 - 3 and fires the update. A
	 * failed upload is counted but adds no bean, so the listing is saved without that image.
	 */
	private void noticeUploadState(String filePath,CooperationImage cooperationImage,boolean uploadFlag,String introTitle,
			String address,String dName,String size,String price,String minSize,String maxSize,
			String minPrice, String maxPrice,String commission) {
		// Counts finished uploads, successful or not. It is reset to 0 on back and after every
		// update.
		uploadNum++;
		if(uploadFlag){
			imageBeanList.add(cooperationImage);
		}
		if (uploadNum == (imageList.size() - existImageNum)) {
			new CooperationUpdate(cooperationId,userId,introTitle, city, district, hotArea, address, dName,
					houseType, houseType1, type, size, price, minSize, maxSize, minPrice, maxPrice, mobile, username, introContent,commission).executeProxy();
		}else{
			Log.d(TAG, "图片上传成功:" + filePath);
		}
	}

	/**
	 * Carries a snapshot of the form values taken when it is created. The image list, the room
	 * pattern and the result codes go through the activity's shared fields instead.
	 */
	private class CooperationUpdate extends MyHttpTask<Object> {
		private String userId;
		private String cooperationId;
		private String introTitle;
		private String city;
		private String district;
		private String hotArea;
		private String address;
		private String xiaoqu;
		private String houseType;
		private String houseType1;
		private String type;
		private String square;
		private String price;
		private String minSquare;
		private String maxSquare;
		private String minPrice;
		private String maxPrice;
		private String mobile;
		private String username;
		private String description;
		private String commission;

		public CooperationUpdate(String cooperationId,String userId,String title, String city, String district,
				String hotArea, String address, String xiaoqu,
				String houseType, String houseType1, String type,
				String square, String price, String minSquare,
				String maxSquare, String minPrice, String maxPrice,
				String mobile, String username, String description,String commission) {
			super(getBaseContext());
			this.userId = userId;
			this.cooperationId = cooperationId;
			this.introTitle = title;
			this.city = city;
			this.district = district;
			this.hotArea = hotArea;
			this.address = address;
			this.xiaoqu = xiaoqu;
			this.houseType = houseType;
			this.houseType1 = houseType1;
			this.type = type;
			this.square = square;
			this.price = price;
			this.minSquare = minSquare;
			this.maxSquare = maxSquare;
			this.minPrice = minPrice;
			this.maxPrice = maxPrice;
			this.mobile = mobile;
			this.username = username;
			this.description = description;
			this.commission = commission;
		}

		@Override
		protected Object doInBackground(Object... objs) {
			// imageBeanList is serialized when the task runs, so it holds every bean added before
			// this point.
			String imageJson = JSON.toJSONString(imageBeanList);
			CooperationEngineImpl cooperationEngineImpl = new CooperationEngineImpl();
			Map<String, String> requestDataMap = new HashMap<String, String>();
			requestDataMap.put("userId", userId);
			requestDataMap.put("title", introTitle);
			requestDataMap.put("city", city);
			requestDataMap.put("district", district);
			requestDataMap.put("hotArea", hotArea);
			requestDataMap.put("address", address);
			requestDataMap.put("xiaoqu", xiaoqu);
			// Display names become server codes through the static maps.
			requestDataMap.put("houseType", houseTypes.get(houseType));
			requestDataMap.put("houseTypeType",houseTypes1.get(houseType1));
			requestDataMap.put("type", types.get(type));
			// rooms is read from the activity's current pattern field, not from the snapshot, and
			// is sent only for 住宅.
			if ("住宅".equals(houseType)) {
				requestDataMap.put("rooms", patterns.get(ModifyCooperationActivity.this.pattern));
			}
			// Offering types send square and price, and wanted types send the low/high pairs.
			// priceUnit matches the label onResume showed: per square metre per month only for 写字楼
			// rentals.
			if ("出租".equals(type)) {
				requestDataMap.put("square", square);
				requestDataMap.put("price", price);
				if ("写字楼".equals(houseType)) {
					requestDataMap.put("priceUnit", "元/月/平米");
				} else {
					requestDataMap.put("priceUnit", "元/月");
				}
			} else if ("出售".equals(type)) {
				requestDataMap.put("square", square);
				requestDataMap.put("price", price);
				requestDataMap.put("priceUnit", "万元");
			} else if ("求租".equals(type)) {
				requestDataMap.put("lowSquare", minSquare);
				requestDataMap.put("highSquare", maxSquare);
				requestDataMap.put("lowcPrice", minPrice);
				requestDataMap.put("highcPrice", maxPrice);
				if ("写字楼".equals(houseType)) {
					requestDataMap.put("priceUnit", "元/月/平米");
				} else {
					requestDataMap.put("priceUnit", "元/月");
				}
			} else if ("求购".equals(type)) {
				requestDataMap.put("lowSquare", minSquare);
				requestDataMap.put("highSquare", maxSquare);
				requestDataMap.put("lowcPrice", minPrice);
				requestDataMap.put("highcPrice", maxPrice);
				requestDataMap.put("priceUnit", "万元");
			} else if ("可租可售".equals(type)) {
				requestDataMap.put("square", square);
				requestDataMap.put("price", price);
				requestDataMap.put("priceUnit", "万元");
			}
			requestDataMap.put("description", description);
			requestDataMap.put("mobile", mobile);
			requestDataMap.put("id", cooperationId);
			requestDataMap.put("realName", username);
			requestDataMap.put("yongjin", commission);
			requestDataMap.put("imageJson", imageJson);
			cooperationEngineImpl.update(requestDataMap,ModifyCooperationActivity.this);
			// Writes the activity's errorCode and errorMessage, which onPostExecute reads next.
			errorCode = cooperationEngineImpl.getErrorCode();
			errorMessage = cooperationEngineImpl.getErrorMessage();
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			PromptManager.closeProgressDialog();
			if (errorCode == 0) {
				PromptManager.showToast(ModifyCooperationActivity.this,"修改成功!");
				// On success, the temp image folder is emptied in the background and the shared
				// lists and counters are reset before the screen closes, as in back.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new MyHttpTask<Object>(ModifyCooperationActivity.this){
							@Override
							protected Object doInBackground(Object... objs) {
								// 清空缓存图片
								fileUtils.delAllFile(ConstantsValues.COOPERATION_IMAGE_TEMP_PATH);

								return null;
							}
						}.execute();
						
						imageList.clear();
						imageBeanList.clear();
						uploadNum = 0;
						existImageNum = 0;
						finish();
					}
				});
			}else{
				// On failure the form contents and image paths are kept, while beans added by this
				// attempt's uploads are dropped and the counter is reset.
				while (imageBeanList.size() > existImageNum) {
					imageBeanList.remove(imageBeanList.size() - 1);
				}
				uploadNum = 0;
				PromptManager.showToast(ModifyCooperationActivity.this,"修改失败,请检查您的网络!");
			}
		}

	}

	/**
	 * 显示出错图标和文字
	 */
	public void showErrorView(String errorWold) {
		// Stops the spinner animation and replaces the loading overlay with the message.
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		yf_loading.setVisibility(View.GONE);
	}

	/**
	 * 显示等待加载图标
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		// The rotation from R.anim.rotate_center is given a linear interpolator, so the spinner
		// turns at constant speed.
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * 关闭加载提示界面
	 */
	public void closeLoadingView() {
		// Hides both the loading overlay and the error tip, leaving the form visible.
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		error_tip.setVisibility(View.GONE);
	}

	private static String formatPrice(double value) {
		// Example: 120.0 equals its long cast and shows as 120; 85.5 does not and shows as 85.5.
		return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
	}

	// 判断文件是否存在
	private boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * 以下内容为自定义set方法
	 */
	public final void setCity(String city) {
		// These setters only store the value; nothing is redrawn until onResume runs.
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

	public final void setHouseType(String houseType) {
		// Changing the category resets the sub-category to 未设置, since its picker works against the
		// parent category; the submit check then asks for a new one. pattern is left as is, and
		// onResume clears it for non-住宅 types.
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
		// Besides fillData, this is the way the description that the submit requires gets set.
		this.introContent = introContent;
	}
	
	@Override
	public void finish() {
		// Unregisters from MainApplication to balance addActivity in onCreate; back and a
		// successful update both end here.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
