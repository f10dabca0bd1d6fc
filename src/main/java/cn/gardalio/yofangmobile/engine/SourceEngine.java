/*
 * Declares requests for app version, source versions and ad schedulings; each returns void, so
 * results must be read from the implementing object.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * @Description: 升级接口接口
 */
public interface SourceEngine {
    public void appVersionSearchInfo(Context context);

    public void sourceVersionSearch(Map<String, String> requestDataMap, Context context);

    public void sourceVersionSearchInfo(Map<String, String> requestDataMap, Context context);
    
    public void getAdSchedulingsInfo(Map<String, String> requestDataMap, Context context);
}
