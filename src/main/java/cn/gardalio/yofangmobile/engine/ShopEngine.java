/*
 * Declares a shop list search and a single-shop lookup, each driven by a parameter map and a
 * Context.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

public interface ShopEngine {

    public void search(Map<String, String> requestDataMap, Context context);

    public void searchInfo(Map<String, String> requestDataMap, Context context);

}
