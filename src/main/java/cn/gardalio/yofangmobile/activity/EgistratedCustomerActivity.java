/*
 * Runs the first step of registering a customer's housing demand. The user adds up to two areas
 * and up to four communities through selection screens, enters ranges for price, area, room count
 * and floor, and picks optional use, decoration, age, occupation and purpose values. Results from
 * the area and community screens arrive in onActivityResult and are merged into quyuList and
 * xiaoquList; onResume then redraws both lists and the choice labels. Delete taps in the two list
 * adapters go to the handler, which removes the entry and refreshes. The next button validates
 * everything and forwards the values to the second screen, and every finish path clears the
 * temporary image folder.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import cn.gardalio.yofangmobile.utils.Utility;
import cn.gardalio.yofangmobile.widget.ExpandListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 登记客户 第一个界面
 *
 */
public class EgistratedCustomerActivity extends Activity implements View.OnClickListener {

	/** 
	 * 切换到第二个界面Flag
	 */
    public static final int REQUEST_TO_SECOND_FLAG = 100;
    
    /** 
	 * 切换到第二个界面(后退)Flag
	 */
    public static final int RESULT_TO_SECOND_FLAG = 101;

	/**
	 * Assigned in initData, so it points at the most recently created screen. Being public and
	 * static, it lets code outside this class reach the public setters below.
	 */
	public static EgistratedCustomerActivity instance = null;
    /**
     * 用途
     */
    private RelativeLayout useRl;
    /**
     * Shows the chosen use or the prompt "请选择用途". PublishParameters compares the label with that
     * same prompt to tell whether a use was picked.
     */
    private TextView useTv;
    /**
     * 最小售价
     */
    private EditText minpriceEt;
    /**
     * 最大售价
     */
    private EditText maxpriceEt;
    /**
     * 最小面积
     */
    private EditText minsquareEt;
    /**
     * 最大面积
     */
    private EditText maxsquareEt;
    /**
     * 最小户型
     */
    private EditText minhuxingEt;
    /**
     * 最大户型
     */
    private EditText maxhuxingEt;
    /**
     * 最小楼层
     */
    private EditText minloucengEt;

    /**
     * 最高楼层
     */
    private EditText maxloucengEt;
    
    /**
     * 装修
     */
    private RelativeLayout zhuangxiuRl;
    private TextView zhuangxiuTv;

    /**
     * 年龄
     */
    private RelativeLayout yearsRl;
    private TextView yearsTv;

    /**
     * 职业
     */
    private RelativeLayout zhiyeRl;
    private TextView zhiyeTv;
    
    /**
     * 目的
     */
    private RelativeLayout objectiveRl;
    private TextView objectiveTv;
    
    /**
     * 区域添加及其提示
     */
    private RelativeLayout quyu0Rl;
    private TextView quyu0Tv;
    
    private SQLiteDatabase db;
    
    
    /**
     * 意向小区添加及其提示
     */
    private RelativeLayout xiaoqu0Rl;
    private TextView xiaoqu0Tv;
    
    
    /**
     * 下一步按钮
     */
    private Button nextBtn;
    
    public static final int HANDLE_TYPE_UPDATE_UI = 1;
    
  /**
    * 跳转各选择界面的Intent
    */
   private Intent intent;
   
// 意向小区数据库路径
 	private String xiaoquDbPath;
 	// 小区的数据库是否有
 	private boolean hasXiaoquDbFlag = false;
	
 	//用途
 	private String use;
 	//装修
 	private String zhuangxiu;
 	//年龄
 	private String years;
 	//职业
 	private String zhiye;
 	//目的
 	private String objective;
 	
 	// 小区
 	private String xiaoqu;
 	//小区id
 	private String xiaoquId;
 	
 	
 	//楼层
 	private String loucen = "";
 	private String totalloucen = "";
 	//楼号
 	private String buildingnumber = "";
 	//单元号
 	private String unitnumber = "";
 	//层号
 	private String floornumber = "";
 	//房间号
 	private String roomnumber = "";
 	
 	
 	//存放录入的图片
 	public static List<CooperationImage> imageBeanList;
 	
