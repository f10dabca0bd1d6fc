package cn.gardalio.yofangmobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of strings: the middle entry of the list is the chosen one, dragging turns the list round
 * (it is rotated in place) and the listener hears the entry left in the middle on release.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> data = new ArrayList<String>();
	private int selected;
	private float offset;
	private float lastY;
	private float maxTextSize, minTextSize;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener listener;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float sp = context.getResources().getDisplayMetrics().scaledDensity;
		maxTextSize = 22 * sp;
		minTextSize = 12 * sp;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xff333333);
	}

	public void setData(List<String> data) {
		this.data = data;
		selected = data.size() / 2;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = maxTextSize * 2;
		float center = getHeight() / 2f;
		for (int i = 0; i < data.size(); i++) {
			float y = center + (i - selected) * itemHeight + offset;
			float scale = Math.max(0, 1 - Math.abs(y - center) / center);
			paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
			paint.setAlpha((int) (60 + 195 * scale));
			canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float itemHeight = maxTextSize * 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			while (offset > itemHeight / 2 && data.size() > 0) {
				data.add(0, data.remove(data.size() - 1));
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2 && data.size() > 0) {
				data.add(data.remove(0));
				offset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (listener != null && data.size() > 0) {
				listener.onSelect(data.get(selected));
			}
			break;
		}
		return true;
	}
}
