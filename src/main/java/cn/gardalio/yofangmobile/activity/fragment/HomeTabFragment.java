package cn.gardalio.yofangmobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.server.model.AdScheduling;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.CooperationActivity;
import cn.gardalio.yofangmobile.activity.MyCustomerActivity;
import cn.gardalio.yofangmobile.activity.MyLookHouseActivity;
import cn.gardalio.yofangmobile.activity.MyWebViewActivity;
import cn.gardalio.yofangmobile.activity.MyhousingActivity;
import cn.gardalio.yofangmobile.activity.OwnerhouseListActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailNewActivity;
import cn.gardalio.yofangmobile.activity.ProjectErShouFangActivity;
import cn.gardalio.yofangmobile.activity.ProjectNewHouseActivity;
import cn.gardalio.yofangmobile.activity.ProjectWebHouseActivity;
import cn.gardalio.yofangmobile.activity.SearchActivity;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CitySelectDao;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.PushMessageTypePreferenceUtils;
import cn.gardalio.yofangmobile.widget.SelectCityPopupWindow;
import cn.gardalio.yofangmobile.widget.viewflow.ViewFlow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 首页
 * 
 */
public class HomeTabFragment extends BaseTabFragment implements OnClickListener{
    public static final int REQUEST_COLLECTION_FLAG = 200;
    public static final int REQUEST_SUBSCRIBE_FLAG = 201;
    public static final int REQUEST_MYCOOPERATION_FLAG = 202;
    public static final int REQUEST_CUSTOMER_FLAG = 203;
    public static final int REQUEST_MYLOOKHOUSE_FLAG = 204;
    public static final int WEBRESOURCE = 10000;
    private static final String TAG = "[HomeTabFragment] -> ";
    private LinearLayout titleSearchLl, myweituoLl, lookhouseLl,cooperationLl; //首页顶部搜索图标的包裹Ll 
    private LinearLayout newhouseLl, ershouhouseLl, networkhouseLl, myhousingLl, mycustomerLl; //首页中间定义的按钮
    private TextView titleCitySelectTv;//tab首页标题城市选择框
    private TextView weituoUnreadNumTv,lookhouseUnreadNumTv;
    private View.OnClickListener cityItemListener;
    private SelectCityPopupWindow cityWindow;
    private List<String> cities;//存放城市数据
    private String city;//存放当前城市
    private ViewFlow homeLunboVf;
    private ImageView homeLunboIv;
    private List<AdScheduling> imagesList = new ArrayList<AdScheduling>();
    private Bitmap defaultBitmap;
    private AsyncImageLruCacheLoader loader;
    private ImageAdapter imageAdapter;
    private SharedPreferences sp;
    private AdScheduling singleAdScheduling; //只有一条轮播数据时,存放这条数据
    public HomeTabFragment() {
        // Every constructor installs the same listener. It only dismisses the popup, and it is
        // only reachable through cityWindow, which exists once the menu has been opened.
        this.cityItemListener = new OnClickListener() {
            public void onClick(View v) {
                cityWindow.dismiss();
            }
        };
    }

    public HomeTabFragment(int index, Activity activity) {
        super(index, activity);

        this.cityItemListener = new OnClickListener() {
            public void onClick(View v) {
                cityWindow.dismiss();
            }
        };
    }

