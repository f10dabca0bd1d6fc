/*
 * Builds the user's "me" tab. It reads the logged-in user's profile from the
 * yf_userinfo_preferences SharedPreferences and fills in the avatar, name, address and
 * certification badge. onActivityCreated runs initData, initView and setListener in that order, so
 * the preferences, image loader, avatar file and view fields all exist before onResume reads them
 * each time the tab comes back to the foreground. Each row of the layout starts its own activity
 * through the shared intent field. The avatar comes from a local file on external storage when one
 * exists, or else through the shared image loader, whose task is cancelled when the view is
 * destroyed.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.BlacklistActivity;
import cn.gardalio.yofangmobile.activity.EgistratedCustomerActivity;
import cn.gardalio.yofangmobile.activity.EgistrationhouseActivity;
import cn.gardalio.yofangmobile.activity.FeedBackActivity;
import cn.gardalio.yofangmobile.activity.FreeCertifyActivity;
import cn.gardalio.yofangmobile.activity.FriendsListActivity;
import cn.gardalio.yofangmobile.activity.HouseListActivity;
import cn.gardalio.yofangmobile.activity.MyAppraiseActivity;
import cn.gardalio.yofangmobile.activity.MyCustomerActivity;
import cn.gardalio.yofangmobile.activity.MyIntegralActivity;
import cn.gardalio.yofangmobile.activity.MyLookHouseActivity;
import cn.gardalio.yofangmobile.activity.MyWebViewActivity;
import cn.gardalio.yofangmobile.activity.MyhousingActivity;
import cn.gardalio.yofangmobile.activity.OwnerhouseListActivity;
import cn.gardalio.yofangmobile.activity.PersonalDataActivity;
import cn.gardalio.yofangmobile.activity.ProjectCollectionActivity;
import cn.gardalio.yofangmobile.activity.ProjectLouPanDicActivity;
import cn.gardalio.yofangmobile.activity.ShareBottomActivity;
import cn.gardalio.yofangmobile.activity.UpdateversionActivity;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.ScreenShot;
import cn.gardalio.yofangmobile.widget.roundedimageview.RoundedImageView;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * Description: 用户设置
 *
 */
public class MeTabFragment extends BaseTabFragment implements OnClickListener {
    private RelativeLayout myselfDataRl;// 我的资料
    private LinearLayout myhousingLl;// 我的房源
    private LinearLayout mycustomerLl;// 我的客源
    private LinearLayout egistrationLl;// 房源登记
    private LinearLayout egistratedCustomerLl;// 已登记客源
    private LinearLayout lookhouseLl;// 我的预约看房
    private LinearLayout myweituoLl;// 我的委托
    private LinearLayout subscribeLl;// 我的订阅
    private LinearLayout mycollectronLl;// 我的收藏
    private RelativeLayout mycommissionRl;// 我的佣金
    private RelativeLayout myFriendsRl;// 我的好友
    private RelativeLayout myintegralRl;// 我的积分
    private RelativeLayout loupanRl;// 楼盘字典
    private RelativeLayout authenticationRl;// 认证
    private RoundedImageView myInfoHeadPicRiv;// 用户头像
    private TextView usernameTv;// 用户姓名
    private TextView useraddressTv;// 用户地址
    private RelativeLayout shareRl;// 邀请好友
    private RelativeLayout blackRl;// 我的黑名单
    private RelativeLayout myfeedbackRl;// 意见反馈
    private RelativeLayout updateRl;// 检查更新
    private RelativeLayout helpRl;// 帮助中心
    private RelativeLayout storemanageRl;// 店长管理
    private RelativeLayout mypingjiaRl;// 我的评价
    private ImageView freeCertifyFlagIv; // 免费认证标识
    /**
     * Read from the authStatus preference in onResume, where a missing key gives -1. Values 0, 1
     * and anything outside 0 to 4 all show the same not-certified image.
     */
    private int certifyFlag; // 认证标识 -1：未登录状态，0：未认证，1：未认证，2：审核中 ，3：审核通过，4：审核未通过

