/*
 * Declares a list search and a detail lookup for chuzu records.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

public interface ChuzuEngine {

    public void search(Map<String, String> Param, Context context);

    public void searchInfo(Map<String, String> Param, Context context);

}
