package cn.gardalio.yofangmobile.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture that fits the view and can be zoomed (1 = fitted) and panned inside it.
 */
public class MyImageView extends ImageView {

	private Matrix baseMatrix = new Matrix();
	private Matrix suppMatrix = new Matrix();
	private Matrix displayMatrix = new Matrix();
	private float[] values = new float[9];

	public MyImageView(Context context) {
		this(context, null);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** fits the picture centred in the view and drops any zoom */
	private void fit() {
		Drawable d = getDrawable();
		if (suppMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		float s = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
		baseMatrix.setScale(s, s);
		baseMatrix.postTranslate((getWidth() - dw * s) / 2, (getHeight() - dh * s) / 2);
		suppMatrix.reset();
		apply();
	}

	/** keeps the picture centred where it is smaller than the view and edge to edge where larger */
	private void apply() {
		Drawable d = getDrawable();
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			displayMatrix.mapRect(r);
			suppMatrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
			displayMatrix.set(baseMatrix);
			displayMatrix.postConcat(suppMatrix);
		}
		setImageMatrix(displayMatrix);
	}

	private float offset(float start, float end, int size) {
		if (end - start <= size) {
			return (size - end - start) / 2;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public float getMiniZoom() {
		return 1f;
	}

	public float getMaxZoom() {
		return 3f;
	}

	public void zoomTo(float scale) {
		float f = scale / getScale();
		suppMatrix.postScale(f, f, getWidth() / 2f, getHeight() / 2f);
		apply();
	}

	/** moves the zoomed picture; returns false when it is already at its edge sideways */
	public boolean panBy(float dx, float dy) {
		suppMatrix.getValues(values);
		float x = values[Matrix.MTRANS_X];
		suppMatrix.postTranslate(dx, dy);
		apply();
		suppMatrix.getValues(values);
		return values[Matrix.MTRANS_X] != x;
	}
}
