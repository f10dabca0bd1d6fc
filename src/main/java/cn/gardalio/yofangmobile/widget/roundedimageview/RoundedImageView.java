/*
 * Draws the bitmap through a BitmapShader onto a rounded rectangle instead of letting ImageView
 * draw it. The shader matrix repeats ImageView's placement (drawable bounds, image matrix, then
 * padding), and the same placement sizes the rectangle. Drawables that are not bitmaps, or that
 * have no bitmap, fall back to normal drawing.
 */
package cn.gardalio.yofangmobile.widget.roundedimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose bitmap is drawn with rounded corners (radius 5dp).
 */
public class RoundedImageView extends ImageView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private float radius;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 5dp in pixels; density 2 gives a 10px radius.
		radius = 5 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		if (b == null) {
			super.onDraw(canvas);
			return;
		}
		// the shader maps the bitmap where the ImageView would draw it
		Rect bounds = d.getBounds();
		Matrix m = new Matrix();
		// Fits bitmap pixels to the drawable bounds first, because the image matrix works in bound
		// coordinates; a 100px-wide bitmap in 200px-wide bounds gets x scale 2.
		m.setScale(bounds.width() / (float) b.getWidth(), bounds.height() / (float) b.getHeight());
		m.postTranslate(bounds.left, bounds.top);
		m.postConcat(getImageMatrix());
		m.postTranslate(getPaddingLeft(), getPaddingTop());
		BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		// rounded where the picture shows: its mapped bounds cut to the content area
		rect.set(bounds);
		getImageMatrix().mapRect(rect);
		rect.offset(getPaddingLeft(), getPaddingTop());
		// Cut to the padded content area, so when the mapped picture overflows the view, the
		// corners fall on its visible edges.
		rect.intersect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
