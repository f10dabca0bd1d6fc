/*
 * Pager over a fixed list of prebuilt page views: instantiateItem adds the view at the position to
 * the container and returns the view itself as the page key. isViewFromObject therefore compares
 * by identity, and destroyItem removes that same view.
 */
package cn.gardalio.yofangmobile.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情页面Adapter,每页一个表情网格
 */
public class FacePagerAdapter extends PagerAdapter {

	private List<View> views;

	public FacePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are added and removed but never rebuilt, so each view in the list must have no
		// other parent when it is instantiated.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
