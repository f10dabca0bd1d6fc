package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * Declares one request that fetches a URL from a caller-built parameter map.
 */
public interface JpushMessageEngine {
    void requestGardalioDongtaiUrl(Map<String, String> map, Context context);
}
