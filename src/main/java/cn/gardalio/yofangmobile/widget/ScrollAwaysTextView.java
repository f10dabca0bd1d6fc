package cn.gardalio.yofangmobile.widget;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line text that always scrolls as a marquee, because it always reports focus.
 */
public class ScrollAwaysTextView extends TextView {

	public ScrollAwaysTextView(Context context) {
		this(context, null);
	}

	public ScrollAwaysTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
