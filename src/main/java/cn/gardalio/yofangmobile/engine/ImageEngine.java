/*
 * Declares image upload and removal calls: uploads take a local file path, and removal takes
 * separate small, medium and big path arrays.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * 图片Engine接口
 */
public interface ImageEngine {
    void postUpload(String userId, String objectId, int type, String path, Context context);
    void postRemove(String userId, String objectId, int type, String[] smallPaths,String[] mediumPaths, String[] bigPaths, Context context);
    void cooperationPostUpload(Context context, String path);
    /*
        * 登记跟进主页面上传图片
        * */
    void egistrationHousePostUpload(Context context, Map<String, String> map, String path);
}
