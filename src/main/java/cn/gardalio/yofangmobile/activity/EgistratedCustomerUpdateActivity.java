/*
 * Loads one agent customer record from the server by the id in the starting intent and lets the
 * user edit the first page of its details: areas, communities, use, price, area, room and floor
 * ranges, decoration, age, occupation and purpose. onCreate binds the views and starts getData;
 * its callback copies the record into fields through setupView, and onResume copies those fields
 * into the views. Picker screens return area and community picks through onActivityResult, and the
 * two list adapters send row deletions back through the handler. The next button checks the input
 * and passes it as strings to the second update screen, whose success result closes this screen
 * too.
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

import cn.gardalio.server.model.AgentCustomer;
import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.XiaoquSelectDao;
import cn.gardalio.yofangmobile.dialog.ErrorDialog;
import cn.gardalio.yofangmobile.domain.CooperationImage;
import cn.gardalio.yofangmobile.engine.AgentCustomerEngineImpl;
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
 * 登记客户
 *
 */
public class EgistratedCustomerUpdateActivity extends Activity implements View.OnClickListener{
    
    /**
     * Set to the newest instance in initData.
     */
    public static EgistratedCustomerUpdateActivity instance;
    /**
     * Result code the second update screen returns on success; onActivityResult then closes this
     * screen as well.
     */
    public static final int RESULT_TO_SECOND_FLAG = 101;//点击下一步返回
    /**
     * Request code used when the second update screen is started from PublishParameters.
     */
    public static final int REQUEST_TO_SECOND_FLAG = 100;
    //定义控件
    private RelativeLayout quyu0Rl;//区域(点击进区域选择)
    private TextView quyu0Tv;
    private ExpandListView quyuLv;//区域(列表展现)
    private RelativeLayout xiaoqu0Rl;//小区
    private TextView xiaoqu0Tv;
    private ExpandListView xiaoquLv;//小区(列表展现)
    private RelativeLayout useRl;//底部用途
    private TextView useTv;//用途
    private EditText minpriceEt;//客户最小价格
    private EditText maxpriceEt;//客户最大价格
    private EditText minsquareEt;//客户最小面积
    private EditText maxsquareEt;//客户最大面积
    private EditText minhuxingEt;//客户最小户型
    private EditText maxhuxingEt;//客户最大户型
    private EditText minloucengEt;//客户最小楼层
    private EditText maxloucengEt;//客户最大楼层
    private RelativeLayout zhuangxiuRl;//装修
    private TextView zhuangxiuTv;//装修程度
    private RelativeLayout yearsRl;//年龄
    private TextView yearsTv;//年龄
    private RelativeLayout zhiyeRl;//职业
    private TextView zhiyeTv;//职业
    private RelativeLayout objectiveRl;//目的
    private TextView objectiveTv;//目的
    private Button nextBtn;//下一步按钮

      /**
       * Copied from the loaded customer in setupView and shown in the number boxes only by the
       * first onResume after loading; the user's edits stay in the boxes and are not written back
       * here.
       */
      private int minprice ;//最小售价
      private int maxprice ;//最大售价
      private int minsquare ;//最小面积
      private int maxsquare ;//最大面积
      private int minhuxing;//最小户型
      private int maxhuxing ;//最大户型
      private int minlouceng;//最小楼层
      private int maxlouceng ;//最大楼层
      private String use;//用途
      private String agentCustomerId;
      public static int uploadNum = 0;//上传图片数量
    	public static int existImageNum = 0;//已存在图片数量
    	public static List<String> imageList;
    	public static List<CooperationImage> imageBeanList;
    private String objective;
    public static final int HANDLE_TYPE_UPDATE_UI = 1;

    //地区列表
    private List<Map<String, String>> quyuList = new ArrayList<Map<String, String>>();
    //小区列表
    private List<String> xiaoquList = new ArrayList<String>();

	/**
	 * Null until getData's callback receives a record; numberBoxesFilled depends on this being
	 * set.
	 */
	public AgentCustomer customer;
	
