/*
 * Login screen that collects a username and a password of at most 12 characters, lets the user
 * toggle whether the password is shown, and opens registration on request. Pressing confirm
 * rejects empty fields with a toast. Otherwise it shows a progress dialog and runs a MyHttpTask
 * whose background step only sleeps two seconds, and its onPostExecute closes the dialog, reports
 * success and finishes. isShowPwd is the state shared between initView and the eye icon's click
 * handler.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import org.apache.commons.lang3.StringUtils;

/*******************************************************
 * 文件：Login.java
 *
 * 描述：登录页面
 ******************************************************/
public class Login extends Activity implements View.OnClickListener {

    private EditText usernameEt;
    private Button dengluBtn;
    private Button registeBtn;
    private EditText pwdEt;
    private ImageView loginShowPwdIv;
    /**
     * False at start, so the password begins masked; each eye tap switches the input type and then
     * flips this flag.
     */
    private boolean isShowPwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_login);
        MainApplication.getInstance().addActivity(this);
        initView();
        setListener();
    }

    private void setListener() {
        // Clicks on the two text fields reach onClick but fall to the default branch and do
        // nothing.
        usernameEt.setOnClickListener(this);
        pwdEt.setOnClickListener(this);
        dengluBtn.setOnClickListener(this);
        registeBtn.setOnClickListener(this);
        loginShowPwdIv.setOnClickListener(this);
    }

    private void initView() {
        usernameEt = (EditText) findViewById(R.id.yf_login_username);
        pwdEt = (EditText) findViewById(R.id.yf_login_pwd);
        // LengthFilter caps the password at 12 characters; longer typed or pasted text is cut to
        // that length.
        pwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        dengluBtn = (Button) findViewById(R.id.yf_login_confirm_btn);
        registeBtn = (Button) findViewById(R.id.yf_login_registe_btn);
        loginShowPwdIv = (ImageView) findViewById(R.id.yf_login_show_pwd_iv);
        // isShowPwd is still false when onCreate calls this, so only the masked branch runs on
        // creation.
        if (isShowPwd) {
            changePasswordInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            changePasswordInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_login_show_pwd_iv:
                if (isShowPwd) {
                    changePasswordInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isShowPwd = false;
                } else {
                    changePasswordInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isShowPwd = true;
                }
                break;
            case R.id.yf_login_confirm_btn:
                // Both values are trimmed, so input made only of spaces counts as empty and
                // triggers the toast.
                String username = usernameEt.getText().toString().trim();
                String password = pwdEt.getText().toString().trim();
                if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                    Toast.makeText(Login.this, "账号密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is closed only in onPostExecute, once the task has finished.
                PromptManager.showProgressDialog(this, "正在登录..请稍后...");
                new MyHttpTask<Object>(Login.this) {

                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            // Sleeps 2000 ms; an interrupt only prints the stack trace, and the
                            // result is null either way.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        PromptManager.closeProgressDialog();
                        Toast.makeText(Login.this, "登录成功", Toast.LENGTH_SHORT).show();
                        Login.this.finish();
                    }
                }.executeProxy();

                break;
            case R.id.yf_login_registe_btn:
                // Login is not finished here, so leaving the registration screen returns to it.
                Intent intent = new Intent(Login.this, RegisteActivity.class);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    /**
     * After the type changes, the selection is set to the text length, so with "abc123" entered
     * the caret sits after "3" whether the password is shown or hidden.
     */
    private void changePasswordInputType(int type) {
        pwdEt.setInputType(type);
        Editable etable = pwdEt.getText();
        Selection.setSelection(etable, etable.length());
    }

    @Override
    public void finish() {
        // Removes this screen from the application's registry, matching addActivity in onCreate.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }
}
