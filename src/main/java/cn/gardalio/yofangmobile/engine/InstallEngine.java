package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * Declares one call that posts a caller-built parameter map using the given context.
 */
public interface InstallEngine {
    void installMessage(Map<String,String> map, Context context);
}