	public FileUtils fileUtils;
    private String city;
	private Intent intent;
	private String zhuangxiu;
	private String years;
	private String zhiye;
	private String xiaoquDbPath;
	private boolean hasXiaoquDbFlag = false;
    private String loucen = "";//楼层
    private String totalloucen = "";//总楼层
    private String buildingnumber = "";//楼号
    private String unitnumber = "";//单元号
    private String floornumber = "";//所在楼层
    private String roomnumber = "";//多少户
    private SQLiteDatabase db;
    public List<String> tabsTempList = new ArrayList<String>();

    
    /**
     * Runs the request on a background task and reads the engine's state afterwards on the UI
     * thread, so the engine is kept in a field of the task to share it between the two methods.
     */
    private void getData(){
		PromptManager.showProgressDialog(this,"请稍后...");
		new MyHttpTask<Object>(this) {
			
			private AgentCustomerEngineImpl agentcustomer;

			@Override
			protected Object doInBackground(Object... arg0) {
				agentcustomer = new AgentCustomerEngineImpl();
				Map<String,String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("agentCustomerId", agentCustomerId);//客户id
				requestDataMap.put("userId", MainApplication.getInstance().getUserName());
				requestDataMap.put("version", CommonUtils.getAppVersion(EgistratedCustomerUpdateActivity.this));
				requestDataMap.put("device", "1");
				agentcustomer.requestCustomerInfo(requestDataMap, EgistratedCustomerUpdateActivity.this);
				System.out.println("agentCustomerId========="+agentCustomerId);
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				// An error code of 1 is the only branch that can fill the form; any other code
				// shows the engine's message and finishes this screen when confirmed.
				if(agentcustomer.getErrorCode() == 1){
					// A success code without a record is handled like a failure: a dialog, then
					// finish on confirm.
					if(agentcustomer.getAgentCustomer() == null){
						PromptManager.showErrorDialog(EgistratedCustomerUpdateActivity.this, "未获取到相关数据", new ErrorDialog.OnClickConfirmCallBack() {
							
							@Override
							public void onClickCallBack() {
								EgistratedCustomerUpdateActivity.this.finish();
							}
						}, false);
						
					}else{
						// The record must be stored before setupView, which reads it, and before
						// onResume sets numberBoxesFilled from it.
						customer = agentcustomer.getAgentCustomer();
						setupView();
					}
				
				}else{
					PromptManager.showErrorDialog(EgistratedCustomerUpdateActivity.this, agentcustomer.getErrorMessage(), new ErrorDialog.OnClickConfirmCallBack() {
						
						@Override
						public void onClickCallBack() {
							EgistratedCustomerUpdateActivity.this.finish();
						}
					}, false);
				}
			}
		}.executeProxy();
    }
    
