// Replacement of the PullToRefresh library's PullToRefreshBase: a vertical LinearLayout around a
// scrolling view. A vertical drag of more than 48dp that starts at the view's top edge (pull down,
// PULL_FROM_START) or bottom edge (pull up, PULL_FROM_END), if the Mode allows it, starts a refresh:
// the OnRefreshListener is called and getCurrentMode tells the direction until the next refresh.
// The default Mode is BOTH.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
	public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY }

	public interface OnRefreshListener<V extends View>
	{
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T refreshableView;
	private Mode mode = Mode.BOTH, currentMode = Mode.PULL_FROM_START, pulling;
	private OnRefreshListener<T> listener;
	private boolean refreshing, scrollingWhileRefreshing = true;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView()
	{
		return refreshableView;
	}

	public void setMode(Mode mode)
	{
		this.mode = mode;
	}

	public Mode getCurrentMode()
	{
		return currentMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener)
	{
		this.listener = listener;
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled)
	{
		scrollingWhileRefreshing = enabled;
	}

	public void onRefreshComplete()
	{
		refreshing = false;
	}

	/** The direction a drag of dy pixels pulls in, or null if it is no pull the Mode allows. */
	private Mode pullDirection(float dy)
	{
		Mode direction = dy > 0 ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
		boolean allowed = mode == direction || mode == Mode.BOTH;
		boolean atEdge = dy > 0 ? isReadyForPullStart() : isReadyForPullEnd();
		return !refreshing && allowed && atEdge && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop() ? direction : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (refreshing) {
			return !scrollingWhileRefreshing;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = null;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			pulling = pullDirection(event.getY() - downY);
		}
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float dy = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulling == null) {
				pulling = pullDirection(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulling != null && !refreshing && (pulling == Mode.PULL_FROM_START ? dy : -dy) > 48 * getResources().getDisplayMetrics().density) {
				currentMode = pulling;
				refreshing = true;
				if (listener != null) {
					listener.onRefresh(this);
				}
			}
			pulling = null;
			break;
		}
		return true;
	}
}
