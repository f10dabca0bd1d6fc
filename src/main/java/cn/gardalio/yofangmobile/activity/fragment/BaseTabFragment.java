/*
 * Base for tab fragments that carry a tab index, the host activity and a Handler for posting UI
 * work, with a default Handler created on the constructing thread.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * 选项卡fragment的基类
 */
public class BaseTabFragment extends Fragment {

	protected int index; // 选项卡序号
	protected Activity activity;
	protected Handler handler = new Handler();

	public BaseTabFragment() {
	}

	/**
	 * index defaults to 0 when the no-argument constructor is used.
	 */
	public BaseTabFragment(int index, Activity activity) {
		this.index = index;
		this.activity = activity;
	}

	public BaseTabFragment(int index, Activity activity, Handler handler) {
		this(index, activity);
		this.handler = handler;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Re-set on every attach so activity follows the real host even when it was created
		// without one.
		this.activity = activity;
	}

	public int getIndex() {
		return index;
	}
}