    /**
     * Copies the record into the screen's fields. Empty text fields get a prompt string instead;
     * these prompts must match the exact strings PublishParameters rejects or blanks out, or a
     * prompt could be sent as real data.
     */
    private void setupView(){
    	if(StringUtils.isEmpty(customer.getHouseType())){
    		use = "请选择用途";
    	}else{
    		use = customer.getHouseType();
    	}
    	if(StringUtils.isEmpty(customer.getDecoration())){
    		zhuangxiu = "请选择装修";
    	}else{
    		zhuangxiu = customer.getDecoration();
    	}
    	if(StringUtils.isEmpty(customer.getAge())){
    		years = "请选择年龄";
    	}else{
    		years = customer.getAge();
    	}
    	if(StringUtils.isEmpty(customer.getOccupation())){
    		zhiye = "请选择职业";
    	}else{
    		zhiye = customer.getOccupation();
    	}
    	if(StringUtils.isEmpty(customer.getPurpose())){
    		objective = "请选择目的";
    	}else{
    		objective = customer.getPurpose();
    	}
    	// The (int) casts drop any fraction if the getters return a floating value, e.g. a start
    	// price of 85.6 is shown as 85.
    	minprice = (int)customer.getStartPrice();
    	maxprice = (int)customer.getEndPrice();
    	minsquare = (int)customer.getStartSquare();
    	maxsquare = (int)customer.getEndSquare();
    	minhuxing = customer.getStartRoom();
    	maxhuxing = customer.getEndRoom();
    	minlouceng = customer.getStartFloor();
    	maxlouceng = customer.getEndFloor();
    	// The lists are cleared and refilled in place, not replaced, because the adapters hold
    	// these same list objects and would otherwise keep showing the old ones.
    	if(customer.getExpectXiaoqu() !=null){
            xiaoquList.clear();
            xiaoquList.addAll(customer.getExpectXiaoqu());
    	}
    	if(customer.getExpectHotAreas() !=null){
            quyuList.clear();
            quyuList.addAll(customer.getExpectHotAreas());
    	}
        
        // Calls onResume directly so the freshly loaded values reach the views right away, instead
        // of waiting for the next real resume.
        onResume();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws both lists from their current contents, covering additions and replacements made
		// in onActivityResult.
		refreshQuyuList();
		refreshXiaoquList();

		//用途
		useTv.setText(use);
		//装修
		zhuangxiuTv.setText(zhuangxiu);
		//年龄
		yearsTv.setText(years);
		//职业
		zhiyeTv.setText(zhiye);
		//objective
		objectiveTv.setText(objective);
		// The number boxes are filled only until a loaded customer has been shown once, so coming
		// back from a picker does not overwrite what the user typed. The first resume in
		// onCreate's lifecycle runs before the data arrives: every box shows "0" and the flag
		// stays false.
		if(!numberBoxesFilled){
		//minprice
		minpriceEt.setText(minprice+"");
		//maxprice
		maxpriceEt.setText(maxprice+"");
		//minsquare
		minsquareEt.setText(minsquare+"");
		//maxsquare
		maxsquareEt.setText(maxsquare+"");
		//minhuxing
		minhuxingEt.setText(minhuxing+"");
		//maxhuxing
		maxhuxingEt.setText(maxhuxing+"");
		//minlouceng
		minloucengEt.setText(minlouceng+"");
		//maxlouceng
		maxloucengEt.setText(maxlouceng+"");
		// Becomes true only once customer is set, that is, on the direct onResume call made by
		// setupView.
		numberBoxesFilled = customer != null;
		}
	}

	/**
	 * Declared after its use in onResume, which Java allows for fields.
	 */
	private boolean numberBoxesFilled = false;

    /**
     * Caps the community list at four. The header row is hidden at four, so no more can be added
     * through it; with one entry it reads "您还可以填写3个小区" (4 - 1 = 3).
     */
    protected void refreshXiaoquList() {
        if(xiaoquList.size() == 0){
            xiaoqu0Rl.setVisibility(View.VISIBLE);
            xiaoqu0Tv.setText("请选择您期望的小区");
            xiaoquLv.setVisibility(View.GONE);
        }else if(xiaoquList.size() == 4){
            xiaoqu0Rl.setVisibility(View.GONE);
            xiaoquLv.setVisibility(View.VISIBLE);
        }else{
            xiaoqu0Rl.setVisibility(View.VISIBLE);
            xiaoqu0Tv.setText("您还可以填写"+(4-xiaoquList.size())+"个小区");
            xiaoquLv.setVisibility(View.VISIBLE);
        }
        // The adapter is created once and bound to xiaoquList itself; later calls only notify it.
        // The list height is measured only when the adapter is first attached.
        if(xiaoquListAdapter == null){
            xiaoquListAdapter = new XiaoquListAdapter(this, xiaoquList, handler);
            xiaoquLv.setAdapter(xiaoquListAdapter);
            
            Utility.setListViewHeightBasedOnChildren(xiaoquLv);
        }else{
            xiaoquListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same scheme as refreshXiaoquList with a cap of two areas; one entry makes the header read
     * "您还可以填写1个区域" (2 - 1).
     */
    protected void refreshQuyuList() {
        if(quyuList.size() == 0){
            quyu0Rl.setVisibility(View.VISIBLE);
            quyu0Tv.setText("请选择您期望的区域");
            quyuLv.setVisibility(View.GONE);
        }else if(quyuList.size() == 2){
            quyu0Rl.setVisibility(View.GONE);
            quyuLv.setVisibility(View.VISIBLE);
        }else{
            quyu0Rl.setVisibility(View.VISIBLE);
            quyu0Tv.setText("您还可以填写"+(2-quyuList.size())+"个区域");
            quyuLv.setVisibility(View.VISIBLE);
        }
        if(quyuListAdapter == null){
            quyuListAdapter = new QuyuListAdapter(this, quyuList, handler);
            quyuLv.setAdapter(quyuListAdapter);
            
            Utility.setListViewHeightBasedOnChildren(quyuLv);
        }else{
            quyuListAdapter.notifyDataSetChanged();
        }
    }


	/**
	 * Read from the starting intent and passed unchanged to the second update screen.
	 */
	private String enterFlag = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_egistrationcustomer_publish);
        MainApplication.getInstance().addActivity(this);
        // Keeps the soft keyboard closed when the screen opens, even though the first field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initData();
        initView();
        setListener();
        
        getData();
    }
    
