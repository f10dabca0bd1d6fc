/*
 * Shows a bottom share panel and sends one item to WeChat, QQ or SMS. onCreate loads the theme's
 * window animations, then initData fills the share fields from the intent, then the four share
 * rows and the dialog container are bound to onClick. In listing mode initData takes its text from
 * the first JSON-encoded model extra it finds. In invite mode it builds per-channel download links
 * and referral text instead. onClick hands the chosen channel to a send method or to
 * ShareMessageActivity and then calls finish. A WeChat link share that sendReq accepts is reported
 * through UserEngineImpl.shareCallback when the user id, target and target id are all known.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.gardalio.server.model.Chuzu;
import cn.gardalio.server.model.Cooperation;
import cn.gardalio.server.model.Loupan;
import cn.gardalio.server.model.Office;
import cn.gardalio.server.model.Project;
import cn.gardalio.server.model.Shop;
import cn.gardalio.server.model.UserSale;
import cn.gardalio.server.utils.CommonUtil;
import cn.gardalio.server.utils.SharingUtil;
import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ShareBottomActivity extends Activity implements View.OnClickListener {

    private Context context;
    // 房源图片名称
    private String fileName;
    // 分享的小区名称
    private String shareXiaoqu;
    // 分享的内容
    private String shareContent;
    // 房源链接
    private String shareUrl;
    // 房源图片链接
    private String sharePic;
    // 分享标题
    private String shareTitle;
    // 分享地址
    private String shareAddress;
    // 家居生活页面
    private String dongtaiStr;
    // sharedPreferences工具
    private SharedPreferences sp;
    // 经纪人手机号
    private String mobile;
    /**
     * Read once in initData, and every send method branches on it: false shares the listing
     * described by the intent extras, true shares referral text and app download links.
     */
    private boolean invite;
    /**
     * Resource IDs resolved by initActivityAnimation from the theme's window animation style, 0
     * when the theme defines none; finish passes both to overridePendingTransition.
     */
    private int windowEnterAnimation;
    private int windowExitAnimation;
    private LinearLayout shareWeiXinFriendLl;
    private LinearLayout shareWeiXinFriendsLl;
    private LinearLayout shareQQLl;
    private LinearLayout shareMessageLl;
    private LinearLayout shareDialogLl;
    /**
     * Side length in pixels of the square thumbnail built in sendImageToWx.
     */
    private static final int THUMB_SIZE = 150;
    private String userId;
    /**
     * Set to "1" for a cooperation and "2" for a project, otherwise null; together with targetId
     * and userId it decides whether a WeChat share is reported back.
     */
    private String target;
    private String targetId;
    private IWXAPI wxApi;
    /**
     * Comes from the open detail activity for project and loupan shares; when it is null,
     * sendUrlToWx builds the thumbnail from the launcher drawable instead.
     */
    private Bitmap shareImage;
    private Tencent mTencent;
    private QQShare mQQShare = null;
    private AsyncImageLruCacheLoader loader;
    /**
     * Created on the thread that builds the activity, the main thread, and handed to the image
     * loader in onCreate.
     */
    private Handler handler = new Handler();
    private String appName;
    /**
     * Byte form of the share picture, fetched from the same detail activity as shareImage for
     * project and loupan shares.
     */
    private byte[] sharePicArrays;
    /**
     * Filled only in invite mode by joining the host_name string with a per-channel download path;
     * in listing mode all three stay null.
     */
    private String appDownloadUrlWX;
    private String appDownloadUrlQq;
    private String appDownloadUrlSms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the animations are read before anything can call finish, and initView
        // must run before setListener, which dereferences the view fields it fills.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.yf_sharebottom_activity);
        // Registered with the application here and removed in finish, so the two calls stay
        // paired.
        MainApplication.getInstance().addActivity(this);
        initActivityAnimation();
        // 获取app名称
        appName = getResources().getString(R.string.app_name);
        loader = AsyncImageLruCacheLoader.getInstance();
        loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(context));

        initData();
        initView();
        setListener();
    }

    /**
     * 初始化
     */
    private void initData() {
        // Defaults to false when the extra is absent, so a plain launch shares a listing.
        invite = this.getIntent().getBooleanExtra("invite", false);

        wxApi = CommonUtils.initWXshare(this);
        // The Tencent instance only supplies the QQ token used when building QQShare in the QQ
        // send methods.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        // The preferences hold the logged-in user's id, realname and mobile; each falls back to an
        // empty string when missing.
        sp = this.getSharedPreferences("yf_userinfo_preferences", MODE_PRIVATE);

        if (!invite) {
            userId = sp.getString("id", "");

            Intent intent = getIntent();
            fileName = intent.getStringExtra("resImg");
            shareUrl = intent.getStringExtra("shareUrl");
            sharePic = intent.getStringExtra("sharePicUrl");

            String usersaleJosn = intent.getStringExtra("usersale");
            String chuzuJosn = intent.getStringExtra("chuzu");
            String shopJson = intent.getStringExtra("shop");
            String officeJson = intent.getStringExtra("office");
            String cooperationJson = intent.getStringExtra("cooperation");
            String projectJson = intent.getStringExtra("project");
            //楼盘详情
            String loupanJson = intent.getStringExtra("loupan");
            dongtaiStr = intent.getStringExtra("dongtai");

            // The extras are checked in a fixed order and only the first non-null one is used, so
            // an intent carrying both usersale and chuzu shares the usersale. Only the four house
            // types set shareXiaoqu, which the WeChat and QQ titles prefer over shareTitle.
            if (usersaleJosn != null) {
                UserSale us = JSONObject.parseObject(usersaleJosn, UserSale.class);
                shareXiaoqu = us.getXiaoqu();
                shareTitle = us.getTitle();
                shareContent = SharingUtil.getHouseShareContent(us, sp.getString("realname", ""), sp.getString("mobile", ""));
            }
            else if (chuzuJosn != null) {
                Chuzu chuzu = JSONObject.parseObject(chuzuJosn, Chuzu.class);
                shareXiaoqu = chuzu.getXiaoqu();
                shareTitle = chuzu.getTitle();
                shareContent = SharingUtil.getHouseShareContent(chuzu, sp.getString("realname", ""), sp.getString("mobile", ""));
            }
            else if (shopJson != null) {
                Shop shop = JSONObject.parseObject(shopJson, Shop.class);
                shareXiaoqu = shop.getXiaoqu();
                shareTitle = shop.getTitle();
                shareContent = SharingUtil.getHouseShareContent(shop, sp.getString("realname", ""), sp.getString("mobile", ""));
            }
            else if (officeJson != null) {
                Office office = JSONObject.parseObject(officeJson, Office.class);
                shareXiaoqu = office.getXiaoqu();
                shareTitle = office.getTitle();
                shareContent = SharingUtil.getHouseShareContent(office, sp.getString("realname", ""), sp.getString("mobile", ""));
            }
            else if (cooperationJson != null) {
                // Only this branch and the project branch set target and targetId, so only these
                // shares can reach the share callback.
                Cooperation cooperation = JSONObject.parseObject(cooperationJson, Cooperation.class);
                target = "1";
                targetId = cooperation.getId();
                shareTitle = cooperation.getTitle();
                shareContent = SharingUtil.smsCooperation(cooperation);
            }
            else if (projectJson != null) {
                Project project = JSONObject.parseObject(projectJson, Project.class);
                target = "2";
                targetId = project.getId();
                shareTitle = project.getName();
                shareAddress = project.getAddress();
                shareContent = SharingUtil.smsProject(project);
                // Reads the detail activity's static instance, so this page depends on that
                // activity having set it before the share page was opened; the bitmap it returns
                // is later used as the WeChat thumbnail.
                shareImage = ProjectElectronicDetailNewActivity.instance.getShareBitmap();
                sharePicArrays = ProjectElectronicDetailNewActivity.instance.getSharePicArrays();
            }
            //楼盘详情
            else if (loupanJson != null) {
                Loupan loupan = JSONObject.parseObject(loupanJson, Loupan.class);
                shareTitle = loupan.getName();
                shareContent = SharingUtil.getLoupanShareContent(loupan);
                shareImage = ProjectLouPanDicDetailActivity.instance.getShareBitmap();
                sharePicArrays = ProjectLouPanDicDetailActivity.instance.getSharePicArrays();
            }
            else if (dongtaiStr != null && "dongtai".equals(dongtaiStr)) {
                shareTitle = intent.getStringExtra("shareTitle");
                shareContent = intent.getStringExtra("shareContent");
            }

            // Fallback title built from the content. For example, 25 characters of content give
            // the first 20 plus "...", which is 23 characters; 20 or fewer are used whole. An
            // empty content leaves the title empty.
            if (CommonUtil.isEmpty(shareTitle)) {
                shareTitle = shareContent;
                if (CommonUtil.notEmpty(shareTitle) && shareTitle.length() > 20) {
                    shareTitle = shareTitle.substring(0, 20) + "...";
                }
            }
        }
        else {
            // Invite mode sets only the download URLs, the referrer's mobile and the SMS text, so
            // shareTitle, shareUrl and shareXiaoqu stay null here.
            appDownloadUrlSms = context.getString(R.string.host_name).concat(context.getString(R.string.app_download_sms));
            appDownloadUrlWX = context.getString(R.string.host_name).concat(context.getString(R.string.app_download_wx));
            appDownloadUrlQq = context.getString(R.string.host_name).concat(context.getString(R.string.app_download_qq));
            mobile = sp.getString("mobile", "");
            shareContent = "还在为房源发愁？下载有房宝，免费订阅海量业主房源，真实、实时，抢占先机！下载地址：".concat(appDownloadUrlSms);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        shareWeiXinFriendLl = (LinearLayout) findViewById(R.id.yf_share_weixin_friend_ll);
        shareWeiXinFriendsLl = (LinearLayout) findViewById(R.id.yf_share_weixin_friends_ll);
        shareQQLl = (LinearLayout) findViewById(R.id.yf_share_qq_ll);
        shareMessageLl = (LinearLayout) findViewById(R.id.yf_share_message_ll);
        shareDialogLl = (LinearLayout) findViewById(R.id.yf_share_dialog_ll);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        shareDialogLl.setOnClickListener(this);
        shareWeiXinFriendLl.setOnClickListener(this);
        shareWeiXinFriendsLl.setOnClickListener(this);
        shareQQLl.setOnClickListener(this);
        shareMessageLl.setOnClickListener(this);
    }

    /**
     * 触摸对话框以外区域时关闭页面
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumes reach this method; the dialog container has a click
        // listener and so takes its own touches, which means only a tap outside it closes the
        // page.
        finish();
        return true;
    }

    /**
     * 设置监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.yf_share_dialog_ll:
            // Returning here skips the finish call below, so tapping the dialog background keeps
            // the panel open.
            return;
        case R.id.yf_share_weixin_friend_ll:
            sendUrlToWx(SendMessageToWX.Req.WXSceneSession);
            break;
        case R.id.yf_share_weixin_friends_ll:
            sendUrlToWx(SendMessageToWX.Req.WXSceneTimeline);
            break;
        case R.id.yf_share_qq_ll:
            sendUrlToQQ();
            break;
        case R.id.yf_share_message_ll:
            Intent intent = new Intent(this, ShareMessageActivity.class);
            // For dongtai the link is appended after a CRLF because the SMS has no other way to
            // carry it. Other shares send shareContent alone, which in invite mode already ends
            // with the SMS download URL.
            if (dongtaiStr != null && "dongtai".equals(dongtaiStr)) {//家居生活短信
                intent.putExtra("smsContent", shareContent + "\r\n资讯链接:" + shareUrl);
            } else {
                intent.putExtra("smsContent", shareContent);
            }
            intent.putExtra("invite", invite);
            startActivity(intent);

            break;
        // This id gets the same WeChat session share as the first row.
        case R.id.yf_share_email_ll:
            sendUrlToWx(SendMessageToWX.Req.WXSceneSession);
            break;

        default:
            break;
        }

        // Every case except the dialog background closes the panel right after handing off the
        // share.
        finish();
    }

    /**
     * 分享网址到微信
     *
     * @param flag
     *            0：好友 1：朋友圈
     */
    private void sendUrlToWx(int flag) {
        // Listing mode shares a web page link with a thumbnail; invite mode shares the WeChat
        // download link with fixed referral text.
        if (!invite) {

            WXWebpageObject webpage = new WXWebpageObject();
            // Non-dongtai links get "&from=wx" appended, so shareUrl is expected to already carry
            // a query string; for example "…?id=5" becomes "…?id=5&from=wx".
            if (dongtaiStr != null && "dongtai".equals(dongtaiStr)) {//家居生活
                webpage.webpageUrl = shareUrl;
            } else {
                webpage.webpageUrl = shareUrl + "&from=wx";
            }
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = StringUtils.isEmpty(shareXiaoqu) ? shareTitle : shareXiaoqu;
            msg.description = shareContent;

            // The launcher bitmap is temporary, so it is recycled during conversion. shareImage is
            // converted with false because the detail activity still owns that bitmap.
            if (shareImage == null) {
                Bitmap thumb = ImageUtils.getBitmapFromResource(context, R.drawable.ic_launcher1, ImageUtils.RGB_565, true, 0);
                msg.thumbData = Util.bmpToByteArray(thumb, true);
            } else {
                msg.thumbData = Util.bmpToByteArray(shareImage, false);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Any flag other than the two scenes leaves req.scene at its default value.
            switch (flag) {
            case SendMessageToWX.Req.WXSceneSession:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case SendMessageToWX.Req.WXSceneTimeline:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            }

            // The result only reflects whether sendReq accepted the request; it says nothing about
            // whether the user finished sharing.
            boolean success = wxApi.sendReq(req);

            if (success) {
                // All three values must be non-empty: userId needs a logged-in user, and target
                // and targetId are set only for cooperation and project shares.
                if (CommonUtil.notEmpty(userId) && CommonUtil.notEmpty(target) && CommonUtil.notEmpty(targetId)) {
                    Map<String, String> requestDataMap = new HashMap<String, String>();
                    requestDataMap.put("userId", userId);
                    requestDataMap.put("target", target);
                    requestDataMap.put("targetId", targetId);
                    UserEngineImpl userEngineImpl = new UserEngineImpl();
                    userEngineImpl.shareCallback(requestDataMap, this);
                }
            }
        } else {

            // The invite message carries no thumbnail. In the timeline scene the referrer and the
            // pitch are merged into the title alone, while the session scene splits them into
            // title and description.
            WXWebpageObject pageObj = new WXWebpageObject();
            pageObj.webpageUrl = appDownloadUrlWX;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = pageObj;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            switch (flag) {
            case SendMessageToWX.Req.WXSceneSession:
                msg.title = "推荐人：" + mobile;
                msg.description = "还在为房源发愁？下载有房宝，免费订阅海量业主房源，真实、实时，抢占先机！更有优质一手房高额佣金等您拿，7天快速结佣！";
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case SendMessageToWX.Req.WXSceneTimeline:
                msg.title = "推荐人：" + mobile + "，还在为房源发愁？下载有房宝，免费订阅海量业主房源，真实、实时，抢占先机！更有优质一手房高额佣金等您拿，7天快速结佣！";
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            }
            req.transaction = buildTransaction("webpage");
            req.message = msg;

            wxApi.sendReq(req);
        }
    }

    /**
     * 分享图片到指定微信位置
     *
     * @param flag
     *            0：好友 1：朋友圈
     */
    private void sendImageToWx(int flag) {
        // The picture shared is the cached screen file named by the resImg extra. If that file is
        // missing, a toast shows the path and nothing is sent.
        if (!invite) {
            String path = ConstantsValues.SCREEN_CACHE_PATH + fileName;
            File file = new File(path);
            if (!file.exists()) {
                String tip = "文件不存在";
                PromptManager.showToastTest(this, tip + " >>> " + " path = " + path);
                return;
            }

            WXImageObject imgObj = new WXImageObject();
            imgObj.imagePath = path;
            // Both the path and the raw bytes are set on the image object; File2byte returns null
            // if reading fails.
            imgObj.imageData = File2byte(file);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            Bitmap bmp = ImageUtils.getBitmapFromSDcard(path, ImageUtils.RGB_565, true, 0); // 第一个参数图片沙盘的路径全名
            // The image is scaled to 150×150 without keeping its aspect ratio. The full-size
            // bitmap is recycled right away because only the thumbnail is needed, and the
            // thumbnail is recycled during conversion.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            bmp.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            msg.title = StringUtils.isEmpty(shareXiaoqu) ? shareTitle : shareXiaoqu;
            msg.description = shareContent;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            switch (flag) {
            case SendMessageToWX.Req.WXSceneSession:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case SendMessageToWX.Req.WXSceneTimeline:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            }

            boolean success = wxApi.sendReq(req);

            if (success) {
                if (CommonUtil.notEmpty(userId) && CommonUtil.notEmpty(target) && CommonUtil.notEmpty(targetId)) {
                    Map<String, String> requestDataMap = new HashMap<String, String>();
                    requestDataMap.put("userId", userId);
                    requestDataMap.put("target", target);
                    requestDataMap.put("targetId", targetId);
                    UserEngineImpl userEngineImpl = new UserEngineImpl();
                    userEngineImpl.shareCallback(requestDataMap, this);
                }
            }
        } else {

            // The invite text here builds its wording around appName and uses the same WeChat
            // download link as sendUrlToWx.
            WXWebpageObject pageObj = new WXWebpageObject();
            pageObj.webpageUrl = appDownloadUrlWX;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = pageObj;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            switch (flag) {
            case SendMessageToWX.Req.WXSceneSession:
                msg.title = "还在打电话扫房？你out了！抢注" + appName + "，业主房源滚滚来，免费！实时！准确！";
                msg.description = "推荐人：" + mobile;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case SendMessageToWX.Req.WXSceneTimeline:
                msg.title = "推荐人：" + mobile + "，还在打电话扫房？你out了！抢注" + appName + "，业主房源滚滚来，免费！实时！准确！";
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            }
            req.transaction = buildTransaction("webpage");
            req.message = msg;

            wxApi.sendReq(req);
        }
    }

    private String buildTransaction(final String type) {
        // Prefixes the current time in milliseconds with the type, giving for example "webpage"
        // followed by the millisecond count; a null type yields the number alone. Two calls in the
        // same millisecond produce the same string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. An empty file gives an empty array,
     * and any read failure prints the stack trace and returns null.
     */
    private byte[] File2byte(File file) {
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * 分享网址到QQ
     */
    private void sendUrlToQQ() {
        // A new QQShare is built on every call from the token of the Tencent instance made in
        // initData.
        mQQShare = new QQShare(this, mTencent.getQQToken());

        Bundle params = new Bundle();
        if (!invite) {
            if (dongtaiStr != null && "dongtai".equals(dongtaiStr)) {
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
            } else {
                // Adds the same query-suffix rule as the WeChat link, with "&from=qq" as the
                // suffix.
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl + "&from=qq");
            }
            // Without a picture URL, the launcher icon is first made sure to exist on storage and
            // then passed as a local file path; otherwise the remote picture URL is used.
            if (StringUtils.isEmpty(sharePic)) {
                String fileName = "ic_launcher.png";
                checkGardalioIcon(fileName);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, ConstantsValues.GARDALIO_ICON_PATH + fileName);
            } else {
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, sharePic);
            }
            params.putString(QQShare.SHARE_TO_QQ_TITLE, StringUtils.isEmpty(shareXiaoqu) ? shareTitle : shareXiaoqu);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContent);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
        } else {
            // Invite mode always uses the local launcher icon and the QQ download link, whatever
            // sharePic holds.
            String fileName = "ic_launcher.png";
            checkGardalioIcon(fileName);
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, "推荐人：" + mobile);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "还在为房源发愁？下载有房宝，免费订阅海量业主房源，真实、实时，抢占先机！");
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, appDownloadUrlQq);

            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, ConstantsValues.GARDALIO_ICON_PATH + fileName);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
        }
        doShareToQQ(params);
    }

    /**
     * 分享图片到QQ
     */
    private void sendImageToQQ() {
        // Listing mode sends a pure image share of the cached screen file, with no title or link.
        // Invite mode sends a link share like sendUrlToQQ but with longer referral text.
        mQQShare = new QQShare(this, mTencent.getQQToken());
        Bundle params = new Bundle();
        if (!invite) {
            String path = ConstantsValues.SCREEN_CACHE_PATH + fileName;
            File file = new File(path);
            if (!file.exists()) {
                String tip = "文件不存在";
                PromptManager.showToastTest(this, tip + " >>> " + " path = " + path);
                return;
            }

            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
        } else {
            String fileName = "ic_launcher.png";
            checkGardalioIcon(fileName);
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, "推荐人：" + mobile + "，下载【" + appName + "】手机客户端，免费注册账号。");
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, appName + "APP，为经纪人私人定制：业主房源免费订阅，自有房源免费推送；经纪人专用微信，合作沟通更便捷；佣金透明有保障，联合跳点更赚钱。" + appName
                    + "，让工作更简单！");

            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, appDownloadUrlQq);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, ConstantsValues.GARDALIO_ICON_PATH + fileName);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
        }
        doShareToQQ(params);
    }

    /**
     * 检查有房宝Icon
     */
    private void checkGardalioIcon(String depositName) {
        // The icon is copied only when the file is missing, so an existing file is never replaced.
        // An IOException is printed and any partly written file removed; the path is still used
        // afterwards.
        boolean isExists = CommonUtils.fileIsExists(ConstantsValues.GARDALIO_ICON_PATH + depositName);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // 如果图标不存在，则将其从assets文件夹拷贝到SD卡上，名字仍保持不变
            if (!isExists) {
                // mkdirs also creates any missing parent directories, which the FileOutputStream
                // below needs in order to open the file.
                File dir = new File(ConstantsValues.GARDALIO_ICON_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                is = getAssets().open(depositName);
                fos = new FileOutputStream(ConstantsValues.GARDALIO_ICON_PATH + depositName);
                int ch = -1;
                // The asset is copied one byte at a time until read returns -1.
                while ((ch = is.read()) != -1) {
                    fos.write(ch);
                }
                fos.close();
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            new File(ConstantsValues.GARDALIO_ICON_PATH + depositName).delete();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行分享到QQ
     */
    private void doShareToQQ(Bundle params) {
        // Every callback body is empty, so the outcome of the QQ share is not acted on here;
        // onClick calls finish right after this call returns.
        mQQShare.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete(Object response) {

            }

            @Override
            public void onError(UiError e) {

            }
        });
    }

    /**
     * 设置屏幕切换动画
     */
    private void initActivityAnimation() {
        // Resolution takes two steps: first the style resource named by the theme's
        // windowAnimationStyle, then the enter and exit animations inside that style. Each lookup
        // falls back to 0, and each TypedArray is recycled before the variable is reused.
        TypedArray atyStyle = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
        int windowAnimationStyleResId = atyStyle.getResourceId(0, 0);
        atyStyle.recycle();
        atyStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                new int[] { android.R.attr.windowEnterAnimation, android.R.attr.windowExitAnimation });
        windowEnterAnimation = atyStyle.getResourceId(0, 0);
        windowExitAnimation = atyStyle.getResourceId(1, 0);
        atyStyle.recycle();
    }

    @Override
    public void finish() {
        // Removing the activity before super.finish keeps the application's activity list in step
        // with the registration in onCreate. overridePendingTransition must come after
        // super.finish to take effect on this close.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
        overridePendingTransition(windowEnterAnimation, windowExitAnimation);
    }
}
