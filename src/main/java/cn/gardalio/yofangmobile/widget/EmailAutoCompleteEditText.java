package cn.gardalio.yofangmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * E-mail input that offers the typed name completed with common mail domains.
 */
public class EmailAutoCompleteEditText extends AutoCompleteTextView {

	private static final String[] DOMAINS = { "qq.com", "163.com", "126.com", "sina.com", "sohu.com",
			"139.com", "gmail.com", "hotmail.com", "yahoo.com" };

	public EmailAutoCompleteEditText(Context context) {
		this(context, null);
	}

	public EmailAutoCompleteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setThreshold(1);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String s = text.toString();
		int at = s.indexOf('@');
		String name = at < 0 ? s : s.substring(0, at);
		List<String> list = new ArrayList<String>();
		for (String domain : DOMAINS) {
			list.add(name + "@" + domain);
		}
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, list));
		super.performFiltering(text, keyCode);
	}
}
