/*
 * Shows a paged, pull-to-refresh list of cooperation housing listings for the login city, filtered
 * by keyword, price, area, room count, district and hot area chosen on a search screen. getData
 * fills a request map on a background task and hands it to OwnerhouseEngineImpl, then
 * onPostExecute reads that engine's error code and result list and either replaces or appends to
 * the shared lists that the adapter displays. pullDirection carries the pull mode from the refresh
 * listener into getData and is reset to null after every response, so a null value marks a first,
 * search or button-triggered load that shows the full-screen loader. onActivityResult copies the
 * search screen's filters into fields and reloads through refreshData.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.MemberSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.YoufangkeListAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 合作专区
 */
public class CooperationActivity extends Activity
{

    /**
     * Passed to the adapter when it is created; this class posts nothing to it itself.
     */
    private Handler handler = new Handler();

    private OwnerhouseEngineImpl ownerhouseImpl = new OwnerhouseEngineImpl();

    /**
     * The same instance is handed to the adapter, so loads change it in place and never reassign
     * it; item clicks index it with position - 1.
     */
    private LinkedList<MemberSale> lists = new LinkedList<MemberSale>();

    /**
     * Reset to 1 before any load that is not a pull from the end, and incremented only after a
     * successful response that returned items.
     */
    private int pageNo = 1; // 翻页时使用页码

    private String lastTime = null; // 翻页时使用时间

    /**
     * Sent as the "limit" parameter on every request.
     */
    private final String limit = "10";

    /**
     * Reused across loads: cleared on the UI thread in getData, then refilled in doInBackground so
     * filters from an earlier load cannot linger.
     */
    private Map<String, String> requestDataMap = new HashMap<String, String>();

    private String city = null;

    private String isShare = null;

    /**
     * Holds null or the string form of the pull mode set by the refresh listener; onPostExecute
     * sets it back to null.
     */
    private String pullDirection = null;

    private final String perPageCount = "10";

    private YoufangkeListAdapter adapter;

    private int location = 0;// 标识友房可保存的位置

    private boolean searchFlag = false; // 搜索

    private LinearLayout yf_loading, error_tip;

    private TextView error_tip_word, keywordTv, freshListTv;

    private ImageView loading_img, searchimg;

    /**
     * Points at the live instance from onCreate; onDestroy clears it only while it still refers to
     * this instance.
     */
    public static CooperationActivity activity;

    /**
     * Compared with currentMode.toString() in the refresh listener, so both constants must equal
     * the names the pull modes render as.
     */
    public static final String PULL_FROM_END = "PULL_FROM_END";

    public static final String PULL_FROM_START = "PULL_FROM_START";

    private LinearLayout keywordLl;

    private PullToRefreshListView ListView;

    private Button keywordClearBtn;

    private String keyword = null;

    private final String userId = MainApplication.getInstance().getUserName();// 友房登录userId

    private SQLiteDatabase db;

    protected String publishFlagStr = "";// 发布状态

    protected String keywordStr = "";// 搜索关键词

    private ImageView addIv;

    /**
     * Zero means the bound or room count is not set; price and area values are multiplied by 10
     * when sent.
     */
    private int minPrice, maxPrice, minSquare, maxSquare, huxing;// 搜索条件

    private String sortKey = "refreshDate";// 排序key

    /**
     * Sent unchanged with sortKey, so the first request carries "-1".
     */
    private int sortValue = -1;

    private String district = null;// 行政区

    private String hotArea = null;

    /**
     * Order matters: city must be read before getData builds the request, and the views must be
     * found before getData shows the loader or setListener attaches listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_project_myhousing_list);
        MainApplication.getInstance().addActivity(this);
        activity = this;
        minPrice = 0;
        maxPrice = 0;
        minSquare = 0;
        maxSquare = 0;
        huxing = 0;
        getLoginCity();
        initView();
        getData();
        setListener();
    }

    /**
     * @method: getLoginCity
     * @Description: 获取登录城市
     */
    private void getLoginCity()
    {
        // Read once at creation; later loads keep using this value.
        city = CommonUtils.appCity(getBaseContext());
    }