    public HomeTabFragment(int index, Activity activity, Handler handler) {
        super(index, activity, handler);

        this.cityItemListener = new OnClickListener() {
            public void onClick(View v) {
                cityWindow.dismiss();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  View contextView = inflater.inflate(R.layout.yf_home_tab_fragment, container, false);
        return contextView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters. initData must run first because initView calls refreshLunbo, which
        // reads sp, loader and defaultBitmap. setListener comes last because it needs the views
        // that initView finds.
        initData();
        initView(getView());
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        /*************************************头部处理*******************************/
        city = CommonUtils.appCity(MainApplication.applicationContext);
        titleCitySelectTv.setText(city);

        //***************************************标题消息数处理******************************************
        refresh();
    }

    /**
     * Each badge is only shown or hidden here; no count text is set. A null or empty stored value
     * hides it.
     */
    public void refresh(){
        if(StringUtils.isNotEmpty(PushMessageTypePreferenceUtils.getInstance(MainApplication.applicationContext).getTypeYezhuNotice())) {
            weituoUnreadNumTv.setVisibility(View.VISIBLE);
        } else {
            weituoUnreadNumTv.setVisibility(View.GONE);
        }

        if(StringUtils.isNotEmpty(PushMessageTypePreferenceUtils.getInstance(MainApplication.applicationContext).getTypeLookHouseMsgNum())) {
            lookhouseUnreadNumTv.setVisibility(View.VISIBLE);
        } else {
            lookhouseUnreadNumTv.setVisibility(View.GONE);
        }
    }

    public void refreshLunbo(){
        // This is reset on every refresh, so a tap on the plain image never opens an ad from an
        // earlier list. That holds both when there are zero ads and when there are several.
        singleAdScheduling = null;

        //先清空数据
        if(imagesList != null) {
            imagesList.clear();
        }
        if(StringUtils.isNotEmpty(sp.getString("adSchedulings_applunbo", ""))) {
            // The stored value must be a JSON array of AdScheduling. The TypeToken keeps the
            // element type, which erasure would otherwise drop. Gson returns null for the text
            // "null", so the next check also covers that case.
            imagesList = new Gson().fromJson(sp.getString("adSchedulings_applunbo", ""), new TypeToken<List<AdScheduling>>() {}.getType());
            if(imagesList == null || imagesList.size() == 0) {
                homeLunboVf.setVisibility(View.GONE);
                homeLunboIv.setVisibility(View.VISIBLE);
                homeLunboIv.setImageResource(R.drawable.yf_default_lunbo_img);//这里一定要注意播放空间与占位图的关系,如果轮播控件高度大于背景图,一定要给他设置一个size,否则会填充屏幕
            } else{
                // A single ad is shown in the plain ImageView instead of the carousel. Only this
                // case sets singleAdScheduling, which is what lets a tap on that image open its URL.
                switch (imagesList.size()) {
                    case 1:
                        homeLunboVf.setVisibility(View.GONE);
                        homeLunboIv.setVisibility(View.VISIBLE);
                        singleAdScheduling = imagesList.get(0);
                        // The image path goes on the view's tag before the load, and the loader is
                        // handed only the view.
                        homeLunboIv.setTag(singleAdScheduling.getImagePath());
                        loader.loadBitmap(homeLunboIv, defaultBitmap);
                        break;
                    default:
                        homeLunboVf.setVisibility(View.VISIBLE);
                        homeLunboIv.setVisibility(View.GONE);

                        imageAdapter = new ImageAdapter(activity, imagesList, handler);

                        homeLunboVf.setAdapter(imageAdapter);
                        homeLunboVf.setmSideBuffer(imagesList.size()); // 实际图片张数
                        homeLunboVf.setTimeSpan(5000L); // 设置轮播时间，5秒一次
                        // The adapter reports Integer.MAX_VALUE items and wraps positions with
                        // modulo. Starting at size*1000 leaves room to scroll backwards and still
                        // lands on the first ad. For example, with 3 ads the start is 3000, and
                        // 3000 % 3 = 0.
                        homeLunboVf.setSelection(imagesList.size() * 1000); // 设置初始位置
                        homeLunboVf.startAutoFlowTimer(); // 启动自动播放
                        break;
                }
            }
        } else {
            homeLunboVf.setVisibility(View.GONE);
            homeLunboIv.setVisibility(View.VISIBLE);
            homeLunboIv.setImageResource(R.drawable.yf_default_lunbo_img);//这里一定要注意播放空间与占位图的关系,如果轮播控件高度大于背景图,一定要给他设置一个size,否则会填充屏幕
        }
    }

    private void initData() {
        getLoginCity();
        sp = activity.getSharedPreferences("cn.gardalio.yofangmobile_preferences", Activity.MODE_PRIVATE);

        loader = AsyncImageLruCacheLoader.getInstance();

        loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(MainApplication.applicationContext));
        defaultBitmap = ImageUtils.getBitmapFromResource(activity, R.drawable.yf_default_detail_img,ImageUtils.RGB_565, true,0);
    }

    /**
     * 获取登录城市及所有城市信息,所有城市从数据库读取
     */
    private void getLoginCity() {
        city = CommonUtils.appCity(MainApplication.applicationContext);
        // The database file must already exist in the files dir, because the flags do not include
        // CREATE_IF_NECESSARY. The handle is only held for this one query.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MainApplication.getInstance().getFilesDir()+ "/sqlite-init.db",null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        cities = CitySelectDao.queryAllCity(db);
        db.close();
    }

    private void initView(View view) {
        weituoUnreadNumTv = (TextView) view.findViewById(R.id.yf_unread_yezhuweituo_number_tv);
        lookhouseUnreadNumTv = (TextView) view.findViewById(R.id.yf_unread_lookhouse_number_tv);
        titleCitySelectTv = (TextView) view.findViewById(R.id.yf_title_city_select_tv);
        titleSearchLl = (LinearLayout) view.findViewById(R.id.yf_main_title_search_ll);

        homeLunboVf = (ViewFlow) view.findViewById(R.id.yf_home_lunbo_vf);
        homeLunboIv = (ImageView) view.findViewById(R.id.yf_home_lunbo_iv);

        newhouseLl = (LinearLayout) view.findViewById(R.id.yf_main_newhouse_ll);
        ershouhouseLl = (LinearLayout) view.findViewById(R.id.yf_main_ershouhouse_ll);
        networkhouseLl = (LinearLayout) view.findViewById(R.id.yf_main_network_ll);
        cooperationLl = (LinearLayout) view.findViewById(R.id.yf_main_cooperation_ll);
        myhousingLl = (LinearLayout) view.findViewById(R.id.yf_main_myhousing_ll);
        myweituoLl = (LinearLayout) view.findViewById(R.id.yf_main_myweituo_ll);
        lookhouseLl = (LinearLayout) view.findViewById(R.id.yf_main_appoint_lookhouse_ll);
        mycustomerLl = (LinearLayout) view.findViewById(R.id.yf_main_mycustomer_ll);

        refreshLunbo();
    }

    private void setListener() {
        homeLunboIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens unless there is exactly one ad and that ad has a URL.
                if(singleAdScheduling != null && !StringUtils.isEmpty(singleAdScheduling.getUrl())){
                    Intent intent = new Intent(activity, MyWebViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("detailUrl", singleAdScheduling.getUrl());
                    activity.startActivity(intent);
                }
            }
        });

        titleCitySelectTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 显示窗口

                showCitySelectMenu(activity);
            }
        });

        /*********************搜索放大镜图标的点击事件**********************/
        titleSearchLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity , SearchActivity.class);
                intent.putExtra("location", city);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.no_anim);
            }
        });

        newhouseLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity , ProjectNewHouseActivity.class);
                startActivity(intent);
            }
        });

        ershouhouseLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity , ProjectWebHouseActivity.class);
                startActivity(intent);
            }
        });

        networkhouseLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity , ProjectErShouFangActivity.class);
                startActivity(intent);
            }
        });

        cooperationLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity , CooperationActivity.class);
                startActivity(intent);
            }
        });

        myhousingLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity , MyhousingActivity.class);
                startActivity(intent);
            }
        });

        myweituoLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity , OwnerhouseListActivity.class);
                startActivity(intent);
            }
        });

        lookhouseLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity , MyLookHouseActivity.class);
                startActivity(intent);
            }
        });

        mycustomerLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity , MyCustomerActivity.class);
                startActivity(intent);
            }
        });
    }



    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * 显示城市选择菜单
     */
    public void showCitySelectMenu(Activity context) {
        // 实例化SelectCityPopupWindow
        cityWindow = new SelectCityPopupWindow(activity, cityItemListener, cities, titleCitySelectTv);
        // 显示窗口
        View view = View.inflate(activity, R.layout.yf_main_activity, null);
        cityWindow.showAtLocation(view, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "yofang的HomeTabFragment的onDestroyView被执行!!!!");
        // imageAdapter is null until the list has had two or more ads.
        if(imageAdapter != null){
            imageAdapter.cancelTask();
        }
        imageAdapter = null;

        // AsyncImageLruCacheLoader.getInstance() is the instance the adapter also holds, so the
        // adapter's cancelTask above already cancelled this same loader.
        loader.cancelTask();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "yofang的HomeTabFragment的onDestroy被执行!!!!");
        // The guard makes a second call harmless, because it skips a bitmap that is null or
        // already recycled.
        if(defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
        super.onDestroy();
    }

    private class ImageAdapter extends BaseAdapter {
        private Context context;
        private List<AdScheduling> imagesList;
        private AsyncImageLruCacheLoader loader;
        private Bitmap defaultBitmap;

        public ImageAdapter(Context context, List<AdScheduling> imagesList, Handler handler) {
            this.context = context;
            // The adapter keeps a reference to the list it was given.
            this.imagesList = imagesList;
            loader = AsyncImageLruCacheLoader.getInstance();
            // This re-points the shared loader's handler and cache path. It affects the fragment's
            // own single-image loads as well.
            loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(context));
            // The adapter decodes its own copy of the placeholder, separate from the fragment's,
            // and cancelTask recycles only this one.
            defaultBitmap = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_detail_img,ImageUtils.RGB_565, true,0);
        }

        @Override
        public int getCount() {
            // This count is what makes the carousel appear endless. Every index lookup below must
            // wrap with % imagesList.size(), so this adapter is only built for a list of two or
            // more.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            // This wraps any position onto the real list. For example, with 4 ads, position 4001
            // maps to index 1.
            return imagesList.get(position % imagesList.size());
        }

        @Override
        public long getItemId(int position) {
            // The id is the unwrapped position, so the same ad gets a different id each time it
            // comes round.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.yf_home_lunbo_item, null);
                holder = new ViewHolder();
                holder.lunboIv = (ImageView) convertView.findViewById(R.id.yf_home_lunbo_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AdScheduling adScheduling = imagesList.get(position
                    % imagesList.size());

            // The tag is rewritten on every bind, so a reused row loads the path for its current
            // position.
            holder.lunboIv.setTag(adScheduling.getImagePath());
            loader.loadBitmap(holder.lunboIv, defaultBitmap);

            // A new listener replaces the old one on each bind, so a reused row opens the ad it
            // now shows.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Type 1 opens the project detail, but only when the flag is set and an id is
                    // present. Any other type opens its URL if it has one. Otherwise the tap does
                    // nothing.
                    if (adScheduling.getObjectType() == 1) {
                        if (adScheduling.isObjectBoolean() && StringUtils.isNotEmpty(adScheduling.getObjectId())) {
                            Intent intent = new Intent(context, ProjectElectronicDetailNewActivity.class);
                            intent.putExtra("projectId", adScheduling.getObjectId());
                            intent.putExtra("enterFlag", "HomeTabFragment");
                            startActivity(intent);
                        }
                    } else {
                        if(!StringUtils.isEmpty(adScheduling.getUrl())){
                            Intent intent = new Intent(context, MyWebViewActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("detailUrl", adScheduling.getUrl());
                            activity.startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }

        public void cancelTask(){
            // This recycles only the adapter's own placeholder and then stops the shared loader.
            if(defaultBitmap != null && !defaultBitmap.isRecycled()) {
                defaultBitmap.recycle();
                defaultBitmap = null;
            }
            loader.cancelTask();

        }
        class ViewHolder {
            ImageView lunboIv;
        }
    }
}
