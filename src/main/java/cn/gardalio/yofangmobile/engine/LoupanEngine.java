/*
 * Declares two search requests, search and searchInfo, each taking a caller-built parameter map
 * and a context.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * 楼盘接口
 */
public interface LoupanEngine {
    void search(Map<String,String> map, Context context);
    void searchInfo(Map<String,String> map, Context context);
}
