package cn.gardalio.yofangmobile.adapter;

/**
 * 引导页面(widget.ViewPager)所用的页面适配器
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
