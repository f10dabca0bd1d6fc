/*
 * Declares the user-account operations: profile lookup and updates, verification codes, image
 * uploads, favorites, friends, feedback, subscription settings, certification and location sync.
 * Every method other than getUser and getUserCity returns void, so results have to be exposed by
 * the implementing object. Most take a parameter map and a Context, but the order of those two
 * arguments varies between methods.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.User;

import java.util.Map;

public interface UserEngine {

    public void match(Map<String, String> requestDataMap, Context context);

    public void searchInfo(Map<String, String> requestDataMap, Context context);

    public void postVerifyMobile(Map<String, String> requestDataMap, Context context);

    public void postBaseInfo(Map<String, String> requestDataMap, Context context);

    public void postModifyPwd(Map<String, String> requestDataMap, Context context);

    public void postDistribution(Map<String, String> requestDataMap, Context context);

    /**
     * Takes a local file path and an upload URL instead of a parameter map, with Context last; the
     * two upload methods further down use the same path and url pair but put Context first.
     */
    public void postImage(String path, String url, Context context);

    public void getCode(Map<String, String> requestDataMap, Context context);

    public void postPhotoPath(Map<String, String> requestDataMap, Context context);

    public void recommend(Map<String, String> requestDataMap, Context context);

    public void search(Map<String, String> requestDataMap, Context context);

    public void favoriteSearch(Map<String, String> requestDataMap, Context context);

    public void favoritePostInfo(Map<String, String> requestDataMap, Context context);

    public void favoritePostRemove(Map<String, String> requestDataMap, Context context);

    public void feedBackPostInfo(Map<String, String> requestDataMap, Context context);

    public void friendPostInfo(Map<String, String> requestDataMap, Context context);

    public void friendPostRemove(Map<String, String> requestDataMap, Context context);

    public void shareCallback(Map<String, String> requestDataMap, Context context);

    public void disclientPostInfo(Map<String, String> requestDataMap, Context context);

    public void subSettingSearch(Map<String, String> requestDataMap, Context context);

    public void subSettingSearchInfo(Map<String, String> requestDataMap, Context context);

    public void subSettingPostInfo(Map<String, String> requestDataMap, Context context);

    // 获取当前登录的User并设置默认值
    public User getUser();

    /**
     * Returns a value directly instead of through a request, unlike the methods around it.
     */
    public String getUserCity();

    /**
     * 确保城市数据一致
     *
     * @param context
     */
    public void requestLocationInfo(Map<String, String> requestDataMap, Context context);
    
    /**
     * Parameter order here is Context then map, the reverse of most methods in this interface, so
     * check argument order when calling.
     */
    public void requestUserJpushChange(Context context,Map<String, String> requestDataMap);
    
    public void requestConfirmCertifyInfo(Map<String, String> requestDataMap,Context context);
    
    public void requestCertifyInfo(Map<String, String> requestDataMap,Context context);
    
    /**
     * Also Context-first, like requestUserJpushChange and requestNoticeServiceIsAppUser.
     */
    public void requestUserHouseList(Context context,Map<String, String> requestDataMap);
    
    /**
     * 提交自己经纪人的身份证
     * @param context
     * @param path
     * @param url
     */
    public void requestUploadIdentityPic(Context context, String path, String url) ;
    
    /**
     * 提交自己经纪人头像
     * @param context
     * @param path
     * @param url
     */
    public void requestUploadHeadPic(Context context, String path, String url) ;
    
    public void requestNoticeServiceIsAppUser(Context context,Map<String, String> requestDataMap);

}
