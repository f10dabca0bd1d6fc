/*
 * Lets the user pick one or more of four category codes (1, 6, 4, 2) and writes the choice back to
 * ProjectSubscriptionSettingActivity.instance as a JSON array string. The current choice arrives
 * as a JSON string in the "subscriptionType" intent extra. onResume parses it into
 * careBusinessList, marks the matching icons selected and drops codes 5 and 3, which no row here
 * offers. Each row click flips its icon's selected state and adds or removes its code, so icons
 * and list stay in step. The confirm row rejects an empty list with an error dialog; otherwise it
 * serialises the list with fastjson, hands it on and finishes.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SubscriptionLeibieActivity extends Activity implements View.OnClickListener{

    private TextView titleTv;
    private LinearLayout ershouLl;
    private ImageView ershouIv;
    private LinearLayout businessLl;
    private ImageView businessIv;
    private LinearLayout officeLl;
    private ImageView officeIv;
    private LinearLayout rentingLl;
    private ImageView rentingIv;
    private LinearLayout careBusinessOkLl;
    private String subscriptionType;
    /**
     * Starts empty and is replaced by the parsed list in onResume when the extra holds a non-empty
     * array.
     */
    private List<Integer> careBusinessList = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_carebusiness_switch_activity);
        MainApplication.getInstance().addActivity(this);
        initData();
        initView();
        setListener();
    }

    private void initData() {
        //接收上个页面传递的值
        subscriptionType = getIntent().getStringExtra("subscriptionType");
    }

    private void setListener() {
        ershouLl.setOnClickListener(this);
        businessLl.setOnClickListener(this);
        rentingLl.setOnClickListener(this);
        officeLl.setOnClickListener(this);

        careBusinessOkLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, an error dialog is shown and the screen stays open.
                if(careBusinessList == null || careBusinessList.size() == 0) {
                    PromptManager.showErrorDialog(SubscriptionLeibieActivity.this, "请至少选择一项关注类型!", false);
                } else {
                    // fastjson writes the list in insertion order, e.g. [1, 6] becomes "[1,6]",
                    // and the result replaces the incoming value.
                    subscriptionType = JSON.toJSONString(careBusinessList);
                    ProjectSubscriptionSettingActivity.instance.setSubscriptionType(subscriptionType);
                    finish();
                }
            }
        });
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.yf_project_carebusiness_title);
        titleTv.setText("关注类别设置");
        ershouLl = (LinearLayout) findViewById(R.id.yf_carebusiness_ershou_ll);
        ershouIv = (ImageView) findViewById(R.id.yf_carebusiness_ershou_iv);
        businessLl = (LinearLayout) findViewById(R.id.yf_carebusiness_business_ll);
        businessIv = (ImageView) findViewById(R.id.yf_carebusiness_business_iv);
        officeLl = (LinearLayout) findViewById(R.id.yf_carebusiness_office_ll);
        officeIv = (ImageView) findViewById(R.id.yf_carebusiness_office_iv);
        rentingLl = (LinearLayout) findViewById(R.id.yf_carebusiness_rent_ll);
        rentingIv = (ImageView) findViewById(R.id.yf_carebusiness_rent_iv);
        careBusinessOkLl = (LinearLayout) findViewById(R.id.test_carebusiness_ok_ll);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty or missing extra, or "[]", skips parsing; the list stays as it is and the icons
        // keep their layout state.
        if(StringUtils.isNotEmpty(subscriptionType) && !"[]".equals(subscriptionType)) {
            // Each resume parses subscriptionType again and replaces the whole list.
            careBusinessList = JSON.parseArray(subscriptionType, Integer.class);
            clearViewSelected();
            isItemSelected(ershouIv, 1);
            isItemSelected(businessIv, 6);
            isItemSelected(officeIv, 4);
            isItemSelected(rentingIv, 2);
            // Codes 5 and 3 have no row here and are removed after the icons are set. For
            // "[1,3,6]", the ershou and business icons are selected and the list becomes [1, 6].
            if(careBusinessList.contains(5)) {
                careBusinessList.remove(Integer.valueOf(5));
            }
            if(careBusinessList.contains(3)) {
                careBusinessList.remove(Integer.valueOf(3));
            }
        }
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_carebusiness_ershou_ll:
                setItemSelected(ershouIv, 1);
                break;
            case R.id.yf_carebusiness_business_ll:
                setItemSelected(businessIv, 6);
                break;
            case R.id.yf_carebusiness_office_ll:
                setItemSelected(officeIv, 4);
                break;
            case R.id.yf_carebusiness_rent_ll:
                setItemSelected(rentingIv, 2);
                break;
        }
    }

    /**
     * Sets the icon's selected state from whether the code is in the list; nothing is returned.
     */
    private void isItemSelected(ImageView imageView, Integer content) {
        if(careBusinessList.contains(content)) {
            imageView.setSelected(true);
        } else {
            imageView.setSelected(false);
        }
    }

    /**
     * The parameter is an Integer, so remove() calls remove(Object) and drops the code by value.
     * An int argument would call remove(int) and treat 6 as an index.
     */
    private void setItemSelected(ImageView imageView, Integer content) {
        if (imageView.isSelected()) {
            imageView.setSelected(false);
            careBusinessList.remove(content);
        } else {
            imageView.setSelected(true);
            careBusinessList.add(content);
        }
    }

    private void clearViewSelected() {
        ershouIv.setSelected(false);
        businessIv.setSelected(false);
        officeIv.setSelected(false);
        rentingIv.setSelected(false);
    }

    @Override
    public void finish() {
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }
}