 	//上传完的图片
 	public static List<String> imageList;
 	
 	/*存放商圈的列表*/
	public List<String> tabsTempList = new ArrayList<String>();
	private  static Map<String, String> houseTypes = new HashMap<String, String>();
	/**
	 * Keyed by the building-type label and mapping to a code from "1" to "3", so lookups go from
	 * the text shown to the code.
	 */
	private  static Map<String, String> buildTypes = new  HashMap<String, String>();
	private  static Map<String, String> roomsTypes = new  HashMap<String, String>();
	private  static Map<String, String> lobbysTypes = new  HashMap<String, String>();
	private  static Map<String, String> toiletTypes = new  HashMap<String, String>();
    // 要上传的图片总数
    public static int uploadNum = 0;
    
    // 录入后已经保存到文件的图片数
    public static int existImageNum = 0;
    
    //上传的图片FileUtils
   	public FileUtils fileUtils;
   	
   	static {
		buildTypes.put("板楼", "1");
		buildTypes.put("塔楼", "2");
		buildTypes.put("平房", "3");
		
		// Keyed the other way round from buildTypes: a digit string maps to a room label, e.g. "3"
		// gives "三居室".
		roomsTypes.put("1", "一居室");
		roomsTypes.put("2", "二居室");
		roomsTypes.put("3", "三居室");
		roomsTypes.put("4", "四居室");
		roomsTypes.put("5", "五居室");
		roomsTypes.put("6", "六居室");
		roomsTypes.put("7", "七居室");
		roomsTypes.put("8", "八居室");
		roomsTypes.put("9", "九居室");
		
		
		// Covers "0" to "9"; unlike roomsTypes, "0" has an entry here, meaning no living room.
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
   	private String city;
   	
   	/**
   	 * Returns the shared static map itself rather than a copy, so any change a caller makes is
   	 * seen by every instance.
   	 */
   	public static Map<String, String> getHouseTypes() {
		return houseTypes;
	}
	public static Map<String, String> getBuildTypes() {
		return buildTypes;
	}
	
	/**
	 * Taken from the launching intent and passed on to the second screen. getStringExtra gives
	 * null when the extra is absent. onActivityResult checks it to decide which result code to
	 * report back.
	 */
	private String enterFlag = "";
	
    /**
     * Views must be bound in initView before setListener attaches listeners to them. The list
     * fields are initialised before onCreate runs, so onResume can size them safely.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_egistrationcustomer_publish);

		MainApplication.getInstance().addActivity(this);
        // Keeps the soft keyboard closed on entry, even though the screen holds several EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initData();
        initView();
        setListener();
    }

    /**
     * Android delivers onActivityResult before onResume, so list changes made there are drawn
     * here. An empty choice is replaced by its prompt text and stored in the field. For example,
     * use becomes "请选择用途", and that prompt is what gets passed as the "houseType" extra when the
     * use screen is opened.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshQuyuList();
        refreshXiaoquList();
    	
    	if(StringUtils.isEmpty(use)) use = "请选择用途";
    	useTv.setText(use);
    	
    	if(StringUtils.isEmpty(zhuangxiu)) zhuangxiu = "请选择装修";
    	zhuangxiuTv.setText(zhuangxiu);
    	
    	if(StringUtils.isEmpty(years)) years = "请选择年龄";
    	yearsTv.setText(years);
    	
    	if(StringUtils.isEmpty(zhiye)) zhiye = "请选择职业";
    	zhiyeTv.setText(zhiye);
    	
    	if(StringUtils.isEmpty(objective)) objective = "请选择目的";
    	objectiveTv.setText(objective);
    }

    /**
     * Chooses between three states based on list size. At 0, only the add row shows, with the
     * initial prompt. At 4, the add row is hidden, so no more communities can be added. Otherwise
     * both are shown; with one entry, for example, the row reads "您还可以填写3个小区". The adapter is
     * created on the first call and only notified afterwards, so the list height is measured only
     * at creation.
     */
    protected void refreshXiaoquList() {
		if(xiaoquList.size() == 0) {
			xiaoqu0Rl.setVisibility(View.VISIBLE);
			xiaoqu0Tv.setText("请选择您期望的小区");
			xiaoquLv.setVisibility(View.GONE);
		} else if(xiaoquList.size() == 4) {
			xiaoqu0Rl.setVisibility(View.GONE);
			xiaoquLv.setVisibility(View.VISIBLE);
		} else {
			xiaoqu0Rl.setVisibility(View.VISIBLE);
			xiaoqu0Tv.setText("您还可以填写" + (4 - xiaoquList.size()) + "个小区");
			xiaoquLv.setVisibility(View.VISIBLE);
		}
	    
	    if(xiaoquListAdapter == null) {
	    	xiaoquListAdapter = new XiaoquListAdapter(this, xiaoquList, handler);
	    	xiaoquLv.setAdapter(xiaoquListAdapter);
	    	Utility.setListViewHeightBasedOnChildren(xiaoquLv);
	    } else {
	    	xiaoquListAdapter.notifyDataSetChanged();
	    }
	}

	/**
	 * Works like refreshXiaoquList, but with a limit of two. With one area, the add row reads
	 * "您还可以填写1个区域"; at two it is hidden.
	 */
	protected void refreshQuyuList() {
		if(quyuList.size() == 0) {
			quyu0Rl.setVisibility(View.VISIBLE);
			quyu0Tv.setText("请选择您期望的区域");
			quyuLv.setVisibility(View.GONE);
		} else if(quyuList.size() == 2) {
			quyu0Rl.setVisibility(View.GONE);
			quyuLv.setVisibility(View.VISIBLE);
		} else {
			quyu0Rl.setVisibility(View.VISIBLE);
			quyu0Tv.setText("您还可以填写" + (2 - quyuList.size()) + "个区域");
			quyuLv.setVisibility(View.VISIBLE);
		}
	    
	    if(quyuListAdapter == null) {
	    	quyuListAdapter = new QuyuListAdapter(this, quyuList, handler);
	    	quyuLv.setAdapter(quyuListAdapter);
	    	Utility.setListViewHeightBasedOnChildren(quyuLv);
	    } else {
	    	quyuListAdapter.notifyDataSetChanged();
	    }
	}

	private void initData() {
    	enterFlag = getIntent().getStringExtra("enterFlag"); 
		fileUtils = new FileUtils(EgistratedCustomerActivity.this);
		instance = this;
		// The app's current city becomes the starting city when a new area is added.
		city = CommonUtils.appCity(getBaseContext());
		
	}
    private void initView() {
    	quyu0Rl = (RelativeLayout) findViewById(R.id.yf_djcustomer_quyu0_rl);
    	quyu0Tv = (TextView) findViewById(R.id.yf_djcustomer_quyu0_tv);
    	quyuLv = (ExpandListView) findViewById(R.id.yf_mycustomer_quyu_lv);
    	
    	xiaoqu0Rl = (RelativeLayout) findViewById(R.id.yf_djcustomer_xiaoqu0_rl);
    	xiaoqu0Tv = (TextView) findViewById(R.id.yf_djcustomer_xiaoqu0_tv);
    	xiaoquLv = (ExpandListView) findViewById(R.id.yf_mycustomer_xiaoqu_lv);
    	
    	useRl = (RelativeLayout) findViewById(R.id.yf_djcustomer_use_rl);
    	useTv = (TextView) findViewById(R.id.yf_djcustomer_title_use_tv);
    	
        // The length limits bound the values that PublishParameters parses with Integer.valueOf.
        // Price and area allow at most 6 characters (999999 fits in an int), room count 2 and
        // floor 3.
        minpriceEt = (EditText) findViewById(R.id.yf_djcustomer_minprice_et);
        minpriceEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        maxpriceEt = (EditText) findViewById(R.id.yf_djcustomer_maxprice_et);
        maxpriceEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        
        minsquareEt = (EditText) findViewById(R.id.yf_djcustomer_minsquare_et);
        minsquareEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        maxsquareEt = (EditText) findViewById(R.id.yf_djcustomer_maxsquare_et);
        maxsquareEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        minhuxingEt = (EditText) findViewById(R.id.yf_djcustomer_minhuxing_et);
        minhuxingEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        maxhuxingEt = (EditText) findViewById(R.id.yf_djcustomer_maxhuxing_et);
        maxhuxingEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        
        minloucengEt = (EditText) findViewById(R.id.yf_djcustomer_minlouceng_et);
        minloucengEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        maxloucengEt = (EditText) findViewById(R.id.yf_djcustomer_maxlouceng_et);
        maxloucengEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        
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

    private void setListener() {
    	quyu0Rl.setOnClickListener(this);
    	xiaoqu0Rl.setOnClickListener(this);
        useRl.setOnClickListener(this);
        zhuangxiuRl.setOnClickListener(this);
        yearsRl.setOnClickListener(this);
        zhiyeRl.setOnClickListener(this);
        objectiveRl.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        
        // Tapping an existing area opens the area screen with that row's position and current
        // values. The result then replaces that entry instead of adding a new one.
        quyuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(EgistratedCustomerActivity.this, AreaSwitchInCooperationActivity.class);
				Map<String, String> map = quyuList.get(position);
				intent.putExtra("from", "egistrationCustomer");
				intent.putExtra("position", position);
				intent.putExtra("city", map.get("city"));
				intent.putExtra("district", map.get("district"));
				intent.putExtra("hotArea", map.get("hotArea"));
				startActivityForResult(intent, AreaSwitchInCooperationActivity.REQUEST_SELECT_QUYU_FLAG);
			}
 		});
        
        
        // Passes the tapped position and community name, so the returned community replaces the
        // entry at that index.
        xiaoquLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(EgistratedCustomerActivity.this, EgistratedXiaoquActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("xiaoqu", xiaoquList.get(position));
				startActivityForResult(intent, EgistratedXiaoquActivity.REQUEST_SELECT_XIAOQU_FLAG);
			}
 		});
    }

	/**
	 * The add rows pass position -1, which onActivityResult reads as "append". The choice rows use
	 * plain startActivity with the current value and expect no result here; onResume redraws
	 * whatever the use, decoration, age, occupation and purpose fields hold.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.yf_djcustomer_quyu0_rl:
			PromptManager.showToastTest(this, "区域");
			// The shared intent field is overwritten on each click; only the newest intent is
			// kept.
			intent = new Intent(this, AreaSwitchInCooperationActivity.class);
			intent.putExtra("from", "egistrationCustomer");
			intent.putExtra("city", city);
			intent.putExtra("position", -1);
			startActivityForResult(intent, AreaSwitchInCooperationActivity.REQUEST_SELECT_QUYU_FLAG);
			break;
		case R.id.yf_djcustomer_xiaoqu0_rl:
			intent = new Intent(this, EgistratedXiaoquActivity.class);
			intent.putExtra("position", -1);
			startActivityForResult(intent, EgistratedXiaoquActivity.REQUEST_SELECT_XIAOQU_FLAG);
			break;
		case R.id.yf_djcustomer_use_rl:
			PromptManager.showToastTest(this, "用途");
			intent = new Intent(this, HousePurposesSelectActivity.class);
			intent.putExtra("from", "egistrationCustomer");
    		intent.putExtra("houseType", use);
			startActivity(intent);
			break;
		case R.id.yf_djcustomer_zhuangxiu_rl:
			PromptManager.showToastTest(this, "装修");
			intent = new Intent(this, CustomerDecorationSelectActivity.class);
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

		case R.id.yf_djcustomer_next_btn:
            PublishParameters();
			break;

		default:
			break;
		}
	}

    /**
     * 发布需求参数获取及其判断
     */
    private void PublishParameters(){
    	if(quyuList.size() == 0) {
    		PromptManager.showErrorDialog(this, "请至少填写一个区域", false);
    		return;
    	}
    	if(xiaoquList.size() == 0) {
    		PromptManager.showErrorDialog(this, "请至少填写一个小区", false);
    		return;
    	}
        if(StringUtils.isEmpty(useTv.getText().toString().trim()) ||
                "请选择用途".equals(useTv.getText().toString().trim())){
            PromptManager.showErrorDialog(this, "请选择用途!", false);
            return;
        }

        String minPrice = minpriceEt.getText().toString().trim();
        String maxPrice = maxpriceEt.getText().toString().trim();
        if(StringUtils.isEmpty(minPrice) || StringUtils.isEmpty(maxPrice)){
            PromptManager.showErrorDialog(this, "请完善售价!", false);
            return;
        }
        if(Integer.valueOf(minPrice) > Integer.valueOf(maxPrice)){
            PromptManager.showErrorDialog(this, "最小售价不能大于最大售价", false);
            return;
        }
        
        String minSquare = minsquareEt.getText().toString().trim();
        String maxSquare = maxsquareEt.getText().toString().trim();
        if(StringUtils.isEmpty(minSquare) || StringUtils.isEmpty(maxSquare)){
            PromptManager.showErrorDialog(this, "请完善面积!", false);
            return;
        }
        if(Integer.valueOf(minSquare) > Integer.valueOf(maxSquare)){
            PromptManager.showErrorDialog(this, "最小面积不能大于最大面积", false);
            return;
        }

        String minHuxing = minhuxingEt.getText().toString().trim();
        String maxHuxing = maxhuxingEt.getText().toString().trim();
        if(StringUtils.isEmpty(minHuxing) || StringUtils.isEmpty(maxHuxing)){
            PromptManager.showErrorDialog(this, "请完善户型!", false);
            return;
        }
        // Room count alone rejects 0. Price, area and floor accept 0 as long as min does not
        // exceed max.
        if(Integer.valueOf(minHuxing) == 0 || Integer.valueOf(maxHuxing) == 0){
            PromptManager.showErrorDialog(this, "户型不能为0", false);
            return;
        }
        if(Integer.valueOf(minHuxing) > Integer.valueOf(maxHuxing)){
            PromptManager.showErrorDialog(this, "最小户型不能大于最大户型", false);
            return;
        }

        String minlouceng = minloucengEt.getText().toString().trim();
        String maxlouceng = maxloucengEt.getText().toString().trim();
        if(StringUtils.isEmpty(minlouceng) || StringUtils.isEmpty(maxlouceng)){
            PromptManager.showErrorDialog(this, "请完善楼层!", false);
            return;
        }
        if(Integer.valueOf(minlouceng) > Integer.valueOf(maxlouceng)){
            PromptManager.showErrorDialog(this, "最低楼层不能高于高楼层", false);
            return;
        }
        
        // Each optional choice still showing its prompt is sent as an empty string. Use is sent as
        // shown, since it was checked above.
        Intent intent = new Intent(this, EgistratedCustomerSecondActivity.class);
        intent.putExtra("enterFlag", enterFlag);
        intent.putExtra("startPrice", minpriceEt.getText().toString().trim());
        intent.putExtra("endPrice", maxpriceEt.getText().toString().trim());
        intent.putExtra("startSquare", minsquareEt.getText().toString().trim());
        intent.putExtra("endSquare", maxsquareEt.getText().toString().trim());
        intent.putExtra("startRoom", minhuxingEt.getText().toString().trim());
        intent.putExtra("endRoom", maxhuxingEt.getText().toString().trim());
        intent.putExtra("startFloor", minloucengEt.getText().toString().trim());
        intent.putExtra("endFloor", maxloucengEt.getText().toString().trim());
        
        intent.putExtra("use", useTv.getText().toString().trim());
        
        intent.putExtra("zhuangxiu",
        		StringUtils.equals("请选择装修", zhuangxiuTv.getText().toString().trim()) ? 
        						"" : zhuangxiuTv.getText().toString().trim());
        intent.putExtra("years",
        		StringUtils.equals("请选择年龄", yearsTv.getText().toString().trim()) ? 
        					"" : yearsTv.getText().toString().trim());
        intent.putExtra("zhiye",
        		StringUtils.equals("请选择职业", zhiyeTv.getText().toString().trim()) ? 
        					"" : zhiyeTv.getText().toString().trim());
        intent.putExtra("objective",
        		StringUtils.equals("请选择目的", objectiveTv.getText().toString().trim()) ? 
        				"" : objectiveTv.getText().toString().trim());
        
        // The second screen can answer with RESULT_TO_SECOND_FLAG, which makes onActivityResult
        // close this screen as well.
        startActivityForResult(intent, REQUEST_TO_SECOND_FLAG);
    }
    
    /**
     * 根据小区名称查询小区id
     * @param xiaoqu
     * @return 小区id
     */
    private String queryXiqoquId(String xiaoqu){
    	SQLiteDatabase xiaoquDb = SQLiteDatabase.openDatabase(xiaoquDbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	String id = XiaoquSelectDao.getXiaoquId(xiaoquDb, xiaoqu);
		xiaoquDb.close();
		return id;
    }
    
    /**
     * Used by QuyuListAdapter. XiaoquListAdapter declares its own nested ViewHolder with the same
     * name, which hides this one inside that adapter.
     */
    class ViewHolder{
    	TextView quyuTv;
    	TextView deleteIv;
    }
    
    /**
     * Shares the activity's quyuList reference, so notifyDataSetChanged picks up additions and
     * removals made elsewhere. Its delete button sends message 1 carrying the row position.
     */
    private class QuyuListAdapter extends BaseAdapter {

    	private List<Map<String, String>> quyuList;
        private Context context;
        private Handler handler;

    	public QuyuListAdapter(Context context, List<Map<String, String>> quyuList, Handler handler) {
    		this.context = context;
            this.quyuList = quyuList;
            this.handler = handler;
    	}

    	@Override
    	public int getCount() {
    		return quyuList.size();
    	}

    	@Override
    	public Map<String, String> getItem(int position) {
    		return quyuList.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		// A recycled row already carries its holder as a tag, so the child views are looked up
    		// only when a row is first inflated.
    		if (convertView == null) {
    			convertView = View.inflate(context, R.layout.yf_subscriptionkeyword_item,
    					null);
    			holder = new ViewHolder();
    			holder.quyuTv = (TextView) convertView.findViewById(R.id.test_content_tv);
    			holder.deleteIv = (TextView) convertView.findViewById(R.id.test_delete_btn);
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		
    		Map<String, String> quyuMap = getItem(position);
    		// "该分类无内容" counts the same as an empty part. With district empty and hotArea "A", the
    		// row shows city + "-A". With both parts absent, or an empty map, it shows "未填写".
    		if(quyuMap.size() > 0) {
    			String city = quyuMap.get("city");
        		String district = quyuMap.get("district");
        		String hotArea = quyuMap.get("hotArea");
        		if(StringUtils.isNotEmpty(district) && !StringUtils.equals("该分类无内容", district) &&
        				StringUtils.isNotEmpty(hotArea) && !StringUtils.equals("该分类无内容", hotArea)) {
        			holder.quyuTv.setText(city + "-" + district + "-" + hotArea);
        		} else if((StringUtils.isEmpty(district) || StringUtils.equals("该分类无内容", district)) && 
        				(StringUtils.isEmpty(hotArea) || StringUtils.equals("该分类无内容", hotArea))) {
        			holder.quyuTv.setText("未填写");
        		} else if(StringUtils.isEmpty(district) || StringUtils.equals("该分类无内容", district)) {
        			holder.quyuTv.setText(city + "-" + hotArea);
        		} else if(StringUtils.isEmpty(hotArea) || StringUtils.equals("该分类无内容", hotArea)) {
        			holder.quyuTv.setText(city + "-" + district);
        		}
    		} else {
    			holder.quyuTv.setText("未填写");
    		}
    		
    		// The listener is set again on every bind because a recycled row can now stand for a
    		// different position.
    		holder.deleteIv.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Message msg = handler.obtainMessage();
    				msg.what = 1;
    				msg.arg1 = position;
    				handler.sendMessage(msg);
    			}
    		});

    		return convertView;
    	}

    }
    
    /**
     * Mirrors QuyuListAdapter over the list of community names. Its delete button sends message 2
     * with the row position.
     */
    private class XiaoquListAdapter extends BaseAdapter {

    	private List<String> xiaoquList;
        private Context context;
        private Handler handler;

    	public XiaoquListAdapter(Context context, List<String> xiaoquList, Handler handler) {
    		this.context = context;
            this.xiaoquList = xiaoquList;
            this.handler = handler;
    	}

    	@Override
    	public int getCount() {
    		return xiaoquList.size();
    	}

    	@Override
    	public String getItem(int position) {
    		return xiaoquList.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		if (convertView == null) {
    			convertView = View.inflate(context, R.layout.yf_subscriptionkeyword_item,
    					null);
    			holder = new ViewHolder();
    			holder.xiaoquTv = (TextView) convertView.findViewById(R.id.test_content_tv);
    			holder.deleteIv = (TextView) convertView.findViewById(R.id.test_delete_btn);
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		
    		String xiaoquStr = getItem(position);
    		if(StringUtils.isEmpty(xiaoquStr)) {
    			holder.xiaoquTv.setText("未填写");
    		} else {
    			holder.xiaoquTv.setText(xiaoquStr);
    		}
    		
    		holder.deleteIv.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Message msg = handler.obtainMessage();
    				msg.what = 2;
    				msg.arg1 = position;
    				handler.sendMessage(msg);
    			}
    		});

    		return convertView;
    	}

    	class ViewHolder{
        	TextView xiaoquTv;
        	TextView deleteIv;
        }
    }
    
    /**
     * Dispatches on resultCode rather than requestCode. A community or area result with position
     * -1 is appended; any other position replaces the entry at that index. When the second screen
     * finishes, this screen also closes, reporting RESULT_TO_DETAIL_FLAG only when it was entered
     * from MyCustomerActivity.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (resultCode) {
		case RESULT_TO_SECOND_FLAG:
			if(StringUtils.isNotEmpty(enterFlag) && StringUtils.equals("MyCustomerActivity", enterFlag)){
				setResult(MyCustomerActivity.RESULT_TO_DETAIL_FLAG);
			}
			finish();
			break;
    	
    	case EgistratedXiaoquActivity.RESULT_SELECT_XIAOQU_FLAG:
    		int xiaoquPositon  = data.getIntExtra("position", -1);
    		String xiaoquStr = data.getStringExtra("xiaoqu");
			if(xiaoquPositon == -1) {
				xiaoquList.add(xiaoquStr);
			} else {
				// Removing and then inserting at the same index replaces the entry while keeping
				// the order. For example, position 1 swaps the second community.
				xiaoquList.remove(xiaoquPositon);
				xiaoquList.add(xiaoquPositon, xiaoquStr);
			}
    		break;
    		
    	case AreaSwitchInCooperationActivity.RESULT_SELECT_QUYU_FLAG:
    		int quyuPosition  = data.getIntExtra("position", -1);
    		String city = data.getStringExtra("city");
    		String district = data.getStringExtra("district");
    		String hotArea = data.getStringExtra("hotArea");
    		if(quyuPosition == -1) {
    			Map<String, String> map = new HashMap<String, String>();
    			map.put("city", city);
    			map.put("district", district);
    			map.put("hotArea", hotArea);
        		quyuList.add(map);
			} else {
				quyuList.remove(quyuPosition);
				Map<String, String> mapTemp = new HashMap<String, String>();
    			mapTemp.put("city", city);
    			mapTemp.put("district", district);
    			mapTemp.put("hotArea", hotArea);
				quyuList.add(quyuPosition, mapTemp);
			}
    		break;
		default:
			break;
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Goes through the overridden finish, so the temporary image cleanup runs here too.
     */
    public void back(View v){
    	
    	finish();
    }
    
	/**
	 * Routes the back key through finish so the cleanup runs, and returns true to consume the key.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        switch (keyCode) {  
              case KeyEvent.KEYCODE_BACK:  
                  finish();  
                  return true;  
                  
              default:  
                  return super.onKeyDown(keyCode, event);  
        }      
    }
	
	/**
	 * Every way of closing this screen passes through here. It deregisters the activity from
	 * MainApplication, starts a background task that deletes everything under
	 * COOPERATION_IMAGE_TEMP_PATH, and then finishes.
	 */
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		new MyHttpTask<Object>(MainApplication.applicationContext)
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				fileUtils.delAllFile(ConstantsValues.COOPERATION_IMAGE_TEMP_PATH);
				return null;
			}
		}.execute();
		super.finish();
	}

    
    /**
     * Receives delete taps from the two adapters. what 1 means an area and what 2 a community,
     * with arg1 as the row position. Refreshing after the removal updates both the list and the
     * "还可以填写" count.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case 1://区域
    			int positionQuyu = msg.arg1;
    			quyuList.remove(positionQuyu);
    			refreshQuyuList();
    			break;
    		case 2://小区
    			int positionXiaoqu = msg.arg1;
    			xiaoquList.remove(positionXiaoqu);
    			refreshXiaoquList();
    			break;
    		default:
    			break;
    		}
    	}
    };
    
    private QuyuListAdapter quyuListAdapter;
    private ExpandListView quyuLv;
    
    private XiaoquListAdapter xiaoquListAdapter;
    private ExpandListView xiaoquLv;

    
    
    
    /**
     * 设置意向小区id
     */
    public void setXiaoquId(String xiaoquId)
    {
    	this.xiaoquId = xiaoquId;
    }
    /**
     * After onResume this may hold the prompt "请选择用途" rather than a real choice.
     */
    public String getUse() {
		return use;
	}
	public void setUse(String use) {
		this.use = use;
	}
	
	public String getLoucen() {
		return loucen;
	}
	public String getTotalloucen(){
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
	public String getXiaoqu()
	{
		return xiaoqu;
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
	 * Returns the live list, so callers see and affect what this screen shows.
	 */
	public  List<Map<String, String>> getQuyuList()
	{
		return quyuList;
	}
	
	/**
	 * Each entry maps "city", "district" and "hotArea" from the area screen's result. The add row
	 * is hidden once the list holds two.
	 */
	private  List<Map<String, String>> quyuList = new ArrayList<Map<String, String>>();
	
	/**
	 * Holds community names as returned by the community screen. The add row is hidden once the
	 * list holds four.
	 */
	private List<String> xiaoquList = new ArrayList<String>();
	
	public List<String> getXiaoquList()
	{
		return xiaoquList;
	}
}
