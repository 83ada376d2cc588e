/*
 * The same click-to-pick date and time TextView as DatetimeTextView, sharing its flow from text to
 * Calendar to pickers and back. Confirm writes any chosen value with no comparison against the
 * current time, so past times are accepted.
 */
package cn.brivevan.outside.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.brivevan.outside.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatetimeTextViewSQ extends TextView {
	/**
	 * A separate static formatter from DatetimeTextView's, shared by every instance of this class.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.CHINA);

	/**
	 * Public, reset from the text on every click, and holding the picked minute after confirm.
	 */
	public Calendar time = Calendar.getInstance(Locale.CHINA);

	private DatePicker datePicker;
	private TimePicker timePicker;

	public DatetimeTextViewSQ(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String timeStr = ((TextView) v).getText().toString();
				try {
					// Text that does not match yyyy-MM-dd HH:mm, such as an empty field, makes the
					// dialog open on the current time.
					time.setTime(format.parse(timeStr));
				} catch (ParseException e) {
					time.setTime(new Date());
				}

				showDialog(v);
			}
		});
	}

	private void showDialog(final View v) {
		LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.datetime_dialog, null);

		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.DatePicker);

		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.TimePicker);
		timePicker.setIs24HourView(true);
		// Months count from 0 in both Calendar and DatePicker, so no offset is applied.
		datePicker.updateDate(time.get(Calendar.YEAR),
				time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
		new AlertDialog.Builder(getContext()).setTitle("设置日期时间")
				.setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus applies any picker value still being edited before the
						// getters read it.
						datePicker.clearFocus();
						timePicker.clearFocus();
						// Only the fields from year to minute are set, and the formatter drops the
						// rest when writing the text.
						time.set(Calendar.YEAR, datePicker.getYear());
						time.set(Calendar.MONTH, datePicker.getMonth());
						time.set(Calendar.DAY_OF_MONTH,datePicker.getDayOfMonth());
						time.set(Calendar.HOUR_OF_DAY,
								timePicker.getCurrentHour());
						time.set(Calendar.MINUTE, timePicker.getCurrentMinute());
						((TextView) v).setText(format.format(time.getTime()));
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel leaves the text as it was. time still holds the value parsed at the
				// click.
				dialog.cancel();
			}
		}).show();
	}
}
