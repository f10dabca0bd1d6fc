/*
 * Declares a single appraisal search driven by a parameter map and a Context.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * @Description: 点评接口
 */
public interface UserAppraiseEngine {
    public void search(Map<String, String> requestDataMap, Context context);
}
