package cn.gardalio.yofangmobile.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time picker dialog; it opens at the given "yyyy-MM-dd HH:mm" text (now if that does
 * not parse) and writes the chosen time back in the same format.
 */
public class DateTimePickDialogUtil {

	private Activity activity;
	private String initDateTime;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		final Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(initDateTime));
		} catch (ParseException e) {
			// unreadable text: start from the current time
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		final TimePicker timePicker = new TimePicker(activity);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);
		return new AlertDialog.Builder(activity).setTitle(initDateTime).setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						datePicker.clearFocus();
						timePicker.clearFocus();
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(format.format(calendar.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
