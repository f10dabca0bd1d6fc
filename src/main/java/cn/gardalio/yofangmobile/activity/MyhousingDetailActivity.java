/*
 * Shows the detail of one of the user's own sale listings, found by the memberSaleId extra, and
 * offers actions on it: refresh, list or delist, edit, publish to or withdraw from cooperation,
 * delete, follow-up notes, calling and chatting with the owner. onCreate binds the views, starts
 * getData and then wires the listeners; getData fetches the listing through OwnerhouseEngineImpl
 * on a MyHttpTask, fills every view and the image pager, and then chains getRemarkList for the
 * notes. Each action in the operation dialog runs its own task, and on success calls getData again
 * and sets refreshListFlag, which backMode turns into RESULT_TO_MODIFY_FLAG for the caller. State
 * shared between these tasks lives in fields: memberSale, ownhouse and dealStatus from the last
 * load, plus the own engine, requestDataMap and errorCode that several tasks overwrite. Child
 * screens report back through onActivityResult, which dispatches on the result code.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gardalio.server.model.Customer;
import cn.gardalio.server.model.MemberSale;
import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.server.model.Remark;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.ProprietorInfoDao;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.dialog.ErrorDialog.OnClickConfirmCallBack;
import cn.gardalio.yofangmobile.dialog.MyhousingOperationDialog;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.ChatToServerEngineImpl;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.task.BigPhotoLoader;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.Utility;
import cn.gardalio.yofangmobile.widget.ExpandListView;
import cn.gardalio.yofangmobile.widget.VerticalScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的房源
 */
public class MyhousingDetailActivity extends Activity {
    /**
     * Static handle to the most recently created instance, assigned in onCreate and returned by
     * getActivity.
     */
    public static MyhousingDetailActivity instance;

    /**
     * Outer scroll container; getRemarkList scrolls it back to the top after the notes are shown.
     */
    private VerticalScrollView detailSv;

    private TextView myhousingTitle;

    private TextView xiaoquTitleTv;
    private TextView statusTv;
    private TextView statusTv1;

    private TextView updateTimeTv;
    private TextView priceTv;
    private TextView unitpriceTv;
    private TextView squareTv;
    private TextView huxingTv;
    private TextView quyuTv;
    private TextView floorTv;

    private TextView useTv;
    private TextView fangxingTv;
    private TextView orientationTv;
    private TextView renovationTv;
    private TextView yearTv;
    private LinearLayout labelLl;
    private TextView labelTv;
    private TextView djtimeTv;

    private TextView titleTv;
    private TextView introductionTv;
    private TextView nameTv;
    private LinearLayout mobileLl;
    private TextView mobileTv;
    private ImageView mobileIv;

    private LinearLayout operationLl;
    private Button operationBtn;

    private LinearLayout acceptLl;
    private LinearLayout refuseLl;
    private LinearLayout contactLl;
    private LinearLayout appointLl;
    private LinearLayout jiaruLl;

    private LinearLayout fromYezhuLl;
    private LinearLayout fromJingjirenLl;
    private LinearLayout yihulveFlagLl;

    private LinearLayout error_tip;

    private TextView error_tip_word;

    private LinearLayout yf_loading;

    private ImageView loading_img;

    /**
     * Listing id taken from the memberSaleId extra; getData, refresh and delete send this value,
     * while the other actions send memberSale.get_id() from the loaded listing.
     */
    private String id;

    /**
     * Static table from day number to weekday name, filled once in the static block.
     */
    public static Map<Integer, String> weekList = new HashMap<Integer, String>();
    // 自定义布局弹出框
    private MyhousingOperationDialog dialog;

    /**
     * Engine shared by getData, refresh, list/delist and delete; each of those tasks replaces it
     * in doInBackground, so their onPostExecute reads whichever engine was assigned last.
     */
    private OwnerhouseEngineImpl own;

    /**
     * Loaded listing; null until a load succeeds, and the click handlers and dialog actions
     * dereference it, so they rely on getData having succeeded first.
     */
    private MemberSale memberSale;
    /**
     * Owner-house record returned with the listing, possibly null; null counts as dealable for
     * list/delist and cooperation, but chatting and joining need it present.
     */
    private OwnerHouse ownhouse;

    private SharedPreferences sp;

    /**
     * Request map shared across tasks; getData clears it before filling, while refresh,
     * list/delist and delete only put keys into it, so earlier keys stay in the map for those
     * requests.
     */
    private Map<String, String> requestDataMap = new HashMap<String, String>();

    /**
     * Result code copied from an engine in doInBackground; the owner-house tasks treat 1 as
     * success, while chatToYezhu treats 0 as success for the chat engine.
     */
    private int errorCode;

    private String errorMessage;

    /**
     * Deal state copied from ownhouse; 1 allows listing and cooperation, 2 blocks both with a
     * toast, and any other value makes those buttons do nothing. It keeps its previous value when
     * a load returns no ownhouse.
     */
    private int dealStatus;

    private boolean alreadyAddHouseFlag = false;

    /**
     * Whole-number price (in units of ten thousand, given the suffix and the multiply by 10000
     * below) and area, truncated from the listing's values.
     */
    private int price, square;
    /**
     * Tells backMode where this screen was opened from; may be null.
     */
    private String enterFlag;

    private String buildType;

    private int use;

    /**
     * Read from preferences with -1 when the key is absent.
     */
    private int authStatusFlag;

    /**
     * Created on the main thread with the activity; handed to the image loader and used to post
     * the scroll-to-top.
     */
    private Handler handler = new Handler();

    /**
     * Set after any change saved on the server; once true it stays true, and backMode then reports
     * RESULT_TO_MODIFY_FLAG so the opener can reload its list.
     */
    private boolean refreshListFlag = false;

    /**
     * Image entries of the listing; each page reads the bigUrl key of its map. Also exposed
     * through getImages and setImages.
     */
    private List<Map<String, String>> images;
    private ViewPager imagesVp;
    private TextView imgCurrentTv;
    private TextView imgTotalTv;

    /**
     * Replaced on each successful load that has images; onDestroy cancels its loader tasks.
     */
    private MyHousingImagesViewPagerAdapter mAdapter;

    private RemarkListAdapter remarkListAdapter;

    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on the result
     * codes, and only REQUEST_YEZHUMESSAGE_FLAG is checked as a request code.
     */
    public static final int REQUEST_TO_MODIFY_FLAG = 100;
    public static final int RESULT_TO_MODIFY_FLAG = 101;

