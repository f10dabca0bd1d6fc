/*
 * Hosts four listing fragments in one container and swaps between them from four bottom-bar
 * buttons, keeping exactly one button selected and the title matched to the shown fragment. The
 * currentTab field holds the index of the shown fragment. search() reads it to choose which
 * fragment's filters to send to CommonSearchActivity. onActivityResult writes the returned filters
 * back into the fragment named by the result code, then either refreshes that fragment in place or
 * switches to it. initView must run before setListener and switchFragment, because both use the
 * views and fragments it creates.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.fragment.BaseTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.ChuzuTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.OfficeTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.ShopTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.UsersaleTabFragment;
import cn.gardalio.yofangmobile.application.MainApplication;

/**
 * Tells lint the class targets API 19. It adds no runtime check on older devices.
 */
@TargetApi(19)
public class ProjectWebHouseActivity extends FragmentActivity implements View.OnClickListener
{

    protected static final String TAG = "ProjectNewHouseActivity";
    private TextView titleTv;
    private ImageView settingIv;
    private RelativeLayout tabUsersaleBtn;
    private RelativeLayout tabChuzuBtn;
    private RelativeLayout tabShopBtn;
    private RelativeLayout tabOfficeBtn;
    /**
     * Each fragment is created once in initView with a fixed index from 0 to 3 and then reused on
     * every switch. Filter values set through its setters therefore stay on the same object across
     * tab changes.
     */
    private UsersaleTabFragment userSaleTab;
    private ChuzuTabFragment chuzuTab;
    private ShopTabFragment shopTab;
    private OfficeTabFragment officeTab;

    // 当前显示的页
    private int currentTab;
    /**
     * Static handle to the live activity, set in onCreate. onDestroy clears it only if it still
     * points to the instance being destroyed, so a newer activity's handle survives an older one's
     * teardown.
     */
    public static ProjectWebHouseActivity instance;