    private void initData() {
    	// Both extras may be absent, in which case the request is sent with a null id.
    	enterFlag = getIntent().getStringExtra("enterFlag");
    	agentCustomerId = getIntent().getStringExtra("agentCustomerId");
        fileUtils = new FileUtils(this);
        instance = this;
        // The app's current city is used as the default city when a new area is added from the
        // header row.
        city = CommonUtils.appCity(getBaseContext());
    }

    
    /**
     * Binds every view. The length filters limit prices and areas to 6 characters, room counts to
     * 2 and floors to 3, which keeps the numbers PublishParameters parses within a few digits.
     */
    private void initView() {
        this.quyu0Rl = (RelativeLayout) findViewById(R.id.yf_djcustomer_quyu0_rl);
        this.quyu0Tv = (TextView) findViewById(R.id.yf_djcustomer_quyu0_tv);
        this.quyuLv = (ExpandListView) findViewById(R.id.yf_mycustomer_quyu_lv);
        this.xiaoqu0Rl = (RelativeLayout) findViewById(R.id.yf_djcustomer_xiaoqu0_rl);
        this.xiaoqu0Tv = (TextView) findViewById(R.id.yf_djcustomer_xiaoqu0_tv);
        this.xiaoquLv = (ExpandListView) findViewById(R.id.yf_mycustomer_xiaoqu_lv);
        this.useRl = (RelativeLayout) findViewById(R.id.yf_djcustomer_use_rl);
        this.useTv = (TextView) findViewById(R.id.yf_djcustomer_title_use_tv);
        minpriceEt = (EditText) findViewById(R.id.yf_djcustomer_minprice_et);
		minpriceEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});//设置输入长度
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

    /**
     * Header rows open pickers that append a new entry. Tapping an existing list row opens the
     * same picker with that row's index and values, so the result replaces the row in place.
     */
    private void setListener() {
        quyu0Rl.setOnClickListener(this);
        xiaoqu0Rl.setOnClickListener(this);
        useRl.setOnClickListener(this);
        zhuangxiuRl.setOnClickListener(this);
        yearsRl.setOnClickListener(this);
        zhiyeRl.setOnClickListener(this);
        objectiveRl.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        
        quyuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EgistratedCustomerUpdateActivity.this, AreaSwitchInCooperationActivity.class);
                // The row's map supplies the current city, district and hot area, so the picker
                // starts from the existing choice.
                Map<String, String> map = quyuList.get(position);
                intent.putExtra("from", "egistrationCustomer");
                intent.putExtra("position", position);
                intent.putExtra("city", map.get("city"));
                intent.putExtra("district", map.get("district"));
                intent.putExtra("hotArea", map.get("hotArea"));
                startActivityForResult(intent, AreaSwitchInCooperationActivity.REQUEST_SELECT_QUYU_FLAG);
            }
        });
        
        // Passes the row index and its current community name; onActivityResult replaces that
        // index with the returned name.
        xiaoquLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Intent intent = new Intent(EgistratedCustomerUpdateActivity.this,EgistratedXiaoquActivity.class);
        		intent.putExtra("position", position);
        		intent.putExtra("xiaoqu", xiaoquList.get(position));
        		startActivityForResult(intent, EgistratedXiaoquActivity.REQUEST_SELECT_XIAOQU_FLAG);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_djcustomer_quyu0_rl:
            	PromptManager.showToastTest(this, "区域");
            	intent = new Intent(this, AreaSwitchInCooperationActivity.class);
            	intent.putExtra("from", "egistrationCustomer");
			    intent.putExtra("city", city);
			    // Position -1 tells onActivityResult to append the returned area instead of
			    // replacing one.
			    intent.putExtra("position", -1);
            	startActivityForResult(intent, AreaSwitchInCooperationActivity.REQUEST_SELECT_QUYU_FLAG);
                break;
            case R.id.yf_djcustomer_xiaoqu0_rl:
            	intent = new Intent(this,EgistratedXiaoquActivity.class);
            	// Position -1 again means append when the community comes back.
            	intent.putExtra("position", -1);
            	startActivityForResult(intent,EgistratedXiaoquActivity.REQUEST_SELECT_XIAOQU_FLAG);
                break;
            case R.id.yf_djcustomer_use_rl://跳转
            	PromptManager.showToastTest(this, "用途");
            	intent = new Intent(this, HousePurposesSelectActivity.class);
            	intent.putExtra("from", "egistrationupdateCustomer");
			    intent.putExtra("houseType", use);
            	startActivity(intent);
            		break;
            case R.id.yf_djcustomer_zhuangxiu_rl://装修
            	PromptManager.showToastTest(this, "装修");
            	intent = new Intent(this, CustomerDecorationSelectActivity.class);
            	intent.putExtra("from", "egistrationupdateCustomer");
			    intent.putExtra("decoration", zhuangxiu);
            	startActivity(intent);
		            	break;
            case R.id.yf_djcustomer_years_rl://年龄
				PromptManager.showToastTest(this, "年龄");
				intent = new Intent(this, EgistratedcustomerYearsSelectActivity.class);
				intent.putExtra("from", "egistrationupdateCustomer");
			    intent.putExtra("age", years);
				startActivity(intent);
            	break;
            case R.id.yf_djcustomer_zhiye_rl://职业
				PromptManager.showToastTest(this, "职业");
				intent = new Intent(this, IndustrySelectActivity.class);
				intent.putExtra("from", "egistrationupdateCustomer");
			    intent.putExtra("occupation", zhiye);
				startActivity(intent);
            	break;
            case R.id.yf_djcustomer_objective_rl://目的
				PromptManager.showToastTest(this, "目的");
				intent = new Intent(this, DjcustomerObjectiveSelectActivity.class);
				intent.putExtra("from", "egistrationupdateCustomer");
			    intent.putExtra("purpose", objective);
				startActivity(intent);
            	break;
            case R.id.yf_djcustomer_next_btn://下一步按钮
                PublishParameters();
                break;
        }
    }
    //存储数据-----------------------------------
	private void PublishParameters() {
	//判断数据是否正确 区域 小区 用途 售价 面积 楼层 户型 
		
        if (quyuList.size() == 0) {
            // Checks run in a fixed order and stop at the first problem: area, community, use,
            // then the price, area, room and floor pairs. Each pair needs both boxes filled and
            // min <= max; rooms must also be non-zero. Equal values pass, e.g. 90 and 90.
            PromptManager.showErrorDialog(this, "请至少填写一个区域", false);
        } else if (xiaoquList.size() == 0) {
            PromptManager.showErrorDialog(this, "请至少填写一个小区", false);
        } else if (StringUtils.isEmpty(useTv.getText().toString().trim())||"请选择用途".equals(useTv.getText().toString().trim())) {
            PromptManager.showErrorDialog(this, "请选择用途!", false);
        }  else{
        	// Prices are read from the boxes, not from minprice/maxprice, so the user's edits are
        	// what gets checked and sent.
        	final String minPrice = minpriceEt.getText().toString().trim();
            final String maxPrice = maxpriceEt.getText().toString().trim();
        	if(StringUtils.isEmpty(minPrice)||StringUtils.isEmpty(maxPrice)){
        		PromptManager.showErrorDialog(this, "请完善售价!", false);
        	}else{
        		// Example: min "120" and max "80" gives 120 > 80, so the error dialog shows and
        		// nothing is sent.
        		if(Integer.valueOf(minPrice)>Integer.valueOf(maxPrice)){
        			PromptManager.showErrorDialog(this, "最小售价不能大于最大售价", false);
        			return;
        		}
        		final String minSquare = minsquareEt.getText().toString().trim();
            	final String maxSquare = maxsquareEt.getText().toString().trim();
        		if(StringUtils.isEmpty(minSquare)||StringUtils.isEmpty(maxSquare)){
        			PromptManager.showErrorDialog(this, "请完善面积!", false);
        		}else{
        			if(Integer.valueOf(minSquare)>Integer.valueOf(maxSquare)){
            			PromptManager.showErrorDialog(this, "最小面积不能大于最大面积", false);
            			return;
            		}
        			final String minHuxing = minhuxingEt.getText().toString().trim();
                	final String maxHuxing = maxhuxingEt.getText().toString().trim();
            		if(StringUtils.isEmpty(minHuxing)||StringUtils.isEmpty(maxHuxing)){
            			PromptManager.showErrorDialog(this, "请完善户型!", false);
            		}else{
            			// A room count of "0" or "00" parses to 0 and is rejected before the order
            			// of the pair is checked.
            			if(Integer.valueOf(minHuxing) == 0||Integer.valueOf(maxHuxing) ==0 ){
            				PromptManager.showErrorDialog(this, "户型不能为0", false);
            				return ;
            			}
            			
            			if(Integer.valueOf(minHuxing)>Integer.valueOf(maxHuxing)){
                			PromptManager.showErrorDialog(this, "最小户型不能大于最大户型", false);
                			return;
                		}
            			final String minlouceng = minloucengEt.getText().toString().trim();
                    	final String maxlouceng = maxloucengEt.getText().toString().trim();
                    	if(StringUtils.isEmpty(minlouceng)||StringUtils.isEmpty(maxlouceng)){
                			PromptManager.showErrorDialog(this, "请完善楼层!", false);
                		}else{
                			// The floors are the last check; only when they pass is the second
                			// screen started.
                			if(Integer.valueOf(minlouceng)>Integer.valueOf(maxlouceng)){
                    			PromptManager.showErrorDialog(this, "最低楼层不能高于高楼层", false);
                    			return;
                    		}else{
                    			//存储数据，以便在第二个界面获取
				                Intent intent = new Intent(this,EgistratedCustomerSecondUpdateActivity.class);
				                // Every number goes to the second screen as trimmed text, so it
				                // must parse the values itself.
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
			                	intent.putExtra("agentCustomerId", agentCustomerId);
			                	// Optional fields still showing their prompt are sent as empty
			                	// strings; the prompts must match those set in setupView.
			                	intent.putExtra("zhuangxiu", StringUtils.equals("请选择装修",zhuangxiuTv.getText().toString().trim())?"":zhuangxiuTv.getText().toString().trim());
			                	intent.putExtra("years", StringUtils.equals("请选择年龄",yearsTv.getText().toString().trim())?"":yearsTv.getText().toString().trim());
			                	intent.putExtra("zhiye", StringUtils.equals("请选择职业",zhiyeTv.getText().toString().trim())?"":zhiyeTv.getText().toString().trim());
                                intent.putExtra("objective", StringUtils.equals("请选择目的",objectiveTv.getText().toString().trim())?"":objectiveTv.getText().toString().trim());
			                    // Started for a result so the second screen's
			                    // RESULT_TO_SECOND_FLAG can close this screen too.
			                    startActivityForResult(intent,REQUEST_TO_SECOND_FLAG);
                    		}
                		}
            		}
        		}
        	}


        	}

	}
    
    
    private String queryXiqoquId(String xiaoqu) {
    	String id = "";
    	SQLiteDatabase xiaoquDb = SQLiteDatabase.openDatabase(xiaoquDbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	id = XiaoquSelectDao.getXiaoquId(xiaoquDb, xiaoqu);
    	xiaoquDb.close();
        return id;
    }
    
    private QuyuListAdapter quyuListAdapter;
    
    /**
     * Shows the area maps and reports delete taps to the handler. It holds the activity's own list
     * object, so notifyDataSetChanged after the activity changes the list shows the change.
     */
    private class QuyuListAdapter extends BaseAdapter{
        
        private Context context;
        private List<Map<String, String>> quyuList;
        private Handler handler;

        /**
         * The handler passed in is the activity's handler; message code 1 means delete an area.
         */
        public QuyuListAdapter(Context context,List<Map<String, String>> quyuList,Handler handler){
            this.context = context;
            this.quyuList = quyuList;
            this.handler = handler;
        }

        @Override
        public int getCount() {
            return quyuList.size();
        }

        @Override
        public Map<String,String> getItem(int position) {
            return quyuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position,View convertView,ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = View.inflate(context, R.layout.yf_subscriptionkeyword_item, null);
                holder = new ViewHolder();
                holder.quyuTv = (TextView) convertView.findViewById(R.id.test_content_tv);
                holder.deleteIv = (TextView) convertView.findViewById(R.id.test_delete_btn);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> quyuMap = getItem(position);
            // An empty map is shown as "未填写". In the branches below, a district or hot area that
            // is empty or equal to "该分类无内容" counts as missing.
            if(quyuMap.size()>0){
                String city = quyuMap.get("city");//城市
                String district = quyuMap.get("district");//区
                String hotArea = quyuMap.get("hotArea");//板块
                // Both parts present: "city-district-hotArea". District missing only:
                // "city-hotArea". Hot area missing only: "city-district". Both missing: "未填写".
                if(StringUtils.isNotEmpty(district)&&!StringUtils.equals("该分类无内容", district)
                        &&StringUtils.isNotEmpty(hotArea)&&!StringUtils.equals("该分类无内容", hotArea)){
                    holder.quyuTv.setText(city + "-" + district + "-" + hotArea);
                }else if((StringUtils.isEmpty(district)||StringUtils.equals("该分类无内容", district))&&
                        (StringUtils.isEmpty(hotArea)||StringUtils.equals("该分类无内容", hotArea))){
                    holder.quyuTv.setText("未填写");
                }else if(StringUtils.isEmpty(district)||StringUtils.equals("该分类无内容", district)){
                    holder.quyuTv.setText(city+"-"+hotArea);
                }else if(StringUtils.isEmpty(hotArea)||StringUtils.equals("该分类无内容", hotArea)){
                    holder.quyuTv.setText(city+"-"+district);
                }
            }else{
                holder.quyuTv.setText("未填写");
            }
            // The listener is set again on every bind because a recycled row would otherwise
            // report the position of the row it showed before.
            holder.deleteIv.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = position;
                    msg.obj = getItem(position);
                    handler.sendMessage(msg);
                }
            });
            return convertView;
        }
        
        class ViewHolder{
            TextView quyuTv;
            TextView deleteIv;
            
        }
    }
    private XiaoquListAdapter xiaoquListAdapter;
    
    /**
     * Same scheme as QuyuListAdapter for community names, sending message code 2 on delete and
     * showing an empty name as "未填写".
     */
    private class XiaoquListAdapter extends BaseAdapter{
        
        private Context context;
        private List<String> xiaoquList;
        private Handler handler;

        public XiaoquListAdapter(Context context,List<String> xiaoquList,Handler handler){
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
        public View getView(final int position,View convertView,ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = View.inflate(context, R.layout.yf_subscriptionkeyword_item, null);
                holder = new ViewHolder();
                holder.xiaoquTv = (TextView) convertView.findViewById(R.id.test_content_tv);
                holder.deleteIv = (TextView) convertView.findViewById(R.id.test_delete_btn);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            String xiaoquStr = getItem(position);
            if(StringUtils.isEmpty(xiaoquStr)){
                holder.xiaoquTv.setText("未填写");
            }else{
                holder.xiaoquTv.setText(xiaoquStr);
            }
            // Sends the tapped name along with its position; the handler removes by value.
            holder.deleteIv.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            msg.arg1 = position;
                            msg.obj = getItem(position);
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
     * Created as a field, so it binds to the Looper of the thread that builds the activity, the
     * main thread, and its list changes run on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1://删除地区
                    int positionQuyu = msg.arg1;
                    // The map itself is removed, matched by HashMap equality on its city, district
                    // and hot area, then the list and header are redrawn.
                    quyuList.remove(msg.obj);
                    refreshQuyuList();
                    break;
                case 2://删除小区
                    int positionXiaoqu = msg.arg1;
                    xiaoquList.remove(msg.obj);
                    refreshXiaoquList();
                    break; 
 
            }
        };
    };
    @Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		switch (resultCode) {

		// The second screen saved the edit; this screen reports the detail screen's modify code to
		// its own caller and closes.
		case RESULT_TO_SECOND_FLAG:
			this.setResult(MyCustomerDetailActivity.RESULT_MODIFY_INFO_FLAG);
			this.finish();
			break;
		case AreaSwitchInCooperationActivity.RESULT_SELECT_QUYU_FLAG://选择区域返回结果
			int position = data.getIntExtra("position", -1);
			String city = data.getStringExtra("city");
			String district = data.getStringExtra("district");
			String hotArea = data.getStringExtra("hotArea");
			// -1 means the pick came from the header row and is appended; any other index replaces
			// that row, keeping its place in the list.
			if(position == -1){
				Map<String, String> map = new HashMap<String, String>();
				map.put("city", city);
				map.put("district", district);
				map.put("hotArea", hotArea);
				
				quyuList.add(map);
			}else{
				// Removing and then inserting at the same index replaces the entry without
				// changing the order of the others.
				quyuList.remove(position);
				Map<String, String> mapTemp = new HashMap<String, String>();
				mapTemp.put("city", city);
				mapTemp.put("district", district);
				mapTemp.put("hotArea", hotArea);
				quyuList.add(position, mapTemp);
			}
			break;
		case EgistratedXiaoquActivity.RESULT_SELECT_XIAOQU_FLAG://小区返回结果
			position = data.getIntExtra("position", -1);
			String xiaoqu = data.getStringExtra("xiaoqu");
			// Community picks follow the same rule: -1 appends, any other index replaces that row.
			// The redraw happens in onResume, which runs next.
			if(position == -1){
				xiaoquList.add(xiaoqu);
			}else{
				xiaoquList.remove(position);
				xiaoquList.add(position, xiaoqu);
			}
			
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    /**
     * Handler for the back view's click, routed through finish so the cleanup there runs.
     */
    public void back(View v){
    	finish();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			return true;
		default:
			// 其它情况回调父类方法
			return super.onKeyDown(keyCode, event);
		}
	}
    
    @Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		// Built with the application context, not this activity, and started before
		// super.finish(), so the delete runs while the screen closes.
		new MyHttpTask<Object>(MainApplication.applicationContext) {

			@Override
			protected Object doInBackground(Object... params) {
				EgistratedCustomerUpdateActivity.this.fileUtils.delAllFile(ConstantsValues.COOPERATION_IMAGE_TEMP_PATH);
				return null;
			}
		}.execute();
		super.finish();
	}

	public String getUse() {
		return use;
	}
	
	/**
	 * Public setters change the stored choice; the next onResume shows the new value, and
	 * PublishParameters reads what is on screen.
	 */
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
     * Returns the live list, not a copy; changes made through it show in the adapter at the next
     * refresh.
     */
    public List<Map<String, String>> getQuyuList() {
		return quyuList;
	}

	public List<String> getXiaoquList() {
		return xiaoquList;
	}

	public void setXiaoquList(List<String> xiaoquList) {
		this.xiaoquList = xiaoquList;
	}

}