    /**
     * One Intent field shared by most click handlers; each click builds a fresh Intent into it
     * before starting the activity, so no extras carry over between rows.
     */
    private Intent intent;
    /**
     * Set to this fragment in onActivityCreated. It keeps pointing at the most recently created
     * instance until another one replaces it.
     */
    public static MeTabFragment instance;
    /**
     * Request codes 200 to 204, one per page as labelled, all distinct so a returned result could
     * be told apart by its code.
     */
    public static final int REQUEST_MYCOOPERATION_FLAG = 202;// 我的委托页面标识
    public static final int REQUEST_SUBSCRIBE_FLAG = 201;// 我的订阅页面标识
    public static final int REQUEST_COLLECTION_FLAG = 200;// 我的收藏页面标识
    public static final int REQUEST_CUSTOMER_FLAG = 203;// 我的客源页面标识
    public static final int REQUEST_MYLOOKHOUSE_FLAG = 204;// 我的预约看房页面标识
    public static final int WEBRESOURCE = 10000;
    private String userId;
    private SharedPreferences sp;
    private String shareContent;
    // 默认的头像
    private Bitmap defaultHeadPic;
    // 图片二级缓存的加载
    private AsyncImageLruCacheLoader loader;
    // 图片存储的文件
    private File file;

    /**
     * Filled by getLoginCity from the application context during initData.
     */
    private String city;

    /**
     * Android rebuilds fragments through a public no-argument constructor, so this form must stay
     * alongside the ones that take an index.
     */
    public MeTabFragment() {
        super();
    }

    /**
     * Hands the tab index, host activity and handler to BaseTabFragment. initData later passes
     * handler to the image loader.
     */
    public MeTabFragment(int index, Activity activity, Handler handler) {
        super(index, activity, handler);
    }

