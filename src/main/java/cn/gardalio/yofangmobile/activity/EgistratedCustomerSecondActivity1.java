/*
 * Second step of registering a customer: the purchase criteria arrive as Intent extras, and this
 * screen collects the name, mobile, sex, special needs and remarks. On submit the input is
 * validated, the communities and areas chosen on the first screen are read through
 * EgistratedCustomerActivity1.instance, and everything is posted by a MyHttpTask. onCreate reads
 * the extras, binds the views and then attaches the listeners. A click on the submit button runs
 * through EgistratedCustomer into the task, whose onPostExecute shows either a success dialog or
 * an error toast. The first screen's static instance must be non-null when submit passes
 * validation, because its getters are dereferenced without a check.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.engine.AgentCustomerEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.RegexUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * @desc 客户登记的界面 ,上次加载界面登记的客户信息,在这个界面补全
 */
public class EgistratedCustomerSecondActivity1 extends Activity implements OnClickListener {
    public static final String TAG = "[EgistrationhouseSecondActivity]-->";

    public static EgistratedCustomerSecondActivity1 instance;
    private Button submitBtn;//完成按钮
    private EditText needsEt;//特殊需求
    private EditText remarksEt;//备注
    private EditText customerNameEt;//客户姓名
    private EditText customerMobileEt;//客户电话
    private RadioButton manRd;
    private RadioButton womanRd;
    /**
     * Stays 0 when neither radio button is checked, and is then sent to the server as "0".
     */
    private int sex; //客户性别 1-男　　２－女

    private String minPrice; //最低预期总价
    private String maxPrice; //最高预期总价
    private String minSquare; //最小面积
    private String maxSquare; //最大面积
    private String minHuxing; //最小户型
    private String maxHuxing; //最大户型
    private String minLouceng;//最小楼层
    private String maxLouceng;//最大楼层
    private String objective; //购房目的
    private String zhiye; //职业
    private String years;//年龄
    private String zhuangxiu;//装修
    private String use;//住房用途

