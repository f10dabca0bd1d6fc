/*
 * Shows a paged, pull-to-refresh list of projects filtered by city, district, hot area and a yetai
 * category, with loading and error views around it. On activity creation it reads the app city,
 * binds views, fills three spinners from a read-only SQLite file and a string array, starts the
 * first search and then attaches listeners. Each spinner choice, pull or refresh tap sets the
 * filter fields or pullDirection and calls getData, which runs ProjectEngineImpl.search on a
 * background task and then fills listItems and switches views. The district listener reuses the
 * open db to reload hot areas, and the static adapter and instance outlive any one fragment.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.gardalio.server.model.Project;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailNewActivity;
import cn.gardalio.yofangmobile.adapter.ProjectElectronicAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.engine.ProjectEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProjectTabFragment208 extends BaseTabFragment implements View.OnClickListener {

    private TextView freshListTv;//刷新项目列表

    /**
     * These are compared with the toString of the list's current PullToRefreshBase.Mode in
     * onRefresh, so they must equal the mode constant names.
     */
    public static final String PULL_FROM_START = "PULL_FROM_START";
    public static final String PULL_FROM_END = "PULL_FROM_END";

    /**
     * One engine is shared by every search: getData reads its error code, message and project list
     * back in onPostExecute, so it holds the results of the most recent search call.
     */
    private ProjectEngineImpl project = new ProjectEngineImpl();

    /**
     * Backs the project adapter; it is cleared for a first-page load and grown at the end for
     * load-more, and item clicks index into it.
     */
    private LinkedList<Project> listItems = new LinkedList<>();
    /**
     * Position 0 of the district and hot-area lists is always the "all" entry added in setSpinner
     * or the district listener, so a spinner position maps straight to an index here.
     */
    private List<String> districtListItems = new ArrayList<>();
    private List<String> hotAreaListItems = new ArrayList<>();
    private List<String> yetaiListItems = new ArrayList<>();

    private Spinner spinnerDistrict;
    private Spinner spinnerHotArea;
    private Spinner spinnerYetai;

    private PullToRefreshListView listV;

    private LinearLayout error_tip;
    private TextView error_tip_word;

    private static ProjectElectronicAdapter adapter;

    private LinearLayout yf_loading;
    private ImageView loading_img;

    private Handler handler = new Handler();

    // 分页处理
    private int pageNo = 1;

    /**
     * Sent as a string with every request, so each page asks for up to 10 projects.
     */
    private final String perPageCount = "10"; // 每页查询10条记录

    /**
     * Rebuilt from the fields on each background run; a null district, hotArea or yetai is put as
     * a null value and means no restriction on that filter.
     */
    private Map<String, String> requestDataMap = new HashMap<String, String>();

    /**
     * Current filters; null means unrestricted, and city is set from the app setting rather than
     * from a spinner.
     */
    private String city = null;
    private String district = null;
    private String hotArea = null;
    private String yetai = null;

    /**
     * Each flag absorbs one position-0 selection from its spinner, such as the one that follows
     * setAdapter, so filling a spinner does not start an extra search; freshFragment and the
     * district listener set them back to true.
     */
    private boolean isAutoSelect = true;
    private boolean isAutoSelectHotArea = true;
    private boolean isAutoSelectYetai = true;

    private ArrayAdapter<String> adapterDistrict;
    private ArrayAdapter<String> adapterHotArea;
    private ArrayAdapter<String> adapterYetai;
    /**
     * Opened in setSpinner and left open because the district listener queries it later; it is
     * closed before reopening and in onDestroy.
     */
    private SQLiteDatabase db;
    /**
     * Null for a normal load that shows the full-screen loader, otherwise the name of the pull
     * mode; onPostExecute sets it back to null.
     */
    private String pullDirection = null;
    /**
     * Read once when the fragment object is created, not on each request.
     */
    private final String userId = MainApplication.getInstance().getUserName();

    private String keyword = "";

    /**
     * Set in onActivityCreated so other code can reach the live fragment, for example to call
     * freshFragment.
     */
    public static ProjectTabFragment208 instance = null;

    public ProjectTabFragment208() {
    }

    public ProjectTabFragment208(int index, Activity activity) {
        super(index, activity);
    }

    public ProjectTabFragment208(int index, Activity activity, Handler handler) {
        super(index, activity, handler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; views are looked up later from getView in onActivityCreated.
        View contextView = inflater.inflate(R.layout.yf_project_tab_fragment,
                container, false);
        return contextView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;

        // Order matters: city must be set before setSpinner queries districts by it, and initView
        // must run before setSpinner and getData touch the views.
        getLoginCity();
        initView(getView());
        setSpinner();
        getData();
        setListener();

    }

    /**
     * Reloads for a possibly changed city; the null checks skip the work if initView has not run
     * yet, and the flags are reset so the new adapters' initial position-0 selections do not each
     * start a search.
     */
    public void freshFragment() {
        getLoginCity();
        if (this.spinnerDistrict != null && this.spinnerHotArea != null && this.spinnerYetai != null) {
            isAutoSelect = true;
            isAutoSelectHotArea = true;
            isAutoSelectYetai = true;

            setSpinner();
            getData();
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void getLoginCity() {
        // The city name feeds both the district query in setSpinner and the "city" request
        // parameter.
        city = CommonUtils.appCity(activity);
    }

    /**
     * 初始化布局
     *
     * @param rootView 跟布局
     */
    private void initView(View rootView) {
        listV = (PullToRefreshListView) rootView.findViewById(R.id.dianshang_listV);
        spinnerDistrict = (Spinner) rootView.findViewById(R.id.yf_project_dianshang_spinner_district);
        spinnerHotArea = (Spinner) rootView.findViewById(R.id.yf_project_dianshang_spinner_hotArea);
        spinnerYetai = (Spinner) rootView.findViewById(R.id.yf_project_dianshang_spinner_yetai);
        error_tip = (LinearLayout) rootView.findViewById(R.id.error_tip);
        error_tip_word = (TextView) rootView.findViewById(R.id.error_tip_word);

        yf_loading = (LinearLayout) rootView.findViewById(R.id.yf_loading);
        loading_img = (ImageView) rootView.findViewById(R.id.loading_img);

        freshListTv = (TextView) rootView.findViewById(R.id.yf_freshlist_tv);

    }

    /**
     * 填充Spinner 选择条件
     *
     * @return void
     */
    private void setSpinner() {
        // Clearing first keeps repeated calls from freshFragment from duplicating entries in the
        // shared lists.
        districtListItems.clear();
        hotAreaListItems.clear();
        yetaiListItems.clear();
        if (db != null) {
            db.close();
        }
        // Any previous handle was closed above, so only one connection to the file under the app's
        // files directory stays open.
        db = SQLiteDatabase.openDatabase(activity.getFilesDir() + "/sqlite-init.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // The id found for the city name selects its districts; if the query returns no districts,
        // the spinner holds only the "all districts" entry.
        int cityId = CityHotareaDao.queryCityIdByCityName(db, this.city);
        //加入区域 -- 全部城区
        districtListItems.add("全部城区");

        List<String> districtList = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
        if (districtList.size() != 0) {
            for (String district : districtList) {
                districtListItems.add(district);
            }
        }

        adapterDistrict = new ArrayAdapter<String>(activity,
                R.layout.yf_myspinner_item, districtListItems);
        adapterDistrict.setDropDownViewResource(R.layout.alertdialog_sel_item);
        spinnerDistrict.setAdapter(adapterDistrict);
        //加入热点板块
        hotAreaListItems.add("全部热点");

        // The hot-area spinner starts with only its "all" entry; real hot areas are loaded when a
        // district is chosen.
        adapterHotArea = new ArrayAdapter<String>(activity,
                R.layout.yf_myspinner_item, hotAreaListItems);
        adapterHotArea.setDropDownViewResource(R.layout.alertdialog_sel_item);
        spinnerHotArea.setAdapter(adapterHotArea);
        adapterDistrict.notifyDataSetChanged();

        // 加入业态分布
        String[] itemYetai = getResources().getStringArray(
                R.array.spinner_yetai);
        for (int i = 0; i < itemYetai.length; i++) {
            yetaiListItems.add(itemYetai[i]);
        }

        adapterYetai = new ArrayAdapter<String>(activity,
                R.layout.yf_myspinner_item, yetaiListItems);
        adapterYetai.setDropDownViewResource(R.layout.alertdialog_sel_item);
        spinnerYetai.setAdapter(adapterYetai);

        // The adapter notifications are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterDistrict.notifyDataSetChanged();
                adapterHotArea.notifyDataSetChanged();
                adapterYetai.notifyDataSetChanged();
            }
        });
    }

    public void getData() {
        // Anything except load-more starts again from page 1 with an empty list; for example a
        // pull from the top resets pageNo to 1 and clears the rows before page 1 is fetched.
        if (!PULL_FROM_END.equals(pullDirection)) {
            pageNo = 1;
            listItems.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Only a non-pull load hides the list behind the spinner animation; a pull keeps the list
        // and its own refresh indicator visible.
        if (pullDirection == null) {
            showLoadingView();
        } else {
            closeLoadingView();
        }

        new MyHttpTask<Object>(activity) {

            @Override
            protected Object doInBackground(Object... params) {
                // Runs on the background thread, so the request uses the field values as they are
                // when it runs, not when getData was called.
                requestDataMap.clear();
                requestDataMap.put("userId", userId);
                requestDataMap.put("city", city);
                requestDataMap.put("district", district);
                requestDataMap.put("hotArea", hotArea);
                requestDataMap.put("yetai", yetai);
                requestDataMap.put("pageNo", Integer.toString(pageNo));
                requestDataMap.put("perPageCount", perPageCount);
                requestDataMap.put("keyword", keyword);
                project.search(requestDataMap, activity);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // A nonzero error code replaces the list with the error view, using "无网络" when the
                // engine gives no message.
                if (project.getErrorCode() != 0) {
                    showErrorView(project.getErrorMessage() == null ? "无网络" : project.getErrorMessage());
                } else {
                    closeLoadingView();
                    // An empty page only shows the error view for a normal load; pulls keep the
                    // current rows and show a toast chosen by direction.
                    if (project.getProjects() == null || project.getProjects().size() == 0) {
                        if (pullDirection == null) {
                            listItems.clear();
                            showErrorView("未查询到相关项目信息");
                        } else if (PULL_FROM_START.equals(pullDirection)) {
                            PromptManager.showToast(activity, "没有最新的项目信息了");
                        } else if (PULL_FROM_END.equals(pullDirection)) {
                            PromptManager.showToast(activity, "没有更多项目信息了");
                        }
                    } else {
                        // Both branches add the new rows after the existing ones; for a load-more
                        // on page 2 with 10 rows already shown, 10 more make 20 and pageNo moves
                        // to 3.
                        if (PULL_FROM_END.equals(pullDirection)) {

                            for (Project pro : project.getProjects()) {
                                listItems.addLast(pro);
                            }

                        } else {
                            listItems.addAll(project.getProjects());
                        }
                        // pageNo always names the next page to request, so it only advances after
                        // a non-empty successful page.
                        pageNo++;
                        // 如果adapter为null
                        if (adapter == null || listV.getRefreshableView().getAdapter() == null) {
                            // adapter is static and outlives this fragment; it is built over this
                            // instance's listItems when it is null or this list view has none,
                            // after which rows are added to listItems and the adapter is only
                            // notified.
                            adapter = new ProjectElectronicAdapter(
                                    activity, listItems, handler);
                            listV.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Clearing the direction and ending the refresh run for errors and empty results
                // too, so the pull indicator never stays stuck.
                pullDirection = null;
                listV.onRefreshComplete();
            }
        }.executeProxy();
    }

    private void setListener() {
        // 区域选择监听 并动态更新热点版块
        spinnerDistrict
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Position 0 means all districts; any other position is a district name
                        // from districtListItems.
                        switch (position) {
                            case 0:// 第一个位置全部城区
                                // Swallows the initial position-0 selection so filling the spinner
                                // does not trigger a search.
                                if (isAutoSelect) {
                                    isAutoSelect = false;
                                    break;
                                } else {
                                    // Dropping the district also drops any hot area and shrinks
                                    // the hot-area list back to its single "all" entry before
                                    // reloading.
                                    district = null;
                                    isAutoSelectHotArea = true;
                                    hotAreaListItems.clear();
                                    hotAreaListItems.add("全部热点");

                                    spinnerHotArea
                                            .setAdapter(adapterHotArea);
                                    adapterHotArea.notifyDataSetChanged();
                                    district = null;
                                    hotArea = null;
                                    getData();
                                    break;
                                }
                            default:
                                // Set first so the hot-area spinner's reset to position 0 after
                                // setAdapter below does not start a second search.
                                isAutoSelectHotArea = true;
                                district = districtListItems.get(position);
                                // The district name is turned into an id through the open db, then
                                // that id yields the hot areas; for example choosing position 2
                                // sets district to districtListItems.get(2).
                                int districtId = CityHotareaDao
                                        .queryDistrictIdByDistrictName(db,
                                                district);
                                List<String> hotAreaList = CityHotareaDao
                                        .queryAllhotAreaByDistrictId(db,
                                                districtId);

                                hotAreaListItems.clear();
                                hotAreaListItems.add("全部热点");
                                for (String hotArea : hotAreaList) {
                                    hotAreaListItems.add(hotArea);
                                }

                                // Setting the adapter again puts the hot-area spinner back at
                                // position 0 and clears any hot-area filter.
                                spinnerHotArea.setAdapter(adapterHotArea);
                                adapterHotArea.notifyDataSetChanged();
                                hotArea = null;
                                getData();
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // 热点板块选择框监听
        spinnerHotArea
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        switch (position) {
                            case 0:// 第一个位置全部热点
                                // The first position-0 selection is ignored; a later one means the
                                // user chose "all hot areas".
                                if (isAutoSelectHotArea) {
                                    isAutoSelectHotArea = false;
                                    break;
                                }
                                hotArea = null;// 去掉热点板块限制
                                getData();
                                break;
                            default:
                                // The position is used directly as an index because the list and
                                // spinner share the "all" entry at 0.
                                hotArea = hotAreaListItems.get(position);
                                getData();
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // 业态分布选择监听
        spinnerYetai.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                switch (position) {
                    case 0:
                        // The first position-0 selection is ignored; a later one removes the yetai
                        // filter.
                        if (isAutoSelectYetai) {
                            isAutoSelectYetai = false;
                            break;
                        }
                        yetai = null;// 去掉业态限制
                        getData();
                        break;
                    default:
                        // Takes the selected yetai entry as the filter.
                        yetai = yetaiListItems.get(position);
                        getData();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 项目列表点击监听
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = new Intent(activity,
                        ProjectElectronicDetailNewActivity.class);
                // position - 1 skips the row the pull-to-refresh list places before the data rows.
                intent.putExtra("projectId",
                        listItems.get(position - 1).getId());
                startActivity(intent);
            }

        });

        listV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The mode name becomes pullDirection, which getData compares with PULL_FROM_START
                // and PULL_FROM_END to choose reset or append.
                PullToRefreshBase.Mode refreshingDirection = listV.getCurrentMode();
                pullDirection = refreshingDirection.toString();
                getData();
            }

        });

        freshListTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pullDirection is normally null here after the last load finished, so a tap
                // reloads page 1 with the full-screen loader.
                getData();
            }
        });

    }

    /**
     * 显示加载界面
     *
     * @return void
     */
    public void showLoadingView() {
        // Hides the list and error tip so only the spinning loader is visible.
        error_tip.setVisibility(View.GONE);
        listV.setVisibility(View.GONE);
        yf_loading.setVisibility(View.VISIBLE);
        // The rotation uses a linear interpolator so the loading image spins at a constant speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_center);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            loading_img.startAnimation(operatingAnim);
        }
    }

    /**
     * 关闭加载界面
     *
     * @return void
     */
    public void closeLoadingView() {
        // Stopping the animation before hiding the loader avoids a running animation on a hidden
        // view.
        loading_img.clearAnimation();
        yf_loading.setVisibility(View.GONE);
        listV.setVisibility(View.VISIBLE);
        error_tip.setVisibility(View.GONE);
    }

    /**
     * 显示异常界面
     *
     * @param errorWold 错误提示消息
     * @return void
     */
    public void showErrorView(String errorWold) {
        // Shows only the error tip with the given message, hiding both list and loader.
        loading_img.clearAnimation();
        error_tip.setVisibility(View.VISIBLE);
        error_tip_word.setText(errorWold);
        listV.setVisibility(View.GONE);
        yf_loading.setVisibility(View.GONE);
    }

    /**
     * 清除ProjectAdapter
     */
    public static void cleanProjectElectronicAdapter() {
        // With the static adapter null, the next non-empty load builds a new adapter over the
        // current list.
        adapter = null;
    }

    @Override
    public void onDestroy() {
        // The static adapter is asked to cancel its task and the db handle is closed before the
        // base class destroy runs.
        if (adapter != null) {
            adapter.cancelTask();
        }
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }
}
