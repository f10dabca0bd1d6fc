/*
 * Handles the second step of changing the account's mobile number. The new number and user id come
 * from the intent, and a two-minute countdown starts at once, keeping the resend button disabled
 * while it runs. Resending restarts the countdown and asks the server for a fresh code; confirming
 * sends the user id, number and typed code for verification. Both requests put a new engine into
 * userEngineImpl and copy its result code into errorCode; the completion callbacks read that code
 * and take any error message straight from the engine. Only a zero code from verification saves
 * the number under "mobile" in the shared user preferences and closes the screen.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 验证码校验
 */
public class UpdatephoneyanzActivity extends Activity implements OnClickListener {

    public static final String TAG = "[UpdatephoneyanzActivity]";

    private SharedPreferences sp;

    private EditText yzmEt;

    private TimeCount timeCount;

    private Button againBtn;

    private Button sureBtn;

    private String yanzm;

    private TextView phoneTv;

    /**
     * Replaced on every request, so the message shown in a callback comes from the most recent
     * call.
     */
    private UserEngineImpl userEngineImpl;

    private int errorCode;

    private String userId;

    private String newMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_updatephone_yanzheng);
        MainApplication.getInstance().addActivity(this);
        initData();
        initView();
        setListener();
    }

    private void initData() {
        sp = getSharedPreferences("yf_userinfo_preferences", Context.MODE_PRIVATE);
        userId = getIntent().getStringExtra("userId");
        newMobile = getIntent().getStringExtra("mobile");
    }

    private void setListener() {
        yzmEt.setOnClickListener(this);
        againBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
    }

    private void initView() {
        yzmEt = (EditText)findViewById(R.id.yf_updatephone_yzm);
        againBtn = (Button)findViewById(R.id.yf_updatephone_again);
        // 120000 ms in total, ticking every 1000 ms. It starts here so the resend button is
        // blocked from the moment the screen opens.
        timeCount = new TimeCount(1000 * 60 * 2, 1000);
        timeCount.start();
        sureBtn = (Button)findViewById(R.id.yf_updatephone_surebtn);
        phoneTv = (TextView)findViewById(R.id.yf_phonenum_reminder_tv);
        // newMobile is the intent extra; string concatenation prints it as "null" when it is
        // absent.
        phoneTv.setText("包含验证码的短信已发送至" + newMobile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_updatephone_again:
                // Restarts the full two-minute countdown before the request goes out, so the
                // button stays disabled whatever the outcome.
                timeCount.start();
                new MyHttpTask<Object>(UpdatephoneyanzActivity.this) {

                    @Override
                    protected Object doInBackground(Object... objs) {
                        requestVerificationCode();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        PromptManager.closeProgressDialog();
                        if (errorCode == 0) {
                            PromptManager.showToast(UpdatephoneyanzActivity.this, "验证码已发送至你的手机");
                        } else {
                            // On failure the server's own message from the engine is shown.
                            PromptManager.showToast(UpdatephoneyanzActivity.this, userEngineImpl.getErrorMessage());
                        }
                    }
                }.executeProxy();

                break;
            case R.id.yf_updatephone_surebtn:
                // Only emptiness is checked here; whether the code is correct is left to the
                // server.
                yanzm = yzmEt.getText().toString().trim();
                if (StringUtils.isEmpty(yanzm)) {
                    Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // Closed again in onPostExecute whatever the result.
                    PromptManager.showProgressDialog(this, "请稍后...");
                    new MyHttpTask<Object>(this) {
                        @Override
                        protected Object doInBackground(Object... params) {
                            requestpost();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            PromptManager.closeProgressDialog();

                            // Zero means the server accepted the code for this number; only then
                            // is the stored mobile changed.
                            if (errorCode == 0) {
                                Log.i(TAG, "手机号修改成功");
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("mobile", newMobile);
                                edit.commit();
                                finish();
                            } else {
                                PromptManager.showToast(UpdatephoneyanzActivity.this, userEngineImpl.getErrorMessage());
                            }
                            System.out.println("newMobile : " + newMobile);
                            System.out.println("errorCode : " + errorCode);
                            System.out.println("errorMessage : " + userEngineImpl.getErrorMessage());
                        }
                    }.executeProxy();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends userId, mobile and code through postVerifyMobile. Only the code is copied back; the
     * message is read from userEngineImpl in the callback.
     */
    private void requestpost() {
        userEngineImpl = new UserEngineImpl();
        Map<String, String> requestDataMap = new HashMap<String, String>();
        requestDataMap.put("userId", userId);
        requestDataMap.put("mobile", newMobile);
        requestDataMap.put("code", yanzm);
        userEngineImpl.postVerifyMobile(requestDataMap, this);
        errorCode = userEngineImpl.getErrorCode();
    }

    /**
     * Asks the server to text a new code to the new mobile, also after a refused one.
     */
    private void requestVerificationCode() {
        userEngineImpl = new UserEngineImpl();
        Map<String, String> requestDataMap = new HashMap<String, String>();
        requestDataMap.put("mobile", newMobile);
        userEngineImpl.getCode(requestDataMap, this);
        System.out.println("手机号....." + newMobile);
        errorCode = userEngineImpl.getErrorCode();
    }

    public void back(View view) {
        finish();
    }

    /**
     * Drives the resend button: each tick shows the remaining whole seconds and keeps it
     * unclickable, and the finish re-enables it.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            againBtn.setText("重新发送验证码");
            // Clears the pressed look set during ticks so the button appears active again.
            againBtn.setPressed(false);
            againBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            againBtn.setPressed(true);
            // Integer division drops the fraction: with 95400 ms left the label reads 95 seconds.
            againBtn.setText(millisUntilFinished / 1000 + "秒后可重新发送验证码");
            againBtn.setClickable(false);
        }
    }

    @Override
    public void finish() {
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no further tick or finish touches the button after the activity
        // is destroyed.
        timeCount.cancel();
        super.onDestroy();
    }
}
