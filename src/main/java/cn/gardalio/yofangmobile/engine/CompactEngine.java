/*
 * Declares list, preview and download requests for compact records, each taking a parameter map
 * and a context.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

public interface CompactEngine {
    public void search(Map<String, String> Param, Context context);
    public void searchInfo(Map<String, String> Param, Context context);
    public void download(Map<String, String> Param, Context context);
}