    public static final int REQUEST_TO_PUBLISH_MEMBERSALE_FLAG = 300;
    public static final int RESULT_TO_PUBLISH_MEMBERSALE_FLAG = 301;
    public static final int REQUEST_ADD_MSG_FLAG = 400;
    public static final int RESULT_ADD_MSG_FLAG = 401;

    private ExpandListView remarkListLv;

    /**
     * One list instance for the whole activity; getRemarkList clears and refills it, and
     * RemarkListAdapter holds it by reference.
     */
    private List<Remark> remarkList = new ArrayList<Remark>();
    private ImageView followUpIv;

    /**
     * Result code expected from LoginActivity; together with REQUEST_YEZHUMESSAGE_FLAG it resumes
     * the owner chat after login.
     */
    protected static final int RESULT_LOGINACTIVITY_FLAG = 200;
    protected static final int REQUEST_YEZHUMESSAGE_FLAG = 201;

    private RelativeLayout imagesRl;

    /**
     * Returns the static instance, not necessarily this object when more than one instance has
     * been created.
     */
    public MyhousingDetailActivity getActivity() {
        return instance;
    }

    static {
        // Keys 0 and 7 both map to Sunday, so a day number counted either from Sunday as 0 or from
        // Monday as 1 up to 7 finds a name.
        weekList.put(1, "星期一");
        weekList.put(2, "星期二");
        weekList.put(3, "星期三");
        weekList.put(4, "星期四");
        weekList.put(5, "星期五");
        weekList.put(6, "星期六");
        weekList.put(0, "星期日");
        weekList.put(7, "星期日");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else so the static handle is available as soon as the activity
        // starts building.
        instance = this;

        setContentView(R.layout.yf_myhousing_detail_activity);
        // Registered with the application's activity list; finish removes it again.
        MainApplication.getInstance().addActivity(this);

        sp = getSharedPreferences("yf_userinfo_preferences", Context.MODE_PRIVATE);
        // -1 stands for no stored auth status.
        authStatusFlag = sp.getInt("authStatus", -1);

        enterFlag = getIntent().getStringExtra("enterFlag");

        id = getIntent().getStringExtra("memberSaleId");

        // initView must run first because getData and setListener both use the bound views;
        // getData only starts a task here, so the listeners are in place before its results
        // arrive.
        initView();

        getData();

        setListener();

    }

    /**
     * 初始化TextView
     * 
     */
    private void initView() {
        // The header view is shared by layout id, so the title text is set here.
        myhousingTitle = (TextView) findViewById(R.id.yf_project_ershoufang_detail_name);
        myhousingTitle.setText("我的房源详情");

        detailSv = (VerticalScrollView) findViewById(R.id.yf_myhousing_detail_sv);
        xiaoquTitleTv = (TextView) findViewById(R.id.yf_myhousing_xiaoqutitle_tv);
        statusTv = (TextView) findViewById(R.id.yf_myhousing_status_tv);
        statusTv1 = (TextView) findViewById(R.id.yf_myhousing_status_tv1);
        updateTimeTv = (TextView) findViewById(R.id.yf_myhousing_upodatetime_tv);
        priceTv = (TextView) findViewById(R.id.yf_myhousing_price_tv);
        unitpriceTv = (TextView) findViewById(R.id.yf_myhousing_unitprice_tv);
        squareTv = (TextView) findViewById(R.id.yf_myhousing_square_tv);
        huxingTv = (TextView) findViewById(R.id.yf_myhousing_huxing_tv);
        quyuTv = (TextView) findViewById(R.id.yf_myhousing_quyu_tv);
        floorTv = (TextView) findViewById(R.id.yf_myhousing_floor_tv);

        useTv = (TextView) findViewById(R.id.yf_myhousing_use_tv);
        fangxingTv = (TextView) findViewById(R.id.yf_myhousing_fangxing_tv);
        orientationTv = (TextView) findViewById(R.id.yf_myhousing_orientation_tv);
        renovationTv = (TextView) findViewById(R.id.yf_myhousing_renovation_tv);
        yearTv = (TextView) findViewById(R.id.yf_myhousing_year_tv);
        labelLl = (LinearLayout) findViewById(R.id.yf_myhousing_label_ll);
        labelTv = (TextView) findViewById(R.id.yf_myhousing_label_tv);
        djtimeTv = (TextView) findViewById(R.id.yf_myhousing_djtime_tv);

        titleTv = (TextView) findViewById(R.id.yf_myhousing_title_tv);
        introductionTv = (TextView) findViewById(R.id.yf_myhousing_introduction_tv);
        nameTv = (TextView) findViewById(R.id.yf_myhousing_name_tv);
        mobileLl = (LinearLayout) findViewById(R.id.yf_myhousing_mobile_ll);
        mobileTv = (TextView) findViewById(R.id.yf_myhousing_mobile_tv);
        mobileIv = (ImageView) findViewById(R.id.yf_myhousing_mobile_iv);

        operationLl = (LinearLayout) findViewById(R.id.yf_myhousing_operation_ll);
        operationBtn = (Button) findViewById(R.id.yf_myhousing_operation_btn);

        acceptLl = (LinearLayout) findViewById(R.id.yf_guesthouses_accept_ll);
        refuseLl = (LinearLayout) findViewById(R.id.yf_guesthouses_refuse_ll);
        contactLl = (LinearLayout) findViewById(R.id.yf_myhousing_contact);
        appointLl = (LinearLayout) findViewById(R.id.yf_myhousing_appoint);
        jiaruLl = (LinearLayout) findViewById(R.id.yf_myhousing_jiaru);

        error_tip = (LinearLayout) findViewById(R.id.error_tip);

        error_tip_word = (TextView) findViewById(R.id.error_tip_word);

        yf_loading = (LinearLayout) findViewById(R.id.yf_loading);

        loading_img = (ImageView) findViewById(R.id.loading_img);

        fromJingjirenLl = (LinearLayout) findViewById(R.id.yf_ershoufang_option_normal_ll);
        fromYezhuLl = (LinearLayout) findViewById(R.id.yf_ershoufang_option_normal2_ll);
        yihulveFlagLl = (LinearLayout) findViewById(R.id.yf_ershoufang_option_normal3_ll);

        imagesRl = (RelativeLayout) findViewById(R.id.yf_project_dianshang_images_rl);

        imagesVp = (ViewPager) findViewById(R.id.yf_project_dianshang_viewpage);
        imgCurrentTv = (TextView) findViewById(R.id.yf_project_dianshang_detail_img_current);
        imgTotalTv = (TextView) findViewById(R.id.yf_project_dianshang_detail_img_total);

        remarkListLv = (ExpandListView) findViewById(R.id.yf_membersale_remark_msg_lv);
        // Keeps the notes list from taking focus inside the scroll container.
        remarkListLv.setFocusable(false);

        followUpIv = (ImageView) findViewById(R.id.yf_myhousing_followup_iv);
    }

