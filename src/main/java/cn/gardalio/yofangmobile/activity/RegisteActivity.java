/*
 * First registration step: the user enters a mobile number and a verification code is requested
 * for it. RegisteSecActivity is then started with the number, the returned code, the message id,
 * the city and the caller's activityFlag. tempMobile and isSendedMsgRequest remember the last
 * number that got a successful request, so tapping next again with that same number goes straight
 * to the second step without a new request. The request runs in a MyHttpTask whose doInBackground
 * fills errorCode, yzmCode and smsMessageId through requestVerificationCode. A static instance
 * field exposes the live activity and is cleared in onDestroy.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.RegisteEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.RegexUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RegisteActivity extends Activity implements View.OnClickListener {

    private EditText mobileEt;
    private Button nextbtn1;
    private Button loginbtn1;
    private String mobile;
    /**
     * Supplied by the caller and forwarded to the second step; the value login_activity_flag makes
     * the login button only finish this screen instead of opening LoginActivity.
     */
    private String activityFlag;
    private int errorCode ;
    private RegisteEngineImpl registeEngineImpl ;
    private String city;
    // 判断请求是否已经发送
    private boolean isSendedMsgRequest = false;
    /**
     * Last number a request was started for; together with isSendedMsgRequest it decides whether
     * another request is needed.
     */
    private String tempMobile = "";
    public String yzmCode = "";
    private String smsMessageId ;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older instance being destroyed does not clear a newer one.
     */
    public static RegisteActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_register_first);
        MainApplication.getInstance().addActivity(this);
        instance = this;
        
        // The city is looked up once here and passed on to the second step.
        city = CommonUtils.appCity(getBaseContext());

        activityFlag = getIntent().getStringExtra("activityFlag");

        initView();
        setListener();

    }

    private void setListener() {
        mobileEt.setOnClickListener(this);
        nextbtn1.setOnClickListener(this);
        loginbtn1.setOnClickListener(this);

    }

    private void initView() {
        mobileEt = (EditText) findViewById(R.id.yf_register_mobile);
        mobileEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
        nextbtn1 = (Button) findViewById(R.id.yf_register_nextbtn1);
        loginbtn1 = (Button) findViewById(R.id.yf_register_loginbtn1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

        case R.id.yf_register_nextbtn1:
            mobile = mobileEt.getText().toString().trim();
            if (StringUtils.isEmpty(mobile)) {
                PromptManager.showToast(RegisteActivity.this, "手机号不能为空");
                return;
            } else if (!RegexUtils.checkMobile(mobile)) {
                PromptManager.showToast(RegisteActivity.this, "请输入正确的手机号");
                return;
            }

            // Example: after a successful request for number A, entering B resets the flag and
            // requests again. Going back to A then requests once more, since only the last number
            // is remembered.
            if (!mobile.equals(tempMobile)) {
                tempMobile = mobile;
                isSendedMsgRequest = false;

            }
            if (!isSendedMsgRequest) {
                PromptManager.showProgressDialog(RegisteActivity.this, "请稍等...");

                new MyHttpTask<Object>(RegisteActivity.this){
                    @Override
                    protected Object doInBackground(Object... params) {
                        requestVerificationCode();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        PromptManager.closeProgressDialog();
                        // Only an error code of 1 counts as success, and the sent flag is set only
                        // then. After a failed request the engine's message is shown and the next
                        // tap retries.
                        if (errorCode == 1) {
                            RegisteActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    PromptManager.closeProgressDialog();
                                    PromptManager.showToastTest(RegisteActivity.this, "验证码请求成功:"+yzmCode);
                                    toSecondStep();
                                }
                            });
                            isSendedMsgRequest = true;
                        } else {
                            PromptManager.showToast(RegisteActivity.this, registeEngineImpl.getErrorMessage());
                        }
                    }

                }.executeProxy();
            } else {
                // Same number as the last successful request: reuse the stored code and message id
                // without sending again.
                toSecondStep();
            }
            break;
        case R.id.yf_register_loginbtn1:
            if ("login_activity_flag".equals(activityFlag)) {
                finish();
            } else {
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);

                finish();
            }

            break;

        }

    }
    /**
     * Opens the code step for the number the code was sent to.
     */
    private void toSecondStep() {
        Intent intent = new Intent(RegisteActivity.this, RegisteSecActivity.class);
        intent.putExtra("phonenum", mobile);
        intent.putExtra("yzmcode", yzmCode);
        intent.putExtra("activityFlag", activityFlag);
        intent.putExtra("_id",smsMessageId);
        intent.putExtra("city",city);
        // Uses request code 0; onActivityResult ignores the request code and acts only on the
        // result code.
        startActivityForResult(intent, 0);
    }

    /**
     * 请求向输入的手机号发送验证码
     */
   
    private void requestVerificationCode() {
        // A new engine is made for each request and kept in a field so that onPostExecute can show
        // its error message.
        registeEngineImpl = new RegisteEngineImpl();
        Map<String, String> requestDataMap = new HashMap<String, String>();
        requestDataMap.put("mobile", mobile);
        registeEngineImpl.getCode(requestDataMap, RegisteActivity.this);
        errorCode = registeEngineImpl.getErrorCode();
        // The code, message id and error code are copied into fields that onPostExecute and
        // toSecondStep read later.
        yzmCode = registeEngineImpl.getCode();
        smsMessageId = registeEngineImpl.getMessageId();
        System.out.println("短信id:" + smsMessageId);
        
     }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 from the second step finishes this screen as well; any other result
        // leaves it open so the number can be edited.
        switch (resultCode) {
        case 1:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Returns the device's line-1 number as reported by TelephonyManager, which can be null.
     */
    private String getLocalPhone() {
        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phone = phoneMgr.getLine1Number();

        return phone;
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void finish() {
        // Unregisters from MainApplication before the real finish, so every exit path, including
        // the login button and back, removes this activity.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }
}
