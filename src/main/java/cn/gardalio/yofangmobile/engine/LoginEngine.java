/*
 * Declares a login call taking a parameter map and a logout call taking only the user id.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * 登录接口
 */
public interface LoginEngine {
    void postLogin(Map<String,String> map, Context context);
    void postExit(String userId, Context context);
}