    /**
     * 获取二手房详情
     */
    private void getData() {

        // Hides any earlier error panel and starts the spinner until the task finishes.
        showLoadingView();

        new MyHttpTask<Object>(MyhousingDetailActivity.this) {
            // Unit price in yuan per square metre, computed in onPostExecute.
            private long unitprice;
            private int s;
            private int p;

            @Override
            protected Object doInBackground(Object... params) {
                // A fresh engine per load; doInBackground only makes the request, and
                // onPostExecute reads the error code and data back from own.
                own = new OwnerhouseEngineImpl();
                // This is the only request that clears the shared map, so keys left by earlier
                // actions are not sent with the load.
                requestDataMap.clear();
                requestDataMap.put("memberSaleId", id);
                requestDataMap.put("userId", MainApplication.getInstance().getUserName());
                requestDataMap.put("version", CommonUtils.getAppVersion(MyhousingDetailActivity.this));
                // Every request in this screen sends device "1" and the app version.
                requestDataMap.put("device", "1");
                own.requestMyInfo300(requestDataMap, MyhousingDetailActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Error code 1 means the request succeeded; any other code shows the engine's
                // message in the error panel instead of the detail.
                if (own.getErrorCode() == 1) {
                    if (own.getMemberSale() == null) {
                        // A successful reply without a listing is treated as not found and shows
                        // the error panel.
                        showErrorView("未查到相关数据");
                    } else {
                        // 关闭加载页面
                        closeLoadingView();
                        memberSale = own.getMemberSale();
                        ownhouse = own.getOwnerhouse();
                        if (ownhouse != null) {
                            // dealStatus is only refreshed when the reply carries an owner-house
                            // record.
                            dealStatus = ownhouse.getDealStatus();
                        }
                        // Blank names (null, empty or whitespace) show the no-data text; the same
                        // pattern is used for orientation, decoration, era, description and
                        // contact below.
                        xiaoquTitleTv.setText(StringUtils.isBlank(memberSale.getXiaoqu()) ? "暂无数据" : memberSale
                                .getXiaoqu());
                        updateTimeTv.setText(memberSale.getRefreshDate());

                        // 获取价格
                        price = (int) memberSale.getPrice();
                        priceTv.setText(price + "万");

                        // 获取面积
                        square = (int) memberSale.getSquare();
                        squareTv.setText(square + "㎡");

                        p = price * 10000;
                        s = square;
                        Long ls = new Long(square);
                        long lp = new Long(price);
                        // Unit price is price times 10000 divided by area with integer division,
                        // e.g. price 300 and area 89 give 3000000 / 89 = 33707. An area of 0 would
                        // divide by zero, so the total in yuan is shown instead, e.g. 3000000.
                        if (ls != 0) {
                            unitprice = lp * 10000 / ls;
                        } else {
                            unitprice = lp * 10000;
                        }
                        unitpriceTv.setText(unitprice + "元/㎡");

                        // 获取户型 格式:X室X厅X卫
                        huxingTv.setText(memberSale.getRooms() + "室" + memberSale.getLobby() + "厅" + memberSale.getToilet()
                                + "卫");
                        // Uses isEmpty rather than isBlank: the district alone when the community
                        // name is null or empty, otherwise district and community joined by a
                        // hyphen, e.g. A-B.
                        quyuTv.setText(StringUtils.isEmpty(memberSale.getXiaoqu()) ? memberSale.getDistrict() : memberSale
                                .getDistrict() + "-" + memberSale.getXiaoqu());

                        floorTv.setText(memberSale.getLouceng());

                        // INVISIBLE rather than GONE keeps the badge's space in the layout, so the
                        // row does not shift when the flag changes.
                        if (memberSale.isPublishCooperation()) {
                            statusTv.setVisibility(View.VISIBLE);
                        } else {
                            statusTv.setVisibility(View.INVISIBLE);
                        }

                        if (memberSale.isPublish()) {
                            statusTv1.setVisibility(View.VISIBLE);
                        } else {
                            statusTv1.setVisibility(View.INVISIBLE);
                        }
                        // 房源使用类型
                        use = memberSale.getHouseType();
                        switch (use) {
                        case 1:
                            useTv.setText("地下室");
                            break;
                        case 2:
                            useTv.setText("四合院");
                            break;
                        case 3:
                            useTv.setText("普通住宅");
                            break;
                        case 4:
                            useTv.setText("公寓");
                            break;
                        case 5:
                            useTv.setText("别墅");
                            break;
                        case 6:
                            useTv.setText("商铺");
                            break;
                        case 7:
                            useTv.setText("商住两用");
                            break;
                        case 8:
                            useTv.setText("其他");
                            break;
                        case 9:
                            useTv.setText("写字楼");
                            break;
                        case 10:
                            useTv.setText("厂房");
                            break;
                        case 11:
                            useTv.setText("车库");
                            break;

                        default:
                            useTv.setText("暂无数据");
                            break;
                        }

                        // 获取房型
                        buildType = memberSale.getBuildType();
                        // Only null shows the no-data text here; an empty string is shown as it
                        // is.
                        if (buildType != null) {
                            fangxingTv.setText(buildType);
                        } else {
                            fangxingTv.setText("暂无数据");
                        }

                        // 获取朝向
                        orientationTv.setText(StringUtils.isBlank(memberSale.getChaoxiang()) ? "暂无数据" : memberSale
                                .getChaoxiang());

                        // 获取装修
                        renovationTv.setText(StringUtils.isBlank(memberSale.getDecoration()) ? "暂无数据" : memberSale
                                .getDecoration());
                        // 获取年代
                        yearTv.setText(StringUtils.isBlank(memberSale.getEra()) ? "暂无数据" : memberSale.getEra() + "年");

                        // 获取标签
                        String tabStr = "";
                        // Tags are joined with the 、 separator and no trailing separator, e.g. [a,
                        // b, c] gives a、b、c; a single tag is shown alone, and a null or empty list
                        // hides the row and clears its text.
                        if (memberSale.getTags() != null && memberSale.getTags().size() != 0) {
                            if (memberSale.getTags().size() != 1) {
                                for (int i = 0; i < memberSale.getTags().size() - 1; i++) {
                                    tabStr += memberSale.getTags().get(i) + "、";
                                }
                                labelTv.setText(tabStr + memberSale.getTags().get(memberSale.getTags().size() - 1));
                            } else {
                                tabStr = memberSale.getTags().get(memberSale.getTags().size() - 1);
                                labelTv.setText(tabStr);
                            }
                            labelLl.setVisibility(View.VISIBLE);
                        } else {
                            labelLl.setVisibility(View.GONE);
                            labelTv.setText("");
                        }

                        // 获取创建时间
                        djtimeTv.setText(memberSale.getCreateDate());

                        // 标题
                        titleTv.setText(memberSale.getTitle());

                        // 描述
                        introductionTv.setText(StringUtils.isBlank(memberSale.getDescription()) ? "暂无数据" : memberSale
                                .getDescription());

                        // 姓名
                        nameTv.setText(StringUtils.isBlank(memberSale.getContact()) ? "暂无数据" : memberSale.getContact());

                        // 业主电话
                        if (memberSale.getMobile() == null) {
                            mobileTv.setText("暂无数据");
                            mobileIv.setVisibility(View.GONE);
                        } else {
                            mobileTv.setText(memberSale.getMobile());
                            mobileIv.setVisibility(View.VISIBLE);
                            mobileLl.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads memberSale at click time, so it dials the number of
                                    // the listing loaded most recently.
                                    CommonUtils.functionCallPhone(MyhousingDetailActivity.this, memberSale.getMobile());
                                }
                            });
                        }
                        // 是否显示业主来源信息
                        fromYezhuLl.setVisibility(View.GONE);
                        fromJingjirenLl.setVisibility(View.VISIBLE);

                        yihulveFlagLl.setVisibility(View.GONE);
                        jiaruLl.setVisibility(View.GONE);

                        // 轮播图
                        images = memberSale.getImages();

                        // With no images, the default picture is shown behind the pager and the
                        // counter reads 0/0. Any earlier adapter is removed in that case.
                        if (images == null || images.size() == 0) {
                            imagesVp.setAdapter(null);
                            imagesRl.setVisibility(View.VISIBLE);
                            imgTotalTv.setText("/0");
                            imgCurrentTv.setText("0");
                            // The default picture is set as the pager's own background, so it
                            // shows when no pages exist.
                            imagesVp.setBackgroundResource(R.drawable.yf_default_detail_img);
                        } else {
                            imagesRl.setVisibility(View.VISIBLE);
                            imgTotalTv.setText("/" + images.size());
                            imgCurrentTv.setText("1");

                            // A new adapter is built for each load, so the pager always reflects
                            // the latest image list.
                            mAdapter = new MyHousingImagesViewPagerAdapter(MyhousingDetailActivity.this, handler, images);

                            imagesVp.setAdapter(mAdapter);
                            // Starts on the first page, which matches the counter set to 1 above.
                            imagesVp.setCurrentItem(0);
                        }

                        // 备注
                        getRemarkList();
                    }

                } else {
                    showErrorView(own.getErrorMessage());
                }
                super.onPostExecute(result);
            }
        }.executeProxy();

    }

    /**
     * 获取备注信息列表
     */
    private void getRemarkList() {
        // The list is emptied before the request. On failure it stays empty and the old adapter is
        // kept, showing no rows.
        remarkList.clear();
        // Notifying right after clearing makes the list show no rows while the request is in
        // flight.
        if (remarkListAdapter != null) {
            remarkListAdapter.notifyDataSetChanged();
        }
        new MyHttpTask<Object>(MyhousingDetailActivity.this) {
            private OwnerhouseEngineImpl ownerhouseEngineImpl;

            @Override
            protected Object doInBackground(Object... arg0) {
                ownerhouseEngineImpl = new OwnerhouseEngineImpl();
                Map<String, String> requestDataMap = new HashMap<String, String>();
                requestDataMap.put("userObjectId", MainApplication.getInstance().getUserName());
                // The notes request identifies the listing by its loaded id and type "2", the same
                // pair that requestSaveRemark uses when adding a note.
                requestDataMap.put("objectId", memberSale.get_id());
                requestDataMap.put("type", "2");
                requestDataMap.put("version", CommonUtils.getAppVersion(MyhousingDetailActivity.this));
                requestDataMap.put("device", "1");
                ownerhouseEngineImpl.requestRemarkList(requestDataMap, MyhousingDetailActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (ownerhouseEngineImpl.getErrorCode() == 1) {
                    if (ownerhouseEngineImpl.getRemarkList() != null) {
                        // A null note list from a successful reply leaves the list empty, and the
                        // adapter below then shows no rows.
                        remarkList.addAll(ownerhouseEngineImpl.getRemarkList());
                    }
                    // A new adapter is created on every success, wrapping the same remarkList
                    // instance.
                    remarkListAdapter = new RemarkListAdapter(MyhousingDetailActivity.this, remarkList);
                    remarkListLv.setAdapter(remarkListAdapter);
                    Utility.setListViewHeightBasedOnChildren(remarkListLv);
                }

                // Posted whether or not the notes loaded; running it as a later message on the
                // main thread lets the new list be laid out before the scroll container jumps back
                // to the top.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        detailSv.fullScroll(ScrollView.FOCUS_UP);
                    }
                });

            }
        }.executeProxy();
    }

    private void setListener() {
        // Opens the cooperation screen only when the listing is published there; memberSale must
        // already be loaded.
        statusTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (memberSale.isPublishCooperation()) {
                    Intent intent = new Intent(MyhousingDetailActivity.this, CooperationActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Opens the second-hand listing screen only when the listing is published, telling it
        // through enterFlag that it came from here.
        statusTv1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (memberSale.isPublish()) {
                    Intent intent = new Intent(MyhousingDetailActivity.this, ProjectErShouFangActivity.class);
                    intent.putExtra("enterFlag", "MyhousingDetailActivity");
                    startActivity(intent);

                }
            }
        });

        imagesVp.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page positions start at 0 and the counter starts at 1, e.g. position 2 shows 3
                // next to a total such as /5.
                imgCurrentTv.setText(position + 1 + "");
            }

        });

        // The menu is built on each click, so it reflects the publish flags of the current
        // listing.
        operationBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 弹出操作菜单
                showOperationDialog();
            }
        });

        acceptLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 接受
            }
        });

        refuseLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 拒绝
            }
        });

        contactLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without a login the login screen opens for a result; onActivityResult resumes
                // chatToYezhu when it returns RESULT_LOGINACTIVITY_FLAG for
                // REQUEST_YEZHUMESSAGE_FLAG.
                if (GlobalParameters.IS_LOGIN) {
                    chatToYezhu();
                } else {
                    Intent intent = new Intent(MyhousingDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_YEZHUMESSAGE_FLAG);
                }
            }
        });

        appointLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyhousingDetailActivity.this, AppointmentYezhuActivity.class);
                // The appointment screen receives the listing id under the extra key id.
                intent.putExtra("id", memberSale.get_id());
                startActivity(intent);
            }
        });

        jiaruLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adds the owner house to the user's listings with ownhouse.get_id(), so ownhouse
                // must be loaded; on success the whole page reloads, and on failure a toast shows
                // the server message or a fixed fallback when that message is empty.
                PromptManager.showProgressDialog(MyhousingDetailActivity.this, "请稍后...");
                new MyHttpTask<Object>(MyhousingDetailActivity.this) {
                    private OwnerhouseEngineImpl ownerhouseEngineImpl;

                    @Override
                    protected Object doInBackground(Object... objs) {
                        ownerhouseEngineImpl = new OwnerhouseEngineImpl();
                        Map<String, String> requestDataMap = new HashMap<String, String>();
                        requestDataMap.put("userId", MainApplication.getInstance().getUserName());
                        requestDataMap.put("ownerHouseId", ownhouse.get_id());
                        requestDataMap.put("device", "1");
                        requestDataMap.put("version", CommonUtils.getAppVersion(MyhousingDetailActivity.this));
                        ownerhouseEngineImpl.requestAddOwnerHouse(requestDataMap,
                                MyhousingDetailActivity.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        PromptManager.closeProgressDialog();
                        if (ownerhouseEngineImpl.getErrorCode() == 1) {
                            getData();
                        } else {
                            PromptManager.showToast(MyhousingDetailActivity.this, StringUtils.isEmpty(ownerhouseEngineImpl
                                    .getErrorMessage()) ? "加入房源库失败，请稍后重试" : ownerhouseEngineImpl.getErrorMessage());
                        }
                    }
                }.executeProxy();
            }
        });

        // Same flow as the follow-up item in the operation menu; the note text comes back through
        // RESULT_ADD_MSG_FLAG and is saved by requestSaveRemark.
        followUpIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyhousingDetailActivity.this, CustomerFollowUpActivity.class);
                intent.putExtra("from", "MyhousingDetailActivity");
                startActivityForResult(intent, REQUEST_ADD_MSG_FLAG);
            }
        });

    }

    /**
     * Kept as a field so the positive button's listener can dismiss the dialog that holds it.
     */
    private CustomBaseDialog customBaseDialog;

    /**
     * Builds the menu from the current publish and cooperation flags and attaches one handler per
     * action; each handler dismisses the menu before acting, except the list/delist and
     * cooperation handlers when the deal status blocks them.
     */
    private void showOperationDialog() {
        dialog = new MyhousingOperationDialog(MyhousingDetailActivity.this, memberSale.isPublish(),
                memberSale.isPublishCooperation());

        dialog.Update(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 刷新
                dialog.dismiss();
                // Refresh runs without a progress dialog; only the confirm button of the success
                // dialog reloads the page and marks the list for refresh.
                new MyHttpTask<Object>(MyhousingDetailActivity.this) {
                    @Override
                    protected Object doInBackground(Object... params) {
                        own = new OwnerhouseEngineImpl();
                        requestDataMap.put("userId", MainApplication.getInstance().getUserName());
                        requestDataMap.put("memberSaleId", id);
                        requestDataMap.put("device", "1");
                        requestDataMap.put("version", CommonUtils.getAppVersion(MyhousingDetailActivity.this));
                        own.update(requestDataMap, MyhousingDetailActivity.this);
                        // Copied in the background so onPostExecute can branch on the values; the
                        // failure dialog still reads its message from own.
                        errorCode = own.getErrorCode();
                        errorMessage = own.getErrorMessage();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (errorCode == 1) {
                            PromptManager.showErrorDialog(MyhousingDetailActivity.this, "刷新成功",
                                    new OnClickConfirmCallBack() {
                                        @Override
                                        public void onClickCallBack() {
                                            getData();
                                            refreshListFlag = true;
                                        }
                                    }, true);
                        } else {
                            PromptManager.showErrorDialog(MyhousingDetailActivity.this, own.getErrorMessage(), false);
                        }

                        super.onPostExecute(result);
                    }
                }.executeProxy();

            }
        });
        dialog.OnOff(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // 上架/下架
                if ((ownhouse == null || (ownhouse != null && dealStatus == 1))) {
                    dialog.dismiss();
                    // An incomplete listing cannot be listed; confirming the prompt opens the edit
                    // screen, and its RESULT_TO_MODIFY_FLAG reloads this page.
                    if (!memberSale.isPerfectInformation()) {
                        PromptManager.showErrorDialog(MyhousingDetailActivity.this, "请先去完善房源资料后再进行上架操作!",
                                new OnClickConfirmCallBack() {
                                    @Override
                                    public void onClickCallBack() {
                                        Intent intent = new Intent(MyhousingDetailActivity.this,
                                                EgistrationhouseUpdateActivity.class);
                                        intent.putExtra("memberSaleId", memberSale.get_id());
                                        startActivityForResult(intent, REQUEST_TO_MODIFY_FLAG);
                                    }
                                }, false);
                    } else {
                        // The button toggles: a published listing is taken down with offSale, an
                        // unpublished one is put up with onSale.
                        if (memberSale.isPublish()) {
                            PromptManager.showProgressDialog(MyhousingDetailActivity.this, "请稍等...");
                            new MyHttpTask<Object>(MyhousingDetailActivity.this) {

                                @Override
                                protected Object doInBackground(Object... params) {
                                    own = new OwnerhouseEngineImpl();
                                    requestDataMap.put("userId", MainApplication.getInstance().getUserName());
                                    requestDataMap.put("memberSaleId", memberSale.get_id());
                                    requestDataMap.put("device", "1");
                                    requestDataMap.put("version", CommonUtils.getAppVersion(MyhousingDetailActivity.this));
                                    own.offSale(requestDataMap, MyhousingDetailActivity.this);
                                    errorCode = own.getErrorCode();
                                    errorMessage = own.getErrorMessage();
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    PromptManager.closeProgressDialog();
                                    if (errorCode == 1) {
                                        PromptManager.showErrorDialog(MyhousingDetailActivity.this, "下架成功",
                                                new OnClickConfirmCallBack() {
                                                    @Override
                                                    public void onClickCallBack() {
                                                        getData();
                                                        refreshListFlag = true;
                                                    }
                                                }, true);
                                    } else {
                                        PromptManager.showErrorDialog(MyhousingDetailActivity.this, own.getErrorMessage(),
                                                false);
                                    }

                                    super.onPostExecute(result);
                                }
                            }.executeProxy();
                        } else {
                            PromptManager.showProgressDialog(MyhousingDetailActivity.this, "请稍等...");
                            new MyHttpTask<Object>(MyhousingDetailActivity.this) {
                                @Override
                                protected Object doInBackground(Object... params) {
                                    own = new OwnerhouseEngineImpl();
                                    requestDataMap.put("userId", MainApplication.getInstance().getUserName());
                                    requestDataMap.put("memberSaleId", memberSale.get_id());
                                    requestDataMap.put("device", "1");
                                    requestDataMap.put("version", CommonUtils.getAppVersion(MyhousingDetailActivity.this));
                                    own.onSale(requestDataMap, MyhousingDetailActivity.this);
                                    errorCode = own.getErrorCode();
                                    errorMessage = own.getErrorMessage();
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    PromptManager.closeProgressDialog();
                                    if (errorCode == 1) {
                                        // Success shows a dialog that cannot be cancelled, so the
                                        // reload and the refresh flag happen only through its
                                        // confirm button.
                                        customBaseDialog = new CustomBaseDialog(MyhousingDetailActivity.this);

                                        customBaseDialog.setTitle("有房宝");
                                        customBaseDialog.setMessage("房源已成功上架到有房在线和有房网.");
                                        customBaseDialog.setPositiveButton("确定", new OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                customBaseDialog.dismiss();

                                                getData();
                                                refreshListFlag = true;
                                            }
                                        });

                                        customBaseDialog.setCancelable(false);
                                        customBaseDialog.show();

                                    } else {
                                        PromptManager.showErrorDialog(MyhousingDetailActivity.this, own.getErrorMessage(),
                                                false);
                                    }

                                    super.onPostExecute(result);
                                }
                            }.executeProxy();
                        }
                    }
                } else if ((ownhouse != null && dealStatus == 2)) {
                    PromptManager.showToast(MyhousingDetailActivity.this, "该业主房已成交，不可上架.");
                }

            }
        });

        dialog.Modify(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 修改
                dialog.dismiss();
                // Edit opens the update screen for a result; a RESULT_TO_MODIFY_FLAG return
                // reloads this page and marks the list for refresh.
                Intent intent = new Intent(MyhousingDetailActivity.this, EgistrationhouseUpdateActivity.class);
                intent.putExtra("memberSaleId", memberSale.get_id());
                startActivityForResult(intent, REQUEST_TO_MODIFY_FLAG);
            }
        });

        dialog.FollowUp(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the follow-up editor; the from extra tells it which screen asked.
                Intent intent = new Intent(MyhousingDetailActivity.this, CustomerFollowUpActivity.class);
                intent.putExtra("from", "MyhousingDetailActivity");
                startActivityForResult(intent, REQUEST_ADD_MSG_FLAG);
            }
        });

        dialog.Cooperation(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 合作
                if (ownhouse == null || (ownhouse != null && dealStatus == 1)) {
                    dialog.dismiss();
                    if (!memberSale.isPerfectInformation()) {
                        PromptManager.showErrorDialog(MyhousingDetailActivity.this, "请先去完善房源资料后再发布合作!",
                                new OnClickConfirmCallBack() {
                                    @Override
                                    public void onClickCallBack() {
                                        Intent intent = new Intent(MyhousingDetailActivity.this,
                                                EgistrationhouseUpdateActivity.class);
                                        intent.putExtra("memberSaleId", memberSale.get_id());
                                        startActivityForResult(intent, REQUEST_TO_MODIFY_FLAG);
                                    }
                                }, false);
                    } else {
                        if (!memberSale.isPublishCooperation()) {
                            Intent intent = new Intent(MyhousingDetailActivity.this, PublishMemberSaleActivity.class);
                            intent.putExtra("memberSaleId", memberSale.get_id());
                            startActivityForResult(intent, REQUEST_TO_PUBLISH_MEMBERSALE_FLAG);
                        } else {
                            PromptManager.showProgressDialog(MyhousingDetailActivity.this, "请稍后...");
                            new MyHttpTask<Object>(MyhousingDetailActivity.this) {
                                private OwnerhouseEngineImpl ownerhouseEngineImpl;

                                @Override
                                protected Object doInBackground(Object... objs) {
                                    ownerhouseEngineImpl = new OwnerhouseEngineImpl();
                                    Map<String, String> requestDataMap = new HashMap<String, String>();
                                    requestDataMap.put("userId", MainApplication.getInstance().getUserName());
                                    requestDataMap.put("memberSaleId", memberSale.get_id());
                                    requestDataMap.put("device", "1");
                                    requestDataMap.put("version", CommonUtils.getAppVersion(MyhousingDetailActivity.this));
                                    ownerhouseEngineImpl.canclePublishMemberSale(requestDataMap,
                                            MyhousingDetailActivity.this);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    PromptManager.closeProgressDialog();
                                    // On success only the cooperation badge is updated, not the
                                    // whole page; memberSale is replaced only when the reply
                                    // carries a listing, but the refresh flag is set either way.
                                    if (ownerhouseEngineImpl.getErrorCode() == 1) {
                                        if (ownerhouseEngineImpl.getMemberSale() != null) {
                                            memberSale = ownerhouseEngineImpl.getMemberSale();
                                            if (memberSale.isPublishCooperation()) {
                                                statusTv.setVisibility(View.VISIBLE);
                                            } else {
                                                statusTv.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                        refreshListFlag = true;
                                    } else {
                                        PromptManager.showErrorDialog(MyhousingDetailActivity.this, ownerhouseEngineImpl
                                                .getErrorMessage(), false);
                                    }

                                }
                            }.executeProxy();
                        }
                    }
                } else if ((ownhouse != null && dealStatus == 2)) {
                    PromptManager.showToast(MyhousingDetailActivity.this, "该业主房已成交，不可发布到合作区.");
                }

            }
        });

        dialog.Delete(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 删除
                dialog.dismiss();
                // Deleting uses the id from the intent, like getData, rather than the loaded
                // listing's id.
                PromptManager.showProgressDialog(MyhousingDetailActivity.this, "请稍等...");
                new MyHttpTask<Object>(MyhousingDetailActivity.this) {
                    @Override
                    protected Object doInBackground(Object... params) {
                        own = new OwnerhouseEngineImpl();
                        requestDataMap.put("userId", MainApplication.getInstance().getUserName());
                        requestDataMap.put("memberSaleId", id);
                        requestDataMap.put("device", "1");
                        requestDataMap.put("version", CommonUtils.getAppVersion(MyhousingDetailActivity.this));
                        own.delete(requestDataMap, MyhousingDetailActivity.this);
                        errorCode = own.getErrorCode();
                        errorMessage = own.getErrorMessage();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        PromptManager.closeProgressDialog();
                        if (errorCode == 1) {
                            PromptManager.showErrorDialog(MyhousingDetailActivity.this, "删除成功",
                                    new OnClickConfirmCallBack() {
                                        @Override
                                        public void onClickCallBack() {
                                            // The flag is set before leaving, so backMode reports
                                            // RESULT_TO_MODIFY_FLAG and the list can drop the
                                            // deleted entry.
                                            refreshListFlag = true;
                                            backMode();
                                        }
                                    }, true);
                        } else {
                            PromptManager.showErrorDialog(MyhousingDetailActivity.this, own.getErrorMessage(), false);
                        }

                        super.onPostExecute(result);
                    }
                }.executeProxy();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch is on the result code, so any screen returning RESULT_TO_MODIFY_FLAG or
        // RESULT_TO_PUBLISH_MEMBERSALE_FLAG triggers a reload whatever request started it. For
        // example, the edit screen returning RESULT_TO_MODIFY_FLAG reloads the detail and sets
        // refreshListFlag.
        switch (resultCode) {
        case RESULT_LOGINACTIVITY_FLAG:
            switch (requestCode) {
            case REQUEST_YEZHUMESSAGE_FLAG:
                // Returns early after calling super itself, so super is not called a second time
                // at the end of the method.
                chatToYezhu();
                super.onActivityResult(requestCode, resultCode, data);

                return;

            default:
                break;
            }

            // A login result for any other request only falls through to the super call at the
            // end.
            break;

        case RESULT_ADD_MSG_FLAG:
            // Expects the returned intent to carry the note text in the content extra.
            String content = data.getStringExtra("content");
            requestSaveRemark(content);
            break;

        case RESULT_TO_MODIFY_FLAG:
            getData();
            refreshListFlag = true;
            break;

        case RESULT_TO_PUBLISH_MEMBERSALE_FLAG:
            getData();
            refreshListFlag = true;
            break;

        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves a follow-up note on this listing with userType "1" and type "2"; after the success
     * dialog is confirmed only the notes list reloads, not the rest of the page.
     */
    private void requestSaveRemark(final String content) {

        PromptManager.showProgressDialog(MyhousingDetailActivity.this, "请稍后...");
        new MyHttpTask<Object>(MyhousingDetailActivity.this) {
            private OwnerhouseEngineImpl ownerhouseEngineImpl;

            @Override
            protected Object doInBackground(Object... objs) {
                ownerhouseEngineImpl = new OwnerhouseEngineImpl();
                Map<String, String> requestDataMap = new HashMap<String, String>();
                requestDataMap.put("userObjectId", MainApplication.getInstance().getUserName());
                requestDataMap.put("userType", "1");
                requestDataMap.put("content", content);
                requestDataMap.put("objectId", memberSale.get_id());
                requestDataMap.put("type", "2");
                requestDataMap.put("device", "1");
                requestDataMap.put("version", CommonUtils.getAppVersion(MyhousingDetailActivity.this));
                ownerhouseEngineImpl.requestSaveRemark(requestDataMap, MyhousingDetailActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                PromptManager.closeProgressDialog();
                if (ownerhouseEngineImpl.getErrorCode() == 1) {
                    PromptManager.showErrorDialog(MyhousingDetailActivity.this, "跟进成功!", new OnClickConfirmCallBack() {
                        @Override
                        public void onClickCallBack() {
                            getRemarkList();
                        }
                    }, true);

                } else {
                    PromptManager.showErrorDialog(MyhousingDetailActivity.this, ownerhouseEngineImpl.getErrorMessage(),
                            false);
                }
            }
        }.executeProxy();
    }

    /**
     * 分享
     * 
     * @param view
     */
    public void share(View view) {
        PromptManager.showToast(MyhousingDetailActivity.this, "已分享");
    }

    /**
     * 收藏
     *
     * @param view
     */
    public void collection(View view) {
        PromptManager.showToast(MyhousingDetailActivity.this, "已收藏");
    }

    /**
     * 错误信息情况
     * 
     * @param errorWold
     */
    public void showErrorView(String errorWold) {
        // 关闭加载页面
        closeLoadingView();
        // The panel stays visible until the next showLoadingView hides it.
        error_tip.setVisibility(View.VISIBLE);
        error_tip_word.setText(errorWold);
    }

    /**
     * 显示加载页面
     * 
     */
    public void showLoadingView() {
        // Hiding the error panel first lets a reload replace an earlier error with the spinner.
        error_tip.setVisibility(View.GONE);
        yf_loading.setVisibility(View.VISIBLE);
        // 加载动画
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
        // A linear interpolator keeps the spin at a constant speed instead of easing in and out.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            loading_img.startAnimation(operatingAnim);
        }
    }

    /**
     * 关闭加载
     * 
     */
    public void closeLoadingView() {
        // The animation is cleared before the container is hidden so the spinner stops running.
        loading_img.clearAnimation();
        yf_loading.setVisibility(View.GONE);
    }

    /**
     * 返回按钮
     * 
     * @param view
     */
    public void back(View view) {
        backMode();
    }

    /**
     * Case by case: enterFlag OwnerhouseDetailActivity starts the list screen and finishes without
     * a result; MyhousingActivity, or a null or empty flag, sets RESULT_TO_MODIFY_FLAG when
     * refreshListFlag is set and then finishes; any other non-empty value leaves the activity
     * open.
     */
    private void backMode() {
        if (StringUtils.isNotEmpty(enterFlag)) {
            if (StringUtils.equals("OwnerhouseDetailActivity", enterFlag)) {
                // 返回到我的房源列表
                Intent intent = new Intent(this, MyhousingActivity.class);
                startActivity(intent);
                finish();
            }

            if (StringUtils.equals("MyhousingActivity", enterFlag)) {
                if (refreshListFlag) {
                    setResult(RESULT_TO_MODIFY_FLAG);
                }
                finish();
            }
        } else {
            if (refreshListFlag) {
                setResult(RESULT_TO_MODIFY_FLAG);
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so leaving always goes through backMode and its result logic.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backMode();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 和业主沟通，发送消息
     * 
     */
    protected void chatToYezhu() {
        // Chatting needs an owner house with a customer id; otherwise only a toast is shown.
        if (ownhouse == null || StringUtils.isEmpty(ownhouse.getCustomerId())) {
            PromptManager.showToast(MyhousingDetailActivity.this, "该业主信息不存在");
        } else {
            PromptManager.showProgressDialog(MyhousingDetailActivity.this, "正在获取业主信息，请稍后...");
            // Copied into a final local so the background task can use it.
            final String customerId = ownhouse.getCustomerId();
            new MyHttpTask<Object>(MyhousingDetailActivity.this) {
                private ChatToServerEngineImpl chatToServerEngineImpl;
                private Customer customer;

                @Override
                protected Object doInBackground(Object... objs) {
                    chatToServerEngineImpl = new ChatToServerEngineImpl();

                    Map<String, String> requestDataMap = new HashMap<String, String>();
                    requestDataMap.put("customerId", customerId);

                    chatToServerEngineImpl.requestProprietorInfoByObjectId(requestDataMap, MyhousingDetailActivity.this);
                    customer = chatToServerEngineImpl.getCustomer();
                    // Unlike the owner-house tasks, success here is error code 0 together with a
                    // non-null customer.
                    errorCode = chatToServerEngineImpl.getErrorCode();
                    errorMessage = chatToServerEngineImpl.getErrorMessage();

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // The owner's profile is saved as a contact in the local database before the
                    // chat opens.
                    ProprietorInfoDao proprietorDao = new ProprietorInfoDao(MyhousingDetailActivity.this);
                    FriendInfo friendInfo = new FriendInfo();
                    if (errorCode == 0 && customer != null) {
                        // Only the first open id in the customer's list is stored, when it has
                        // one.
                        if (!customer.getOpenId().isEmpty()) {
                            friendInfo.setOpenId(customer.getOpenId().get(0));
                        }
                        // The customer's id from getEasemobId becomes the friend's username and is
                        // also the key in the application's owner map below.
                        friendInfo.setUsername(customer.getEasemobId());
                        friendInfo.setNick(customer.getNickName());
                        friendInfo.setSourceHeadPic(customer.getHeadimgurl());

                        proprietorDao.saveContact(friendInfo);
                        // Also cached in memory in the application's owner map, keyed by that same
                        // id.
                        MainApplication.getInstance().getProprietorList().put(customer.getEasemobId(), friendInfo);
                        proprietorDao.closeDB();

                        PromptManager.closeProgressDialog();

                        // The chat screen is given the customer id, the owner-house id and title,
                        // and type "1".
                        Intent intent = new Intent(MyhousingDetailActivity.this, ChatOfProprietorActivity.class);
                        intent.putExtra("customerId", ownhouse.getCustomerId());
                        intent.putExtra("objectId", ownhouse.get_id());
                        intent.putExtra("type", "1");
                        intent.putExtra("title", ownhouse.getTitle());
                        startActivity(intent);

                    } else {
                        PromptManager.closeProgressDialog();
                        PromptManager.showToast(MyhousingDetailActivity.this, "业主信息获取失败");
                    }
                }

            }.execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending image loads started by the pager adapter, if one was created.
        if (mAdapter != null) {
            mAdapter.cancelTask();
        }
        super.onDestroy();
    }

    /**
     * 放大查看二手房图片
     */
    public void toShowPic() {
        // Called only from a pager page, and pages only exist when the list is non-empty. The
        // target receives just the PHOTO_BIG_MYHOUSING flag in the intent.
        if (images.size() == 0) {
            PromptManager.showToast(MyhousingDetailActivity.this, "无数据，无法跳转!");
        } else {
            Intent intent = new Intent(this, ShowYezhuphotoActivity.class);
            intent.putExtra("flag", BigPhotoLoader.PHOTO_BIG_MYHOUSING);
            startActivity(intent);
        }
    }

    /**
     * Returns the list held by this activity, so callers see the same object that toShowPic
     * checks.
     */
    public List<Map<String, String>> getImages() {
        return images;
    }

    public void setImages(List<Map<String, String>> images) {
        this.images = images;
    }

    /**
     * Pager over the listing's images; each page is an ImageView created on demand and removed
     * when the pager drops it.
     */
    public class MyHousingImagesViewPagerAdapter extends PagerAdapter {
        private Bitmap detaultImg;
        private List<Map<String, String>> images;
        private Context context;

        private AsyncImageLruCacheLoader loader = AsyncImageLruCacheLoader.getInstance();

        public MyHousingImagesViewPagerAdapter(Context context, Handler handler, List<Map<String, String>> images) {
            // Each new adapter sets the loader's handler and cache directory again before any page
            // loads.
            loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(context));
            // Decoded once per adapter and handed to the loader for every page, to show while the
            // real image loads.
            detaultImg = ImageUtils
                    .getBitmapFromResource(context, R.drawable.yf_default_list_img, 4, true, 0);
            this.images = images;
            this.context = context;

        }

        @Override
        public int getCount() {
            // 获取ViewPager的总页数
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as its key, so the key and the view are
            // the same object.
            return view == ((View) obj);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ScaleType.FIT_CENTER);
            // The image URL reaches the loader only through the view's tag: an empty entry gets an
            // empty tag, otherwise the tag is the bigUrl value.
            if (images.get(position).isEmpty()) {
                iv.setTag("");
            } else {
                iv.setTag(images.get(position).get("bigUrl"));
            }
            loader.loadBitmap(iv, detaultImg);

            ((ViewPager) container).addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Tapping any page shows a test toast and then opens the large photo viewer through
            // toShowPic.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromptManager.showToastTest(MyhousingDetailActivity.this, "点击轮播图");
                    toShowPic();
                }
            });

            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }

        /**
         * Lets onDestroy stop this adapter's pending image loads.
         */
        public void cancelTask() {
            loader.cancelTask();
        }
    }

    /**
     * Shows each note's text and how long ago it was created; it reads the activity's remarkList
     * directly, so clearing or filling that list shows up after notifyDataSetChanged.
     */
    private class RemarkListAdapter extends BaseAdapter {

        private Context context;
        private List<Remark> remarkList;

        public RemarkListAdapter(Context context, List<Remark> remarkList) {
            this.context = context;
            this.remarkList = remarkList;
        }

        @Override
        public int getCount() {
            return remarkList.size();
        }

        @Override
        public Object getItem(int position) {
            return remarkList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the holder stored in their tag and skip inflating and looking up
            // views again.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.yf_membersalemsgs_item, null);
                holder = new ViewHolder();
                holder.contentTv = (TextView) convertView.findViewById(R.id.yf_membersale_content_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.yf_membersale_time_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Remark remark = remarkList.get(position);
            holder.contentTv.setText(remark.getContent());
            // The creation time is a millisecond timestamp turned into a Date and shown as elapsed
            // time by DateUtil.since.
            holder.timeTv.setText(DateUtil.since(new Date(remark.getCreateDateLong())));

            return convertView;
        }

        class ViewHolder {
            TextView contentTv;
            TextView timeTv;
        }
    }

    @Override
    public void finish() {
        // Every exit path that calls finish, including backMode, removes this activity from the
        // application's list registered in onCreate.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

}
