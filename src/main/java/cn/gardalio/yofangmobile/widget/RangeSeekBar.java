package cn.gardalio.yofangmobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs choosing a range between two absolute values. Integer bars move in whole
 * steps and the thumbs may meet; the listener hears every change while a thumb is dragged.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private T absoluteMinValue;
	private double lo, hi, minValue, maxValue;
	private float radius;
	/** 0 none, 1 min thumb, 2 max thumb, 3 both on one spot until the drag shows which */
	private int pressedThumb;
	private float downX;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		lo = minValue = absoluteMinValue.doubleValue();
		hi = maxValue = absoluteMaxValue.doubleValue();
		radius = 12 * context.getResources().getDisplayMetrics().density;
	}

	public void setSelectedMinValue(T value) {
		minValue = Math.max(lo, Math.min(maxValue, value.doubleValue()));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		maxValue = Math.min(hi, Math.max(minValue, value.doubleValue()));
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	private float toX(double value) {
		return radius + (float) ((value - lo) / (hi - lo)) * (getWidth() - 2 * radius);
	}

	private double toValue(float x) {
		double v = Math.max(lo, Math.min(hi, lo + (x - radius) / (getWidth() - 2 * radius) * (hi - lo)));
		return absoluteMinValue instanceof Integer ? Math.round(v) : v;
	}

	@SuppressWarnings("unchecked")
	private T toT(double v) {
		return (T) (absoluteMinValue instanceof Integer ? (Number) Integer.valueOf((int) v) : (Number) Double.valueOf(v));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (radius * 16)
				: MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize((int) (radius * 3), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(radius / 3);
		paint.setColor(0xffcccccc);
		canvas.drawLine(radius, cy, getWidth() - radius, cy, paint);
		paint.setColor(0xff3399ee);
		canvas.drawLine(toX(minValue), cy, toX(maxValue), cy, paint);
		for (double v : new double[] { minValue, maxValue }) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xffffffff);
			canvas.drawCircle(toX(v), cy, radius - 2, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(0xff3399ee);
			canvas.drawCircle(toX(v), cy, radius - 2, paint);
			paint.setStrokeWidth(radius / 3);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float toMin = Math.abs(x - toX(minValue)), toMax = Math.abs(x - toX(maxValue));
			pressedThumb = toMin < toMax ? 1 : toMin > toMax ? 2 : 3;
			downX = x;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (pressedThumb == 3 && x != downX) {
				pressedThumb = x < downX ? 1 : 2;
			}
			double oldMin = minValue, oldMax = maxValue;
			if (pressedThumb == 1) {
				minValue = Math.min(toValue(x), maxValue);
			} else if (pressedThumb == 2) {
				maxValue = Math.max(toValue(x), minValue);
			}
			if (oldMin != minValue || oldMax != maxValue) {
				invalidate();
				if (listener != null) {
					listener.onRangeSeekBarValuesChanged(this, toT(minValue), toT(maxValue));
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pressedThumb = 0;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = 0;
			break;
		}
		return true;
	}
}
