package cn.gardalio.yofangmobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A-Z index bar beside a list. Touching a letter scrolls the list to that letter's section, found
 * among the sections of the list's adapter when the adapter is a SectionIndexer.
 */
public class Sidebar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private ListView listView;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Sidebar(Context context) {
		this(context, null);
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff666666);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** adapterName only names the list's adapter class; the adapter itself is asked for sections */
	public void setListView(ListView listView, String adapterName) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(h * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 1) - (h - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ListAdapter adapter = listView == null ? null : listView.getAdapter();
		if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
				&& adapter instanceof SectionIndexer) {
			int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / getHeight() * LETTERS.length)));
			Object[] sections = ((SectionIndexer) adapter).getSections();
			for (int i = 0; i < sections.length; i++) {
				if (LETTERS[index].equals(String.valueOf(sections[i]))) {
					listView.setSelection(((SectionIndexer) adapter).getPositionForSection(i));
					break;
				}
			}
		}
		return true;
	}
}