    /**
     * @method: initView
     * @Description: 初始化控件
     */
    private void initView()
    {
        keywordLl = (LinearLayout) findViewById(R.id.yf_keyword_text_ll);
        keywordTv = (TextView) findViewById(R.id.yf_keyword_text_tv);
        keywordClearBtn = (Button) findViewById(R.id.yf_keyword_clear_btn);
        // keyword is still null at creation, so the keyword bar starts hidden unless it was set
        // earlier.
        if (StringUtils.isEmpty(keyword))
        {
            keywordLl.setVisibility(View.GONE);
        }
        else
        {
            keywordLl.setVisibility(View.VISIBLE);
            keywordTv.setText(keyword);
        }
        ((TextView) findViewById(R.id.yf_myhousing_title)).setText("合作专区");
        ListView = (PullToRefreshListView) findViewById(R.id.yf_project_guesthouses_listView);
        error_tip = (LinearLayout) findViewById(R.id.error_tip);
        error_tip_word = (TextView) findViewById(R.id.error_tip_word);
        yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
        loading_img = (ImageView) findViewById(R.id.loading_img);
        searchimg = (ImageView) findViewById(R.id.yf_guesthouses_search_img);
        addIv = (ImageView) findViewById(R.id.yf_myhousing_add);
        addIv.setVisibility(View.GONE);
        freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);
    }

    /**
     * 
     * @method: getData
     * @Description: 获取房源信息
     */
    private void getData()
    {
        // Only a pull from the end keeps the current page and items. Every other load (first open,
        // pull from start, search, clearing the keyword, tapping refresh) starts again at page 1
        // and replaces the list once new items arrive.
        if (!PULL_FROM_END.equals(pullDirection))
        {
            pageNo = 1; // 页数重新变为1
        }
        // 没有拉动方向时显示加载条，否则不显示
        if (pullDirection == null)
        {
            showLoadingView();
        }
        else
        {
            closeLoadingView();
        }
        requestDataMap.clear();
        new MyHttpTask<Object>(this)
        {

            @Override
            protected Object doInBackground(Object... params)
            {
                // 耗时操作
                requestDataMap.put("city", city);
                // hotArea and district are sent only when non-empty, so clearing them on the
                // search screen drops the filter.
                if (StringUtils.isNotEmpty(hotArea))
                {
                    requestDataMap.put("hotArea", hotArea);
                }
                if (StringUtils.isNotEmpty(district))
                {
                    requestDataMap.put("district", district);
                }
                requestDataMap.put("sortKey", sortKey);
                requestDataMap.put("sortValue", sortValue + "");
                requestDataMap.put("pageNo", pageNo + "");
                // A room count of 0 sends no "rooms" key and leaves the room count open.
                if (huxing != 0)
                {
                    requestDataMap.put("rooms", huxing + "");
                }
                // Price cases: min 5 and max 20 send 50 and 200; min 0 and max 30 send 1 and 300;
                // both 0 send no price keys; both 100 send the fixed range 1000 to 999999.
                if (!(minPrice == 100 && maxPrice == 100))
                {
                    if (minPrice != 0)
                    {
                        requestDataMap.put("priceStart", minPrice * 10 + "");
                        requestDataMap.put("priceEnd", maxPrice * 10 + "");
                    }
                    else if (minPrice == 0 && maxPrice != 0)
                    {
                        requestDataMap.put("priceStart", "1");
                        requestDataMap.put("priceEnd", maxPrice * 10 + "");
                    }
                }
                else
                {
                    requestDataMap.put("priceStart", "1000");
                    requestDataMap.put("priceEnd", "999999");
                }
                // Same scheme for area with 50 as the special value: min 8 and max 12 send 80 and
                // 120, both 0 send nothing, both 50 send 500 to 999999.
                if (!(minSquare == 50 && maxSquare == 50))
                {
                    if (minSquare != 0)
                    {
                        requestDataMap.put("squareStart", minSquare * 10 + "");
                        requestDataMap.put("squareEnd", maxSquare * 10 + "");
                    }
                    else if (minSquare == 0 && maxSquare != 0)
                    {
                        requestDataMap.put("squareStart", "1");
                        requestDataMap.put("squareEnd", maxSquare * 10 + "");
                    }
                }
                else
                {
                    requestDataMap.put("squareStart", "500");
                    requestDataMap.put("squareEnd", "999999");
                }
                // Load-more uses the refreshDate of the last shown item as its cursor. Fresh loads
                // and an empty list send "0" instead.
                if (PULL_FROM_END.equals(pullDirection) && !lists.isEmpty())// 加载更多
                {
                    // Reads the last loaded item, which is why an empty list falls through to "0"
                    // even on a pull from the end.
                    String refreshDate = lists.get(lists.size() - 1).getRefreshDate();
                    requestDataMap.put("refreshDate", refreshDate);
                }
                else
                {
                    requestDataMap.put("refreshDate", "0");
                }
                requestDataMap.put("limit", limit);
                requestDataMap.put("publishCooperationStatus", "1");
                requestDataMap.put("publishStatus", "0");
                requestDataMap.put("device", "1");
                requestDataMap.put("version", CommonUtils.getAppVersion(CooperationActivity.this));// 平台和版本信息
                // Sent as held: null before any search, "" after the clear button, otherwise the
                // searched text.
                requestDataMap.put("keyword", keyword);// 搜索关键字
                // Runs the request on this background thread; the engine keeps the outcome, and
                // onPostExecute reads it through getErrorCode, getMemberSaleList and
                // getErrorMessage.
                ownerhouseImpl.requestMemberSaleSearch(requestDataMap, CooperationActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Object result)
            {
                closeLoadingView();
                // An error code of 1 is treated as success; any other value takes the failure
                // branch below.
                if (1 == ownerhouseImpl.getErrorCode())
                {
                    // No items: a first or button load shows the error view with the engine's
                    // message, while a pull only shows a toast and keeps the current list.
                    if (ownerhouseImpl.getMemberSaleList().size() == 0)
                    {
                        if (pullDirection == null)
                        {
                            showErrorView(ownerhouseImpl.getErrorMessage());
                        }
                        else if (PULL_FROM_START.equals(pullDirection))
                            PromptManager.showToast(CooperationActivity.this, "没有最新房源信息了");
                        else if (PULL_FROM_END.equals(pullDirection))
                            PromptManager.showToast(CooperationActivity.this, "没有更多房源信息了");
                    }
                    else
                    {
                        if (PULL_FROM_END.equals(pullDirection))
                        {
                            for (MemberSale mHouse : ownerhouseImpl.getMemberSaleList())
                            {
                                lists.addLast(mHouse);
                            }
                        }
                        else
                        {
                            lists.clear(); // 先清除集合
                            lists.addAll(ownerhouseImpl.getMemberSaleList());
                        }
                        // Not reached for an empty result, so a pull that found nothing asks for
                        // the same page next time.
                        pageNo++;// 页面增加
                        // The adapter is created on the first non-empty result and bound to lists;
                        // later loads only notify it because they change that same list.
                        if (adapter == null)
                        {
                            adapter = new YoufangkeListAdapter(CooperationActivity.this, lists, handler);
                            ListView.setAdapter(adapter);
                        }
                        else
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                else
                {
                    // On failure, items already on screen stay and a toast shows the message, or
                    // "无网络" when there is none; with nothing loaded the error view replaces the
                    // list.
                    if (lists.size() != 0)
                    {
                        PromptManager
                                .showToast(CooperationActivity.this,
                                        ownerhouseImpl.getErrorMessage() == null ? "无网络" : ownerhouseImpl.getErrorMessage());
                    }
                    else
                    {
                        showErrorView(ownerhouseImpl.getErrorMessage());
                    }
                }

                // Runs on every outcome so the pull indicator stops, and the reset makes the next
                // search or button load count as a fresh load from page 1.
                ListView.onRefreshComplete();
                pullDirection = null;// 拉动方向重置为空
            }

        }.executeProxy();
    }

    /**
     * 
     * @method: setListener
     * @Description: 设置监听
     */
    private void setListener()
    {
        keywordClearBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clearing sets "" rather than null; pullDirection is null here, so the reload
                // starts again at page 1 with the full loader.
                keyword = "";// 关键词置空
                keywordTv.setText(keyword);
                keywordLl.setVisibility(View.GONE);
                getData();
            }
        });
        ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(CooperationActivity.this, CooperationInfoActivity.class);
                // Click positions are one ahead of lists in this list view, so position 1 opens
                // the first loaded item.
                intent.putExtra("memberSaleId", lists.get(position - 1).get_id());
                startActivity(intent);
            }
        });

        ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The mode tells a pull from the top (reload page 1) from a pull at the bottom
                // (load more).
                PullToRefreshBase.Mode currentMode = ListView.getCurrentMode();
                pullDirection = currentMode.toString();
                getData();

            }
        });
        freshListTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reloads with pullDirection null: full loader, page 1 and the list replaced.
                getData();
            }
        });
    }

    // 返回
    public void back(View view)
    {
        backMode();
    }

    /**
     * @method: backMode
     * @Description: 判断直接后退，finish，是否启动mainactivity
     */
    private void backMode()
    {
        // Checked by the fully qualified class name; when MainActivity is not running it is
        // started first so leaving this screen still lands on it.
        Intent intent = new Intent(this, MainActivity.class);
        if (CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity"))
        {
            finish();
        }
        else
        { // 重新启动mainactivity
            startActivity(intent);
            finish();
        }
    }

    /**
     * @method: showLoadingView
     * @Description: 显示加载框
     */
    public void showLoadingView()
    {
        error_tip.setVisibility(View.GONE);
        ListView.setVisibility(View.GONE);
        yf_loading.setVisibility(View.VISIBLE);
        // Spins the loading image with a constant-speed interpolator until closeLoadingView or
        // showErrorView clears it.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null)
        {
            loading_img.startAnimation(operatingAnim);
        }
    }

    /**
     * @method: closeLoadingView
     * @Description: 取消加载框
     */
    public void closeLoadingView()
    {
        // Also hides the error tip, so a successful reload removes an earlier error.
        loading_img.clearAnimation();
        yf_loading.setVisibility(View.GONE);
        ListView.setVisibility(View.VISIBLE);
        error_tip.setVisibility(View.GONE);
    }

    /**
     * @method: showErrorView
     * @Description: 显示错误信息的提示
     */
    public void showErrorView(String errorWold)
    {
        // Hides the list and loader so only the message shows; the list data itself is kept.
        loading_img.clearAnimation();
        error_tip.setVisibility(View.VISIBLE);
        error_tip_word.setText(errorWold);
        ListView.setVisibility(View.GONE);
        yf_loading.setVisibility(View.GONE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    public int getPageNo()
    {
        return pageNo;
    }

    public int setPageNo(int pageNo)
    {
        // Returns the value just assigned.
        return this.pageNo = pageNo;
    }

    public String getLastTime()
    {
        return lastTime;
    }

    public String setLastTime(String lastTime)
    {
        return this.lastTime = lastTime;
    }

    public String getPerpagecount()
    {
        return perPageCount;
    }

    public String getDistrict()
    {
        return district;
    }

    public String getHotarea()
    {
        return hotArea;
    }

    public String getIsShare()
    {
        return isShare;
    }

    public String getCity()
    {
        return city;
    }

    /**
     * Returns the live list that the adapter displays; changes made by callers show after the
     * adapter is notified.
     */
    public LinkedList<MemberSale> getLists()
    {
        return lists;
    }

    public int getLocation()
    {
        return location;
    }

    public void setLocation(int location)
    {
        this.location = location;
    }

    public YoufangkeListAdapter getAdapter()
    {
        return adapter;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed and routed through backMode, like the on-screen back button.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            backMode();
            flag = true;
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * @method: search
     * @Description: 搜索
     */

    public void search(View view)
    {

        // Current filters go to the search screen so it can show them; the reply arrives in
        // onActivityResult.
        Intent intent = new Intent(this, CommonSearchActivity.class);
        intent.putExtra("searchType", CommonSearchActivity.SEARCH_TYPE_COOPERATION);
        intent.putExtra("maxPrice", maxPrice);
        intent.putExtra("minPrice", minPrice);
        intent.putExtra("maxSquare", maxSquare);
        intent.putExtra("minSquare", minSquare);
        intent.putExtra("huxing", huxing);
        intent.putExtra("district", district);
        intent.putExtra("hotArea", hotArea);
        startActivityForResult(intent, CommonSearchActivity.REQUEST_SEARCH_COOPERATION_FLAG);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The branch is chosen by resultCode only; requestCode is not checked.
        switch (resultCode)
        {
            case CommonSearchActivity.RESULT_SEARCH_COOPERATION_FLAG:
                keyword = data.getStringExtra("keyword");
                // A missing extra defaults to 0, which getData treats as no bound; missing
                // district or hotArea give null, which drops that filter.
                minPrice = data.getIntExtra("minPirce", 0);
                maxPrice = data.getIntExtra("maxPrice", 0);
                minSquare = data.getIntExtra("minSquare", 0);
                maxSquare = data.getIntExtra("maxSquare", 0);
                huxing = data.getIntExtra("huxing", 0);
                district = data.getStringExtra("district");
                hotArea = data.getStringExtra("hotArea");
                // Shows or hides the keyword bar, then reloads from page 1 with the new filters.
                refreshData();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @method: refreshData
     * @Description: 刷新数据
     */
    public void refreshData()
    {
        // Same keyword bar logic as initView, run again because the keyword may have changed since
        // creation.
        if (StringUtils.isEmpty(keyword))
        {
            keywordLl.setVisibility(View.GONE);
        }
        else
        {
            keywordLl.setVisibility(View.VISIBLE);
            keywordTv.setText(keyword);
        }
        getData();
    }

    @Override
    protected void onDestroy()
    {
        // Cancels the adapter's running tasks before dropping it, so they cannot work on a
        // destroyed screen.
        if (adapter != null)
        {
            adapter.cancelTask();
        }
        adapter = null;
        if (activity == this)
        {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        // Pairs with addActivity in onCreate, taking this screen out of the application's activity
        // registry when it finishes.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

}
