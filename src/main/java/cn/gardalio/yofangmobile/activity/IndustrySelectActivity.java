/*
 * Shows a list of occupations loaded from a string array resource, marks the one passed in, and
 * returns the tapped choice to whichever registration screen opened it. onCreate fills
 * industryList before building the adapter and reads the "from" and "occupation" extras. It then
 * wires a click listener that stores the choice, calls setZhiye on the matching screen's static
 * instance and closes. The adapter reads both industryList and the industry field, so the mark
 * follows the current value.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/*******************************************************
 * 描述：选择职业
 * 当注册客户或者更新客户时
 ******************************************************/
public class IndustrySelectActivity extends Activity {

    private ListView selectLv;
    /**
     * Filled once by initData; the adapter and the click handler both index into it by list
     * position.
     */
    private List<String> industryList = new ArrayList<String>();
    private TextView titleTv;
    private OrientationAdapter adapter;
    /**
     * Names the screen that opened this one; on click it is compared against two literal values.
     */
    private String from;
    /**
     * Current occupation; starts as the "occupation" extra and is null when none was passed, in
     * which case no row is marked.
     */
    private String industry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_housetypeselect_activity);
        MainApplication.getInstance().addActivity(this);
        // Runs before the adapter is created, so the first layout already sees every array entry.
        initData();
        from = getIntent().getStringExtra("from");
        industry = getIntent().getStringExtra("occupation");

        titleTv = (TextView) findViewById(R.id.yf_housetypesselect_title);
        titleTv.setText("请选择职业");
        selectLv = (ListView) findViewById(R.id.yf_housetype_select_lv);
        adapter = new OrientationAdapter();
        selectLv.setAdapter(adapter);

        selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                industry = industryList.get(position);
                // If from matches neither value, the choice is passed nowhere, but the screen
                // still closes.
                if ("egistrationCustomer".equals(from)) {
                    EgistratedCustomerActivity.instance.setZhiye(industry);
                } else if ("egistrationupdateCustomer".equals(from)) {
                    EgistratedCustomerUpdateActivity.instance.setZhiye(industry);
                }
                finish();

            }
        });
    }

    private void initData() {
        String[] industrys = getResources().getStringArray(R.array.yf_djcustomer_industry);
        for(int i=0;i<industrys.length;i++){
            industryList.add(industrys[i]);
        }
    }

    /**
     * Pairs with addActivity in onCreate so the application's activity registry drops this screen
     * before it closes.
     */
    @Override
    public void finish() {
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

    private class OrientationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return industryList.size();
        }

        @Override
        public Object getItem(int position) {
            return industryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(IndustrySelectActivity.this, R.layout.yf_housetypeselect_item, null);
            TextView name = (TextView) view.findViewById(R.id.yf_housetype_name_tv);
            name.setText(industryList.get(position));
            ImageView selectedIv = (ImageView) view.findViewById(R.id.yf_housetype_selected_iv);
            // StringUtils.equals treats null against text as unequal, so with no extra every icon
            // becomes INVISIBLE; INVISIBLE rather than GONE keeps the icon's space in each row.
            if (StringUtils.equals(industry, industryList.get(position))) {
                selectedIv.setVisibility(View.VISIBLE);
            } else {
                selectedIv.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
