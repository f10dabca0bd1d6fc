/*
 * Shows the profile of one user, whose id arrives in the "userId" extra. It uses the locally
 * stored FriendInfo record when that record was updated less than ten minutes ago; otherwise it
 * asks the server through UserEngineImpl inside a MyHttpTask. onCreate runs initData, initView,
 * setListener and then requestUserInfo, and the request depends on the fields and views the first
 * three set up. A successful reply fills the views from a User and, for a contact, writes a fresh
 * timestamped FriendInfo back to the database and the shared contact map. A failed reply falls
 * back to a stored record when one is present, or hides the content and shows an error dialog.
 * onResume chooses which button to show, and onClick opens the large avatar, chat or add-friend
 * screens.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.FriendInfoDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.easemob.util.HanziToPinyin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 个人详情界面
 */
public class PersonalDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Made VISIBLE once any data or fallback is shown, and set to GONE when the user cannot be
     * loaded at all.
     */
    private ScrollView personalDetailsSv;// 滚动控件
    private ImageView userHeadPicIv;// 用户头像
    private TextView realNameTv;// 真实姓名
    private TextView userNameTv;// 账号名
    private TextView companyTv;// 公司
    private ImageView userInfoSexIv;// 性别
    private TextView userInfoPhoneTv;// 号码
    private TextView userInfoAreaTv;// 所在地区
    private TextView userInfoBusinessTv;// 主营业务
    private TextView userInfoIdiographTv;// 个人说明
    private TextView userInfoLevelTv;// 等级
    private TextView userInfoCooperativenumTv;// 合作次数
    private TextView userInfoFriendnumTv;// 联系人字段
    private Button sendMsgBtn;// 发送消息
    private Button addFriendBtn;// 添加好友

    /**
     * Created while the activity is being constructed, so the no-argument Handler binds to that
     * thread's Looper; initData hands it to the image loader.
     */
    private Handler headPicHandler = new Handler();
    /**
     * Placeholder bitmap passed to every loadBitmap call, decoded once in initData.
     */
    private Bitmap defaultHeadPic;// 默认头像
    /**
     * Shared instance from getInstance(); initData points it at this screen's handler and cache
     * folder, and onDestroy cancels its work.
     */
    private AsyncImageLruCacheLoader loader;

    /**
     * Contact map owned by MainApplication and keyed by user id; it may be null, so every use
     * checks it first. updateFriendInfo writes into it, changing the shared map.
     */
    private Map<String, FriendInfo> contacts;
    /**
     * Id of the profile being viewed, read from the "userId" extra; the logged-in account is held
     * in userId instead.
     */
    private String username;
    /**
     * Compared with "entrance_messageAdapter" in onResume to hide both action buttons.
     */
    private String entrance;// 进入查询个人详情页面的入口
    /**
     * Written by the background half of the request and read in onPostExecute and in onClick; it
     * stays null until a server reply arrives.
     */
    private User user;
    /**
     * Loaded from the database in requestUserInfo; onClick checks it before user, so a stored
     * record wins even after a fresh server reply.
     */
    private FriendInfo friendInfo;
    private FriendInfoDao friendInfoDao;
    private String headPicUrl;
    /**
     * Large avatar URL that onClick sends when no source-size URL exists.
     */
    private String bigHeadImg;
    private String sourceHeadImg;

    /**
     * Set from the engine in the background; 0 means success, and any other value sends
     * onPostExecute down the fallback path.
     */
    private int errorCode;
    private String errorMessage;

    /**
     * Collects the care-business labels for one reply; it is a field because updateFriendInfo
     * stores it. It starts empty and requestUserInfo runs once per onCreate.
     */
    private String tempCareBusiness = "";

    /**
     * Maps business codes to labels through an anonymous HashMap subclass. A code missing from the
     * map returns null, which the loops append as the text "null".
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> careBusinessList = new HashMap<Integer, String>() {
        {
            put(1, "二手房");
            put(6, "商铺");
            put(2, "租房");
            put(4, "写字楼");
        }
    }; // 负责业务

    /**
     * Logged-in account name, captured when the activity is constructed and sent as the "userId"
     * request parameter.
     */
    private final String userId = MainApplication.getInstance().getUserName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because findViewById only finds views in the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_personal_detail_activity);
        // Registers with the application's activity list; finish() removes it again.
        MainApplication.getInstance().addActivity(this);
        // initData must run before requestUserInfo, because the request reads username,
        // friendInfoDao, contacts and loader.
        initData();
        initView();
        setListener();
        requestUserInfo();
    }

    private void requestUserInfo() {
        // Every branch below closes this dialog, either at once for fresh cached data or in
        // onPostExecute.
        PromptManager.showProgressDialog(this);
        // Looks up a stored record by the viewed user's id; null means none is stored, which goes
        // straight to the server request.
        friendInfo = friendInfoDao.getFriendAllInfoById(username);
        if (friendInfo != null) {
            long currentTime = System.currentTimeMillis();
            String updateTimeStr = friendInfo.getUpdateTime();
            // updateTime is epoch milliseconds stored as text by updateFriendInfo, and the record
            // is fresh when it is under 600000 ms old. Example: stored 1000000, now 1500000 gives
            // 500000, so the cache is used; now 1700000 gives 700000, so the server is asked. A
            // non-numeric value makes Long.valueOf throw.
            if ((StringUtils.isNotEmpty(updateTimeStr) && (currentTime - Long.valueOf(updateTimeStr)) < 10 * 60 * 1000)) {
                // Cached path: the views are filled directly, with no network call.
                personalDetailsSv.setVisibility(View.VISIBLE);
                PromptManager.closeProgressDialog();
                realNameTv.setText(friendInfo.getNick());
                companyTv.setText(StringUtils.isEmpty(friendInfo.getCompanyname()) ? "暂无" : friendInfo
                        .getCompanyname());
                if ("男".equals(friendInfo.getSex())) {
                    userInfoSexIv.setImageResource(R.drawable.yf_sex_man_icon);
                } else if ("女".equals(friendInfo.getSex())) {
                    userInfoSexIv.setImageResource(R.drawable.yf_sex_woman_icon);
                }
                // loadBitmap is given only the view and the placeholder, so the head picture URL
                // is put on the view's tag first.
                userHeadPicIv.setTag(friendInfo.getHeadPic());
                bigHeadImg = friendInfo.getBigHeadPic();
                sourceHeadImg = friendInfo.getSourceHeadPic();
                loader.loadBitmap(userHeadPicIv, defaultHeadPic);
                userNameTv.setText(friendInfo.getAccount());
                userInfoPhoneTv.setText(friendInfo.getMobile());
                // Joins the three location parts as "city-district-hotarea"; a null part is
                // appended as "null".
                userInfoAreaTv.setText(new StringBuilder().append(friendInfo.getCity()).append("-")
                        .append(friendInfo.getDistrict()).append("-").append(friendInfo.getHotarea()).toString());
                userInfoBusinessTv.setText(friendInfo.getCarebusiness());
                userInfoIdiographTv.setText(StringUtils.isEmpty(friendInfo.getPresentation()) ? "未设置" : friendInfo
                        .getPresentation());
                // The StringBuilder turns the grade value into text for setText.
                userInfoLevelTv.setText(new StringBuilder().append(friendInfo.getGrade()).toString());
                userInfoCooperativenumTv.setText(StringUtils.isEmpty(friendInfo.getCooperationCount()) ? "0"
                        : friendInfo.getCooperationCount());
                // Fixed text; no contact-count value is read here.
                userInfoFriendnumTv.setText("暂时没有该字段");
            } else {
                // Stale record: asks the server, but friendInfo stays set so a failed reply can
                // still show the old data.
                new MyHttpTask<Object>(PersonalDetailActivity.this) {
                    // Results reach onPostExecute through the fields user, errorCode and
                    // errorMessage rather than through the return value, which is null.
                    protected Object doInBackground(Object... params) {
                        UserEngineImpl userEngineImpl = new UserEngineImpl();
                        Map<String, String> requestDataMap = new HashMap<String, String>();
                        requestDataMap.put("userId", userId);
                        requestDataMap.put("searchUserId", username);
                        // The request carries the viewer's id as "userId" and the viewed user's id
                        // as "searchUserId".
                        userEngineImpl.searchInfo(requestDataMap, PersonalDetailActivity.this); // 启动查询个人信息引擎
                        user = userEngineImpl.getUser(); // 封装User对象
                        errorCode = userEngineImpl.getErrorCode(); // 获取ErrorCode
                        errorMessage = userEngineImpl.getErrorMessage(); // 获取ErrorMessage
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        PromptManager.closeProgressDialog();
                        // The content becomes visible before the error check; the failure branch
                        // hides it again when there is nothing to show.
                        personalDetailsSv.setVisibility(View.VISIBLE);
                        if (errorCode == 0) {
                            // With errorCode 0 but no user, nothing is filled and the views keep
                            // their layout defaults.
                            if (user != null) {
                                realNameTv.setText(user.getRealName());
                                companyTv.setText(StringUtils.isEmpty(user.getCompanyName()) ? "暂无" : user
                                        .getCompanyName());
                                if ("男".equals(user.getSex())) {
                                    userInfoSexIv.setImageResource(R.drawable.yf_sex_man_icon);
                                } else if ("女".equals(user.getSex())) {
                                    userInfoSexIv.setImageResource(R.drawable.yf_sex_woman_icon);
                                }
                                userHeadPicIv.setTag(user.getMediumPath());
                                bigHeadImg = user.getBigPath();
                                loader.loadBitmap(userHeadPicIv, defaultHeadPic);
                                userNameTv.setText(user.getAccount());
                                userInfoPhoneTv.setText(user.getMobile());
                                userInfoAreaTv.setText(new StringBuilder().append(user.getCity()).append("-")
                                        .append(user.getDistrict()).append("-").append(user.getHotArea()).toString());
                                // Turns the code array into labels, each followed by a comma.
                                // Example: {1, 2} gives "二手房,租房,".
                                int[] careBusinessCodes = user.getCareBusiness();
                                for (int careBusinessCode : careBusinessCodes) {
                                    tempCareBusiness += PersonalDetailActivity.careBusinessList.get(careBusinessCode)
                                            + ",";
                                }
                                // Drops the trailing comma, so "二手房,租房," becomes "二手房,租房". An
                                // empty code array leaves the string empty, and the trim is
                                // skipped.
                                if (StringUtils.isNotEmpty(tempCareBusiness)) {
                                    tempCareBusiness = tempCareBusiness.substring(0, tempCareBusiness.length() - 1);
                                }
                                userInfoBusinessTv.setText(tempCareBusiness);
                                userInfoIdiographTv.setText(StringUtils.isEmpty(user.getPresentation()) ? "未设置" : user
                                        .getPresentation());
                                userInfoLevelTv.setText(new StringBuilder().append(user.getGrade()).toString());
                                userInfoCooperativenumTv.setText(new StringBuilder().append(user.getCooperationCount())
                                        .toString());
                                userInfoFriendnumTv.setText("暂时没有该字段");
                                // Called after tempCareBusiness is complete, because
                                // updateFriendInfo stores that string.
                                updateFriendInfo(user);
                            }
                        } else {
                            // Server failure: a contact's stale stored record is shown instead.
                            // friendInfo is known to be non-null in this outer branch.
                            if (contacts != null && contacts.containsKey(username)) {
                                realNameTv.setText(friendInfo.getNick());
                                companyTv.setText(StringUtils.isBlank(friendInfo.getCompanyname()) ? "暂无" : friendInfo
                                        .getCompanyname());
                                if ("男".equals(friendInfo.getSex())) {
                                    userInfoSexIv.setImageResource(R.drawable.yf_sex_man_icon);
                                } else if ("女".equals(friendInfo.getSex())) {
                                    userInfoSexIv.setImageResource(R.drawable.yf_sex_woman_icon);
                                }
                                userHeadPicIv.setTag(friendInfo.getHeadPic());
                                bigHeadImg = friendInfo.getBigHeadPic();
                                loader.loadBitmap(userHeadPicIv, defaultHeadPic);
                                userNameTv.setText(friendInfo.getAccount());
                                userInfoPhoneTv.setText(friendInfo.getMobile());
                                userInfoAreaTv.setText(new StringBuilder().append(friendInfo.getCity()).append("-")
                                        .append(friendInfo.getDistrict()).append("-").append(friendInfo.getHotarea())
                                        .toString());
                                userInfoBusinessTv.setText(friendInfo.getCarebusiness());
                                userInfoIdiographTv.setText(StringUtils.isEmpty(friendInfo.getPresentation()) ? "未设置"
                                        : friendInfo.getPresentation());
                                userInfoLevelTv.setText(new StringBuilder().append(friendInfo.getGrade()).toString());
                                userInfoCooperativenumTv.setText(StringUtils.isEmpty(friendInfo.getCooperationCount()) ? "0"
                                        : friendInfo.getCooperationCount());
                                userInfoFriendnumTv.setText("暂时没有该字段");
                            } else {
                                // With neither server data nor a usable record, the content is
                                // hidden and an error dialog is shown through the UI thread.
                                PersonalDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        personalDetailsSv.setVisibility(View.GONE);
                                        PromptManager.showErrorDialog(PersonalDetailActivity.this, "无法获取该用户信息", false);
                                    }
                                });
                            }
                        }
                    }
                }.executeProxy();
            }
        } else {
            // No stored record: the same server request as the stale case above.
            new MyHttpTask<Object>(PersonalDetailActivity.this) {
                protected Object doInBackground(Object... params) {
                    UserEngineImpl userEngineImpl = new UserEngineImpl();
                    Map<String, String> requestDataMap = new HashMap<String, String>();
                    requestDataMap.put("userId", userId);
                    requestDataMap.put("searchUserId", username);
                    userEngineImpl.searchInfo(requestDataMap, PersonalDetailActivity.this); // 启动查询个人信息引擎
                    user = userEngineImpl.getUser(); // 封装User对象
                    errorCode = userEngineImpl.getErrorCode(); // 获取ErrorCode
                    errorMessage = userEngineImpl.getErrorMessage(); // 获取ErrorMessage
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    PromptManager.closeProgressDialog();
                    personalDetailsSv.setVisibility(View.VISIBLE);
                    // Same success handling as the stale branch, including the write-back for
                    // contacts.
                    if (errorCode == 0) {
                        if (user != null) {
                            realNameTv.setText(user.getRealName());
                            companyTv.setText(StringUtils.isEmpty(user.getCompanyName()) ? "暂无" : user.getCompanyName());
                            if ("男".equals(user.getSex())) {
                                userInfoSexIv.setImageResource(R.drawable.yf_sex_man_icon);
                            } else if ("女".equals(user.getSex())) {
                                userInfoSexIv.setImageResource(R.drawable.yf_sex_woman_icon);
                            }
                            userHeadPicIv.setTag(user.getMediumPath());
                            bigHeadImg = user.getBigPath();
                            loader.loadBitmap(userHeadPicIv, defaultHeadPic);
                            userNameTv.setText(user.getAccount());
                            userInfoPhoneTv.setText(user.getMobile());
                            userInfoAreaTv.setText(new StringBuilder().append(user.getCity()).append("-")
                                    .append(user.getDistrict()).append("-").append(user.getHotArea()).toString());
                            int[] careBusinessCodes = user.getCareBusiness();
                            for (int careBusinessCode : careBusinessCodes) {
                                tempCareBusiness += PersonalDetailActivity.careBusinessList.get(careBusinessCode) + ",";
                            }
                            if (StringUtils.isNotEmpty(tempCareBusiness)) {
                                tempCareBusiness = tempCareBusiness.substring(0, tempCareBusiness.length() - 1);
                            }
                            userInfoBusinessTv.setText(tempCareBusiness);
                            userInfoIdiographTv.setText(StringUtils.isEmpty(user.getPresentation()) ? "未设置" : user
                                    .getPresentation());
                            userInfoLevelTv.setText(new StringBuilder().append(user.getGrade()).toString());
                            userInfoCooperativenumTv.setText(new StringBuilder().append(user.getCooperationCount())
                                    .toString());
                            userInfoFriendnumTv.setText("暂时没有该字段");
                            updateFriendInfo(user);
                        }
                    } else {
                        // The fallback needs contact membership and a stored record together;
                        // otherwise the error dialog is shown.
                        if (contacts != null && contacts.containsKey(username) && friendInfo != null) {
                            realNameTv.setText(friendInfo.getNick());
                            companyTv.setText(StringUtils.isEmpty(friendInfo.getCompanyname()) ? "暂无" : friendInfo
                                    .getCompanyname());
                            if ("男".equals(friendInfo.getSex())) {
                                userInfoSexIv.setImageResource(R.drawable.yf_sex_man_icon);
                            } else if ("女".equals(friendInfo.getSex())) {
                                userInfoSexIv.setImageResource(R.drawable.yf_sex_woman_icon);
                            }
                            userHeadPicIv.setTag(friendInfo.getHeadPic());
                            bigHeadImg = friendInfo.getBigHeadPic();
                            loader.loadBitmap(userHeadPicIv, defaultHeadPic);
                            userNameTv.setText(friendInfo.getAccount());
                            userInfoPhoneTv.setText(friendInfo.getMobile());
                            userInfoAreaTv.setText(new StringBuilder().append(friendInfo.getCity()).append("-")
                                    .append(friendInfo.getDistrict()).append("-").append(friendInfo.getHotarea())
                                    .toString());
                            userInfoBusinessTv.setText(friendInfo.getCarebusiness());
                            userInfoIdiographTv.setText(StringUtils.isEmpty(friendInfo.getPresentation()) ? "未设置"
                                    : friendInfo.getPresentation());
                            userInfoLevelTv.setText(new StringBuilder().append(friendInfo.getGrade()).toString());
                            userInfoCooperativenumTv.setText(StringUtils.isEmpty(friendInfo.getCooperationCount()) ? "0"
                                    : friendInfo.getCooperationCount());
                            userInfoFriendnumTv.setText("暂时没有该字段");
                        } else {
                            PersonalDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    personalDetailsSv.setVisibility(View.GONE);
                                    PromptManager.showErrorDialog(PersonalDetailActivity.this, "无法获取该用户信息", false);
                                }
                            });
                        }
                    }
                }
            }.executeProxy();
        }
    }

    /**
     * Sends clicks from both buttons and the avatar to onClick, which dispatches on the view id.
     */
    private void setListener() {
        sendMsgBtn.setOnClickListener(this);
        addFriendBtn.setOnClickListener(this);
        userHeadPicIv.setOnClickListener(this);
    }

    private void initData() {
        // A missing extra leaves this null; the DAO lookup and the request then run with null.
        username = getIntent().getStringExtra("userId");
        entrance = getIntent().getStringExtra("entrance");
        // May be null; onResume, the fallbacks and updateFriendInfo each check for that.
        contacts = MainApplication.getInstance().getContactList();
        friendInfoDao = new FriendInfoDao(PersonalDetailActivity.this);
        // Head pictures are cached in a "headpic" folder under the app's picture cache path, and
        // checkDirs creates it when absent.
        String cacheHeadPicPath = CommonUtils.getCachePicPath(PersonalDetailActivity.this) + "/headpic";// 头像缓存文件夹
        checkDirs(cacheHeadPicPath);
        loader = AsyncImageLruCacheLoader.getInstance();
        // The loader is a shared singleton, so this call resets its handler and cache path for
        // this screen.
        loader.setHandlerAndCachePath(headPicHandler, cacheHeadPicPath);
        defaultHeadPic = ImageUtils.getBitmapFromResource(this, R.drawable.yf_default_avatar, 4, true, 0);
    }

    /**
     * Casts each view to the type the layout is expected to hold; it must run after
     * setContentView.
     */
    private void initView() {
        personalDetailsSv = (ScrollView) findViewById(R.id.yf_personaldetails_sv);
        userHeadPicIv = (ImageView) findViewById(R.id.yf_userheadpic_iv);
        realNameTv = (TextView) findViewById(R.id.yf_realname_tv);
        userNameTv = (TextView) findViewById(R.id.yf_username_tv);
        companyTv = (TextView) findViewById(R.id.yf_company_tv);
        userInfoSexIv = (ImageView) findViewById(R.id.yf_userinfo_sex_iv);
        userInfoPhoneTv = (TextView) findViewById(R.id.yf_userinfo_phone_tv);
        userInfoAreaTv = (TextView) findViewById(R.id.yf_userinfo_area_tv);
        userInfoBusinessTv = (TextView) findViewById(R.id.yf_userinfo_business_tv);
        userInfoIdiographTv = (TextView) findViewById(R.id.yf_userinfo_idiograph_tv);
        userInfoLevelTv = (TextView) findViewById(R.id.yf_userinfo_level_tv);
        userInfoCooperativenumTv = (TextView) findViewById(R.id.yf_userinfo_cooperativenum_tv);
        userInfoFriendnumTv = (TextView) findViewById(R.id.yf_userinfo_friendnum_tv);
        sendMsgBtn = (Button) findViewById(R.id.yf_sendmsg_btn);
        addFriendBtn = (Button) findViewById(R.id.yf_addfriend_btn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, in order: the message-adapter entrance and the user's own
        // profile hide both buttons; a contact gets only "send message"; anyone else gets only
        // "add friend".
        if ("entrance_messageAdapter".equals(entrance)) {
            sendMsgBtn.setVisibility(View.GONE);
            addFriendBtn.setVisibility(View.GONE);
        } else if (StringUtils.equals(username, MainApplication.getInstance().getUserName())) {
            sendMsgBtn.setVisibility(View.GONE);
            addFriendBtn.setVisibility(View.GONE);
        } else if (contacts != null && contacts.containsKey(username)) {
            sendMsgBtn.setVisibility(View.VISIBLE);
            addFriendBtn.setVisibility(View.GONE);
        } else {
            sendMsgBtn.setVisibility(View.GONE);
            addFriendBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_userheadpic_iv:
                // Opens the large avatar. The source-size URL is preferred and flagged with
                // isSource, and bigHeadImg is used when it is empty. If neither friendInfo nor
                // user is set yet, the tap does nothing.
                if (friendInfo != null) {
                    Intent intent = new Intent(this, ShowBigheadImageActivity.class);
                    // Re-read from the record at click time rather than taken from the field.
                    sourceHeadImg = friendInfo.getSourceHeadPic();
                    if (StringUtils.isEmpty(sourceHeadImg)) {
                        intent.putExtra("url", bigHeadImg);
                    } else {
                        intent.putExtra("url", sourceHeadImg);
                        intent.putExtra("isSource", true);
                    }
                    startActivity(intent);
                } else if (user != null) {
                    Intent intent = new Intent(this, ShowBigheadImageActivity.class);
                    sourceHeadImg = user.getSourcePath();
                    if (StringUtils.isEmpty(sourceHeadImg)) {
                        intent.putExtra("url", bigHeadImg);
                    } else {
                        intent.putExtra("url", sourceHeadImg);
                        intent.putExtra("isSource", true);
                    }
                    startActivity(intent);
                }
                break;
            case R.id.yf_sendmsg_btn:
                // 进入聊天页面
                if (ChatActivity.activityInstance != null) {
                    ChatActivity.activityInstance.finish();
                }
                Intent intent = new Intent(PersonalDetailActivity.this, ChatActivity.class);
                intent.putExtra("userId", username);
                // Passes chatType 1 and isStranger false as extras.
                intent.putExtra("chatType", 1);
                intent.putExtra("isStranger", false);
                startActivity(intent);
                finish();
                break;
            case R.id.yf_addfriend_btn:
                // 添加好友
                if (MainApplication.getInstance().getUserName() != null
                        && MainApplication.getInstance().getPassword() != null) {
                    Intent addIntent = new Intent(PersonalDetailActivity.this, AddFriendActivity.class);
                    addIntent.putExtra("userId", username);
                    startActivity(addIntent);
                } else {
                    PromptManager.showErrorDialog(this, "对不起!您还没有登录..", false);
                }
                break;
        }
    }

    /**
     * 更新联系人字段
     * 
     * @param user
     */
    private void updateFriendInfo(User user) {
        // Writes back only users already in the contact map, keyed by user.getId(); for anyone
        // else the reply is shown but not stored.
        if (contacts != null && contacts.containsKey(user.getId())) {
            FriendInfo friendInfo = new FriendInfo();
            friendInfo.setUsername(user.getId());
            friendInfo.setNick(user.getRealName());
            friendInfo.setHeadPic(user.getMediumPath());
            friendInfo.setSmallHeadPic(user.getSmallPath());
            friendInfo.setBigHeadPic(user.getBigPath());
            friendInfo.setSourceHeadPic(user.getSourcePath());
            // The index header comes from the first character of the nick: an empty nick gets "#",
            // and otherwise the first letter of its pinyin is used, upper-cased.
            if (StringUtils.isEmpty(friendInfo.getNick())) {
                friendInfo.setHeader("#");
            } else {
                friendInfo.setHeader((HanziToPinyin.getInstance().get(friendInfo.getNick().substring(0, 1)).get(0)).target
                        .substring(0, 1).toUpperCase());
            }
            // Any header that is not a letter a–z after lowercasing becomes "#", so a nick whose
            // pinyin starts with a digit is filed under "#".
            char header = friendInfo.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                friendInfo.setHeader("#");
            }
            friendInfo.setAccount(user.getAccount());
            friendInfo.setMobile(user.getMobile());
            friendInfo.setCity(user.getCity());
            friendInfo.setDistrict(user.getDistrict());
            friendInfo.setHotarea(user.getHotArea());
            friendInfo.setSex(user.getSex());
            friendInfo.setBirthday(user.getBirthday());
            friendInfo.setEmail(user.getEmail());
            // Grade, coordinates and the two flags are stored as text through StringBuilder.
            friendInfo.setGrade(new StringBuilder().append(user.getGrade()).toString());
            friendInfo.setCompanyname(user.getCompanyName());
            friendInfo.setShopname(user.getShopName());
            // Depends on tempCareBusiness having been built by the caller before this call.
            friendInfo.setCarebusiness(tempCareBusiness);
            friendInfo.setLat(new StringBuilder().append(user.getLat()).toString());
            friendInfo.setLng(new StringBuilder().append(user.getLng()).toString());
            friendInfo.setHuanxin(new StringBuilder().append(user.isHuanxin()).toString());
            friendInfo.setJpush(new StringBuilder().append(user.isJpush()).toString());
            friendInfo.setPresentation(user.getPresentation());
            // Current epoch milliseconds as decimal text; requestUserInfo compares this against
            // the ten-minute window.
            friendInfo.setUpdateTime(new StringBuilder().append(System.currentTimeMillis()).toString());
            // The database row and the shared map both get the new record, so reopening within ten
            // minutes uses the cache.
            friendInfoDao.updateContactAllInfo(friendInfo);
            contacts.put(user.getId(), friendInfo);
        }
    }

    private void checkDirs(String path) {
        File cacheDirFile = new File(path);
        // Creates the folder and any missing parents only when the path does not exist yet.
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }
    }

    /**
     * 返回
     * 
     * @param view
     */
    public void back(View view) {
        // Goes through the finish override below, which also unregisters the activity.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the shared loader's pending work for this screen before the activity is torn down.
        loader.cancelTask();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Removes the activity from the application list it joined in onCreate, before the
        // platform finish runs.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

}
