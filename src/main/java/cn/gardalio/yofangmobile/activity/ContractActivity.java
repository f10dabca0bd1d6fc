/*
 * Hosts two swipeable tabs in a ViewPager, a contract list and a downloaded-files list, with a
 * collapsible search panel above them. The search panel takes a typed keyword, with autocomplete
 * scoped to the login city, and a spinner-chosen type code. The search button writes both onto the
 * activity's own intent and asks the list tab to reload. Tab taps and pager swipes both update
 * which tab header is marked selected. The activity adds itself to MainApplication's registry on
 * creation and removes itself in finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.fragment.ContractDownloadTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.ContractShowTabFragment;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/*****
 * 合同页面
 * <p>
 * <br>Class Name:ContractActivity
 */
public class ContractActivity extends FragmentActivity implements View.OnClickListener {
    // 传给合同列表界面的Handler
    private Handler handler = new Handler();
    // 合同搜索
    private Spinner spinnerType;
    private ImageView searchimg, searchiv;
    // 类型下拉框所需参数
    private List<String> typeListItems = new ArrayList<String>();
    private ArrayAdapter<String> adapterType;
    /**
     * Swallows the first onItemSelected call for position 0, which the Spinner fires on its own
     * when first laid out, so type stays null until the user actually picks an entry.
     */
    private boolean isAutoSelectType = true;
    private LinearLayout searchLl;
    private AutoCompleteTextView searchEt;
    // 查询关键字和 合同类型
    protected String keyword;
    private String type;
    // 界面标签
    private TextView compactTab, downloadTab;
    private ViewPager contractContentVp;
    // 标签界面集合
    private ContractDownloadTabFragment downloadContentTab;
    private ContractShowTabFragment showContentTab;
    private ArrayList<Fragment> contentList;
    private MyContentFragmentPagerAdapter contentFragmentPagerAdapter;
    /**
     * When true, switching to the download page also rescans local files.
     */
    private boolean isdown;
    /**
     * Tracks whether the search panel is open; the search icon uses it to toggle between
     * showSearch and displaySearch.
     */
    private boolean searchFlag = false;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_contract_documents);
        MainApplication.getInstance().addActivity(this);
        // Order matters: city must be read before initView builds the autocomplete adapter with
        // it, and setSpinner and setListener use views that initView looks up.
        getLoginCity();
        initView();
        setSpinner();
        setListener();
    }

    /**
     * 初始化spinner控件
     */
    private void setSpinner() {
        String[] type = getResources().getStringArray(R.array.spinner_type);
        for (int i = 0; i < type.length; i++) {
            typeListItems.add(type[i]);
        }
        adapterType = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, typeListItems);
        adapterType.setDropDownViewResource(R.layout.alertdialog_sel_item);
        spinnerType.setAdapter(adapterType);
    }

    /**
     * 获取登录人城市
     */
    private void getLoginCity() {
        city = CommonUtils.appCity(getBaseContext());
    }

    /**
     * 初始化界面
     */
    private void initView() {
        spinnerType = (Spinner) findViewById(R.id.yf_contract_documents_type_spinner);
        searchimg = (ImageView) findViewById(R.id.yf_contract_documents_search_img); // 查询区域图标
        searchLl = (LinearLayout) findViewById(R.id.yf_contract_documents_search_ll); // 查询条件
        searchEt = (AutoCompleteTextView) findViewById(R.id.yf_contract_documents_search_input_et);// 查询输入框
        // The adapter starts with no data and is given the login city.
        SearchAutoCompleteAdapter uAdapter = new SearchAutoCompleteAdapter(this, R.layout.yf_autocomplete_item, null, "NAME", R.id.yf_email_item_tv, city);
        searchEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
        // A threshold of 1 starts suggestions after the first typed character.
        searchEt.setThreshold(1);
        searchEt.setAdapter(uAdapter);
        searchiv = (ImageView) findViewById(R.id.yf_contract_document_img);// 查询按钮
        contractContentVp = (ViewPager) findViewById(R.id.yf_contract_content_vp); // viewpage用作装载选项卡
        compactTab = (TextView) findViewById(R.id.yf_contract_documents_compact_tab);
        downloadTab = (TextView) findViewById(R.id.yf_contract_documents_download_tab);
        // 初始化数据
        showContentTab = new ContractShowTabFragment(0, this, handler);
        downloadContentTab = new ContractDownloadTabFragment(1, this);
        contentList = new ArrayList<Fragment>();
        // 添加选项卡界面
        contentList.add(showContentTab);
        contentList.add(downloadContentTab);
        // 绑定界面到viewpage上
        contentFragmentPagerAdapter = new MyContentFragmentPagerAdapter(getSupportFragmentManager());
        contractContentVp.setAdapter(contentFragmentPagerAdapter);
        contractContentVp.setCurrentItem(showContentTab.getIndex());
        compactTab.setSelected(true);
    }

    /**
     * 初始化监听器
     */
    private void setListener() {
        // The search panel starts hidden, which matches searchFlag starting false.
        searchLl.setVisibility(View.GONE);
        /*
         * 设置检索标签监听
		 */
        searchimg.setOnClickListener(this);
        compactTab.setOnClickListener(this);
        downloadTab.setOnClickListener(this);
		/*
		 * 设置合同资源库spinner监听事件
		 */
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Maps spinner positions to type codes: position 1 gives "3", 2 gives "2", 3 gives
                // "1", and a later re-pick of 0 gives "0". Any other position leaves type
                // unchanged.
                switch (position) {
                    case 0:
                        if (isAutoSelectType) {
                            isAutoSelectType = false;
                        } else {
                            type = "0";
                        }
                        break;
                    case 1:
                        type = "3";
                        break;
                    case 2:
                        type = "2";
                        break;
                    case 3:
                        type = "1";
                        break;
                    default:
                        break;
                }
            }
        });
		/*
		 * 查询图标监听
		 */
        searchiv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyword = searchEt.getText().toString().trim();// 为模糊查询做准备
                // The extras are written before getData is called. An empty search box yields an
                // empty keyword, not null, and type may still be null if no spinner entry was
                // picked.
                getIntent().putExtra("type", type);
                getIntent().putExtra("keyword", keyword);
                showContentTab.getData(); // 刷新数据
            }
        });
		/*
		 * 页面切换事件
		 */
        contractContentVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Reached for both swipes and setCurrentItem calls from onClick, so header
                // selection is reset here as well as there.
                cleanSelected();
                switch (arg0) {
                    case 0: // compact list
                        compactTab.setSelected(true);
                        searchimg.setVisibility(View.VISIBLE);
                        break;
                    case 1: // download list
                        if (isdown) {
                            downloadContentTab.getFilesfromSD();
                            downloadTab.setSelected(true);
                        } else {
                            downloadTab.setSelected(true);
                        }
                        // Leaving the list page closes the search panel and hides its icon. The
                        // typed text is kept, and returning to page 0 shows the icon but does not
                        // reopen the panel.
                        searchimg.setVisibility(View.GONE);
                        searchLl.setVisibility(View.GONE);
                        searchFlag = false;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * 重置列表标签状态
     */
    private void cleanSelected() {
        compactTab.setSelected(false);
        downloadTab.setSelected(false);
    }

    //后退按钮
    public void back(View view) {
        // Unlike displaySearch, this path clears the text but leaves keyword holding the last
        // searched value.
        if (searchLl.isShown()) {
            searchLl.setVisibility(View.GONE);
            searchEt.setText("");
            searchFlag = false;
        } else if (!searchLl.isShown()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 重写onKeyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With search open, the back key only closes and clears the search and returns false.
            // With it closed, the activity finishes and true is returned.
            if (searchLl.isShown()) {
                displaySearch();
                flag = false;
            } else if (!searchLl.isShown()) {
                finish();
            }
        } else {
            // Keys other than back get the default handling.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Viewpage适配器
     */
    private class MyContentFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyContentFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
        }

        @Override
        public int getCount() {
            // Page count and order come straight from contentList, which initView fills before
            // setting this adapter.
            return contentList.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return contentList.get(arg0);
        }
    }

    /**
     * 标签点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_contract_documents_search_img:
                // The search icon toggles the panel. Closing it through displaySearch also clears
                // the text and sets keyword to null.
                if (!searchFlag) {
                    showSearch();
                } else {
                    displaySearch();
                }
                break;
            case R.id.yf_contract_documents_compact_tab:
                cleanSelected();
                // setCurrentItem also triggers onPageSelected, which repeats this selection and
                // sets the search icon's visibility for the page.
                contractContentVp.setCurrentItem(showContentTab.getIndex());
                compactTab.setSelected(true);
                break;
            case R.id.yf_contract_documents_download_tab:
                cleanSelected();
                contractContentVp.setCurrentItem(downloadContentTab.getIndex());
                downloadTab.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏查询
     */
    private void displaySearch() {
        searchLl.setVisibility(View.GONE);
        searchEt.setText("");// 清空查询文本内容
        // A null keyword reaches getKeyword callers until the next search click sets it again.
        keyword = null;// 为模糊查询做准备
        searchFlag = false;
    }

    private void showSearch() {
        searchLl.setVisibility(View.VISIBLE);
        searchFlag = true;
    }

    public String getType() {
        return type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void finish() {
        // Pairs with addActivity in onCreate. Both the back button and the back key go through
        // here, so the activity leaves the registry before it finishes.
        MainApplication.getInstance().removeActivity(this);// 把当前activity从容器中删除
        super.finish();
    }
}
