/*
 * Base adapter for lists where a horizontal swipe on a row toggles a single "open" row, tracked by
 * its position in mLastPosition (-1 when no row is open). The touch listener opens or closes a row
 * and then refreshes the list. While a row is open, the click and long-click listeners only close
 * it and do not run their callbacks. Subclasses create one touch listener per row, each holding
 * that row's position.
 */
package cn.gardalio.yofangmobile.adapter;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 基类adapter
 *
 */
public abstract class ListDeleteBaseAdapter extends BaseAdapter {

	protected int mLastPosition = -1;
	/**
	 * Both points start as null. Subclasses must create them before any touch listener runs,
	 * because onTouch only calls set on them.
	 */
	protected Point startPoint, endPoint;
	/**
	 * Makes a swipe toggle at most once per gesture; ACTION_DOWN clears it.
	 */
	protected boolean swipeHandled = false;

	public abstract View getView(int position, View convertView,
			ViewGroup parent);

	public abstract long getItemId(int position);

	public abstract Object getItem(int position);

	public abstract int getCount();

	public class ListDeleteOnTouchListener implements View.OnTouchListener {

		private int finalPosition;

		public ListDeleteOnTouchListener(int position) {
			this.finalPosition = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE:
				endPoint.set((int) event.getX(), (int) event.getY());
				// Horizontal movement is tested first. After a down at (100, 200), a move to (160,
				// 210) passes 50 pixels and toggles the row. A move to (110, 240) passes 30 pixels
				// vertically and returns false, so the list can scroll.
				if (Math.abs(endPoint.x - startPoint.x) > 50) {
					if (!swipeHandled) {
						swipeHandled = true;
						// Swiping the row that is already open closes it; swiping any other row
						// moves the open state to that row.
						if (finalPosition != mLastPosition) {
							mLastPosition = finalPosition;
						} else {
							mLastPosition = -1;
						}
						notifyDataSetChanged();
					}
					return true;
				} else if (Math.abs(endPoint.y - startPoint.y) > 30) {
					return false;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				swipeHandled = false;
				startPoint.set((int) event.getX(), (int) event.getY());
				break;
			}
			return false;
		}

	}

	public class ListDeleteOnLongClickListener implements View.OnLongClickListener {

		private LongClickCallBack longClickCallBack;

		public ListDeleteOnLongClickListener(LongClickCallBack longClickCallBack) {
			this.longClickCallBack = longClickCallBack;
		}

		@Override
		public boolean onLongClick(View v) {
			// While any row is open, a long press only closes it. True is returned in both
			// branches, so the press is consumed and no plain click follows.
			if (mLastPosition != -1) {
				mLastPosition = -1;
				notifyDataSetChanged();
			} else {
				longClickCallBack.onLongClickCallBack(v);
			}
			return true;
		}
	}

	public class ListDeleteOnClickListener implements View.OnClickListener {

		private ClickCallBack clickCallBack;

		public ListDeleteOnClickListener(ClickCallBack clickCallBack) {
			this.clickCallBack = clickCallBack;
		}

		@Override
		public void onClick(View v) {
			if (mLastPosition != -1) {
				mLastPosition = -1;
				notifyDataSetChanged();
			} else {
				clickCallBack.onClickCallBack(v);
			}
		}
	}

	public interface ClickCallBack {
		public void onClickCallBack(View v);
	}

	public interface LongClickCallBack {
		public void onLongClickCallBack(View v);
	}

}
