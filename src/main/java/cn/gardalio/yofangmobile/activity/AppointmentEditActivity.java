/*
 * Registers a customer for a project. The user types a name and mobile number or picks them from
 * the phone's contacts, must tick the agreement box, and then submits. The project ID and name
 * arrive in the launching intent, together with an enterFlag that says which screen opened this
 * one. Submitting checks the inputs in a fixed order and then posts the request on a background
 * task. On success it refreshes the project list, and also the project detail screen when opened
 * from there, through their static instances, and then closes. onActivityResult fills the fields
 * from a contact pick or from other screens' result codes.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.gardalio.server.model.Project;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.fragment.ProjectTabFragment;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.AppointmentEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.RegexUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AppointmentEditActivity extends Activity implements TextWatcher {

    /**
     * Request code for the contact picker. The 201 and 202 result codes are matched in
     * onActivityResult against resultCode, not against the request code.
     */
    public static final int REQUEST_PHONE_CODE = 101;
    public static final int REQUEST_CLOUDLIST_CODE = 102;

    public static final int RESULT_PHONE_CODE = 201;
    public static final int RESULT_CLOUDLIST_CODE = 202;

    /*=======用于回到项目的类型=====*/
    public static final int ENTER_FROM_PROJECTLIST_FLAG = 301;
    public static final int ENTER_FROM_PROJECTINFO_FLAG = 302;

    private EditText nameEt, phoneEt;

    private CheckBox negotiateCb;

    private String userName, userNumber;

    private TextView projectNameTv,agreementTv;

    private Button submitBtn;

    private String projectId, projectname;

    List<Project> projects = new ArrayList<Project>();

    private int enterFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_appointmentedit_activity);
        // 添加到 Application 集合中
        MainApplication.getInstance().addActivity(this);

        // 初始化请求参数
        initData();

        // 初始化控件
        initView();

        // 控件添加监听
        setListener();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Shows a prompt when no project name is set. StringUtils.isEmpty treats null as empty, so
        // a missing extra also shows the prompt.
        projectNameTv.setText(StringUtils.isEmpty(projectname) ? "请选择项目" : projectname);

    }

    /**
     * 请求参数
     */
    private void initData() {

        projectId = getIntent().getStringExtra("projectId");
        projectname = getIntent().getStringExtra("name");
        // Set to -1 when the extra is absent.
        enterFlag = getIntent().getIntExtra("enterFlag", -1);

    }

    private void initView() {
        projectNameTv = (TextView) findViewById(R.id.yf_appointment_projectname);

        nameEt = (EditText) findViewById(R.id.yf_appointment_name_et);
        // Caps the name at 5 characters and the phone at 11 while typing, so the mobile check at
        // submit sees at most 11 characters.
        nameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        phoneEt = (EditText) findViewById(R.id.yf_appointment_phone_et);
        phoneEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        negotiateCb = (CheckBox) findViewById(R.id.yf_appointment_negotiate_cb);
        submitBtn = (Button) findViewById(R.id.yf_appointment_submit_btn);

        agreementTv = (TextView) findViewById(R.id.yf_appointment_agreement);
        // Underlines the agreement text; its click handler is set in setListener.
        agreementTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void setListener() {

        nameEt.addTextChangedListener(this);
        phoneEt.addTextChangedListener(this);

        //提交功能
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //提示姓名不能为空
                if (StringUtils.isEmpty(nameEt.getText().toString().trim())) {
                    PromptManager.showToast(AppointmentEditActivity.this, "请输入客户姓名");
                }

                // 验证输入的手机号
                else if (!RegexUtils.checkMobile(phoneEt.getText().toString().trim())) {
                    PromptManager.showToast(AppointmentEditActivity.this, "请输入正确的手机号码");
                    return;
                }
                // 协议是否选中
                else if (!negotiateCb.isChecked()) {
                    PromptManager.showToast(AppointmentEditActivity.this, "请同意并遵守《示例网服务协议》");
                } else {

                    // 发起报备提交请求
                    PromptManager.showProgressDialog(AppointmentEditActivity.this, "请稍后...");
                    new MyHttpTask<Object>(AppointmentEditActivity.this) {

                        private AppointmentEngineImpl appointmentEngineImpl;

                        @Override
                        protected Object doInBackground(Object... params) {

                            appointmentEngineImpl = new AppointmentEngineImpl();

                            Map<String, String> requestDataMap = new HashMap<String, String>();
                            requestDataMap.put("projectId", projectId);
                            requestDataMap.put("userId", MainApplication.getInstance().getUserName());
                            // The name and phone are trimmed the same way as in the checks above.
                            requestDataMap.put("customerMobile", phoneEt.getText().toString().trim());
                            requestDataMap.put("customerName", nameEt.getText().toString().trim());

                            appointmentEngineImpl.requestCloudAppointmentCustomer(requestDataMap, AppointmentEditActivity.this);

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object result) {

                            PromptManager.closeProgressDialog();
                            int errorCode = appointmentEngineImpl.getErrorCode();

                            // On success the refresh depends on how the screen was entered. From
                            // the list, only the list reloads; from the detail screen, both the
                            // detail and the list reload. Both paths use the static instance
                            // fields of those screens.
                            if (errorCode == 0) {
                                PromptManager.showToast(AppointmentEditActivity.this, "报备提交成功");
                                switch (enterFlag) {
                                    case ENTER_FROM_PROJECTLIST_FLAG:
                                        //从项目列表进入，回调刷新列表
                                        ProjectTabFragment.instance.getData();
                                        break;
                                    case ENTER_FROM_PROJECTINFO_FLAG:
                                        //从项目详情进入，回调刷新详情
                                        ProjectElectronicDetailNewActivity.instance.initData();
                                        //回调刷新项目列表
                                        ProjectTabFragment.instance.getData();
                                        break;
                                }
                                finish();
                            } else {
                                PromptManager.showToast(AppointmentEditActivity.this, "报备失败:" + appointmentEngineImpl.getErrorMessage());
                            }

                        }

                    }.executeProxy();

                }

            }
        });
        // 服务协议
        agreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AppointmentEditActivity.this, AgreementActivity.class);
                // This enterFlag extra is a string naming this screen, unlike the integer
                // enterFlag that this activity receives.
                intent.putExtra("enterFlag", "AppointmentEditActivity");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Branches on resultCode. RESULT_OK comes from the contact picker started by
        // selectFromPhone, while 201 and 202 come from screens that return a name and phone or a
        // project.
        switch (resultCode) {

            case Activity.RESULT_OK:
                ContentResolver reContentResolverol = getContentResolver();
                Uri contactData = intent.getData();
                // managedQuery ties the contact cursor to the activity's lifecycle. Only the first
                // row, the picked contact, is read, for its display name and ID.
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                userName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID));
                // Looks up every phone row for that contact ID. Each row overwrites both boxes, so
                // the last number returned wins, with its spaces removed. The 11-character filter
                // also applies to setText, so a longer number is cut to 11.
                Cursor phone = reContentResolverol.query(
                        Phone.CONTENT_URI,
                        null,
                        Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)},
                        null);
                while (phone.moveToNext()) {
                    userNumber = phone
                            .getString(phone
                                    .getColumnIndex(Phone.NUMBER))
                            .replaceAll(" ", "");
                    phoneEt.setText(userNumber);
                    nameEt.setText(userName);
                }
                // Only this query's cursor is closed here; the managed cursor above is left to the
                // activity.
                phone.close();
                break;

            case RESULT_PHONE_CODE:
                nameEt.setText(intent.getStringExtra("name"));
                phoneEt.setText(intent.getStringExtra("phone"));
                break;
            // Replaces the project used for submission and updates the label with the same
            // placeholder rule as onResume.
            case RESULT_CLOUDLIST_CODE:
                projectId = intent.getStringExtra("projectId");
                projectname = intent.getStringExtra("projectname");

                projectNameTv.setText(StringUtils.isEmpty(projectname) ? "请选择项目" : projectname);

                break;

        }

    }

    /**
     * 从联系人中选择
     */
    public void selectFromPhone(View view) {

        //打开手机联系人列表进行选择
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_PHONE_CODE);

    }

    public void back(View view) {
        finish();
    }

    // 输入框改变监听
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Removes this activity from MainApplication's list, to which onCreate added it, whenever
     * finish is called, including after a successful submit and from back.
     */
    @Override
    public void finish() {
        // 把当前Activity从集合中移除
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

}