    public MeTabFragment(int index, Activity activity) {
        super(index, activity);
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.yf_me_tab_fragment,
                container, false);
        return contextView;
    }

    /**
     * The order matters. initView needs getView(), which exists only after onCreateView, and
     * setListener dereferences the view fields that initView assigns. onResume, which runs later
     * in the lifecycle, relies on sp, file, loader and the views set here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        initData();
        initView(getView());
        setListener();
    }

    /**
     * Prepares the non-view state. It reads the city, opens the user preferences and takes the
     * user id from key "id", with an empty string if absent. It also ensures the head-picture
     * cache directory exists and configures the loader with it, decodes the default avatar and
     * fixes the local avatar file path.
     */
    private void initData() {
        getLoginCity();
        sp = activity.getSharedPreferences("yf_userinfo_preferences", Context.MODE_PRIVATE);
        userId = sp.getString("id", "");
        String cacheHeadPicPath = CommonUtils.getCachePicPath(activity)
                + "/headpic";
        checkDirs(cacheHeadPicPath);

        // The loader comes from getInstance, so setHandlerAndCachePath configures that shared
        // object each time initData runs, not a private copy.
        loader = AsyncImageLruCacheLoader.getInstance();
        loader.setHandlerAndCachePath(handler, cacheHeadPicPath);
        // The default avatar is decoded once here in RGB_565 and passed to every loadBitmap call
        // in onResume.
        defaultHeadPic = ImageUtils.getBitmapFromResource(activity,
                R.drawable.yf_default_avatar,
                ImageUtils.RGB_565, true,
                0);

        // The per-user avatar path is external storage, then /yofangmobile/picture/myhead/, the
        // user id and /Img_myheadpic.jpg. onResume checks this file on each resume to decide
        // between the local image and the loader.
        file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/yofangmobile/picture/myhead/" + userId
                + "/Img_myheadpic.jpg");

    }

    /**
     * Creates the directory and any missing parents when it is absent, and does nothing if it
     * already exists.
     */
    private void checkDirs(String cachePath) {
        File dirs = new File(cachePath);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
    }

    private void getLoginCity() {
        city = CommonUtils.appCity(MainApplication.getInstance()
                .getBaseContext());
    }

    /**
     * Refreshes the profile display on every resume, so changes saved to the preferences by other
     * screens show when the user returns to the tab.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The decode path is rebuilt from the same pieces as file in initData, so the two strings
        // must be kept identical if either changes.
        if (file.exists()) {
            myInfoHeadPicRiv.setImageBitmap(ImageUtils.getBitmapFromSDcard(
                    Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/yofangmobile/picture/myhead/" + userId
                            + "/Img_myheadpic.jpg",
                    ImageUtils.RGB_565, true,
                    0));
        } else {
            // 如果不存在
            myInfoHeadPicRiv.setTag(sp.getString("mediumpath", ""));
            // The tag is set just before this call, so the stored mediumpath value reaches the
            // loader through the view itself, with defaultHeadPic passed alongside.
            loader.loadBitmap(myInfoHeadPicRiv, defaultHeadPic);
        }

        // Falls back to 未设置 when no realname has been stored.
        usernameTv.setText(sp.getString("realname", "未设置"));
        // The address is built from city, district and hotarea. If either district or hotarea is
        // empty the text is 未设置. The marker 该分类无内容 cuts the text short at that level. For example,
        // city A, district B and hotarea C give A-B-C; if hotarea is the marker they give A-B; if
        // district is the marker the text is just A.
        if (StringUtils.isEmpty(sp.getString("district", ""))
                || StringUtils.isEmpty(sp.getString("hotarea", ""))) {
            useraddressTv.setText("未设置");
        } else {
            if ("该分类无内容".equals(sp.getString("district", ""))) {
                useraddressTv.setText(sp.getString("city", ""));
            } else {
                if ("该分类无内容".equals(sp.getString("hotarea", ""))) {
                    useraddressTv.setText(sp.getString("city", "") + "-"
                            + sp.getString("district", ""));
                } else {
                    useraddressTv.setText(sp.getString("city", "") + "-"
                            + sp.getString("district", "") + "-"
                            + sp.getString("hotarea", ""));
                }
            }
        }
        // Cases 2, 3 and 4 each have their own image. Case 0, case 1 and the default share one, so
        // a user who never stored authStatus, and so reads -1, sees the not-certified badge.
        certifyFlag = sp.getInt("authStatus", -1);
        switch (certifyFlag) {
            case 0:
                freeCertifyFlagIv.setImageResource(R.drawable.yf_freecerty_nocertified);
                break;
            case 1:
                freeCertifyFlagIv.setImageResource(R.drawable.yf_freecerty_nocertified);
                break;
            case 2:
                freeCertifyFlagIv.setImageResource(R.drawable.yf_freecerty_examine);
                break;
            case 3:
                freeCertifyFlagIv.setImageResource(R.drawable.yf_freecerty_pass);
                break;
            case 4:
                freeCertifyFlagIv.setImageResource(R.drawable.yf_freecerty_nopass);
                break;
            default:
                freeCertifyFlagIv.setImageResource(R.drawable.yf_freecerty_nocertified);
                break;
        }
    }

    /**
     * Looks up every view the fragment uses. It must run before setListener and onResume, which
     * dereference these fields without null checks.
     */
    private void initView(View view) {
        View stateLabHeight = view
                .findViewById(R.id.yf_statelab_height_v);
        // From KITKAT on, the spacer view is shown and sized to the status-bar height. Below that
        // it is hidden, so the header sits directly at the top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            stateLabHeight.setVisibility(View.VISIBLE);
            // This cast needs the spacer's parent in the layout to be a LinearLayout; any other
            // parent type would make getLayoutParams return a different class and the cast would
            // throw.
            LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) stateLabHeight
                    .getLayoutParams();
            lp.height = ScreenShot.getStatusHeight(activity);
            System.out.println("stateLabHeight ======= " + lp.height);
            stateLabHeight.setLayoutParams(lp);
        }else {
            view.findViewById(R.id.yf_statelab_height_v).setVisibility(View.GONE);
        }
        myselfDataRl = (RelativeLayout) view
                .findViewById(R.id.yf_me_myself_data_rl);
        myInfoHeadPicRiv = (RoundedImageView) view
                .findViewById(R.id.yf_userhead_pic_riv);
        usernameTv = (TextView) view.findViewById(R.id.yf_username_tv);
        useraddressTv = (TextView) view.findViewById(R.id.yf_useraddress_tv);
        myhousingLl = (LinearLayout) view.findViewById(R.id.yf_me_myhousing_ll);
        mycustomerLl = (LinearLayout) view
                .findViewById(R.id.yf_me_mycustomer_ll);
        egistrationLl = (LinearLayout) view
                .findViewById(R.id.yf_me_egistration_house_ll);
        egistratedCustomerLl = (LinearLayout) view
                .findViewById(R.id.yf_me_egistration_customer_ll);
        lookhouseLl = (LinearLayout) view.findViewById(R.id.yf_me_appoint_lookhouse_ll);
        myweituoLl = (LinearLayout) view
                .findViewById(R.id.yf_me_myweituo_ll);
        subscribeLl = (LinearLayout) view
                .findViewById(R.id.yf_me_my_subscribe_ll);
        mycollectronLl = (LinearLayout) view
                .findViewById(R.id.yf_me_mycollection_ll);
        mycommissionRl = (RelativeLayout) view
                .findViewById(R.id.yf_me_mycommission_rl);
        myFriendsRl = (RelativeLayout) view
                .findViewById(R.id.yf_me_myfriends_rl);
        myintegralRl = (RelativeLayout) view
                .findViewById(R.id.yf_me_myintegral_rl);
        loupanRl = (RelativeLayout) view.findViewById(R.id.yf_me_loupan_rl);
        authenticationRl = (RelativeLayout) view
                .findViewById(R.id.yf_me_authentication_ll);
        shareRl = (RelativeLayout) view.findViewById(R.id.yf_me_share_rl);
        blackRl = (RelativeLayout) view.findViewById(R.id.yf_me_black_rl);
        myfeedbackRl = (RelativeLayout) view
                .findViewById(R.id.yf_me_myfeedback_rl);
        updateRl = (RelativeLayout) view
                .findViewById(R.id.yf_me_check_update_rl);
        helpRl = (RelativeLayout) view.findViewById(R.id.yf_me_help_rl);
        mypingjiaRl = (RelativeLayout) view.findViewById(R.id.yf_me_mypingjia_rl);
        freeCertifyFlagIv = (ImageView) view.findViewById(R.id.yf_free_certify_flag_iv);
    }

    /**
     * Wires each row to its destination. Most rows use an anonymous listener that starts one
     * activity with no extras.
     */
    private void setListener() {
    	freeCertifyFlagIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, FreeCertifyActivity.class);
				startActivity(intent);
			}
		});
        myselfDataRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, PersonalDataActivity.class);
                startActivity(intent);

            }
        });
        myhousingLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, MyhousingActivity.class);
                startActivity(intent);
            }
        });
        mycustomerLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, MyCustomerActivity.class);
                startActivity(intent);
            }
        });
        egistrationLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, EgistrationhouseActivity.class);
                startActivity(intent);
            }
        });
        egistratedCustomerLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, EgistratedCustomerActivity.class);
                startActivity(intent);
            }
        });
        lookhouseLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, MyLookHouseActivity.class);
                startActivity(intent);
            }
        });
        myweituoLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, OwnerhouseListActivity.class);
                startActivity(intent);
            }
        });
        subscribeLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, HouseListActivity.class);
                startActivity(intent);
            }
        });
        mycollectronLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, ProjectCollectionActivity.class);
                startActivity(intent);
            }
        });
        // The commission row goes to the fragment's own onClick, which it implements through
        // OnClickListener, instead of an anonymous listener.
        mycommissionRl.setOnClickListener(this);
        myFriendsRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, FriendsListActivity.class);
                startActivity(intent);
            }
        });

        myintegralRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, MyIntegralActivity.class);
                startActivity(intent);
            }
        });

        loupanRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, ProjectLouPanDicActivity.class);
                startActivity(intent);
            }
        });
        authenticationRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, FreeCertifyActivity.class);
                startActivity(intent);
            }
        });

        shareRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, ShareBottomActivity.class);
                // Passes shareContent under key shareContent together with invite set to true,
                // which marks the share screen as opened from this invitation row.
                intent.putExtra("shareContent", shareContent);
                intent.putExtra("invite", true);
                startActivity(intent);
            }
        });

        blackRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(activity, BlacklistActivity.class);
                startActivity(intent);
            }
        });
        myfeedbackRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	intent = new Intent(activity, FeedBackActivity.class);
            	startActivity(intent);
            }
        });
        updateRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(activity, UpdateversionActivity.class);
                startActivity(intent);
            }
        });
        helpRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local intent shadows the field. The help page URL is host_name followed
                // directly by gardalio_help, so any separator has to be part of one of those
                // strings.
                Intent intent = new Intent(activity, MyWebViewActivity.class);
                //从非activity的context启动activity需要设置FLAG_ACTIVITY_NEW_TASK这个标签
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String detailUrl = getResources().getString(R.string.host_name)
                        + getResources().getString(R.string.gardalio_help);
                intent.putExtra("detailUrl", detailUrl);
                activity.startActivity(intent);
            }
        });
        // This row and the help row start the activity through the host activity, while the other
        // rows call the fragment's startActivity.
        mypingjiaRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(activity, MyAppraiseActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Cancels the loader's task before the view goes away, so avatar loading started in onResume
     * does not continue after the fragment's view is gone.
     */
    @Override
    public void onDestroyView() {
        loader.cancelTask();
        super.onDestroyView();
    }

    /**
     * Only delegates to the base class; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
