/*
 * Edits two subscription settings, a style flag from a checkbox and a price limit from a text
 * field, and writes both to ProjectSubscriptionSettingActivity.instance when the confirm row is
 * tapped. onResume checks the box if the incoming "subscriptionStyle" extra is "1" and fills the
 * price field from the settings activity's current limit.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;

import org.apache.commons.lang3.StringUtils;

public class SubscriptionXianzhiActivity extends Activity {

    private CheckBox zhengzuCk;
    private EditText priceEt;
    private LinearLayout sureLl;
    private String subscriptionStyle;
    private String subscriptionPriceLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_project_subscription_zfxianzhi);
        MainApplication.getInstance().addActivity(this);
        initData();
        initView();
        setListener();
    }

    private void initData() {
        subscriptionStyle = getIntent().getStringExtra("subscriptionStyle");
        subscriptionPriceLimit = getIntent().getStringExtra("subscriptionPriceLimit");
    }

    private void initView() {
        zhengzuCk = (CheckBox) findViewById(R.id.yf_subscript_style_zhengzu);
        priceEt = (EditText) findViewById(R.id.yf_subscript_price_et);
        sureLl = (LinearLayout) findViewById(R.id.yf_subzf_sure_ll);
    }

    private void setListener() {
        sureLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is stored as the string "1" when checked and "0" when not.
                if (zhengzuCk.isChecked()) {
                    subscriptionStyle = "1";
                } else {
                    subscriptionStyle = "0";
                }
                ProjectSubscriptionSettingActivity.instance.setSubscriptionStyle(subscriptionStyle);

                // The trimmed text is passed on as is, so an empty field sends an empty string.
                subscriptionPriceLimit = priceEt.getText().toString().trim();
                ProjectSubscriptionSettingActivity.instance.setSubscriptionPriceLimit(subscriptionPriceLimit);

                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty or missing style, or "[]", leaves the checkbox in its layout state; any value
        // other than "1" unchecks it.
        if(StringUtils.isNotEmpty(subscriptionStyle) && !"[]".equals(subscriptionStyle)) {
            if ("1".equals(subscriptionStyle)) {
                zhengzuCk.setChecked(true);
            } else {
                zhengzuCk.setChecked(false);
            }
        }
        // The price is taken from the settings activity on each resume, and concatenating with ""
        // turns it into text for the field.
        priceEt.setText(ProjectSubscriptionSettingActivity.instance.getSubscriptionPriceLimit() + "");
    }

    /**
     * 返回键监听方法
     * @param v
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void finish() {
        // Unregisters from MainApplication before the normal finish, for both back() and the
        // confirm row.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }
}