    private Handler handler = new Handler() {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_project_webhouse_activity);
        // Registers with the application-wide list. The finish() override below removes it again.
        MainApplication.getInstance().addActivity(this);
        instance = this;
        initData();
        initView();
        setListener();
        // currentTab still holds its default 0 here, which equals userSaleTab's index, so
        // updateCurrentTab(userSaleTab) would see no change and skip the commit. switchFragment is
        // called directly to force the first transaction.
        switchFragment(userSaleTab);
        // Set after the switch, because switchFragment never updates currentTab itself.
        currentTab = userSaleTab.getIndex();
        clearBottom();
        tabUsersaleBtn.setSelected(true);
    }

    private void initData()
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * All five views share this activity's onClick, which dispatches on the view id.
     */
    private void setListener()
    {
        settingIv.setOnClickListener(this);
        tabUsersaleBtn.setOnClickListener(this);
        tabChuzuBtn.setOnClickListener(this);
        tabShopBtn.setOnClickListener(this);
        tabOfficeBtn.setOnClickListener(this);
    }

    /**
     * Views must be looked up after setContentView in onCreate, or findViewById returns null. Each
     * fragment receives its tab index and this activity. The indices 0 to 3 are what
     * switchFragment uses to pick the title and what search() compares with currentTab.
     */
    private void initView()
    {
        titleTv = (TextView)findViewById(R.id.yf_title_tv);
        settingIv = (ImageView)findViewById(R.id.yf_webhouse_setting_img);
        tabUsersaleBtn = (RelativeLayout)findViewById(R.id.yf_navigation_usersale_rl);
        tabChuzuBtn = (RelativeLayout)findViewById(R.id.yf_navigation_chuzu_rl);
        tabShopBtn = (RelativeLayout)findViewById(R.id.yf_navigation_shop_rl);
        tabOfficeBtn = (RelativeLayout)findViewById(R.id.yf_navigation_office_rl);
        userSaleTab = new UsersaleTabFragment(0, ProjectWebHouseActivity.this);
        chuzuTab = new ChuzuTabFragment(1, ProjectWebHouseActivity.this);
        shopTab = new ShopTabFragment(2, ProjectWebHouseActivity.this);
        officeTab = new OfficeTabFragment(3, ProjectWebHouseActivity.this);
    }

    /**
     * Build.VERSION.SDK is the API level as a string. It is parsed here, and 0 is returned if it
     * is not a valid integer.
     */
    public static int getAndroidSDKVersion()
    {
        int version = 0;
        try
        {
            version = Integer.valueOf(Build.VERSION.SDK);
        }
        catch (NumberFormatException e)
        {}
        return version;
    }

    /**
     * Deselects every tab button. Each caller then selects exactly one, so the bar never shows two
     * tabs at once.
     */
    private void clearBottom()
    {
        tabUsersaleBtn.setSelected(false);
        tabChuzuBtn.setSelected(false);
        tabShopBtn.setSelected(false);
        tabOfficeBtn.setSelected(false);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.yf_webhouse_setting_img:
                // Opens the settings screen as a plain start; no result is expected back.
                Intent intent = new Intent(ProjectWebHouseActivity.this, ProjectSubscriptionSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.yf_navigation_usersale_rl:
                // Tapping the tab already shown makes updateCurrentTab a no-op. The bar is still
                // cleared and reselected, which leaves it unchanged.
                updateCurrentTab(userSaleTab);
                clearBottom();
                tabUsersaleBtn.setSelected(true);
                break;
            case R.id.yf_navigation_chuzu_rl:
                updateCurrentTab(chuzuTab);
                clearBottom();
                tabChuzuBtn.setSelected(true);
                break;
            case R.id.yf_navigation_shop_rl:
                updateCurrentTab(shopTab);
                clearBottom();
                tabShopBtn.setSelected(true);
                break;
            case R.id.yf_navigation_office_rl:
                updateCurrentTab(officeTab);
                clearBottom();
                tabOfficeBtn.setSelected(true);
                break;
            default:
                break;
        }

    }

    /**
     * Has the public void(View) signature a layout onClick attribute needs. It sends the shown
     * tab's current filters so the search screen opens pre-filled, and uses a per-tab request
     * code. If currentTab matches no tab, nothing is started, but the transition override below
     * still runs.
     */
    public void search(View view)
    {
        Intent intent = new Intent(ProjectWebHouseActivity.this, CommonSearchActivity.class);
        if (currentTab == userSaleTab.getIndex())
        {
            intent.putExtra("searchType", CommonSearchActivity.SEARCH_TYPE_USERSALE);
            intent.putExtra("maxPrice", userSaleTab.getMaxPrice());
            intent.putExtra("minPrice", userSaleTab.getMinPrice());
            intent.putExtra("maxSquare", userSaleTab.getMaxSquare());
            intent.putExtra("minSquare", userSaleTab.getMinSquare());
            intent.putExtra("huxing", userSaleTab.getHuxing());
            intent.putExtra("district", userSaleTab.getDistrict());
            intent.putExtra("hotArea", userSaleTab.getHotArea());
            startActivityForResult(intent, CommonSearchActivity.REQUEST_SEARCH_USERSALE_FLAG);
        }
        else if (currentTab == chuzuTab.getIndex())
        {
            // The rent tab sends its price pair under the "1" keys rather than the plain ones used
            // by the sale tab.
            intent.putExtra("searchType", CommonSearchActivity.SEARCH_TYPE_CHUZU);
            intent.putExtra("maxPrice1", chuzuTab.getMaxPrice());
            intent.putExtra("minPrice1", chuzuTab.getMinPrice());
            intent.putExtra("maxSquare", chuzuTab.getMaxSquare());
            intent.putExtra("minSquare", chuzuTab.getMinSquare());
            intent.putExtra("huxing", chuzuTab.getHuxing());
            intent.putExtra("district", chuzuTab.getDistrict());
            intent.putExtra("hotArea", chuzuTab.getHotArea());
            startActivityForResult(intent, CommonSearchActivity.REQUEST_SEARCH_CHUZU_FLAG);
        }
        else if (currentTab == shopTab.getIndex())
        {
            // Shop and office send two price pairs, plain and "1" keys, plus a sale string. They
            // are the only tabs that do.
            intent.putExtra("searchType", CommonSearchActivity.SEARCH_TYPE_SHOP);
            intent.putExtra("maxPrice", shopTab.getMaxPrice());
            intent.putExtra("minPrice", shopTab.getMinPrice());
            intent.putExtra("maxPrice1", shopTab.getMaxPrice1());
            intent.putExtra("minPrice1", shopTab.getMinPrice1());
            intent.putExtra("sale", shopTab.getSale());
            intent.putExtra("maxSquare", shopTab.getMaxSquare());
            intent.putExtra("minSquare", shopTab.getMinSquare());
            intent.putExtra("huxing", shopTab.getHuxing());
            intent.putExtra("district", shopTab.getDistrict());
            intent.putExtra("hotArea", shopTab.getHotArea());
            startActivityForResult(intent, CommonSearchActivity.REQUEST_SEARCH_SHOP_FLAG);
        }
        else if (currentTab == officeTab.getIndex())
        {
            intent.putExtra("searchType", CommonSearchActivity.SEARCH_TYPE_OFFICE);
            intent.putExtra("maxPrice", officeTab.getMaxPrice());
            intent.putExtra("minPrice", officeTab.getMinPrice());
            intent.putExtra("maxPrice1", officeTab.getMaxPrice1());
            intent.putExtra("minPrice1", officeTab.getMinPrice1());
            intent.putExtra("sale", officeTab.getSale());
            intent.putExtra("maxSquare", officeTab.getMaxSquare());
            intent.putExtra("minSquare", officeTab.getMinSquare());
            intent.putExtra("huxing", officeTab.getHuxing());
            intent.putExtra("district", officeTab.getDistrict());
            intent.putExtra("hotArea", officeTab.getHotArea());
            startActivityForResult(intent, CommonSearchActivity.REQUEST_SEARCH_OFFICE_FLAG);
        }
        // Replaces the default transition with the search screen sliding up from the bottom while
        // this screen stays still.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Branches on resultCode, not requestCode. The search screen's result flag alone decides
        // which fragment gets the filters, whichever tab started the search. Missing int extras
        // become 0 and missing strings become null.
        switch (resultCode)
        {
            case CommonSearchActivity.RESULT_SEARCH_USERSALE_FLAG:
                String keyword = data.getStringExtra("keyword");
                int minPrice = data.getIntExtra("minPirce", 0);
                int maxPrice = data.getIntExtra("maxPrice", 0);
                int minSquare = data.getIntExtra("minSquare", 0);
                int maxSquare = data.getIntExtra("maxSquare", 0);
                int huxing = data.getIntExtra("huxing", 0);
                String district = data.getStringExtra("district");
                String hotArea = data.getStringExtra("hotArea");
                userSaleTab.setKeyword(keyword);
                userSaleTab.setMinPrice(minPrice);
                userSaleTab.setMaxPrice(maxPrice);
                userSaleTab.setMinSquare(minSquare);
                userSaleTab.setMaxSquare(maxSquare);
                userSaleTab.setHuxing(huxing);
                userSaleTab.setDistrict(district);
                userSaleTab.setHotArea(hotArea);
                // If the target tab is already shown, it reloads with the new filters. Otherwise
                // the filters are stored first and the tab is switched in. For example, searching
                // from the rent tab (index 1) and getting back the sale flag stores the filters on
                // userSaleTab; 1 differs from 0, so currentTab becomes 0, the sale fragment
                // replaces the rent one and its button is selected. refreshData is only called on
                // the in-place path.
                if (currentTab == userSaleTab.getIndex())
                {
                    userSaleTab.refreshData();
                }
                else
                {
                    currentTab = userSaleTab.getIndex();
                    switchFragment(userSaleTab);
                    clearBottom();
                    tabUsersaleBtn.setSelected(true);
                }
                break;
            case CommonSearchActivity.RESULT_SEARCH_CHUZU_FLAG:
                String keyword1 = data.getStringExtra("keyword");
                // The rent price pair comes back under the "1" keys but goes into the fragment's
                // plain price setters. This mirrors search(), which read it from getMaxPrice and
                // getMinPrice.
                int minPrice1 = data.getIntExtra("minPirce1", 0);
                int maxPrice1 = data.getIntExtra("maxPrice1", 0);
                int minSquare1 = data.getIntExtra("minSquare", 0);
                int maxSquare1 = data.getIntExtra("maxSquare", 0);
                int huxing1 = data.getIntExtra("huxing", 0);
                String district1 = data.getStringExtra("district");
                String hotArea1 = data.getStringExtra("hotArea");
                chuzuTab.setKeyword(keyword1);
                chuzuTab.setMinPrice(minPrice1);
                chuzuTab.setMaxPrice(maxPrice1);
                chuzuTab.setMinSquare(minSquare1);
                chuzuTab.setMaxSquare(maxSquare1);
                chuzuTab.setHuxing(huxing1);
                chuzuTab.setDistrict(district1);
                chuzuTab.setHotArea(hotArea1);
                if (currentTab == chuzuTab.getIndex())
                {
                    chuzuTab.refreshData();
                }
                else
                {
                    currentTab = chuzuTab.getIndex();
                    switchFragment(chuzuTab);
                    clearBottom();
                    tabChuzuBtn.setSelected(true);
                }
                break;
            case CommonSearchActivity.RESULT_SEARCH_SHOP_FLAG:
                String keyword2 = data.getStringExtra("keyword");
                int minPrice2 = data.getIntExtra("minPirce", 0);
                int maxPrice2 = data.getIntExtra("maxPrice", 0);
                // The second price pair and the sale string go to the shop fragment's "1" setters
                // and setSale, matching the extra values search() sent for this tab.
                int minPrice3 = data.getIntExtra("minPirce1", 0);
                int maxPrice3 = data.getIntExtra("maxPrice1", 0);
                String sale2 = data.getStringExtra("sale");
                int minSquare2 = data.getIntExtra("minSquare", 0);
                int maxSquare2 = data.getIntExtra("maxSquare", 0);
                int huxing2 = data.getIntExtra("huxing", 0);
                String district2 = data.getStringExtra("district");
                String hotArea2 = data.getStringExtra("hotArea");
                shopTab.setKeyword(keyword2);
                shopTab.setMinPrice(minPrice2);
                shopTab.setMaxPrice(maxPrice2);
                shopTab.setMinSquare(minSquare2);
                shopTab.setMaxSquare(maxSquare2);
                shopTab.setHuxing(huxing2);
                shopTab.setDistrict(district2);
                shopTab.setHotArea(hotArea2);
                shopTab.setMinPrice1(minPrice3);
                shopTab.setMaxPrice1(maxPrice3);
                shopTab.setSale(sale2);
                if (currentTab == shopTab.getIndex())
                {
                    shopTab.refreshData();
                }
                else
                {
                    currentTab = shopTab.getIndex();
                    switchFragment(shopTab);
                    clearBottom();
                    tabShopBtn.setSelected(true);
                }
                break;
            case CommonSearchActivity.RESULT_SEARCH_OFFICE_FLAG:
                String keyword3 = data.getStringExtra("keyword");
                // Same key layout as the shop branch: two price pairs, sale, and the shared
                // square, layout, district and area fields.
                int minPrice4 = data.getIntExtra("minPirce", 0);
                int maxPrice4 = data.getIntExtra("maxPrice", 0);
                int minPrice5 = data.getIntExtra("minPirce1", 0);
                int maxPrice5 = data.getIntExtra("maxPrice1", 0);
                String sale3 = data.getStringExtra("sale");
                int minSquare3 = data.getIntExtra("minSquare", 0);
                int maxSquare3 = data.getIntExtra("maxSquare", 0);
                int huxing3 = data.getIntExtra("huxing", 0);
                String district3 = data.getStringExtra("district");
                String hotArea3 = data.getStringExtra("hotArea");
                officeTab.setKeyword(keyword3);
                officeTab.setMinPrice(minPrice4);
                officeTab.setMaxPrice(maxPrice4);
                officeTab.setMinSquare(minSquare3);
                officeTab.setMaxSquare(maxSquare3);
                officeTab.setHuxing(huxing3);
                officeTab.setDistrict(district3);
                officeTab.setHotArea(hotArea3);
                officeTab.setMinPrice1(minPrice5);
                officeTab.setMaxPrice1(maxPrice5);
                officeTab.setSale(sale3);
                if (currentTab == officeTab.getIndex())
                {
                    officeTab.refreshData();
                }
                else
                {
                    currentTab = officeTab.getIndex();
                    switchFragment(officeTab);
                    clearBottom();
                    tabOfficeBtn.setSelected(true);
                }
                break;
            default:
                break;
        }
        // Calls the superclass only after this activity has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新当前选中页
     */
    private void updateCurrentTab(BaseTabFragment tab)
    {
        // Does nothing when the tab is already current, so tapping it again does not replace the
        // fragment. Bar selection is left to the caller.
        if (currentTab != tab.getIndex())
        {
            currentTab = tab.getIndex();
            switchFragment(tab);
        }
    }

    /**
     * 切换界面
     */
    private void switchFragment(BaseTabFragment tab)
    {
        // replace removes whatever fragment is in the container and adds this one. commit
        // schedules the transaction rather than running it at once. Callers must set currentTab
        // themselves.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.yf_webhouse_fragment_container, tab);
        ft.commit();
        // Sets a fixed title for indices 0 to 3. Any other index leaves the previous title in
        // place.
        switch (tab.getIndex())
        {
            case 0:
                titleTv.setText("住宅出售");
                break;
            case 1:
                titleTv.setText("住宅出租");
                break;
            case 2:
                titleTv.setText("商铺");
                break;
            case 3:
                titleTv.setText("写字楼");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Calls a static cleanup on each fragment class's adapter so none outlives the screen,
        // whether or not that tab was ever shown.
        UsersaleTabFragment.cleanProjectUsersaleAdapter();
        ChuzuTabFragment.cleanProjectChuzuAdapter();
        ShopTabFragment.cleanProjectShopAdapter();
        OfficeTabFragment.cleanProjectOfficeAdapter();
        // Only clears the handle if no newer instance has replaced it since.
        if (instance == this)
        {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    /**
     * Public void(View) click target for the back control. It goes through the finish() override
     * below.
     */
    public void back(View view)
    {
        finish();
    }

    @Override
    public void finish()
    {
        // Removes this activity from the application list before the normal finish, pairing with
        // the addActivity call in onCreate.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }
}
