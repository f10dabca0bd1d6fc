/*
 * Lets the user add keywords of at most 10 characters to the list from
 * ProjectSubscriptionSettingActivity.instance.getKeywords(), delete them one at a time, or clear
 * them all. The add button checks the trimmed input in order (empty, already present, 20 or more
 * entries) and inserts at the front; the clear button empties the list; each path refreshes the
 * adapter and the count label. KeywordAdapter is given the list once in initView and removes
 * entries by value after a push-out animation. The activity registers with MainApplication in
 * onCreate and unregisters in finish, which back() also goes through.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ListDeleteBaseAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SubscriptionKeywordActivity extends Activity {

    private EditText subkeywordEt;
    private TextView keywordTv;
    private ListView keywordList;
    private Button clearBtn;
    private Button addBtn;
    private KeywordAdapter adapter;
    private String keyword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_project_subscription_setting_keyword);
        // The matching removeActivity call is in finish().
        MainApplication.getInstance().addActivity(this);
        //设置软键盘不自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        setListener();
    }

    private void initView() {
        addBtn = (Button) findViewById(R.id.yf_subscript_addbtn);
        subkeywordEt = (EditText) findViewById(R.id.yf_subkeyword_content_et);
        //限制输入长度
        subkeywordEt.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(10)
        });

        keywordTv = (TextView) findViewById(R.id.yf_subscript_keyword_tv);
        keywordList = (ListView) findViewById(R.id.yf_subscript_keyword);
        // ProjectSubscriptionSettingActivity.instance must already be set when this screen opens.
        // The adapter keeps the list reference it gets here.
        adapter = new KeywordAdapter(ProjectSubscriptionSettingActivity.instance.getKeywords());
        keywordList.setAdapter(adapter);

        clearBtn = (Button) findViewById(R.id.yf_subscript_clear);
    }

    private void setListener() {
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.yf_subscript_addbtn:
                        // Trimmed before any check, so "  abc " is tested and stored as "abc", and
                        // input of only spaces counts as empty.
                        keyword = subkeywordEt.getText().toString().trim();
                        if (StringUtils.isEmpty(keyword)) {
                            PromptManager.showToast(SubscriptionKeywordActivity.this, "请输入关键词");
                        } else if (ProjectSubscriptionSettingActivity.instance.getKeywords().contains(keyword)) {
                            PromptManager.showToast(SubscriptionKeywordActivity.this, "该关键字已保存");
                        } else if (ProjectSubscriptionSettingActivity.instance.getKeywords().size() > 19) {
                            PromptManager.showToast(SubscriptionKeywordActivity.this, "已达到上限");
                        } else {
                            // Inserting at index 0 puts the newest keyword at the top. The
                            // adapter, the count label and the cleared input are then updated.
                            ProjectSubscriptionSettingActivity.instance.getKeywords().add(0,keyword);
                            adapter.notifyDataSetChanged();
                            keywordTv.setText(ProjectSubscriptionSettingActivity.instance.getKeywords().size() + "");
                            subkeywordEt.setText("");
                        }

                        break;
                }
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every keyword from the shared list, then refreshes the count and the
                // rows.
                ProjectSubscriptionSettingActivity.instance.getKeywords().clear();
                keywordTv.setText(ProjectSubscriptionSettingActivity.instance.getKeywords().size() + "");
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count label is refreshed every time the screen comes to the front, including the
        // first time after onCreate.
        keywordTv.setText(ProjectSubscriptionSettingActivity.instance.getKeywords().size() + "");
    }

    /**
     * 返回键监听方法
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }


    @Override
    public void finish() {
        // Unregisters from MainApplication before the normal finish. Both back() and any other
        // finish() call go through here.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

    private class KeywordAdapter extends ListDeleteBaseAdapter {

        /**
         * The list reference passed in from getKeywords(). Deletions here change that list
         * directly.
         */
        private List<String> keywords;

        public KeywordAdapter(List<String> keywords) {
            this.keywords = keywords;
            startPoint = new Point();
            endPoint = new Point();
        }

        @Override
        public int getCount() {
            return keywords.size();
        }

        @Override
        public Object getItem(int position) {
            return keywords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // No ViewHolder is used: the child views are looked up on every bind, recycled or not.
            if (convertView == null) {
                convertView = View.inflate(SubscriptionKeywordActivity.this,
                        R.layout.yf_subscriptionkeyword_item, null);
            }
            // Captured per bind. Rows are rebound after each removal, which keeps each row's
            // keyword current.
            final String clickKeyword = keywords.get(position);
            RelativeLayout linearlayout = (RelativeLayout) convertView.findViewById(R.id.test_linearlayout_ll);
            final View view = linearlayout;
            TextView content = (TextView) convertView.findViewById(R.id.test_content_tv);
            TextView delete = (TextView) convertView.findViewById(R.id.test_delete_btn);
            // Unlike the mLastPosition rule in the other delete adapter, every row here always
            // shows its delete button.
            delete.setVisibility(View.VISIBLE);
            content.setText(keywords.get(position));
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The animation runs on the row's inner layout. The keyword is removed only in
                    // onAnimationEnd.
                    final Animation itemAnimation = AnimationUtils.loadAnimation(SubscriptionKeywordActivity.this, R.anim.item_delete_pushout_right);
                    view.startAnimation(itemAnimation);
                    itemAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Removes by value from the adapter's list. The label below reads
                            // getKeywords().size(), not this list's size.
                            keywords.remove(clickKeyword);
                            // -1 matches no row position; the value is inherited from
                            // ListDeleteBaseAdapter.
                            mLastPosition = -1;
                            notifyDataSetChanged();

                            // The count text is updated through runOnUiThread after the rows are
                            // refreshed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SubscriptionKeywordActivity.this.keywordTv.setText(ProjectSubscriptionSettingActivity.instance.getKeywords().size() + "");
                                }
                            });
                        }
                    });
                }
            });

            linearlayout.setOnLongClickListener(new ListDeleteOnLongClickListener(new LongClickCallBack() {
                @Override
                public void onLongClickCallBack(View v) {

                }
            }));

            return convertView;
        }
    }

}
