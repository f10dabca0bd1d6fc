/*
 * Runs a search screen with a keyword box that suggests completions, a saved history of past
 * keywords, and filter controls: two price range sliders, an area range slider, a step seek bar,
 * an area picker and three check images. initData reads the filter values and history first, then
 * initView builds the views from them, and setListener attaches handlers to those views, so the
 * three must run in that order. onResume decides which filter panels show for the current
 * searchType, and listeners keep the filter fields in step with the controls. performSearch
 * records the keyword in the history, writes the filter fields back into the launching intent as
 * the result, and closes the screen.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.widget.RangeSeekBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommonSearchActivity extends Activity{
	
	/**
	 * Values of the "searchType" extra; onResume and performSearch both switch on them, and any
	 * other value (-1 when the extra is absent) hides the filter area and sets no result.
	 */
	public static final int SEARCH_TYPE_ERSHOUFANG = 1;
	public static final int SEARCH_TYPE_YOUFANGKE = 2;
	public static final int SEARCH_TYPE_PROJECT = 3;
	public static final int SEARCH_TYPE_MYHOUSE = 4;
	public static final int SEARCH_TYPE_CUSTOMER = 5;
	public static final int SEARCH_TYPE_USERSALE = 6;
	public static final int SEARCH_TYPE_CHUZU = 7;
	public static final int SEARCH_TYPE_SHOP = 8;
	public static final int SEARCH_TYPE_OFFICE = 9;
	public static final int SEARCH_TYPE_COOPERATION = 10;
	public static final int SEARCH_TYPE_LOUPAN = 11;
	
	/**
	 * Request and result codes in pairs where each result code is its request code plus one;
	 * performSearch passes the result code matching searchType to setResult.
	 */
	public static final int REQUEST_SEARCH_ERSHOUFANG_FLAG = 10;
	public static final int RESULT_SEARCH_ERSHOUFANG_FLAG = 11;
	public static final int REQUEST_SEARCH_YOUFANGKE_FLAG = 20;
	public static final int RESULT_SEARCH_YOUFANGKE_FLAG = 21;
	
	public static final int REQUEST_SEARCH_PROJECT_FLAG = 30;
	public static final int RESULT_SEARCH_PROJECT_FLAG = 31;
	public static final int REQUEST_SEARCH_MYHOUSE_FLAG = 40;
	public static final int RESULT_SEARCH_MYHOUSE_FLAG = 41;
	public static final int REQUEST_SEARCH_CUSTOMER_FLAG = 50;
	public static final int RESULT_SEARCH_CUSTOMER_FLAG = 51;
	public static final int REQUEST_SEARCH_USERSALE_FLAG = 60;
	public static final int RESULT_SEARCH_USERSALE_FLAG = 61;
	public static final int REQUEST_SEARCH_CHUZU_FLAG = 70;
	public static final int RESULT_SEARCH_CHUZU_FLAG = 71;
	public static final int REQUEST_SEARCH_SHOP_FLAG = 80;
	public static final int RESULT_SEARCH_SHOP_FLAG = 81;
	public static final int REQUEST_SEARCH_OFFICE_FLAG = 90;
	public static final int RESULT_SEARCH_OFFICE_FLAG = 91;
	public static final int REQUEST_SEARCH_COOPERATION_FLAG = 100;
	public static final int RESULT_SEARCH_COOPERATION_FLAG = 101;
	public static final int REQUEST_SEARCH_LOUPAN_FLAG = 110;
	public static final int RESULT_SEARCH_LOUPAN_FLAG = 111;
	//浏览历史相关
	private SharedPreferences sp;
	/**
	 * History as a JSON array of strings, kept in preferences under "lookHistoryJson"; an empty
	 * string stands for no history.
	 */
	private String lookHistoryJson;
	/**
	 * Newest keyword first; HistoryAdapter holds this same list object, so changing it and calling
	 * notifyDataSetChanged updates the list view.
	 */
	private List<String> lookHistoryList;
	/**
	 * City from CommonUtils.appCity, passed to the autocomplete adapter in initView.
	 */
	private String location;
	private AutoCompleteTextView searchInputEt;
	private Button searchTextClearBtn;
	private ImageView searchConfirmIv;
	private ImageView check1Iv;
	private ImageView check2Iv;
	private ImageView check3Iv;
	private ListView lookHistoryListLv;
	private HistoryAdapter historyAdapter;
	private RelativeLayout searchNoHistoryRl;
	
	/**
	 * The launching intent, reused as the result intent, so any extra that performSearch does not
	 * overwrite goes back to the caller unchanged.
	 */
	private Intent lastIntent;
	private int searchType;
	private TextView minPriceTv;
	private TextView midPriceTv;
	private TextView maxPriceTv;
	/**
	 * Price slider positions in 0..100; shown times 10 with the 万元 suffix, with 100/100 and 0/0
	 * given their own labels.
	 */
	private int maxPrice;
	private int minPrice;
	private TextView minPrice1Tv;
	private TextView midPrice1Tv;
	private TextView maxPrice1Tv;
	/**
	 * Rent slider positions in 0..100; shown times 500 with the 元/月 suffix.
	 */
	private int maxPrice1;
	private int minPrice1;
	private TextView minSquareTv;
	private TextView midSquareTv;
	private TextView maxSquareTv;
	/**
	 * Area slider positions in 0..50; shown times 10 with the m² suffix.
	 */
	private int maxSquare;
	private int minSquare;
	private TextView huxingTv;
	private SeekBar huxingSb;
	/**
	 * huxing seek bar progress, expected 0..5, each step mapped to a fixed label.
	 */
	private int huxingV;
	/**
	 * Empty or null selects the first check image, "true" the second, and any other text the
	 * third; the check listeners write exactly "", "true" or "false".
	 */
	private String sale;
	/**
	 * Area selection from the intent or from SearchDistrictSelectActivity; either may be null or
	 * empty.
	 */
	private String districtV;
	private String hotAreaV;
	private LinearLayout selectLl;
	private LinearLayout quyuLl;
	private TextView quyuTv;
	private LinearLayout flagTypeLl;
	private LinearLayout flagRoomsLl;
	private LinearLayout flagPriceLl;
	private LinearLayout flagPrice1Ll;
	private Button searchBtn;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_common_search_activity);
        
        // Registers with MainApplication; the finish override removes it again.
        MainApplication.getInstance().addActivity(this);
        
        // Keeps the soft keyboard closed when the screen opens, even though the keyword box
        // exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        initData();

        initView();
        
        setListener();
    }
	
	private void initData(){
		lastIntent = getIntent();
		
		// The same file and key are written back by performSearch and by the clear-history row, so
		// history survives between openings.
		sp = getSharedPreferences("cn.gardalio.yofangmobile_preferences", Context.MODE_PRIVATE);
		lookHistoryJson = sp.getString("lookHistoryJson", "");
		if(StringUtils.isEmpty(lookHistoryJson)){
			lookHistoryList = new ArrayList<String>();
		} else {
			// The TypeToken is needed so Gson builds an ArrayList<String> rather than a raw list.
			lookHistoryList = new Gson().fromJson(lookHistoryJson, new TypeToken<ArrayList<String>>(){}.getType());
		}
		
		location = CommonUtils.appCity(getBaseContext());
		
		// Missing extras fall back to -1 for the type, 0 for the numbers (which render as no
		// limit) and null for the strings.
		searchType = lastIntent.getIntExtra("searchType", -1);
		maxPrice = lastIntent.getIntExtra("maxPrice", 0);
		minPrice = lastIntent.getIntExtra("minPrice", 0);
		maxPrice1 = lastIntent.getIntExtra("maxPrice1", 0);
		minPrice1 = lastIntent.getIntExtra("minPrice1", 0);
		maxSquare = lastIntent.getIntExtra("maxSquare", 0);
		minSquare = lastIntent.getIntExtra("minSquare", 0);
		sale = lastIntent.getStringExtra("sale");
		huxingV = lastIntent.getIntExtra("huxing", 0);
		districtV = lastIntent.getStringExtra("district");
		hotAreaV = lastIntent.getStringExtra("hotArea");
	}

	private void initView(){
		searchInputEt = (AutoCompleteTextView) findViewById(R.id.yf_search_input_et);
		// The adapter starts with a null cursor and the "NAME" column; a threshold of 1 asks for
		// suggestions from the first typed character.
		SearchAutoCompleteAdapter cursorAdapter = new SearchAutoCompleteAdapter(this, 
				R.layout.yf_autocomplete_item, null, "NAME", R.id.yf_email_item_tv, location);
		searchInputEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
		searchInputEt.setThreshold(1);
		searchInputEt.setAdapter(cursorAdapter);
		searchTextClearBtn = (Button) findViewById(R.id.yf_search_text_clear_btn);
		searchConfirmIv = (ImageView) findViewById(R.id.yf_search_confirm_iv);
		searchNoHistoryRl = (RelativeLayout) findViewById(R.id.yf_search_nohistory_rl);
		lookHistoryListLv = (ListView) findViewById(R.id.yf_lookHistory_list_lv);
		// With no history the placeholder shows instead of the list, and historyAdapter is created
		// only in the other branch, so it stays null here.
		if(lookHistoryList.size()==0){
			searchNoHistoryRl.setVisibility(View.VISIBLE);
			lookHistoryListLv.setVisibility(View.GONE);
		} else {
			searchNoHistoryRl.setVisibility(View.GONE);
			lookHistoryListLv.setVisibility(View.VISIBLE);
			historyAdapter = new CommonSearchActivity.HistoryAdapter(this, lookHistoryList);
			lookHistoryListLv.setAdapter(historyAdapter);
		}
		
		minPriceTv = (TextView)findViewById(R.id.minprice_tv);
		midPriceTv = (TextView)findViewById(R.id.midprice_tv);
		maxPriceTv = (TextView)findViewById(R.id.maxprice_tv);
		
		minPrice1Tv = (TextView)findViewById(R.id.minprice1_tv);
		midPrice1Tv = (TextView)findViewById(R.id.midprice1_tv);
		maxPrice1Tv = (TextView)findViewById(R.id.maxprice1_tv);
		
		minSquareTv = (TextView)findViewById(R.id.minsquare_tv);
		midSquareTv = (TextView)findViewById(R.id.midsquare_tv);
		maxSquareTv = (TextView)findViewById(R.id.maxsquare_tv);
		
		searchBtn = (Button) findViewById(R.id.yf_common_search_btn);
		
		//设置价格输入条件初始值
		if(maxPrice==100&&minPrice==100){
			minPriceTv.setVisibility(View.GONE);
			maxPriceTv.setVisibility(View.GONE);
			midPriceTv.setText("1000万元以上");
		} else if(maxPrice==0&&minPrice==0){
			minPriceTv.setVisibility(View.GONE);
			maxPriceTv.setVisibility(View.GONE);
			midPriceTv.setText("不限");
		} else {
			minPriceTv.setVisibility(View.VISIBLE);
			maxPriceTv.setVisibility(View.VISIBLE);
			midPriceTv.setText("-");
			maxPriceTv.setText(maxPrice*10 + "万元");
			minPriceTv.setText(minPrice*10 + "万元");
		}
		//设置租金输入条件初始值
		if(maxPrice1==100&&minPrice1==100){
			minPrice1Tv.setVisibility(View.GONE);
			maxPrice1Tv.setVisibility(View.GONE);
			midPrice1Tv.setText("50000元/月以上");
		} else if(maxPrice1==0&&minPrice1==0){
			minPrice1Tv.setVisibility(View.GONE);
			maxPrice1Tv.setVisibility(View.GONE);
			midPrice1Tv.setText("不限");
		} else {
			minPrice1Tv.setVisibility(View.VISIBLE);
			maxPrice1Tv.setVisibility(View.VISIBLE);
			midPrice1Tv.setText("-");
			maxPrice1Tv.setText(maxPrice1*500 + "元/月");
			minPrice1Tv.setText(minPrice1*500 + "元/月");
		}
		//设置面积输入条件初始值
		if(maxSquare==50&&minSquare==50){
			minSquareTv.setVisibility(View.GONE);
			maxSquareTv.setVisibility(View.GONE);
			midSquareTv.setText("500m²以上");
		} else if(maxSquare==0&&minSquare==0){
			minSquareTv.setVisibility(View.GONE);
			maxSquareTv.setVisibility(View.GONE);
			midSquareTv.setText("不限");
		} else {
			minSquareTv.setVisibility(View.VISIBLE);
			maxSquareTv.setVisibility(View.VISIBLE);
			midSquareTv.setText("-");
			maxSquareTv.setText(maxSquare*10 + "m²");
			minSquareTv.setText(minSquare*10 + "m²");
		}
		
		// Built in code with bounds 0..100 and seeded from the intent; its listener stores both
		// ends into the fields and repeats the label rules above, so the labels and the fields
		// stay equal.
		RangeSeekBar<Integer> priceRSB = new RangeSeekBar<Integer>(0, 100, this);
		priceRSB.setSelectedMinValue(minPrice);
		priceRSB.setSelectedMaxValue(maxPrice);
		priceRSB.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Integer minValue, Integer maxValue) {
				maxPrice = maxValue;
				minPrice = minValue;
				if(maxValue==100&&minValue==100){
					minPriceTv.setVisibility(View.GONE);
					maxPriceTv.setVisibility(View.GONE);
					midPriceTv.setText("1000万元以上");
				} else if(maxValue==0&&minValue==0){
					minPriceTv.setVisibility(View.GONE);
					maxPriceTv.setVisibility(View.GONE);
					midPriceTv.setText("不限");
				} else {
					minPriceTv.setVisibility(View.VISIBLE);
					maxPriceTv.setVisibility(View.VISIBLE);
					midPriceTv.setText("-");
					maxPriceTv.setText(maxValue*10 + "万元");
					minPriceTv.setText(minValue*10 + "万元");
				}
			}
		});
		// The slider has no layout entry of its own, so it is appended to this container.
		ViewGroup layoutPrice = (ViewGroup)findViewById(R.id.layout_price_ll);
		layoutPrice.addView(priceRSB);
		
		RangeSeekBar<Integer> price1RSB = new RangeSeekBar<Integer>(0, 100, this);
		price1RSB.setSelectedMinValue(minPrice1);
		price1RSB.setSelectedMaxValue(maxPrice1);
		price1RSB.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Integer minValue, Integer maxValue) {
				maxPrice1 = maxValue;
				minPrice1 = minValue;
				if(maxValue==100&&minValue==100){
					minPrice1Tv.setVisibility(View.GONE);
					maxPrice1Tv.setVisibility(View.GONE);
					midPrice1Tv.setText("50000元/月以上");
				} else if(maxValue==0&&minValue==0){
					minPrice1Tv.setVisibility(View.GONE);
					maxPrice1Tv.setVisibility(View.GONE);
					midPrice1Tv.setText("不限");
				} else {
					minPrice1Tv.setVisibility(View.VISIBLE);
					maxPrice1Tv.setVisibility(View.VISIBLE);
					midPrice1Tv.setText("-");
					maxPrice1Tv.setText(maxValue*500 + "元/月");
					minPrice1Tv.setText(minValue*500 + "元/月");
				}
			}
		});
		ViewGroup layoutPrice1 = (ViewGroup)findViewById(R.id.layout_price1_ll);
		layoutPrice1.addView(price1RSB);
		
		// A maximum of 50 matches the 50/50 top bucket label in the listener.
		RangeSeekBar<Integer> squareRSB = new RangeSeekBar<Integer>(0, 50, this);
		squareRSB.setSelectedMinValue(minSquare);
		squareRSB.setSelectedMaxValue(maxSquare);
		squareRSB.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Integer minValue, Integer maxValue) {
				maxSquare = maxValue;
				minSquare = minValue;
				if(maxValue==50&&minValue==50){
					minSquareTv.setVisibility(View.GONE);
					maxSquareTv.setVisibility(View.GONE);
					midSquareTv.setText("500m²以上");
				} else if(maxValue==0&&minValue==0){
					minSquareTv.setVisibility(View.GONE);
					maxSquareTv.setVisibility(View.GONE);
					midSquareTv.setText("不限");
				} else {
					minSquareTv.setVisibility(View.VISIBLE);
					maxSquareTv.setVisibility(View.VISIBLE);
					midSquareTv.setText("-");
					maxSquareTv.setText(maxValue*10 + "m²");
					minSquareTv.setText(minValue*10 + "m²");
				}
			}
		});
		ViewGroup layoutSquare = (ViewGroup)findViewById(R.id.layout_square_ll);
		layoutSquare.addView(squareRSB);
		
		huxingTv = (TextView) findViewById(R.id.huxing_tv);
		huxingSb = (SeekBar) findViewById(R.id.huxing_sb);
		// setProgress runs before setListener attaches the seek bar listener, so the label is set
		// by this switch; progress outside 0..5 leaves the layout's own text.
		huxingSb.setProgress(huxingV);
		switch (huxingV) {
		case 0:
			huxingTv.setText("不限");
			break;
		case 1:
			huxingTv.setText("一居室");
			break;
		case 2:
			huxingTv.setText("二居室");
			break;
		case 3:
			huxingTv.setText("三居室");
			break;
		case 4:
			huxingTv.setText("四居室");
			break;
		case 5:
			huxingTv.setText("四居室以上");
			break;
		}

		//区域
		selectLl = (LinearLayout) findViewById(R.id.yf_select_ll);
		quyuLl = (LinearLayout) findViewById(R.id.yf_search_quyu_ll);
		quyuTv = (TextView) findViewById(R.id.yf_search_quyu_tv);
		flagTypeLl = (LinearLayout) findViewById(R.id.yf_flag_type_ll);
		flagRoomsLl  = (LinearLayout) findViewById(R.id.yf_flag_rooms_ll);
		flagPriceLl = (LinearLayout) findViewById(R.id.yf_flag_price_ll);
		flagPrice1Ll = (LinearLayout) findViewById(R.id.yf_flag_price1_ll);
		check1Iv = (ImageView) findViewById(R.id.yf_searchtype_check1_iv);
		check2Iv = (ImageView) findViewById(R.id.yf_searchtype_check2_iv);
		check3Iv = (ImageView) findViewById(R.id.yf_searchtype_check3_iv);
	}
	
	@Override
	protected void onResume() {
		//默认区域
		if(StringUtils.isEmpty(districtV) && StringUtils.isEmpty(hotAreaV)){
			quyuTv.setText("不限");
		} else {
			if(StringUtils.isEmpty(districtV)){
				quyuTv.setText(hotAreaV);
			} else {
				if(StringUtils.isEmpty(hotAreaV)){
					quyuTv.setText(districtV);
				} else {
					quyuTv.setText(districtV + "-" + hotAreaV);
				}
			}
		}
		// Picks the visible filter panels; types 3, 5 and 11 and unknown values hide the whole
		// filter area, type 7 shows the rent panel instead of the price panel, and types 8 and 9
		// decide by sale.
		switch (searchType) {
		case SEARCH_TYPE_ERSHOUFANG:
			selectLl.setVisibility(View.VISIBLE);
			flagPrice1Ll.setVisibility(View.GONE);
			flagTypeLl.setVisibility(View.GONE);
			flagPriceLl.setVisibility(View.VISIBLE);
			flagRoomsLl.setVisibility(View.VISIBLE);
			break;
		case SEARCH_TYPE_YOUFANGKE:
			selectLl.setVisibility(View.VISIBLE);
			flagPrice1Ll.setVisibility(View.GONE);
			flagTypeLl.setVisibility(View.GONE);
			flagPriceLl.setVisibility(View.VISIBLE);
			flagRoomsLl.setVisibility(View.VISIBLE);
			break;
		case SEARCH_TYPE_PROJECT:
			selectLl.setVisibility(View.GONE);
			break;
		case SEARCH_TYPE_MYHOUSE:
			selectLl.setVisibility(View.VISIBLE);
			flagPrice1Ll.setVisibility(View.GONE);
			flagTypeLl.setVisibility(View.GONE);
			flagPriceLl.setVisibility(View.VISIBLE);
			flagRoomsLl.setVisibility(View.VISIBLE);
			break;
		case SEARCH_TYPE_CUSTOMER:
			selectLl.setVisibility(View.GONE);
			break;
		case SEARCH_TYPE_USERSALE:
			selectLl.setVisibility(View.VISIBLE);
			flagPrice1Ll.setVisibility(View.GONE);
			flagTypeLl.setVisibility(View.GONE);
			flagPriceLl.setVisibility(View.VISIBLE);
			flagRoomsLl.setVisibility(View.VISIBLE);
			break;
		case SEARCH_TYPE_CHUZU:
			selectLl.setVisibility(View.VISIBLE);
			flagPrice1Ll.setVisibility(View.VISIBLE);
			flagTypeLl.setVisibility(View.GONE);
			flagPriceLl.setVisibility(View.GONE);
			flagRoomsLl.setVisibility(View.VISIBLE);
			break;
		case SEARCH_TYPE_SHOP:
			selectLl.setVisibility(View.VISIBLE);
			flagTypeLl.setVisibility(View.VISIBLE);
			flagRoomsLl.setVisibility(View.GONE);
			// An empty sale hides both price panels with INVISIBLE, which keeps their space;
			// Boolean.valueOf is true only for "true" ignoring case, so every other text selects
			// the rent panel.
			if(StringUtils.isEmpty(sale)){
				flagPriceLl.setVisibility(View.INVISIBLE);
				flagPrice1Ll.setVisibility(View.INVISIBLE);
				check1Iv.setSelected(true);
				check2Iv.setSelected(false);
				check3Iv.setSelected(false);
			} else if(Boolean.valueOf(sale)){
				flagPriceLl.setVisibility(View.VISIBLE);
				flagPrice1Ll.setVisibility(View.GONE);
				check1Iv.setSelected(false);
				check2Iv.setSelected(true);
				check3Iv.setSelected(false);
			} else {
				flagPriceLl.setVisibility(View.GONE);
				flagPrice1Ll.setVisibility(View.VISIBLE);
				check1Iv.setSelected(false);
				check2Iv.setSelected(false);
				check3Iv.setSelected(true);
			}
			break;
		case SEARCH_TYPE_OFFICE:
			selectLl.setVisibility(View.VISIBLE);
			flagTypeLl.setVisibility(View.VISIBLE);
			flagRoomsLl.setVisibility(View.GONE);
			if(StringUtils.isEmpty(sale)){
				flagPriceLl.setVisibility(View.INVISIBLE);
				flagPrice1Ll.setVisibility(View.INVISIBLE);
				check1Iv.setSelected(true);
				check2Iv.setSelected(false);
				check3Iv.setSelected(false);
			} else if(Boolean.valueOf(sale)){
				flagPriceLl.setVisibility(View.VISIBLE);
				flagPrice1Ll.setVisibility(View.GONE);
				check1Iv.setSelected(false);
				check2Iv.setSelected(true);
				check3Iv.setSelected(false);
			} else {
				flagPriceLl.setVisibility(View.GONE);
				flagPrice1Ll.setVisibility(View.VISIBLE);
				check1Iv.setSelected(false);
				check2Iv.setSelected(false);
				check3Iv.setSelected(true);
			}
			break;
		case SEARCH_TYPE_COOPERATION:
			selectLl.setVisibility(View.VISIBLE);
			flagPrice1Ll.setVisibility(View.GONE);
			flagTypeLl.setVisibility(View.GONE);
			flagPriceLl.setVisibility(View.VISIBLE);
			flagRoomsLl.setVisibility(View.VISIBLE);
			break;
		case SEARCH_TYPE_LOUPAN:
			selectLl.setVisibility(View.GONE);
			break;
		default:
			selectLl.setVisibility(View.GONE);
			break;
		}
		// The base onResume is called last, after the panels are set.
		super.onResume();
	}
	
	private void setListener(){
		// Opens the area picker with the current selection; the picked values come back through
		// onActivityResult.
		quyuLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CommonSearchActivity.this, SearchDistrictSelectActivity.class);
				intent.putExtra("district", districtV);
				intent.putExtra("hotArea", hotAreaV);
				startActivityForResult(intent, SearchDistrictSelectActivity.REQUEST_SELECT_DISTRICT_FLAG);
			}
		});
		// The three check handlers mirror the sale branches in onResume and store the matching
		// sale text, so performSearch and a later onResume see the same choice.
		check1Iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearCheckIv();
				check1Iv.setSelected(true);
				sale = "";
				flagPriceLl.setVisibility(View.INVISIBLE);
				flagPrice1Ll.setVisibility(View.INVISIBLE);
			}
		});
		check2Iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearCheckIv();
				check2Iv.setSelected(true);
				sale = "true";
				flagPriceLl.setVisibility(View.VISIBLE);
				flagPrice1Ll.setVisibility(View.GONE);
			}
		});
		check3Iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearCheckIv();
				check3Iv.setSelected(true);
				sale = "false";
				flagPriceLl.setVisibility(View.GONE);
				flagPrice1Ll.setVisibility(View.VISIBLE);
			}
		});
		huxingSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Stored so performSearch sends the value the user last chose.
				huxingV = progress;
				switch (progress) {
				case 0:
					huxingTv.setText("不限");
					break;
				case 1:
					huxingTv.setText("一居室");
					break;
				case 2:
					huxingTv.setText("二居室");
					break;
				case 3:
					huxingTv.setText("三居室");
					break;
				case 4:
					huxingTv.setText("四居室");
					break;
				case 5:
					huxingTv.setText("四居室以上");
					break;
				}
			}
		});
		searchInputEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Trimming means text made only of spaces still hides the clear button.
				if(StringUtils.isEmpty(searchInputEt.getText().toString().trim())){
					searchTextClearBtn.setVisibility(View.INVISIBLE);
				} else {
					searchTextClearBtn.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		searchTextClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchInputEt.setText("");
			}
		});
		
		// The confirm icon, the search button and the keyboard action all pass the trimmed text to
		// performSearch.
		searchConfirmIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				performSearch(searchInputEt.getText().toString().trim());
			}
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performSearch(searchInputEt.getText().toString().trim());
			}
		});
		
		searchInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the done action searches; returning false leaves the editor's default
				// handling in place.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					performSearch(searchInputEt.getText().toString().trim());
				}
				return false;
			}
		});
		
		lookHistoryListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the extra last row clears the history
				if(position==lookHistoryList.size()){
					// The list is shared with the adapter, so clearing it here also empties the
					// rows.
					lookHistoryList.clear();
					historyAdapter.notifyDataSetChanged();
					lookHistoryListLv.setVisibility(View.GONE);
					searchNoHistoryRl.setVisibility(View.VISIBLE);
					SharedPreferences.Editor editor = sp.edit();
					// An empty string makes initData start with a new empty list next time; commit
					// writes synchronously.
					editor.putString("lookHistoryJson", "");
					editor.commit();
				} else {
					// Reruns a stored keyword, which also closes the screen.
					performSearch(lookHistoryList.get(position));
				}
			}
		});
	}
	
	/**
	 * Deselects all three so that the handler that calls it leaves exactly one selected.
	 */
	protected void clearCheckIv() {
		check1Iv.setSelected(false);
		check2Iv.setSelected(false);
		check3Iv.setSelected(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code rather than the request code, and reads the extras from data
		// only for the picker's result code; calling onResume refreshes the area label and the
		// panels.
		switch (resultCode) {
		case SearchDistrictSelectActivity.RESULT_SELECT_DISTRICT_FLAG:
			districtV = data.getStringExtra("district");
			hotAreaV = data.getStringExtra("hotArea");
			onResume();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void performSearch(String keyword) {
		// A null keyword becomes ""; empty keywords skip the history but still produce a result.
		if(StringUtils.isEmpty(keyword)){
			keyword = "";
		}
		// A repeated keyword is not moved to the front: with [a, b], searching "b" leaves the list
		// as is, while "c" gives [c, a, b].
		if(StringUtils.isNotEmpty(keyword) && !lookHistoryList.contains(keyword)){
			lookHistoryList.add(0,keyword);
			// Trims the list to 10 entries before it is saved.
			handleLookHistoryList();
			
			lookHistoryJson = new Gson().toJson(lookHistoryList);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("lookHistoryJson", lookHistoryJson);
			editor.commit();
		}
		
		// Each case puts the keyword and the filters for that type into lastIntent; types without
		// a filter area send only the keyword.
		switch (searchType) {
		case SEARCH_TYPE_ERSHOUFANG:
			lastIntent.putExtra("keyword", keyword);
			// Minimum values go under the keys "minPirce" and "minPirce1", so callers must read
			// exactly those names.
			lastIntent.putExtra("minPirce", minPrice);
			lastIntent.putExtra("maxPrice", maxPrice);
			lastIntent.putExtra("minSquare", minSquare);
			lastIntent.putExtra("maxSquare", maxSquare);
			lastIntent.putExtra("huxing", huxingV);
			lastIntent.putExtra("district", districtV);
			lastIntent.putExtra("hotArea", hotAreaV);
			setResult(RESULT_SEARCH_ERSHOUFANG_FLAG, lastIntent);
			break;
		case SEARCH_TYPE_YOUFANGKE:
			lastIntent.putExtra("keyword", keyword);
			lastIntent.putExtra("minPirce", minPrice);
			lastIntent.putExtra("maxPrice", maxPrice);
			lastIntent.putExtra("minSquare", minSquare);
			lastIntent.putExtra("maxSquare", maxSquare);
			lastIntent.putExtra("huxing", huxingV);
			lastIntent.putExtra("district", districtV);
			lastIntent.putExtra("hotArea", hotAreaV);
			setResult(RESULT_SEARCH_YOUFANGKE_FLAG, lastIntent);
			break;
		case SEARCH_TYPE_PROJECT:
			lastIntent.putExtra("keyword", keyword);
			setResult(RESULT_SEARCH_PROJECT_FLAG, lastIntent);
			break;
		case SEARCH_TYPE_MYHOUSE:
			lastIntent.putExtra("keyword", keyword);
			lastIntent.putExtra("minPirce", minPrice);
			lastIntent.putExtra("maxPrice", maxPrice);
			lastIntent.putExtra("minSquare", minSquare);
			lastIntent.putExtra("maxSquare", maxSquare);
			lastIntent.putExtra("huxing", huxingV);
			lastIntent.putExtra("district", districtV);
			lastIntent.putExtra("hotArea", hotAreaV);
			setResult(RESULT_SEARCH_MYHOUSE_FLAG, lastIntent);
			break;
		case SEARCH_TYPE_CUSTOMER:
			lastIntent.putExtra("keyword", keyword);
			setResult(RESULT_SEARCH_CUSTOMER_FLAG, lastIntent);
			break;
		case SEARCH_TYPE_USERSALE:
			lastIntent.putExtra("keyword", keyword);
			lastIntent.putExtra("minPirce", minPrice);
			lastIntent.putExtra("maxPrice", maxPrice);
			lastIntent.putExtra("minSquare", minSquare);
			lastIntent.putExtra("maxSquare", maxSquare);
			lastIntent.putExtra("huxing", huxingV);
			lastIntent.putExtra("district", districtV);
			lastIntent.putExtra("hotArea", hotAreaV);
			setResult(RESULT_SEARCH_USERSALE_FLAG, lastIntent);
			break;
		case SEARCH_TYPE_CHUZU:
			lastIntent.putExtra("keyword", keyword);
			lastIntent.putExtra("minPirce1", minPrice1);
			lastIntent.putExtra("maxPrice1", maxPrice1);
			lastIntent.putExtra("minSquare", minSquare);
			lastIntent.putExtra("maxSquare", maxSquare);
			lastIntent.putExtra("huxing", huxingV);
			lastIntent.putExtra("district", districtV);
			lastIntent.putExtra("hotArea", hotAreaV);
			setResult(RESULT_SEARCH_CHUZU_FLAG, lastIntent);
			break;
		case SEARCH_TYPE_SHOP:
			lastIntent.putExtra("keyword", keyword);
			// Shop and office send both price ranges and sale, leaving the caller to choose which
			// range applies.
			lastIntent.putExtra("minPirce", minPrice);
			lastIntent.putExtra("maxPrice", maxPrice);
			lastIntent.putExtra("minPirce1", minPrice1);
			lastIntent.putExtra("maxPrice1", maxPrice1);
			lastIntent.putExtra("sale", sale);
			lastIntent.putExtra("minSquare", minSquare);
			lastIntent.putExtra("maxSquare", maxSquare);
			lastIntent.putExtra("huxing", huxingV);
			lastIntent.putExtra("district", districtV);
			lastIntent.putExtra("hotArea", hotAreaV);
			setResult(RESULT_SEARCH_SHOP_FLAG, lastIntent);
			break;
		case SEARCH_TYPE_OFFICE:
			lastIntent.putExtra("keyword", keyword);
			lastIntent.putExtra("minPirce", minPrice);
			lastIntent.putExtra("maxPrice", maxPrice);
			lastIntent.putExtra("minPirce1", minPrice1);
			lastIntent.putExtra("maxPrice1", maxPrice1);
			lastIntent.putExtra("sale", sale);
			lastIntent.putExtra("minSquare", minSquare);
			lastIntent.putExtra("maxSquare", maxSquare);
			lastIntent.putExtra("huxing", huxingV);
			lastIntent.putExtra("district", districtV);
			lastIntent.putExtra("hotArea", hotAreaV);
			setResult(RESULT_SEARCH_OFFICE_FLAG, lastIntent);
			break;
		case SEARCH_TYPE_COOPERATION:
			lastIntent.putExtra("keyword", keyword);
			lastIntent.putExtra("minPirce", minPrice);
			lastIntent.putExtra("maxPrice", maxPrice);
			lastIntent.putExtra("minSquare", minSquare);
			lastIntent.putExtra("maxSquare", maxSquare);
			lastIntent.putExtra("huxing", huxingV);
			lastIntent.putExtra("district", districtV);
			lastIntent.putExtra("hotArea", hotAreaV);
			setResult(RESULT_SEARCH_COOPERATION_FLAG, lastIntent);
			break;
		case SEARCH_TYPE_LOUPAN:
			lastIntent.putExtra("keyword", keyword);
			setResult(RESULT_SEARCH_LOUPAN_FLAG, lastIntent);
			break;
		}
		// Runs for every type, so an unknown searchType closes without setting a result.
		finish();
	}

	// keeps at most 10 history entries, dropping the oldest
	private void handleLookHistoryList() {
		if(lookHistoryList.size()>10){
			lookHistoryList.remove(lookHistoryList.size()-1);
			handleLookHistoryList();
		}
	}
	
	/**
	 * Shows the shared history list plus one trailing row that acts as the clear action.
	 */
	private class HistoryAdapter extends BaseAdapter{
		
		private Context context;
		private List<String> lookHistoryList;

		public HistoryAdapter(Context context, List<String> lookHistoryList) {
			this.context = context;
			this.lookHistoryList = lookHistoryList;
		}

		@Override
		public int getCount() {
			// One row more than the history; with 3 entries there are 4 rows, and row 3 is the
			// clear row.
			return lookHistoryList.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// The clear row has no keyword, so it returns null.
			return position == lookHistoryList.size() ? null : lookHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses row views through the ViewHolder tag; both branches below set both
			// visibilities because a reused row may have been either kind.
			if(convertView==null){
				convertView = View.inflate(context, R.layout.yf_history_list_item, null);
				holder = new ViewHolder();
				holder.historyContent = (TextView) convertView.findViewById(R.id.yf_history_item_tv);
				holder.historyClear = (TextView) convertView.findViewById(R.id.yf_history_clear_tv);
				convertView.setTag(holder);
			} else {
				
				holder = (ViewHolder) convertView.getTag();
			}
			if(position == lookHistoryList.size()){
				holder.historyContent.setVisibility(View.GONE);
				holder.historyClear.setVisibility(View.VISIBLE);
			} else {
				holder.historyContent.setVisibility(View.VISIBLE);
				holder.historyClear.setVisibility(View.GONE);
				holder.historyContent.setText(lookHistoryList.get(position));
			}
			
			return convertView;
		}
		
		class ViewHolder{
			TextView historyContent;
			TextView historyClear;
		}
	}
	
	public void back(View view) {
		finish();
	}
	
	@Override
	public void finish() {
		// performSearch and back both end here, so this is the only place the activity is removed
		// from MainApplication; overridePendingTransition comes after super.finish so the
		// slide-out animation is used when the screen closes.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_bottom);
	}
}