    private CustomBaseDialog customBaseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PublishCooperationActivity", "初始化..");
        setContentView(R.layout.yf_egistrationcustomer_second_publish1);
        // Adds this screen to the application's activity list; the overridden finish removes it
        // again, so every exit path keeps that list balanced.
        MainApplication.getInstance().addActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // initView must run before setListener, because the listeners are attached to the views
        // found there; initData only reads extras and depends on neither.
        initData();
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds sex from the radio states, for example when checked states come back after the
        // activity is recreated, so the value sent matches what is shown.
        if (manRd.isChecked()) {
            sex = 1;
        } else if (womanRd.isChecked()) {
            sex = 2;
        }
    }

    private void initData() {
    	
        // Any extra the launching screen did not put comes back null and is placed into the
        // request map unchanged.
        minPrice = getIntent().getStringExtra("startPrice");
        maxPrice = getIntent().getStringExtra("endPrice");
        minSquare = getIntent().getStringExtra("startSquare");
        maxSquare = getIntent().getStringExtra("endSquare");
        minHuxing = getIntent().getStringExtra("startRoom");
        maxHuxing = getIntent().getStringExtra("endRoom");
        minLouceng = getIntent().getStringExtra("startFloor");
        maxLouceng = getIntent().getStringExtra("endFloor");
        objective = getIntent().getStringExtra("objective");
        zhiye = getIntent().getStringExtra("zhiye");
        years = getIntent().getStringExtra("years");
        zhuangxiu = getIntent().getStringExtra("zhuangxiu");
        use = getIntent().getStringExtra("use");

    }

    /**
     * 
     * @desc 加载控件
     * @return void
     */
    private void initView() {

        customerNameEt = (EditText) findViewById(R.id.yf_djtomer_name_et);
        // Caps the name at 12 characters and, below, the mobile at 11, so longer input cannot be
        // typed or pasted.
        customerNameEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
        customerMobileEt = (EditText) findViewById(R.id.yf_djcustomer_mobile_et);
        customerMobileEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        manRd = (RadioButton) findViewById(R.id.yf_djcustomer_radioman);
        womanRd = (RadioButton) findViewById(R.id.yf_djcustomer_radiowoman);
        needsEt = (EditText) findViewById(R.id.yf_djcustomer_needs_et);
        needsEt.setText("");
        remarksEt = (EditText) findViewById(R.id.yf_djcustomer_remarks_et);
        remarksEt.setText("");
        submitBtn = (Button) findViewById(R.id.yf_djcustomer_submit_btn);

    }

    /**
     * 
     * @desc 设置监听
     * @return void
     */
    private void setListener() {

        // Each listener unchecks the other button and records the matching sex code, so the two
        // radios act as an exclusive pair even without a shared group.
        manRd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (womanRd.isChecked()) {
                    womanRd.setChecked(false);
                }
                manRd.setChecked(true);
                sex = 1;

            }
        });

        womanRd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (manRd.isChecked()) {
                    manRd.setChecked(false);
                }
                womanRd.setChecked(true);
                sex = 2;

            }
        });
        submitBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_djcustomer_submit_btn:
                // This toast appears before validation, so it shows even when the form is
                // rejected.
                PromptManager.showToastTest(this, "完成");
                EgistratedCustomer();
                break;

            default:
                break;
        }

    }

    private void EgistratedCustomer() {
        // Checks run in order: empty name, empty mobile, then mobile format. Values are trimmed
        // first, and the first failure shows its message and returns without any request.
        if (StringUtils.isEmpty(customerNameEt.getText().toString().trim())) {
            PromptManager.showErrorDialog(this, "请填写客户姓名", false);
            return;
        } else if (StringUtils.isEmpty(customerMobileEt.getText().toString().trim())) {
            PromptManager.showErrorDialog(this, "请填写客户电话", false);
            return;
        } else if (!RegexUtils.checkMobile(customerMobileEt.getText().toString().trim())) {
            PromptManager.showToast(this, "请输入正确的手机号");
            return;
        } else {
        	//获取小区的表单元组
            String xiaoqu0Str = EgistratedCustomerActivity1.instance.getXiaoqu0Str();
            String xiaoqu1Str = EgistratedCustomerActivity1.instance.getXiaoqu1Str();
            String xiaoqu2Str = EgistratedCustomerActivity1.instance.getXiaoqu2Str();
            String xiaoqu3Str = EgistratedCustomerActivity1.instance.getXiaoqu3Str();
            
            //存放小区
            ArrayList<String> xiaoquList = new ArrayList<String>();
            
            // Null or empty slots are skipped; with slots "A", "", "B", null the list is [A, B]
            // and the JSON is ["A","B"], while no slots at all give "[]".
            if (StringUtils.isNotEmpty(xiaoqu0Str)) {
                xiaoquList.add(xiaoqu0Str);
            }
            if (StringUtils.isNotEmpty(xiaoqu1Str)) {
                xiaoquList.add(xiaoqu1Str);
            }
            if (StringUtils.isNotEmpty(xiaoqu2Str)) {
                xiaoquList.add(xiaoqu2Str);
            }
            if (StringUtils.isNotEmpty(xiaoqu3Str)) {
                xiaoquList.add(xiaoqu3Str);
            }
            //将小区转换为JSON
            final String xiaoquJson = JSON.toJSONString(xiaoquList);
            
            //获取区域
            Map<String, String> quyu0Map = EgistratedCustomerActivity1.instance.getQuyu0Map();
            Map<String, String> quyu1Map = EgistratedCustomerActivity1.instance.getQuyu1Map();
            
            ArrayList<Map<String, String>> quyuList = new ArrayList<Map<String,String>>();
            // Only non-empty area maps are kept; size() is called directly, so both getters must
            // return non-null maps.
            if(quyu0Map.size()>0){
            	quyuList.add(quyu0Map);
            }
            if(quyu1Map.size()>0){
            	quyuList.add(quyu1Map);
            }
            
            // Both JSON strings are built on the calling thread and held in final locals so the
            // anonymous task can read them.
            final String quyuJson = JSON.toJSONString(quyuList);

            // The progress dialog stays up until onPostExecute closes it, whatever the outcome.
            PromptManager.showProgressDialog(this);
            new MyHttpTask<Object>(this) {

                // These fields carry the engine's outcome from doInBackground to onPostExecute,
                // since doInBackground itself returns null.
                private AgentCustomerEngineImpl agentCustomerEngineImpl;
                private int errorCode;
                private String errorMessage;

                @Override
                protected Object doInBackground(Object... params) {
                    agentCustomerEngineImpl = new AgentCustomerEngineImpl();
                    Map<String, String> requestDataMap = new HashMap<String, String>();
                    // The user id sent is the name MainApplication holds for the logged-in user.
                    requestDataMap.put("userId", MainApplication.getInstance().getUserName());
                    requestDataMap.put("name", customerNameEt.getText().toString().trim());
                    requestDataMap.put("mobile", customerMobileEt.getText().toString().trim());
                    // Sent as a decimal string: "1", "2", or "0" if no sex was picked.
                    requestDataMap.put("sex", sex + "");
                    requestDataMap.put("startPrice", minPrice);
                    requestDataMap.put("endPrice", maxPrice);
                    requestDataMap.put("startSquare", minSquare);
                    requestDataMap.put("endSquare", maxSquare);
                    requestDataMap.put("startRoom", minHuxing);
                    requestDataMap.put("endRoom", maxHuxing);
                    requestDataMap.put("startFloor", minLouceng);
                    requestDataMap.put("endFloor", maxLouceng);
                    requestDataMap.put("houseType", use);
                    requestDataMap.put("decoration", zhuangxiu);
                    requestDataMap.put("age", years);
                    requestDataMap.put("purpose", objective);
                    requestDataMap.put("occupation", zhiye);
                    // Needs and remarks are read from the views at send time, so they may be empty
                    // strings but never null.
                    requestDataMap.put("specialNeeds", needsEt.getText().toString().trim());
                    requestDataMap.put("remark", remarksEt.getText().toString().trim());
                    requestDataMap.put("expectHotAreasJson", quyuJson);
                    requestDataMap.put("expectXiaoquJson", xiaoquJson);
                    requestDataMap.put("version", CommonUtils.getAppVersion(EgistratedCustomerSecondActivity1.this));
                    // The device field is always the fixed code "1".
                    requestDataMap.put("device", "1");

                    // The call's result is not used; success or failure is read afterwards through
                    // getErrorCode and getErrorMessage.
                    agentCustomerEngineImpl.requestAddCustomer(requestDataMap, EgistratedCustomerSecondActivity1.this);
                    errorCode = agentCustomerEngineImpl.getErrorCode();
                    errorMessage = agentCustomerEngineImpl.getErrorMessage();

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    PromptManager.closeProgressDialog();
                    // An error code of 1 counts as success; any other value, including one never
                    // set, leads to the toast branch.
                    if (errorCode == 1) {
                        customBaseDialog = new CustomBaseDialog(EgistratedCustomerSecondActivity1.this);
                        customBaseDialog.setTitle("有房宝");
                        customBaseDialog.setMessage("客户登记成功,点击查看可进入我的客户进行浏览.");
                        // Not cancelable, so the user must choose one of the two buttons, and both
                        // set RESULT_TO_SECOND_FLAG and finish this screen.
                        customBaseDialog.setCancelable(false);
                        customBaseDialog.setPositiveButton("查看", new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                customBaseDialog.dismiss();
                                // Opens the customer list before finishing, so the user lands on
                                // the new record's list rather than the first screen.
                                Intent intent = new Intent(EgistratedCustomerSecondActivity1.this, MyCustomerActivity.class);
                                startActivity(intent);
                                // The result code is set before finish so the launching screen
                                // receives it in onActivityResult.
                                setResult(EgistratedCustomerActivity1.RESULT_TO_SECOND_FLAG);
                                finish();
                            }
                        });
                        customBaseDialog.setNegativeButton("取消", new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                customBaseDialog.dismiss();
                                setResult(EgistratedCustomerActivity1.RESULT_TO_SECOND_FLAG);
                                finish();
                            }
                        });
                    } else {
                        // Shows the server's message when there is one; a null or empty message
                        // falls back to the network hint.
                        PromptManager.showToast(EgistratedCustomerSecondActivity1.this,
                                StringUtils.isEmpty(errorMessage) ? "客户登记失败,请检查网络状态." : errorMessage);
                    }
                }

            }.executeProxy();

        }
    }

    /**
     * Closes the screen without setting a result, so the launcher gets no RESULT_TO_SECOND_FLAG
     * from this path.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void finish() {
        // Removes this activity from the application's list before the normal finish, so the back
        // handler and both dialog buttons clean up the same way.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }
}
