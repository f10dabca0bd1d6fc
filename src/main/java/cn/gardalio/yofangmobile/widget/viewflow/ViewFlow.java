/*
 * Keeps up to 2*sideBuffer+1 adapter views as children, each one view-width wide and laid out side
 * by side, and scrolls the container horizontally to show one. first is the adapter position of
 * child 0 and current is the shown position. snapToScreen animates the Scroller toward a child and
 * records its position in next. When that animation ends, computeScroll makes next current and
 * posts fill, which rebuilds the window around it without moving the view on screen. A
 * self-rescheduling Runnable advances on a timer and pauses while a finger is down.
 */
package cn.gardalio.yofangmobile.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal flow of an adapter's views, one screen each: drag or fling to the neighbour, and an
 * optional timer moves on by itself every time span. The views of sideBuffer positions on each
 * side of the current one are kept laid out beside it.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private Adapter adapter;
	private int current;
	private int first;
	/**
	 * Differs from current only while a snap is pending; computeScroll commits it.
	 */
	private int next;
	/**
	 * Views kept on each side; 1 keeps at most three children.
	 */
	private int sideBuffer = 1;
	private long timeSpan = 3000;
	private boolean autoFlow;
	/**
	 * Asks the next layout to align the scroll with current, because fill can run before the view
	 * has a width.
	 */
	private boolean resetScroll;
	private boolean dragging;
	private float lastX;
	private int touchSlop;
	private Scroller scroller;
	private VelocityTracker velocityTracker;

	private final Runnable flowRunnable = new Runnable() {
		public void run() {
			// Goes one child right; at the last child, snapToScreen's clamp keeps it in place.
			snapToScreen(current - first + 1);
			postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// The old children came from the previous adapter and must go before fill, which reuses
		// children by position.
		removeAllViewsInLayout();
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		return getChildAt(current - first);
	}

	@Override
	public void setSelection(int position) {
		// Stops a running snap so that computeScroll cannot commit its stale next over the new
		// position.
		scroller.forceFinished(true);
		current = next = position;
		fill();
		resetScroll = true;
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing first leaves exactly one pending tick, however often this is called.
		removeCallbacks(flowRunnable);
		postDelayed(flowRunnable, timeSpan);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			// Restarts the timer that onDetachedFromWindow cancelled.
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(flowRunnable);
		super.onDetachedFromWindow();
	}

	/** lays out the views around current again, keeping the ones already made and the scroll */
	private void fill() {
		int count = adapter == null ? 0 : adapter.getCount();
		// With count 5 and sideBuffer 1, current 0 gives 0..1 and current 4 gives 3..4; with count
		// 0, last is -1 and nothing is added.
		int newFirst = Math.max(0, current - sideBuffer), last = Math.min(count - 1, current + sideBuffer);
		SparseArray<View> old = new SparseArray<View>();
		for (int i = 0; i < getChildCount(); i++) {
			// Keyed by adapter position so that views still inside the new window are reused, not
			// rebuilt.
			old.put(first + i, getChildAt(i));
		}
		removeAllViewsInLayout();
		for (int p = newFirst; p <= last; p++) {
			View child = old.get(p);
			addViewInLayout(child != null ? child : adapter.getView(p, null, this), -1,
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		// Shifts the scroll by the change at the front so the same view stays shown: first 2 to
		// newFirst 3 scrolls back one width.
		scrollBy((first - newFirst) * getWidth(), 0);
		first = newFirst;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec), height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets exactly the container's width; the height is the tallest child's,
			// resolved against the parent's spec.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i starts i widths to the right, so scrollX = i*width shows child i.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Skipped while a snap animates, so a relayout mid-animation does not jump.
		if ((changed || resetScroll) && scroller.isFinished()) {
			scrollTo((current - first) * width, 0);
			resetScroll = false;
		}
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(getChildCount() - 1, screen));
		next = first + screen;
		// Animates over 400 ms from the current offset; with width 300, scrollX 350 and screen 1,
		// dx is -50.
		scroller.startScroll(getScrollX(), 0, screen * getWidth() - getScrollX(), 0, 400);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		} else if (next != current) {
			// refilled outside drawing, so the moved views are laid out before the next frame
			current = next;
			post(new Runnable() {
				public void run() {
					fill();
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			// A touch that lands during a snap is taken at once, and the next move aborts the
			// animation.
			dragging = !scroller.isFinished();
			removeCallbacks(flowRunnable);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > touchSlop) {
			dragging = true;
			// Keeps ancestors from taking the drag away once it passes the slop.
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (!dragging && autoFlow && ev.getAction() != MotionEvent.ACTION_MOVE) {
			// An up or cancel with no drag taken restarts the paused timer.
			startAutoFlowTimer();
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			removeCallbacks(flowRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			// The content follows the finger: a finger moving 20px left raises scrollX by 20.
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// The nearest child: width 300 and scrollX 420 round to 1.
			int screen = Math.round(getScrollX() / (float) getWidth());
			// Fast flings override rounding: scrollX 420 gives 1 to the right and 2 to the left,
			// and scrollX 300 gives 0 and 2.
			if (velocity > 1000) {
				screen = (getScrollX() - 1) / getWidth();
			} else if (velocity < -1000) {
				screen = getScrollX() / getWidth() + 1;
			}
			snapToScreen(screen);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			if (autoFlow) {
				startAutoFlowTimer();
			}
			break;
		}
		// Always consumed, so the rest of the gesture keeps arriving here.
		return true;
	}
}
