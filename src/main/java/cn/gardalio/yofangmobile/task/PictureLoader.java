/*
 * Loader that reads the picture list from a static activity field on a background thread.
 */
package cn.gardalio.yofangmobile.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailNewActivity;

import java.util.List;
import java.util.Map;

/**
 * 新房详情大图浏览的图片列表，取自ProjectElectronicDetailNewActivity.instance(加载时不能为null)
 */
public class PictureLoader extends AsyncTaskLoader<List<Map<String, String>>>
{
    public PictureLoader(Context context)
    {
        super(context);
    }

    @Override
    protected void onStartLoading()
    {
        // Calls forceLoad on every start, so no result is kept and each start reloads the list.
        forceLoad();
    }

    @Override
    public List<Map<String, String>> loadInBackground()
    {
        // Throws NullPointerException if the activity's static instance is null when loading runs.
        return ProjectElectronicDetailNewActivity.instance.getPicList();
    }
}
